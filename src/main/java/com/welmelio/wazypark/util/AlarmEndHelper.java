/*
 * Stores alarms in a database through DAOAlarmEnd and schedules them with AlarmManager as
 * broadcasts to AlarmManagerBroadcastReceiver. createAlarm stores the row first, because the
 * returned id goes into both the intent URI and its extras. On the receiving side, getType,
 * getAlarm and removeAlarm read the extras back. Cancelling rebuilds the PendingIntent from the
 * alarm's type and id, so both must match the values used when it was scheduled.
 */
package com.welmelio.wazypark.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welmelio.wazypark.db.DAOFactory;
import com.welmelio.wazypark.db.dao.DAOAlarmEnd;
import com.welmelio.wazypark.model.Alarm;
import com.welmelio.wazypark.receiver.AlarmManagerBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public class AlarmEndHelper {

    private Context mContext;
    private AlarmManager mAlarmManager;
    private DAOAlarmEnd mDao;

    public final static int ERROR = -1;

    /**
     * Extra keys are prefixed with the class name so they cannot collide with other extras on the
     * intent.
     */
    private static final String PREFIX = AlarmEndHelper.class.getName() + ".";
    private static final String EXTRA_ALARM_TYPE = PREFIX + "EXTRA_ALARM_TYPE";
    private static final String EXTRA_ALARM_ID = PREFIX + "EXTRA_ALARM_ID";


    public AlarmEndHelper(Context context) {
        this.mContext = context;
        this.mDao = DAOFactory.getDAOAlarmEnd(context);
        this.mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public boolean createAlarm(Alarm alarm) {
        int id = mDao.addAlarm(alarm);
        alarm.setId(id);
        // A negative id means the row was not stored. The alarm still keeps that id, nothing is
        // scheduled and false is returned.
        if (id >= 0) {
            // An interval of 0 gives a one-shot alarm. Any other value repeats every interval
            // milliseconds from getDateInMillis, in wall-clock time, waking the device.
            if (alarm.getInterval() != 0) {
                mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarm.getDateInMillis(), alarm.getInterval(), createPendingIntent(alarm));
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getDateInMillis(), createPendingIntent(alarm));
            }
        }
        return id >= 0;
    }

    /**
     * Schedules every stored alarm again at its stored time, as a one-shot alarm; a null list does
     * nothing.
     */
    public void restoreAlarms() {
        List<Alarm> list = mDao.getAll();
        if (list != null) {
            for (Alarm alarm : list) {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getDateInMillis(), createPendingIntent(alarm));
            }
        }
    }

    /**
     * Deletes only the database row. If the extras lack the id, getInt reads 0.
     */
    public boolean removeAlarm(Intent intent) {
        boolean retVal = false;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int id = extras.getInt(EXTRA_ALARM_ID);
            retVal = mDao.removeAlarm(id);
        }
        return retVal;
    }

    public void cancelAlarm(Alarm alarm) {
        mAlarmManager.cancel(createPendingIntent(alarm));
        mDao.removeAlarm(alarm.getId());
    }

    /**
     * Static, so it works without a DAO. It returns ERROR only when the intent has no extras at
     * all; extras without the type read 0.
     */
    public static int getType(Intent intent) {
        int retVal = ERROR;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            retVal = extras.getInt(EXTRA_ALARM_TYPE);
        }
        return retVal;
    }

    public Alarm getAlarm(Intent intent) {
        Alarm retVal = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int alarmId = extras.getInt(EXTRA_ALARM_ID);
            retVal = mDao.getAlarmById(alarmId);
        }
        return retVal;
    }

    private PendingIntent createPendingIntent(Alarm alarm) {
        Intent intent = new Intent(mContext, AlarmManagerBroadcastReceiver.class);
        // The URI keeps each type and id pair a distinct PendingIntent, although all use request
        // code 0 and the same receiver; extras alone would not tell them apart.
        intent.setData(Uri.parse("alarma://" + alarm.getType() + "/" + alarm.getId()));
        intent.putExtra(EXTRA_ALARM_ID, alarm.getId());
        intent.putExtra(EXTRA_ALARM_TYPE, alarm.getType());
        return PendingIntent.getBroadcast(mContext, 0, intent, 0);
    }

    /**
     * Cancels the old schedule, read from the stored row since the type is in the URI, then runs
     * createAlarm, which calls mDao.addAlarm again and takes the id it returns.
     */
    public void updateAlarm(Alarm alarm) {
        Alarm stored = mDao.getAlarmById(alarm.getId());
        mAlarmManager.cancel(createPendingIntent(stored != null ? stored : alarm));
        createAlarm(alarm);
    }

    public Alarm getAlarmById(int id) {
        return mDao.getAlarmById(id);
    }

    public ArrayList<Alarm> getAlarms() {
        // The cast holds only when the DAO returns an ArrayList.
        return (ArrayList<Alarm>) mDao.getAll();
    }

    public void clearAlarms() {
        mDao.clear();
    }

}
