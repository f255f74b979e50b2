/*
 * Asks the user for a line of text in a title-less dialog with positive and negative buttons.
 * Title and message travel through the arguments bundle and are passed through LanguageLoader
 * before display, the message also being parsed as HTML. Optional button labels are set by chained
 * calls after get and are read when the view is built. Either button asks the factory found in
 * onAttach (target fragment first, then activity) for a listener, runs it, then dismisses. The
 * listener can read the entry through getText.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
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

public class InputTextDialog extends DialogFragment implements View.OnClickListener{

    private EditText mText;

    /**
     * Both buttons share this single listener, so the implementer must check the clicked view's id
     * to tell positive from negative.
     */
    public interface OnClickListenerDialogFactory{
        View.OnClickListener getClickListener(InputTextDialog dialog);
    }

    private OnClickListenerDialogFactory mFactory;

    private String mTitle;
    private String mMessage;

    /**
     * Labels live only in these fields, not in the arguments bundle; a null label leaves the
     * layout's default button text.
     */
    private CharSequence mPossitiveText;
    private CharSequence mNegativeText;

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";

    public static InputTextDialog get(String title,String message) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE,message);
        InputTextDialog retVal = new InputTextDialog();
        retVal.setArguments(args);
        return retVal;
    }

    /**
     * Returns this so it can be chained after get(); it must run before onCreateView, which is
     * where the label is read.
     */
    public InputTextDialog setPossitiveText(CharSequence possitive){
        this.mPossitiveText  =  possitive;

        return this;
    }

    public InputTextDialog setNegativeText(CharSequence negative){
        this.mNegativeText  =  negative;

        return this;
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

        View rootView = inflater.inflate(R.layout.dialog_input_alert, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.title);

        title.setText(LanguageLoader.getInstance().get(this.mTitle));

        TextView message = (TextView) rootView.findViewById(R.id.message);



        // Html.fromHtml turns markup in the translated message, such as bold tags, into styled
        // text instead of showing the tags.
        message.setText(Html.fromHtml(LanguageLoader.getInstance().get(this.mMessage)));

        Button possitive = (Button) rootView.findViewById(R.id.possitive);
        possitive.setOnClickListener(this);

        Button negative = (Button) rootView.findViewById(R.id.negative);
        negative.setOnClickListener(this);

        if(this.mPossitiveText != null){
            possitive.setText(LanguageLoader.getInstance().get(this.mPossitiveText.toString()));
        }

        if(this.mNegativeText != null){
            negative.setText(LanguageLoader.getInstance().get(this.mNegativeText.toString()));
        }

        mText = (EditText) rootView.findViewById(R.id.text);
        mText.requestFocus();

        // The hint reuses the raw title string, not the LanguageLoader result shown in the title
        // view; a null or empty title leaves the layout's hint.
        if(!TextUtils.isEmpty(this.mTitle)){
            mText.setHint(mTitle);
        }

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

    /**
     * The listener runs before dismiss, so it can still call getText while the EditText exists.
     */
    @Override
    public void onClick(View v) {
        if (mFactory != null) {
            View.OnClickListener listener = this.mFactory.getClickListener(this);

            if(listener != null){
                listener.onClick(v);
            }
        }

        this.dismiss();
    }

    /**
     * Reads the field set in onCreateView; before the view is created mText is null and this call
     * throws.
     */
    public String getText(){
        return mText.getText().toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog has built the Dialog, so getDialog is available; asking the
        // window to show the soft keyboard lets the focused field be typed into at once.
        if(getDialog().getWindow() != null) getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
