/*
 * Hands out the data-access objects for positions and alarms. The enum has one constant, but each
 * static method builds a new implementation, and so a new data source, on every call.
 */
package com.welmelio.wazypark.db;

import android.content.Context;

import com.welmelio.wazypark.db.dao.DAOAlarm;
import com.welmelio.wazypark.db.dao.DAOAlarmEnd;
import com.welmelio.wazypark.db.dao.DAOAlarmEndImpl;
import com.welmelio.wazypark.db.dao.DAOAlarmImpl;
import com.welmelio.wazypark.db.dao.DAOPositions;
import com.welmelio.wazypark.db.dao.DAOPositionsImpl;

public enum DAOFactory {

	instance;

	public static DAOPositions getDAOPositions(final Context ctx) {
		return new DAOPositionsImpl(ctx);
	}

	public static DAOAlarm getDAOAlarm(final Context ctx) {
		return new DAOAlarmImpl(ctx);
	}
	
	public static DAOAlarmEnd getDAOAlarmEnd(final Context ctx){
		return new DAOAlarmEndImpl(ctx);
	}
	
}
