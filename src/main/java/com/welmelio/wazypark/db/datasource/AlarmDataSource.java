/*
 * Stores and reads Alarm rows in the alarms table. Each public method builds its values or where
 * clause first, then calls open, runs one insert, query or delete on getDB, and calls close in a
 * finally block. That order closes the database again even when the operation throws. Matching
 * rows are turned back into Alarm objects by cursorToAlarm, and an id of -1 stands for every row
 * in both lookup and removal.
 */
package com.welmelio.wazypark.db.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmelio.wazypark.db.DBContract;
import com.welmelio.wazypark.db.dao.DAO;
import com.welmelio.wazypark.model.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmDataSource extends GeneralDataSource implements DAO{

	public AlarmDataSource(Context ctx) {
		super(ctx);
	}
	
	public int insert(Alarm alarm){
		try {
			ContentValues values = new ContentValues();
			// A negative id is left out, so this insert does not set the id column. A non-negative
			// id is written, and CONFLICT_REPLACE replaces any row that conflicts with it.
			if(alarm.getId() >=0)
				values.put(DBContract.COLUMN_ALARM_ID, alarm.getId());
			values.put(DBContract.COLUMN_ALARM_MILLIS, alarm.getDateInMillis());
			values.put(DBContract.COLUMN_ALARM_TYPE, alarm.getType());
			values.put(DBContract.COLUMN_ALARM_PAYLOAD, alarm.getPayload());
			values.put(DBContract.COLUMN_ALARM_INTERVAL, alarm.getInterval());
			values.put(DBContract.COLUMN_ALARM_DAYS, alarm.getDays());
			values.put(DBContract.COLUMN_ALARM_NAME, alarm.getName());
			open();
			// The returned row id, or -1 on error, is narrowed from long to int.
			return (int) getDB().insertWithOnConflict(DBContract.TABLA_ALARMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally{
			close();
		}
	}
	
	public List<Alarm> getAlarmByPayload(String payload){
		List<Alarm> rslt  = null;
		if(payload != null){
			StringBuilder sbWhere = new StringBuilder();
			sbWhere.append(DBContract.COLUMN_ALARM_PAYLOAD).append(EQUALS).append(QUESTION_MARK);
			try {
				open();
				Cursor c = getDB().query(DBContract.TABLA_ALARMS, null, sbWhere.toString(), new String[]{payload},
											null, null, null); 
				// The list is created only when at least one row matched, so no match gives null
				// rather than an empty list.
				if(c.getCount() > 0){
					rslt = new ArrayList<Alarm>();
				}
				while(c.moveToNext()){
					if(rslt != null){
						rslt.add(cursorToAlarm(c));
					}
				}
				c.close();
				
				
			} catch(Exception e){
				// Query failures are printed and swallowed, and the caller gets whatever rslt held
				// at that point.
				e.printStackTrace();
			}finally{
				close();
			}
		}
		return rslt;
	}
	
	public void remove(String payload){
		if(payload != null){
			
			String whereClase = DBContract.COLUMN_ALARM_PAYLOAD + EQUALS + QUESTION_MARK;
			String[] whereArgs = new String[]{String.valueOf(payload)};
			try{
				open();
				getDB().delete(DBContract.TABLA_ALARMS, whereClase, whereArgs);
			}finally{
				close();
			}
		}
	}
	
	public void removePrev(long lLimit, long uLimit){
		// Deletes rows whose millis lies in the closed range. With lLimit 1000 and uLimit 2000,
		// rows at 1000 and 2000 go, while rows at 999 and 2001 stay.
		String whereClase = DBContract.COLUMN_ALARM_MILLIS + GREAT_OR_EQ + QUESTION_MARK + AND + 
							DBContract.COLUMN_ALARM_MILLIS + MIN_OR_EQ + QUESTION_MARK;
		String[] whereArgs = new String[]{String.valueOf(lLimit),String.valueOf(uLimit)};
		try{
			open();
			getDB().delete(DBContract.TABLA_ALARMS, whereClase, whereArgs);
		}finally{
			close();
		}
	}
	
	public boolean remove(int id){
		String whereClase = null;
		String[] whereArgs = null;
		int deleted = 0;
		// For -1 the where clause and arguments stay null, so delete empties the whole table. The
		// method returns true only if some row was deleted.
		if(id != -1){
			whereClase = DBContract.COLUMN_ALARM_ID + EQUALS + QUESTION_MARK;
			whereArgs = new String[]{String.valueOf(id)};
		}
		try{
			open();
			deleted = getDB().delete(DBContract.TABLA_ALARMS, whereClase, whereArgs);
		}finally{
			close();
		}
		
		return deleted > 0;
	}
	
	
	public List<Alarm> getAlarmById(int id){
		List<Alarm> rslt  = null;
		String whereClase = null;
		String[] whereArgs = null;
		// For -1 the query is unfiltered. Unlike getAlarmByPayload, this method lets exceptions
		// propagate.
		if(id!=-1){
			whereClase = DBContract.COLUMN_ALARM_ID + EQUALS + QUESTION_MARK;
			whereArgs = new String[]{String.valueOf(id)};
		}
		try {
			open();
			Cursor c = getDB().query(DBContract.TABLA_ALARMS,null, whereClase, whereArgs,
						null, null, null);
			if(c.getCount() > 0){
				rslt = new ArrayList<Alarm>();
			}
			while(c.moveToNext()){
				if(rslt != null){
					rslt.add(cursorToAlarm(c));
				}
			}
			c.close();
		}finally{
			close();
		}
		return rslt;
	}
	
	/**
	 * Reads each column by name, covering all seven columns that insert writes.
	 */
	private Alarm cursorToAlarm(Cursor c) {
		Alarm retVal = new Alarm();
		retVal.setDateInMillis(c.getLong(c.getColumnIndex(DBContract.COLUMN_ALARM_MILLIS)));
		retVal.setType(c.getInt(c.getColumnIndex(DBContract.COLUMN_ALARM_TYPE)));
		retVal.setId(c.getInt(c.getColumnIndex(DBContract.COLUMN_ALARM_ID)));
		retVal.setPayload(c.getString(c.getColumnIndex(DBContract.COLUMN_ALARM_PAYLOAD)));
		retVal.setDays(c.getString(c.getColumnIndex(DBContract.COLUMN_ALARM_DAYS)));
		retVal.setName(c.getString(c.getColumnIndex(DBContract.COLUMN_ALARM_NAME)));
		retVal.setInterval(c.getLong(c.getColumnIndex(DBContract.COLUMN_ALARM_INTERVAL)));
		return retVal;
	}


	public void clear() {
		try{
			open();
			getDB().delete(DBContract.TABLA_ALARMS, null, null);
		}finally{
			close();
		}
	}

}
