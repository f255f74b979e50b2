/*
 * Holds the table and column names that the data sources use in their queries. Both alarm tables
 * are read and written with the same alarm column names, and only the positions table uses the
 * position columns.
 */
package com.welmelio.wazypark.db;

public class DBContract {
	
	public static final String ID = "_id";
	
	/* Tablas */
	public static final String TABLA_POSITIONS = "positions";
	public static final String TABLA_ALARMS = "alarms";
	public static final String TABLA_ALARMS_END = "alarmsEnd";
	
	/* Campos Localizaciones */
	public static final String COLUMN_POSITION_LAT = "lat";
	public static final String COLUMN_POSITION_LONG = "long";
	public static final String COLUMN_POSITION_SPEED = "speed";
	
	/* Campos Alarmas */
	public static final String COLUMN_ALARM_MILLIS = "millis";
	public static final String COLUMN_ALARM_TYPE = "type";
	/**
	 * The alarm id column that insert, lookup and removal filter on; it is a different name from
	 * ID above.
	 */
	public static final String COLUMN_ALARM_ID = "id";
	public static final String COLUMN_ALARM_PAYLOAD = "payload";
	public static final String COLUMN_ALARM_DAYS = "days";
	public static final String COLUMN_ALARM_NAME = "name";
	public static final String COLUMN_ALARM_INTERVAL = "interval";
	
}
