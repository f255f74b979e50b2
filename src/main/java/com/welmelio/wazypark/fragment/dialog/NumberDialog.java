/*
 * Asks the user for a value in a title-less dialog with a single button. Title and message come
 * through the arguments bundle and are passed through LanguageLoader, the message also being
 * parsed as HTML. The entry field takes focus and the soft keyboard is requested once the dialog
 * exists. A button tap asks the factory found in onAttach (target fragment first, then activity)
 * for a listener, runs it, then dismisses; the listener reads the entry through getPrice.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

public class NumberDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Assigned in onCreateView; null before that.
     */
    private EditText mPrice;

    public interface OnClickListenerDialogFactory{
        View.OnClickListener getClickListener(NumberDialog dialog);
    }

    private OnClickListenerDialogFactory mFactory;

    private String mTitle;
    private String mMessage;

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";

    /**
     * Example: get(titleKey, messageKey) only stores the two strings; they are translated when the
     * view is built, not here.
     */
    public static NumberDialog get(String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE,message);
        NumberDialog retVal = new NumberDialog();
        retVal.setArguments(args);
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        this.mTitle = args.getString(ARG_TITLE);
        this.mMessage = args.getString(ARG_MESSAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_number_alert, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.title);

        title.setText(LanguageLoader.getInstance().get(this.mTitle));

        TextView message = (TextView) rootView.findViewById(R.id.message);


        // Html.fromHtml lets the translated message carry markup that is rendered as styled text.
        message.setText(Html.fromHtml(LanguageLoader.getInstance().get(this.mMessage)));

        Button possitive = (Button) rootView.findViewById(R.id.possitive);
        possitive.setOnClickListener(this);


        this.mPrice = (EditText) rootView.findViewById(R.id.price);
        // Focus goes to the field so the soft keyboard requested in onActivityCreated types into
        // it.
        this.mPrice.requestFocus();


        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog retVal = new Dialog(getActivity());
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return retVal;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = null;

        if (context instanceof Activity){
            activity=(Activity) context;
        }

        if (this.getTargetFragment() instanceof OnClickListenerDialogFactory) {
            this.mFactory = (OnClickListenerDialogFactory)this.getTargetFragment();
        } else if (activity instanceof  OnClickListenerDialogFactory) {
            this.mFactory = (OnClickListenerDialogFactory)activity;
        }
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it can still read getPrice while the field exists.
        if (mFactory != null) {
            View.OnClickListener listener = this.mFactory.getClickListener(this);

            if(listener != null){
                listener.onClick(v);
            }
        }

        this.dismiss();
    }

    /**
     * Returns the text exactly as typed, with no parsing or checks, and an empty string when
     * nothing was entered; any conversion to a number is left to the caller.
     */
    public String getPrice(){
        return mPrice.getText().toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog is available here because onCreateDialog has already run; the soft keyboard is
        // shown only when the dialog has a window.
        if(getDialog().getWindow() != null) getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
