/*
 * Offers four payment choices as tappable rows and icons, plus a close button, and sends every tap
 * to one click handler supplied by the host. get() stores a request code in the arguments, so the
 * host can tell dialogs apart through getRequestCode. onAttach takes the handler source from the
 * parent fragment, or else from the activity; each click is forwarded and the dialog then closes.
 * Every dismissal also calls the host's cancel listener, including a dismissal caused by a click.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welmelio.wazypark.R;

public class PayDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnCancelListener {
    /** ARGUMENT VALUE **/
    private static final String ARG_ID  = "arg_id";

    /** MEMBERS **/
    private int mId;

    /**
     * Null when neither the parent fragment nor the activity implements the interface; a click
     * then only closes the dialog.
     */
    private OnClickListenerDialogFactory mFactory;

    /**
     * Allow controller to OnClick listener
     */
    public interface OnClickListenerDialogFactory {
        /**
         * Returns the one handler used for all taps; the handler tells the choices apart by the id
         * of the clicked view. It may return null.
         */
        View.OnClickListener getClickListener (PayDialog dialog);
        /**
         * Asked on every dismissal, not only on a cancel; it may return null.
         */
        OnCancelListener getCancelListener (PayDialog dialog);
    }

    /** VIEWS **/

    RelativeLayout mRelGas;
    RelativeLayout mRelParking;
    RelativeLayout mRelOra;
    RelativeLayout mRelPeaje;

    ImageButton mGas;
    ImageButton mParking;
    ImageButton mOra;
    ImageButton mPeaje;

    /**
     * Get dialog with info.
     *
     * @param reqCode ID for click listener
     * @return        Instance of dialog
     */
    public static PayDialog get(int reqCode) {
        Bundle extras = new Bundle();
        extras.putInt(ARG_ID, reqCode);

        PayDialog retVal = new PayDialog();
        retVal.setArguments(extras);

        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate from the arguments, so the code survives recreation of the fragment.
        mId = getArguments().getInt(ARG_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_pay, container, false);

        mRelGas         = (RelativeLayout) rootView.findViewById(R.id.rel_gas);
        mRelParking     = (RelativeLayout) rootView.findViewById(R.id.rel_parking);
        mRelOra         = (RelativeLayout) rootView.findViewById(R.id.rel_ora);
        mRelPeaje       = (RelativeLayout) rootView.findViewById(R.id.rel_peaje);

        // A row and its icon both go to the same handler, so a tap on either counts; the handler
        // receives the row or the icon view, and their ids differ.
        mRelGas.setOnClickListener(this);
        mRelParking.setOnClickListener(this);
        mRelOra.setOnClickListener(this);
        mRelPeaje.setOnClickListener(this);

        mGas = (ImageButton) rootView.findViewById(R.id.gas);
        mGas.setOnClickListener(this);

        mParking = (ImageButton) rootView.findViewById(R.id.parking);
        mParking.setOnClickListener(this);

        mOra = (ImageButton) rootView.findViewById(R.id.ora);
        mOra.setOnClickListener(this);

        mPeaje = (ImageButton) rootView.findViewById(R.id.peaje);
        mPeaje.setOnClickListener(this);

        // The close button uses the same handler, so the host sees close taps too before the
        // dialog goes away.
        ImageButton close = (ImageButton) rootView.findViewById(R.id.close);
        close.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The transparent theme supplies the style of the dialog window.
        Dialog retVal = new Dialog (getActivity(), R.style.Theme_Transparent_Pay);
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

        // Only the parent fragment is checked, so the dialog has to be shown through that
        // fragment's child fragment manager for the fragment to be found.
        if ( getParentFragment() instanceof OnClickListenerDialogFactory)
            mFactory = (OnClickListenerDialogFactory) getParentFragment();
        else if ( activity instanceof OnClickListenerDialogFactory)
            mFactory = (OnClickListenerDialogFactory) activity;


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

        // Dismissal happens on every tap and leads to onDismiss, so the cancel listener runs after
        // the click listener.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog closes, whether a click, a back press or a programmatic
        // dismiss.
        super.onDismiss(dialog);

        if (mFactory != null) {
            OnCancelListener listener = mFactory.getCancelListener(this);
            if (listener != null)
                listener.onCancel(dialog);
        }
    }
}
