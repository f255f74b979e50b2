package com.welmelio.wazypark.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welmelio.wazypark.db.DAOFactory;
import com.welmelio.wazypark.db.dao.DAOAlarm;
import com.welmelio.wazypark.model.Alarm;
import com.welmelio.wazypark.receiver.AlarmManagerBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public class AlarmHelper {

    private Context mContext;
    private AlarmManager mAlarmManager;
    private DAOAlarm mDao;

    public final static int ERROR = -1;
    private static final String EXTRA_ALARM_DAYS = "EXTRA_ALARM_DAYS";
    private static final String EXTRA_ALARM_TYPE = "EXTRA_ALARM_TYPE";
    private static final String EXTRA_ALARM_ID = "EXTRA_ALARM_ID";

    public AlarmHelper(Context context) {
        this.mContext = context;
        this.mDao = DAOFactory.getDAOAlarm(context);
        this.mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public boolean createAlarm(Alarm alarm) {
        int id = mDao.addAlarm(alarm);
        alarm.setId(id);
        // With a negative id nothing is scheduled and false is returned, though the alarm still
        // gets that id.
        if (id >= 0) {
            if (alarm.getInterval() != 0) {
                addAlarm(alarm);
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getDateInMillis(), createPendingIntent(alarm));
            }
        }
        return id >= 0;
    }

    /**
     * Repeats every getInterval milliseconds from getDateInMillis, waking the device.
     */
    private void addAlarm(Alarm alarm) {
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarm.getDateInMillis(), alarm.getInterval(), createPendingIntent(alarm));
    }

    /**
     * Every stored row is scheduled again as a one-shot alarm at its stored time; a null list does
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

    public boolean removeAlarm(Intent intent) {
        boolean retVal = false;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int id = extras.getInt(EXTRA_ALARM_ID);
            // If the extras lack the id, getInt reads 0.
            retVal = mDao.removeAlarm(id);
        }
        return retVal;
    }

    public void cancelAlarm(Alarm alarm) {
        mAlarmManager.cancel(createPendingIntent(alarm));
        mDao.removeAlarm(alarm.getId());
    }

    // reads the type digit right after "alarma://"
    public static int getType(Intent intent) {
        String type = intent.getData().toString().substring(9,10);
        return Integer.parseInt(type);
    }

    public static String getDays(Intent intent) {
        String type = intent.getData().toString().substring(intent.getData().toString().lastIndexOf("/") + 1);
        return type;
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
        // Type, id and days all go into the URI, so each alarm gets its own PendingIntent despite
        // the shared request code 0, and cancelling must rebuild all three exactly.
        intent.setData(Uri.parse("alarma://" + alarm.getType() + "/" + alarm.getId() + "/" + alarm.getDays()));
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_ALARM_ID, alarm.getId());
        extras.putInt(EXTRA_ALARM_TYPE, alarm.getType());
        extras.putString(EXTRA_ALARM_DAYS, alarm.getDays());
        intent.putExtras(extras);
        return PendingIntent.getBroadcast(mContext, 0, intent, 0);
    }

    /**
     * Cancelling needs the same type, id and days as when the alarm was scheduled, because all
     * three are in the URI, so the stored row is cancelled rather than the changed alarm.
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
