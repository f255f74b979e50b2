/*
 * Base for the data sources. It creates one DataBaseManager from the context and forwards open,
 * close and getDB to it. Subclasses call open, use getDB, and then call close in a finally block.
 */
package com.welmelio.wazypark.db.datasource;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welmelio.wazypark.db.internal.DataBaseManager;

public class GeneralDataSource {

		protected Context mContext;
		private DataBaseManager mManager;
		
		public GeneralDataSource(Context context) {
			mContext = context;
			mManager = new DataBaseManager(mContext);
		}
		
		public void open() throws SQLException
		{
			mManager.open(0);
        }
     
		public void close() 
		{
			mManager.close(0);
        }
     
		public SQLiteDatabase getDB()
		{
			return mManager.getDataBase(0);
		}
}
