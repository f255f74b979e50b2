/*
 * Keeps one open-helper and one writable connection per database index, opens them lazily and
 * closes both together. Callers must call open for an index before fetching its connection or
 * calling checkDbState, which throws if the connection is closed.
 */
package com.welmelio.wazypark.db.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseManager {

    public static final int DEFAULT = 0;
    private final SQLiteOpenHelper[] mDatabaseManager;
    private final SQLiteDatabase[] mDatabases;
    private Context mContext;

    public DataBaseManager(Context context) {
        // Both arrays have length 1, so DEFAULT (0) is the only valid index; any other value
        // throws ArrayIndexOutOfBoundsException.
        mDatabaseManager = new SQLiteOpenHelper[1];
        mDatabases = new SQLiteDatabase[1];
        mContext = context;
    }

    public void checkDbState(int database) {
        if ((mDatabases[database] == null) || ((mDatabases[database] != null) && (!mDatabases[database].isOpen()))) {
            throw new IllegalStateException("The database has not been opened");
        }
    }

    /**
     * Does nothing if the connection is not open. Otherwise the helper is also closed and set to
     * null, so the next open builds a fresh DBHelper.
     */
    public void close(int database) {
        if (isOpen(database)) {
            mDatabases[database].close();
            mDatabases[database] = null;
            if (mDatabaseManager[database] != null) {
                mDatabaseManager[database].close();
                mDatabaseManager[database] = null;
            }
        }
    }

    public boolean isOpen(int database) {
        return (mDatabases[database] != null && mDatabases[database].isOpen());
    }

    public void open(int database) {
        if (mDatabaseManager[database] == null) {
            switch (database) {
                case DEFAULT:
                    mDatabaseManager[database] = new DBHelper(mContext);
                    break;
                default:
                    break;
            }
        }
        if (!isOpen(database)) {
            // getWritableDatabase creates or opens the file and runs DBHelper.onCreate on first
            // use.
            mDatabases[database] = mDatabaseManager[database].getWritableDatabase();
        }
    }

    /**
     * Returns null until open has succeeded for this index.
     */
    public SQLiteDatabase getDataBase(int database) {
        return mDatabases[database];
    }

}
