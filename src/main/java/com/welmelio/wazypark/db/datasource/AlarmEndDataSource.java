/*
 * Stores and reads Alarm rows in the end-alarms table, following the same open, operate,
 * close-in-finally pattern as the alarm source. Insert writes only id, millis, type, payload and
 * interval, and cursorToAlarm reads back the same five columns. Alarms loaded here therefore keep
 * the default days and name of a new Alarm. Lookup and removal treat an id of -1 as every row.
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

public class AlarmEndDataSource extends GeneralDataSource implements DAO{

	public AlarmEndDataSource(Context ctx) {
		super(ctx);
	}
	
	public int insert(Alarm alarm){
		try {
			ContentValues values = new ContentValues();
			// A negative id is left out, so this insert does not set the id column. A non-negative
			// id is written, and CONFLICT_REPLACE replaces any conflicting row.
			if(alarm.getId() >= 0)
				values.put(DBContract.COLUMN_ALARM_ID, alarm.getId());
			values.put(DBContract.COLUMN_ALARM_MILLIS, alarm.getDateInMillis());
			values.put(DBContract.COLUMN_ALARM_TYPE, alarm.getType());
			values.put(DBContract.COLUMN_ALARM_PAYLOAD, alarm.getPayload());
			values.put(DBContract.COLUMN_ALARM_INTERVAL, alarm.getInterval());
			open();
			// Returns the row id from insertWithOnConflict, which is -1 on error, cast to int.
			return (int) getDB().insertWithOnConflict(DBContract.TABLA_ALARMS_END, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			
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
				Cursor c = getDB().query(DBContract.TABLA_ALARMS_END, null, sbWhere.toString(), new String[]{payload},
											null, null, null); 
				// Stays null when nothing matched the payload, and also when the payload argument
				// is null.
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
				// Errors are printed rather than thrown.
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
				getDB().delete(DBContract.TABLA_ALARMS_END, whereClase, whereArgs);
			}finally{
				close();
			}
		}
	}
	
	public void removePrev(long lLimit, long uLimit){
		// Inclusive on both ends. For example, lLimit 5 and uLimit 5 deletes only rows whose
		// millis equals 5.
		String whereClase = DBContract.COLUMN_ALARM_MILLIS + GREAT_OR_EQ + QUESTION_MARK + AND + 
							DBContract.COLUMN_ALARM_MILLIS + MIN_OR_EQ + QUESTION_MARK;
		String[] whereArgs = new String[]{String.valueOf(lLimit),String.valueOf(uLimit)};
		try{
			open();
			getDB().delete(DBContract.TABLA_ALARMS_END, whereClase, whereArgs);
		}finally{
			close();
		}
	}
	
	public boolean remove(int id){
		String whereClase = null;
		String[] whereArgs = null;
		int deleted = 0;
		// An id of -1 leaves the clause null and clears the table. The boolean result reports
		// whether the delete count was above zero.
		if(id != -1){
			whereClase = DBContract.COLUMN_ALARM_ID + EQUALS + QUESTION_MARK;
			whereArgs = new String[]{String.valueOf(id)};
		}
		try{
			open();
			deleted = getDB().delete(DBContract.TABLA_ALARMS_END, whereClase, whereArgs);
		}finally{
			close();
		}
		
		return deleted > 0;
	}
	
	
	public List<Alarm> getAlarmById(int id){
		List<Alarm> rslt  = null;
		String whereClase = null;
		String[] whereArgs = null;
		// For -1 every row is returned, and null is returned when the table is empty.
		if(id!=-1){
			whereClase = DBContract.COLUMN_ALARM_ID + EQUALS + QUESTION_MARK;
			whereArgs = new String[]{String.valueOf(id)};
		}
		try {
			open();
			Cursor c = getDB().query(DBContract.TABLA_ALARMS_END,	null, 
										whereClase, whereArgs,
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
	 * Only the five columns written by insert are read here.
	 */
	private Alarm cursorToAlarm(Cursor c) {
		Alarm retVal = new Alarm();
		retVal.setDateInMillis(c.getLong(c.getColumnIndex(DBContract.COLUMN_ALARM_MILLIS)));
		retVal.setType(c.getInt(c.getColumnIndex(DBContract.COLUMN_ALARM_TYPE)));
		retVal.setId(c.getInt(c.getColumnIndex(DBContract.COLUMN_ALARM_ID)));
		retVal.setPayload(c.getString(c.getColumnIndex(DBContract.COLUMN_ALARM_PAYLOAD)));
		retVal.setInterval(c.getLong(c.getColumnIndex(DBContract.COLUMN_ALARM_INTERVAL)));
		return retVal;
	}


	public void clear() {
		try{
			open();
			getDB().delete(DBContract.TABLA_ALARMS_END, null, null);
		}finally{
			close();
		}
	}

}
