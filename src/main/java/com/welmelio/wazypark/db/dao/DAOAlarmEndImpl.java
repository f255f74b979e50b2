/*
 * Implements the end-alarm operations by delegating to an AlarmEndDataSource built from the
 * context. It turns that source's nullable lists into a single alarm or the full list.
 */
package com.welmelio.wazypark.db.dao;

import android.content.Context;

import com.welmelio.wazypark.db.datasource.AlarmEndDataSource;
import com.welmelio.wazypark.model.Alarm;

import java.util.List;

public class DAOAlarmEndImpl implements DAOAlarmEnd{

	private AlarmEndDataSource mDataSource;
	
	public DAOAlarmEndImpl(Context ctx) {
		mDataSource = new AlarmEndDataSource(ctx);
	}
	@Override
	public int addAlarm(Alarm alarm) {
		return mDataSource.insert(alarm);
	}

	@Override
	public boolean removeAlarm(int id) {
		return mDataSource.remove(id);
	}

	@Override
	public void clear() {
		mDataSource.clear();
	}
	
	@Override
	public Alarm getAlarmById(int id) {
		List<Alarm> list = mDataSource.getAlarmById(id);
		// The data source returns null when no row matched, so both a null list and an empty list
		// map to a null alarm.
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public List<Alarm> getAll() {
		// An id of -1 makes the data source drop its filter, so this returns every row, or null
		// when the table is empty.
		return mDataSource.getAlarmById(-1);
	}

}
