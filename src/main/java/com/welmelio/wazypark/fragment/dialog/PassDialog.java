/*
 * Shows a password-change dialog with fields for the current, new and repeated password, whose
 * hints and title are translated through LanguageLoader. The title travels in the arguments bundle
 * from get() to onCreate, and the views are bound and set up in onViewCreated. In onAttach the
 * click handler comes from the target fragment, or else from the host activity. The positive
 * button passes each click to that handler first and closes the dialog only when checkFields
 * passes, so the handler can read getPass and getPassNew even when the input is incomplete.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

/**
 * Custom pass field for change pass.
 */
public class PassDialog extends DialogFragment  implements View.OnClickListener{

    /**
     * Bundle key under which get() stores the title and onCreate reads it back.
     */
    private static final String ARG_TITLE = "arg_title";

    /**
     * Holds a LanguageLoader key, not the text shown; onViewCreated passes it through
     * LanguageLoader.
     */
    private String mTitle;

    /**
     * By pass password field
     */
    private EditText mPass;

    /**
     * By pass new password field
     */
    private EditText mPassNew;

    /**
     * By pass repeat password field
     */
    private EditText mPassRepeat;

    /**
     * Set in onAttach; stays null when neither the target fragment nor the activity implements the
     * interface, and then a click only runs validation.
     */
    private OnClickListenerDialogFactory mFactory;

    /**
     * Hint by FloatLabel to mPass
     */
    TextInputLayout mPassWrapper;

    /**
     * Hint by FloatLbale to mPassNew
     */
    TextInputLayout mPassNWrapper;

    /**
     * Hint by FloatLabel gto mPassRepeat
     */
    TextInputLayout mPassRWrapper;

    /**
     * Allow controller to OnClick listener
     */
    public interface OnClickListenerDialogFactory {
        /**
         * Called on every positive click with this dialog, so the handler can read the fields; a
         * null return skips handling.
         */
        View.OnClickListener getClickListener(PassDialog dialog);
    }

    /**
     * Get dialog with info.
     *
     * @param title   Title of dialog
     * @return        Instance of dialog
     */
    public static PassDialog get(String title) {

        Bundle extras = new Bundle();
        extras.putString(ARG_TITLE, title);

        PassDialog retVal = new PassDialog();
        // The title goes in the arguments rather than a field, so it is still there when the
        // system recreates the fragment.
        retVal.setArguments(extras);

        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read params
        mTitle      = getArguments().getString(ARG_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_pass_alert, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPass = (EditText) view.findViewById(R.id.m_pass);
        mPassNew = (EditText) view.findViewById(R.id.m_pass_n);
        mPassRepeat = (EditText) view.findViewById(R.id.m_pass_r);
        mPassWrapper = (TextInputLayout) view.findViewById(R.id.passWrapper);
        mPassNWrapper = (TextInputLayout) view.findViewById(R.id.passNWrapper);
        mPassRWrapper = (TextInputLayout) view.findViewById(R.id.passRWrapper);
        // Each string resource is a key into LanguageLoader, so the visible hint is whatever text
        // is loaded for that key.
        mPassWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.m_pass_old)));
        mPassNWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.m_new_pass)));
        mPassRWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.m_pass_repeat)));

        // Each field gets its own transformation so that typed characters are masked.
        mPass.setTransformationMethod(new PasswordTransformationMethod());
        mPassNew.setTransformationMethod(new PasswordTransformationMethod());
        mPassRepeat.setTransformationMethod(new PasswordTransformationMethod());

        TextView title = (TextView) view.findViewById(R.id.title);
        // The title from the arguments is also looked up as a LanguageLoader key.
        title.setText(LanguageLoader.getInstance().get(mTitle));

        Button possitive = (Button) view.findViewById(R.id.possitive);
        possitive.setOnClickListener(this);

        // Focus is requested on the container rather than on a password field.
        LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin);
        lin.requestFocus();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Disable title using new dialog (without style)
        Dialog retVal = new Dialog (getActivity());
        // The title feature has to be requested before the dialog's content is set, and that
        // happens after this method returns.
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window can be null, so it is checked before the animation style is applied.
        if (retVal.getWindow() != null)
            retVal.getWindow().getAttributes().windowAnimations = R.style.SlideDialog_AnimBounce;

        return retVal;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = null;
        if (context instanceof Activity ) {
            activity = (Activity) context;
        }

        // A target fragment takes precedence over the activity; it is read here, so
        // setTargetFragment must be called before the dialog is attached.
        if ( getTargetFragment() instanceof OnClickListenerDialogFactory)
            mFactory = (OnClickListenerDialogFactory) getTargetFragment();
        else if ( activity instanceof OnClickListenerDialogFactory)
            mFactory = (OnClickListenerDialogFactory) activity;

    }

    @Override
    public void onClick(View v) {
        // The handler runs before validation, so it sees every click, including those that leave
        // the dialog open.
        if (mFactory != null) {
            View.OnClickListener listener = mFactory.getClickListener(this);
            if (listener != null)
                listener.onClick(v);
        }

        // The dialog stays open, with its input kept, when any field is empty or the two new
        // passwords differ.
        if (checkFields())
            dismiss();
    }


    /**
     * Check if full for and if new and repeat password are same.
     *
     * @return  True if  all fields are filled and all correct.
     */
    public boolean checkFields () {
        // Empty means zero characters, so a field that holds only spaces counts as filled.
        if (TextUtils.isEmpty(mPass.getText().toString()) || TextUtils.isEmpty(mPassNew.getText().toString()) ||
                TextUtils.isEmpty(mPassRepeat.getText().toString()))
            return false;

        // The comparison is exact, including case and whitespace; for example "abc" and "abc " do
        // not match.
        if (!mPassNew.getText().toString().equals(mPassRepeat.getText().toString()))
            return false;

        return true;
    }

    /**
     * Get pass
     *
     * @return  Pass
     */
    public String getPass () {
        // Reads the live field, so it only works while the dialog view exists, for example inside
        // the click handler.
        return mPass.getText().toString();
    }

    /**
     * Get new pass
     *
     * @return  PassNew
     */
    public String getPassNew () {
        return mPassNew.getText().toString();
    }



}
