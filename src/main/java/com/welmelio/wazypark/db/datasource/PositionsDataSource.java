/*
 * Stores and reads HistoricPosition rows in the positions table, with latitude, longitude and
 * speed per row. Each method opens the database, runs one insert, query or delete, and closes it
 * in a finally block. Reads map rows to objects through cursorToPosition, which fetches each
 * column by name. getPositions catches failures and returns null in that case.
 */
package com.welmelio.wazypark.db.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmelio.wazypark.db.DBContract;
import com.welmelio.wazypark.db.dao.DAO;
import com.welmelio.wazypark.model.HistoricPosition;

import java.util.ArrayList;
import java.util.List;

public class PositionsDataSource extends GeneralDataSource implements DAO {

	public PositionsDataSource(Context ctx) {
		super(ctx);
	}
	
	public int insert(HistoricPosition pos){
		try {
			ContentValues values = new ContentValues();
			values.put(DBContract.COLUMN_POSITION_LAT, pos.getLat());
			values.put(DBContract.COLUMN_POSITION_LONG, pos.getLng());
			values.put(DBContract.COLUMN_POSITION_SPEED, pos.getSpeed());
			open();
			// No id is put into the values, so each call adds a row. The long row id, or -1 on
			// error, is narrowed to int.
			return (int) getDB().insertWithOnConflict(DBContract.TABLA_POSITIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally{
			close();
		}
	}
	
	public List<HistoricPosition> getPositions(){
		List<HistoricPosition> rslt  = null;
		try {
			// No selection arguments are bound, so every stored position is read.
			String whereClase = "";
			String[] whereArgs = null;
			open();
			Cursor c = getDB().query(DBContract.TABLA_POSITIONS,null, whereClase, whereArgs,
						null, null, null);
			// With no rows the list is never created and the method returns null.
			if(c.getCount() > 0){
				rslt = new ArrayList<HistoricPosition>();
			}
			while(c.moveToNext()){
				if(rslt != null){
					rslt.add(cursorToPosition(c));
				}
			}
			c.close();
			
			
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			close();
		}
		return rslt;
	}
	
	
	public void clear() {
		try{
			open();
			getDB().delete(DBContract.TABLA_POSITIONS, null, null);
		}finally{
			close();
		}

	}
	
	/**
	 * Latitude and longitude are read back as floats and speed as an int, so any finer stored
	 * precision is narrowed here.
	 */
	private HistoricPosition cursorToPosition(Cursor c) {
		HistoricPosition retVal = new HistoricPosition();
		retVal.setLat(c.getFloat(c.getColumnIndex(DBContract.COLUMN_POSITION_LAT)));
		retVal.setLng(c.getFloat(c.getColumnIndex(DBContract.COLUMN_POSITION_LONG)));
		retVal.setSpeed(c.getInt(c.getColumnIndex(DBContract.COLUMN_POSITION_SPEED)));
		return retVal;
	}
}
