/*
 * Shows the message passed to get(), with a close button and five share buttons, and sends each
 * tap to one click handler supplied by the host before the dialog closes. The request code and the
 * message travel in the arguments and are read in onCreate. Two button labels are written to
 * instance state and restored from it. onAttach takes the handler from the target fragment, or
 * else from the host activity.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.welmelio.wazypark.R;

/**
 * Dialog for get text msg and show a popup.
 */
public class PremiumOkDialog extends DialogFragment implements View.OnClickListener {

    /** ARGUMENT VALUE **/
    private static final String ARG_ID          = "arg_id";
    /**
     * Arguments key for the message shown in text_premium.
     */
    private static final String MESSAGE         = "message";

    /** INSTANCE VALUES **/
    private static final String SAVED_POSSITIVE = "possitive_text";
    /**
     * Instance-state keys for the button labels; onSaveInstanceState writes them and onCreate
     * reads them.
     */
    private static final String SAVED_NEGATIVE  = "negative_text";

    /**
     * View ids made public so a handler can compare them with the clicked view's getId().
     */
    public static final int POSSITIVE = R.id.possitive;
    public static final int NEGATIVE  = R.id.negative;

    /** MEMBERS **/
    private CharSequence mMessageText;
    /**
     * Assigned only from saved state in onCreate, and written back in onSaveInstanceState.
     */
    private CharSequence mPossitiveText;
    private CharSequence mNegativeText;
    private int mId;

    /**
     * Null when neither the target fragment nor the activity implements the interface; a tap then
     * only closes the dialog.
     */
    private OnClickPremiumOkListener mListener;

    /**
     * Allow controller to OnClick listener
     */
    public interface OnClickPremiumOkListener {
        /**
         * Called on each click; a null return skips handling.
         */
        View.OnClickListener getClickListener(PremiumOkDialog dialog);
    }

    /**
     * Get dialog with info.
     *
     * @param reqCode ID for click listener
     * @param text    Message to show
     * @return        Instance of dialog
     */
    public static PremiumOkDialog get(int reqCode, String text) {

        Bundle extras = new Bundle();
        extras.putInt(ARG_ID, reqCode);
        // The message is kept in the arguments, so it is still there if the fragment is recreated.
        extras.putString(MESSAGE, text);

        PremiumOkDialog retVal = new PremiumOkDialog();
        retVal.setArguments(extras);

        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mId         = args.getInt(ARG_ID);
        mMessageText    = args.getString(MESSAGE);

        // The bundle is null on first creation, and the labels then stay null.
        if ( savedInstanceState != null ) {
            mPossitiveText  = savedInstanceState.getCharSequence(SAVED_POSSITIVE);
            mNegativeText   = savedInstanceState.getCharSequence(SAVED_NEGATIVE);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_premium_ok, container, false);

        Button negative = (Button) rootView.findViewById(R.id.negative);
        negative.setOnClickListener(this);

        TextView text = (TextView) rootView.findViewById(R.id.text_premium);
        // mMessageText is set in onCreate, which runs before onCreateView.
        text.setText(mMessageText);

        // SHARE HELP
        ImageButton mWhatsapp = (ImageButton) rootView.findViewById(R.id.b_whatsapp);
        // The share buttons use the same handler, which tells the targets apart by view id.
        mWhatsapp.setOnClickListener(this);

        ImageButton mTwitter = (ImageButton) rootView.findViewById(R.id.b_twitter);
        mTwitter.setOnClickListener(this);

        ImageButton mTelegram = (ImageButton) rootView.findViewById(R.id.b_telegram);
        mTelegram.setOnClickListener(this);

        ImageButton mFacebook = (ImageButton) rootView.findViewById(R.id.b_facebook);
        mFacebook.setOnClickListener(this);

        ImageButton mMessenger = (ImageButton) rootView.findViewById(R.id.b_messenger);
        mMessenger.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // putCharSequence accepts null, so labels that were never set are saved as null.
        outState.putCharSequence(SAVED_POSSITIVE, mPossitiveText);
        outState.putCharSequence(SAVED_NEGATIVE, mNegativeText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Disable title
        Dialog retVal = new Dialog (getActivity(), R.style.Dialog);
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

        // The target fragment takes precedence; it has to be set before the dialog is shown for
        // this lookup to find it.
        if ( getTargetFragment() instanceof OnClickPremiumOkListener)
            mListener = (OnClickPremiumOkListener) getTargetFragment();
        else if ( activity instanceof OnClickPremiumOkListener)
            mListener = (OnClickPremiumOkListener) activity;

    }

    public int getRequestCode() {
        return mId;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            View.OnClickListener listener = mListener.getClickListener(this);
            if (listener != null)
                listener.onClick(v);
        }

        // Every tap closes the dialog, share taps included.
        dismiss();
    }
}
