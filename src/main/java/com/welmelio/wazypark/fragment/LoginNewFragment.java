/*
 * Login screen fragment: it takes an identifier and a password, checks them locally, and sends
 * them to the UserService/LogIn endpoint through RestConn. When the server reports success, it
 * stores the returned user and moves on. onCreateView wires the views, a character filter on the
 * username field and one InputTextDialog whose target is this fragment. onClick then sends taps
 * either to the login request or to showing that dialog. The dialog's button handler comes from
 * getClickListener(InputTextDialog), which posts the dialog's text to UserService/ForgotPassword.
 * Replies arrive later in ConnListener callbacks, which turn status codes into alert messages.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.AbstractActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyLogin;
import com.welmelio.wazypark.connection.response.RespLogin;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.InputTextDialog;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.VirtualStackManager;

/**
 * Acts as the click listener for its own views and as the button-listener provider for both dialog
 * types.
 */
public class LoginNewFragment extends Fragment implements View.OnClickListener, AlertDialog.OnClickListenerDialogFactory, InputTextDialog.OnClickListenerDialogFactory {
    //Lista de variables globales
    private EditText mUser;
    private EditText mPass;

    TextInputLayout mUsernameWrapper;
    TextInputLayout mPassWrapper;
    Button mLogin;
    TextView mForgot;
    InputTextDialog mInputDialog;

