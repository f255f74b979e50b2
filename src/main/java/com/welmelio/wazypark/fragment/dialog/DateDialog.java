package com.welmelio.wazypark.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date picker opened on the "year", "month" (0-based) and "day" arguments. The chosen date goes to
 * the listener set with setCallBack.
 */
public class DateDialog extends DialogFragment {

    private DatePickerDialog.OnDateSetListener mOnDate;

    public void setCallBack(DatePickerDialog.OnDateSetListener onDate) {
        mOnDate = onDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new DatePickerDialog(getActivity(), mOnDate, args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }
}
