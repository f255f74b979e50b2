/*
 * Operations on stored end alarms, with the same shape as the alarm operations.
 */
package com.welmelio.wazypark.db.dao;

import com.welmelio.wazypark.model.Alarm;

import java.util.List;

public interface DAOAlarmEnd {

	public int addAlarm(Alarm alarm);
	public boolean removeAlarm(int id);
	public Alarm getAlarmById(int id);
	public List<Alarm> getAll();
	public void clear();
}
