package com.welmelio.wazypark.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time picker opened on the current time. The chosen time goes to the parent fragment, or else to
 * the host activity, that implements TimePickerDialog.OnTimeSetListener.
 */
public class TimePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();

        TimePickerDialog.OnTimeSetListener listener = null;
        if (getParentFragment() instanceof TimePickerDialog.OnTimeSetListener)
            listener = (TimePickerDialog.OnTimeSetListener) getParentFragment();
        else if (getActivity() instanceof TimePickerDialog.OnTimeSetListener)
            listener = (TimePickerDialog.OnTimeSetListener) getActivity();

        return new TimePickerDialog(getActivity(), listener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }
}
