/*
 * Operations on stored alarms, each keyed by an integer id.
 */
package com.welmelio.wazypark.db.dao;

import com.welmelio.wazypark.model.Alarm;

import java.util.List;

public interface DAOAlarm {

	public int addAlarm(Alarm alarm);
	public boolean removeAlarm(int id);
	public Alarm getAlarmById(int id);
	public List<Alarm> getAll();
	public void clear();
}
