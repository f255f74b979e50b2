/*
 * Shows a two-button prompt; both buttons are forwarded to a click handler supplied by the host,
 * and the dialog then closes. get() stores a request code in the arguments, which onCreate reads
 * back and getRequestCode returns. Two button labels are carried through instance state. onAttach
 * takes the handler from the target fragment, or else from the activity.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.welmelio.wazypark.R;

public class RateUsDialog extends DialogFragment implements View.OnClickListener {

    /** STATUS VALUES **/
    public static final int POSSITIVE = R.id.possitive;
    /**
     * Ids of the two buttons; a handler compares them with v.getId() to learn which one was
     * pressed.
     */
    public static final int NEGATIVE  = R.id.negative;

    /** INSTANCE VALUES **/
    private static final String SAVED_POSSITIVE = "possitive_text";
    private static final String SAVED_NEGATIVE  = "negative_text";

    /** ARGUMENT VALUES **/
    private static final String ARG_ID          = "arg_id";

    /** MEMBERS **/
    private int mId;

    /**
     * Null when no source implements the interface; the buttons then only close the dialog.
     */
    private OnClickRateListenerDialogFactory mFactory;

    /**
     * Assigned only from saved state in onCreate, and written back in onSaveInstanceState.
     */
    private CharSequence mPossitiveText;
    private CharSequence mNegativeText;

    /**
     * Allow controller to OnClick listener
     */
    public interface OnClickRateListenerDialogFactory {
        /**
         * Called on each click; a null return skips handling.
         */
        View.OnClickListener getClickListener (RateUsDialog dialog);
    }

    /**
     * Get dialog with info.
     *
     * @param reqCode ID for click listener
     * @return        Instance of dialog
     */
    public static RateUsDialog get(int reqCode) {

        Bundle extras = new Bundle();
        extras.putInt(ARG_ID, reqCode);

        RateUsDialog retVal = new RateUsDialog();
        retVal.setArguments(extras);

        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Read on every onCreate, so the code is restored after recreation.
        mId         = args.getInt(ARG_ID);

        // The bundle is null on first creation, and the labels then stay null.
        if ( savedInstanceState != null ) {
            mPossitiveText  = savedInstanceState.getCharSequence(SAVED_POSSITIVE);
            mNegativeText   = savedInstanceState.getCharSequence(SAVED_NEGATIVE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_rate, container, false);

        Button possitive = (Button) rootView.findViewById(R.id.possitive);
        possitive.setOnClickListener(this);

        Button negative = (Button) rootView.findViewById(R.id.negative);
        negative.setOnClickListener(this);

        return  rootView;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putCharSequence(SAVED_POSSITIVE, mPossitiveText);
        outState.putCharSequence(SAVED_NEGATIVE, mNegativeText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Disable title
        Dialog retVal = new Dialog (getActivity(), R.style.Dialog);
        // The title feature has to be requested before the content is set.
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return retVal;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = null;
        if (context instanceof Activity ) {
            activity = (Activity) context;
        }

        // The target fragment takes precedence and has to be set before the dialog is shown.
        if ( getTargetFragment() instanceof OnClickRateListenerDialogFactory)
            mFactory = (OnClickRateListenerDialogFactory) getTargetFragment();
        else if ( activity instanceof OnClickRateListenerDialogFactory)
            mFactory = (OnClickRateListenerDialogFactory) activity;


    }

    public int getRequestCode() {
        return mId;
    }

    @Override
    public void onClick(View v) {
        if (mFactory != null) {
            View.OnClickListener listener = mFactory.getClickListener(this);
            if (listener != null)
                listener.onClick(v);
        }

        // Both buttons close the dialog after the tap has been forwarded.
        dismiss();
    }
}