    View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_login_new, container, false);

        mUser = (EditText) mRootView.findViewById(R.id.l_user);
        mPass = (EditText) mRootView.findViewById(R.id.l_pass);

        // Gives the password field the same typeface as the username field, so both inputs look
        // alike.
        mPass.setTypeface(mUser.getTypeface());

        mUsernameWrapper = (TextInputLayout) mRootView.findViewById(R.id.userWrapper);
        mPassWrapper = (TextInputLayout) mRootView.findViewById(R.id.passWrapper);

        // Hints are passed through LanguageLoader.get with the resource string as the key, not set
        // straight from the resource.
        mUsernameWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.l_user)));
        mPassWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.l_pass)));

        // Only masks the characters on screen; onClick still reads the plain typed text.
        mPass.setTransformationMethod(new PasswordTransformationMethod());

        // Rejects the whole insertion when any inserted character is whitespace or 'ñ'. Returning
        // "" replaces the span start..end with nothing, while returning null accepts it unchanged.
        // For example, pasting "ab c" inserts nothing at all, not "abc".
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                    if (source.charAt(i) == 'ñ') {
                        return "";
                    }
                }
                return null;
            }
        };
        // setFilters replaces every filter already on the field with this single one.
        mUser.setFilters(new InputFilter[]{filter});

        mForgot = (TextView) mRootView.findViewById(R.id.l_remember);
        mForgot.setOnClickListener(this);

        // Built once per view creation and reused on every tap. setTargetFragment links it to this
        // fragment, which implements InputTextDialog.OnClickListenerDialogFactory.
        mInputDialog = InputTextDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.f_mail), LanguageLoader.getInstance().get(getActivity(), R.string.f_reload_info));
        mInputDialog.setTargetFragment(this, 0);

        mLogin = (Button) mRootView.findViewById(R.id.l_login);
        mLogin.setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.l_remember:
                // A fragment instance can only be added once, so a second tap while the dialog is
                // showing must not call show again.
                if (!mInputDialog.isAdded())
                    mInputDialog.show(getFragmentManager(), "");
                break;
            case R.id.l_login:
                // Login goes ahead only when both fields are non-empty and the password has at
                // least 4 characters. An empty field does nothing visible. A short password such
                // as "abc" (length 3) shows the pass_length alert.
                if (checkFields()) {
                    if (mPass.getText().length() >= 4) {
                        BodyLogin b = new BodyLogin();
                        b.setIdentificator(mUser.getText().toString());
                        // The server receives the Common.MD5Digest result of the typed password
                        // rather than the text itself.
                        b.setPassword(Common.MD5Digest(mPass.getText().toString()));

                        RestConn r = new RestConn();
                        // The request is asynchronous, so the listener runs after the reply and
                        // calls getActivity() at that later time.
                        r.makeConnAsync(getActivity(), "UserService/LogIn", true, b, RespLogin.class, new RestConn.ConnListener() {
                            @Override
                            public void onConnectionComplete(Object response) {
                                RespLogin resp = (RespLogin) response;
                                // A null response leaves the screen as it is. Any exception while
                                // handling the reply, for example from storage or navigation, is
                                // only logged.
                                if (resp != null) {
                                    try {
                                        // Statuses 1 and 2 share the success path. 0 shows the
                                        // connection error alert, and -1, -2 and -3 each show
                                        // their own login alert. Any other code does nothing.
                                        switch (resp.getStatus()) {
                                            case 0:
                                                Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                                break;
                                            case 1:
                                            case 2:
                                                // The user must be stored under "storage_user"
                                                // before navigating, because the offer list and map
                                                // fragments read that key to decide whether someone
                                                // is logged in.
                                                Common.getStorage(getActivity()).putSerializable("storage_user", resp.getUser());
                                                // Finishes the current activity group in
                                                // VirtualStackManager, then
                                                // FlowController.startActivity opens code 1.
                                                VirtualStackManager.get().finishGroup((AbstractActivity) getActivity());
                                                FlowController.startActivity(getActivity(), 1, true, null, false);
                                                break;
                                            case -1:
                                                Common.showAlertSimple(getActivity(), R.string.l_login_ko1, getChildFragmentManager(), 0);
                                                break;
                                            case -2:
                                                Common.showAlertSimple(getActivity(), R.string.l_login_ko2, getChildFragmentManager(), 0);
                                                break;
                                            case -3:
                                                Common.showAlertSimple(getActivity(), R.string.l_login_ko3, getChildFragmentManager(), 0);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        Common.logError("error wazy", e.getMessage());
                                    }
                                }
                            }
                        });
                    } else {
                        Common.showAlertSimple(getActivity(), R.string.pass_length, getChildFragmentManager(), 0);
                    }
                }
                break;
        }
    }

    /**
     * True only when neither field is empty. A password made only of spaces counts as filled; the
     * username filter already keeps whitespace out of that field.
     */
    private boolean checkFields() {
        if (!TextUtils.isEmpty(mUser.getText()) && !TextUtils.isEmpty(mPass.getText()))
            return true;
        return false;
    }

    /**
     * Supplies no listener for alert dialogs; they get null here.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        dialog.getRequestCode();
        return null;
    }

    /**
     * Builds the listener for the forgot-password dialog. Only the view with id possitive is
     * handled, so taps on any other view do nothing.
     */
    @Override
    public View.OnClickListener getClickListener(InputTextDialog dialog) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.possitive:
                        // The dialog's current text is the request body. When it is empty, no
                        // request is sent and a fill_fields toast appears instead.
                        if (!TextUtils.isEmpty(mInputDialog.getText())) {
                            RestConn r = new RestConn();
                            r.makeConnAsync(getActivity(), "UserService/ForgotPassword", true, mInputDialog.getText(), RespStatus.class, new RestConn.ConnListener() {
                                @Override
                                public void onConnectionComplete(Object response) {
                                    RespStatus resp = (RespStatus) response;
                                    if (resp != null) {
                                        // 1 shows f_forgot_ok, -1 shows f_forgot_ko1 and 0 shows
                                        // the connection alert. Other codes show nothing.
                                        switch (resp.getStatus()) {
                                            case 0:
                                                Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                                break;
                                            case 1:
                                                Common.showAlertSimple(getActivity(), R.string.f_forgot_ok, getChildFragmentManager(), 0);
                                                break;
                                            case -1:
                                                Common.showAlertSimple(getActivity(), R.string.f_forgot_ko1, getChildFragmentManager(), 0);
                                                break;
                                        }
                                    }
                                }
                            });

                        } else {
                            Common.toast(getActivity(), getString(R.string.fill_fields), Toast.LENGTH_LONG);
                        }
                        break;
                }
            }
        };
        return listener;
    }
}
