/*
 * Lets the user define a recurring journey from a name, a set of weekdays ticked in seven
 * checkboxes and a time chosen in a time picker. onTimeSet stores the chosen time in mCalendar and
 * shows it on the add-hour button. On save, onClick checks that days, name and time are all
 * present, then schedules a daily start alarm and an end alarm, and registers the journey with the
 * server. The screen closes once that request reports completion. initViews must run before
 * onClick or prepareDays, because both read the checkbox fields it assigns.
 */
package com.welmelio.wazypark.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyJourney;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.fragment.dialog.TimePickerFragment;
import com.welmelio.wazypark.model.Alarm;
import com.welmelio.wazypark.util.AlarmEndHelper;
import com.welmelio.wazypark.util.AlarmHelper;
import com.welmelio.wazypark.util.Common;

import java.util.Calendar;

/**
 * Implementing OnTimeSetListener gives the activity the onTimeSet callback, which receives the
 * hour and minute the user picks.
 */
public class NewTravelActivity extends AbstractActivity implements TimePickerDialog.OnTimeSetListener {

    private AlarmHelper mAlarmHelper;
    private AlarmEndHelper mAlarmEndHelper;
    private TimePickerFragment mTimerDialogFragment;
    /**
     * Stays null until a time has been picked, and save treats null as an unfilled field.
     */
    private Calendar mCalendar;

    EditText mEditName;

    CheckBox mCbMonday;

    CheckBox mCbTuesday;

    CheckBox mCbWed;

    CheckBox mCbThursday;

    CheckBox mCbFriday;

    CheckBox mCbSat;

    CheckBox mCbSunday;

