/*
 * Presents premium options (sell, reserve, own section, list) and a close button; each tap goes to
 * a click handler supplied by the host and the dialog then closes. get() places a request code in
 * the arguments, which onCreate reads back and getRequestCode exposes. onAttach takes the handlers
 * from the parent fragment, or else from the activity, and logs any exception raised while looking
 * them up. Only a real cancel, such as a back press, reaches the host's cancel listener; a close
 * through a button tap does not.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.util.Common;

/**
 * When detect premium type.
 */
public class PremiumDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnCancelListener {

    /** ARGUMENT VALUE **/
    private static final String ARG_ID  = "arg_id";

    /** MEMBER **/
    private int mId;

    /**
     * Stays null if no implementer is found or the lookup throws; the buttons then just close the
     * dialog.
     */
    private OnClickListenerDialogFactory mFactory;

    /**
     * Allow controller to OnClick listener
     */
    public interface OnClickListenerDialogFactory {
        /**
         * All five buttons use this one handler, which tells them apart by view id; a null return
         * skips handling.
         */
        View.OnClickListener getClickListener (PremiumDialog dialog);
        /**
         * Consulted only from onCancel, so dismissals caused by button taps never reach it.
         */
        OnCancelListener getCancelListener (PremiumDialog dialog);
    }

    /** VIEWS **/
    Button mSell;
    Button mOrder;

    /**
     * Get dialog with info.
     *
     * @param reqCode ID for click listener
     * @return        Instance of dialog
     */
    public static PremiumDialog get(int reqCode) {
        Bundle extras = new Bundle();
        extras.putInt(ARG_ID, reqCode);

        PremiumDialog retVal = new PremiumDialog();
        retVal.setArguments(extras);

        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate from the arguments, so the code survives recreation.
        mId = getArguments().getInt(ARG_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_premium, container, false);

        mSell = (Button) rootView.findViewById(R.id.premium_sell);
        mSell.setOnClickListener(this);

        mOrder = (Button) rootView.findViewById(R.id.premium_reserve);
        mOrder.setOnClickListener(this);

        ImageButton close = (ImageButton) rootView.findViewById(R.id.close);
        close.setOnClickListener(this);

        Button section = (Button) rootView.findViewById(R.id.premium_mine);
        section.setOnClickListener(this);

        Button list = (Button) rootView.findViewById(R.id.premium_list);
        list.setOnClickListener(this);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The DialogPremium style supplies the look of the window.
        Dialog retVal = new Dialog (getActivity(), R.style.DialogPremium);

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

        // An exception during the lookup is logged through Common.logError, and attaching goes on
        // without a handler.
        try {
            if (getParentFragment() instanceof OnClickListenerDialogFactory)
                mFactory = (OnClickListenerDialogFactory) getParentFragment();
            else if ( activity instanceof OnClickListenerDialogFactory)
                mFactory = (OnClickListenerDialogFactory) activity;
        } catch (Exception e) {
            Common.logError(e.toString());
        }



    }

    public int getRequestCode() {
        return mId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, not when onClick calls dismiss().
        super.onCancel(dialog);

        if (mFactory != null) {
            OnCancelListener listener = mFactory.getCancelListener(this);
            if (listener != null)
                listener.onCancel(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        if (mFactory != null) {
            View.OnClickListener listener = mFactory.getClickListener(this);
            if (listener != null)
                listener.onClick(v);
        }

        // Every tap closes the dialog, whatever the handler did.
        dismiss();
    }
}
