/*
 * Opens the app's SQLite file through Android's open-helper lifecycle and, when the file is first
 * created, builds three tables: positions and two alarm tables.
 */
package com.welmelio.wazypark.db.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmelio.wazypark.db.dao.DAO;

public class DBHelper extends SQLiteOpenHelper implements DAO {

    /**
     * The framework runs onCreate only when no database file exists yet, and runs onUpgrade only
     * when this number is raised above the stored one.
     */
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "wazypark.sqlite";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS keeps these statements harmless when a table is already present. positions
        // has no key column, so duplicate rows are allowed.
        String sbCreatePositions = " create table  if not exists positions ( lat float , long float , speed integer  ) ; ";
        String sbCreateAlarms = " create table  if not exists alarms ( id integer  primary key  autoincrement , millis integer , interval integer , type integer , payload text , days text , name text  ) ; ";
        String sbCreateAlarmsEnd = " create table  if not exists alarmsEnd ( id integer  primary key  autoincrement , millis integer , interval integer , type integer , payload text  ) ; ";

        sqLiteDatabase.execSQL(sbCreatePositions);
        sqLiteDatabase.execSQL(sbCreateAlarms);
        sqLiteDatabase.execSQL(sbCreateAlarmsEnd);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }
}