    Button mAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_new_travel);
        super.onCreate(savedInstanceState);

        mAlarmHelper = new AlarmHelper(mContext);
        mAlarmEndHelper = new AlarmEndHelper(mContext);
        mTimerDialogFragment = new TimePickerFragment();

        initViews();
    }

    private void initViews() {
        mEditName = (EditText) findViewById(R.id.edit_name);

        mCbMonday = (CheckBox) findViewById(R.id.cb_monday);
        // Each day label is looked up through LanguageLoader, keyed by the text of its string
        // resource.
        mCbMonday.setText(LanguageLoader.getInstance().get(getString(R.string.monday)));

        mCbTuesday = (CheckBox) findViewById(R.id.cb_tuesday);
        mCbTuesday.setText(LanguageLoader.getInstance().get(getString(R.string.tuesday)));

        mCbWed = (CheckBox) findViewById(R.id.cb_wed);
        mCbWed.setText(LanguageLoader.getInstance().get(getString(R.string.wednesday)));

        mCbThursday = (CheckBox) findViewById(R.id.cb_thursday);
        mCbThursday.setText(LanguageLoader.getInstance().get(getString(R.string.thursday)));

        mCbFriday = (CheckBox) findViewById(R.id.cb_friday);
        mCbFriday.setText(LanguageLoader.getInstance().get(getString(R.string.friday)));

        mCbSat = (CheckBox) findViewById(R.id.cb_sat);
        mCbSat.setText(LanguageLoader.getInstance().get(getString(R.string.saturday)));

        mCbSunday = (CheckBox) findViewById(R.id.cb_sunday);
        mCbSunday.setText(LanguageLoader.getInstance().get(getString(R.string.sunday)));

        mAdd = (Button) findViewById(R.id.add_hour);
    }

    /**
     * Dispatches on view id: save validates and submits, add_hour opens the time picker, and any
     * other id does nothing.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.save:
                // All three inputs are required; if any one is missing, only the alert is shown
                // and nothing is scheduled or sent.
                if (TextUtils.isEmpty(prepareDays()) || TextUtils.isEmpty(mEditName.getText().toString()) || mCalendar == null) {
                    Common.showAlertSimple(this, R.string.fill_fields, getSupportFragmentManager(), 0);
                }
                else {
                    // 86400000L is 24 × 60 × 60 × 1000 ms, one day, so the start alarm repeats
                    // daily from the picked time.
                    Alarm alarm = new Alarm(mCalendar.getTimeInMillis(), 86400000L, 0, null, prepareDays(), mEditName.getText().toString());
                    mAlarmHelper.createAlarm(alarm);

                    // end alarm fires 30 minutes after the start, repeating daily
                    mAlarmEndHelper.createAlarm(new Alarm(mCalendar.getTimeInMillis() + 1800000L, 86400000L, 1, null, null, null));

                    // The time text is rebuilt from the alarm's stored millis and zero-padded, so
                    // 9:05 becomes "09:05".
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(alarm.getDateInMillis());
                    String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                    if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                        hour = "0" + calendar.get(Calendar.HOUR_OF_DAY);
                    }
                    String min = String.valueOf(calendar.get(Calendar.MINUTE));
                    if (calendar.get(Calendar.MINUTE) < 10) {
                        min = "0" + calendar.get(Calendar.MINUTE);
                    }
                    String time = hour + ":" + min;
                    // Turns the digit string built by prepareDays into the days text placed in the
                    // request body.
                    String days = Common.getDays(alarm.getDays(), mContext);

                    BodyJourney journeyBody = new BodyJourney();
                    journeyBody.setNameJourney(alarm.getName());
                    journeyBody.setHoursJourney(time);
                    journeyBody.setDaysJourney(days);
                    RestConn restConn = new RestConn();
                    // The activity closes only when onConnectionComplete is called, and the
                    // response object is not inspected before closing.
                    restConn.makeConnAsync(this, "UserService/JourneyRegister", true, journeyBody, RespStatus.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            Common.analytics(NewTravelActivity.this, Events.EVENT_GPS_NEW_JOURNEY, new ArrayMap());
                            finish();
                        }
                    });
                }
                break;
            case R.id.add_hour:
                mTimerDialogFragment.show(getSupportFragmentManager(), "timePicker");
                break;
            default:
                break;
        }
    }

    /**
     * Appends one Calendar day constant per checked box, always in Monday-to-Sunday order. Each
     * constant is a single digit, with SUNDAY=1 and MONDAY=2, so ticking Monday, Friday and Sunday
     * gives "261". With nothing ticked the result is "", which save rejects.
     */
    private String prepareDays() {
        String days = "";
        if (mCbMonday.isChecked()) {
            days += Calendar.MONDAY + "";
        }
        if (mCbTuesday.isChecked()) {
            days += Calendar.TUESDAY + "";
        }
        if (mCbWed.isChecked()) {
            days += Calendar.WEDNESDAY + "";
        }
        if (mCbThursday.isChecked()) {
            days += Calendar.THURSDAY + "";
        }
        if (mCbFriday.isChecked()) {
            days += Calendar.FRIDAY + "";
        }
        if (mCbSat.isChecked()) {
            days += Calendar.SATURDAY + "";
        }
        if (mCbSunday.isChecked()) {
            days += Calendar.SUNDAY + "";
        }
        return days;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // A fresh calendar is created on each pick, so the date starts as today and any earlier
        // pick is replaced.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay); //set the selected hour into the calendar object
        mCalendar.set(Calendar.MINUTE, minute); // set the selected minutes into the calendar object
        mCalendar.set(Calendar.SECOND, 0); // set the seconds value to 0
        // If the picked time has already passed today, the date moves to tomorrow. For example, at
        // 18:00 a pick of 07:30 becomes tomorrow at 07:30. Calendar is lenient by default, so day
        // 32 rolls into the next month.
        if (mCalendar.getTime().before(Calendar.getInstance().getTime())) {
            mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        String hour, min;
        if (hourOfDay < 10) {
            hour = "0" + hourOfDay;
        }
        else {
            hour = String.valueOf(hourOfDay);
        }
        if (minute < 10) {
            min = "0" + minute;
        }
        else {
            min = String.valueOf(minute);
        }
        // The button shows the picked time padded to two digits each, for example 7 and 3 become
        // "07:03".
        mAdd.setText(hour  + ':' + min);
    }

    @Override
    public int getGroup() {
        return 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar title is set again on every resume, again through LanguageLoader.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.menu_gps)));
    }
}
