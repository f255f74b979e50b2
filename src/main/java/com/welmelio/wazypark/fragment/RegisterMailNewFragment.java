/*
 * Registration form with alias, email, password and friend-alias fields, with input filters that
 * limit which characters can be typed. On a register click it checks, in order, that the password
 * is not empty, that the email is well formed by QEditText.isRightFilled, and that the password is
 * longer than three characters, and each failure shows its own alert. When all pass, it builds a
 * BodyRegister with the password digested by Common.MD5Digest and sends it to UserService/Register
 * asynchronously. The callback maps the status to an alert plus an analytics event, or on 1 stores
 * the user and moves to the next screen.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.framework.library.language.LanguageLoader;
import com.framework.library.view.QEditText;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.AbstractActivity;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegister;
import com.welmelio.wazypark.connection.response.RespRegistro;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.VirtualStackManager;

public class RegisterMailNewFragment extends Fragment implements View.OnClickListener, AlertDialog.OnClickListenerDialogFactory{

    private EditText mAlias;
    private EditText mPass;
    private EditText mFriendAlias;
    private  QEditText mMail;
    View mRootView;
    Button mRegister;

    TextInputLayout mMailWrapper;
    TextInputLayout mPassWrapper;
    TextInputLayout mUsernameWrapper;
    TextInputLayout mFriendWrapper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_register_mail_new, container, false);
        mAlias = (EditText) mRootView.findViewById(R.id.r_alias);

        // If any character in the inserted chunk is whitespace, the whole chunk is dropped by
        // returning "", so pasting "a b" inserts nothing. Returning null keeps the input as typed.
        InputFilter filter = new InputFilter() {

            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        mAlias.setFilters(new InputFilter[] { filter });

        mFriendAlias = (EditText) mRootView.findViewById(R.id.r_friend);
        // The friend alias and the email use the whitespace filter.
        mFriendAlias.setFilters(new InputFilter[] { filter });

        mMail = (QEditText)mRootView.findViewById(R.id.r_mail);
        mMail.setFilters(new InputFilter[] { filter });
        mPass = (EditText)mRootView.findViewById(R.id.r_pass);
        // Masks the password characters on screen.
        mPass.setTransformationMethod (new PasswordTransformationMethod());


        // Drops the whole inserted chunk if any character is not a letter or digit, so typing
        // "ab_1" at once inserts nothing. 'ñ' is rejected on its own because isLetterOrDigit
        // accepts it.
        InputFilter aFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend)
            {
                for (int k = start; k < end; k++) {
                    if (!Character.isLetterOrDigit(source.charAt(k))) {
                        return "";
                    }
                    if (source.charAt(k) == 'ñ') {
                        return "";
                    }
                }
                return null;
            }
        };
        // setFilters replaces the whole filter array, so the alias ends up with only this filter,
        // which also keeps out whitespace.
        mAlias.setFilters(new InputFilter[] {aFilter});

        mUsernameWrapper = (TextInputLayout)mRootView.findViewById(R.id.usernameWrapper);
        mMailWrapper = (TextInputLayout)mRootView.findViewById(R.id.mailWrapper);
        mPassWrapper = (TextInputLayout)mRootView.findViewById(R.id.passWrapper);
        mFriendWrapper = (TextInputLayout)mRootView.findViewById(R.id.friendWrapper);

        mUsernameWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.r_alias)));
        mMailWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.r_mail)));
        mPassWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.r_pass)));
        mFriendWrapper.setHint(LanguageLoader.getInstance().get(getString(R.string.r_friend_hint)));

        mRegister = (Button)mRootView.findViewById(R.id.r_register);
        mRegister.setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.r_register:

                // Checks run from cheapest to most specific, and only the first failing one shows
                // its alert.
                if (checkFields()) {

                    if(mMail.isRightFilled()) {

                        // The length must be at least four: "abc" is rejected and "abcd" passes.
                        if(mPass.getText().length()>3) {

                            BodyRegister b = new BodyRegister();
                            b.setName(mAlias.getText().toString());
                            b.setEmail(mMail.getText().toString());
                            // The server receives the digest of the password, not the typed text.
                            String pass = Common.MD5Digest(mPass.getText().toString());
                            b.setPassword(pass);
                            b.setFriendAlias(mFriendAlias.getText().toString());

                            RestConn r = new RestConn();
                            r.makeConnAsync(getActivity(), "UserService/Register", true, b, RespRegistro.class, new RestConn.ConnListener() {

                                @Override
                                public void onConnectionComplete(Object response) {
                                    RespRegistro resp = (RespRegistro) response;
                                    // Nothing is shown once the fragment has left its activity.
                                    if (resp != null && isAdded()) {

                                        ArrayMap<String, String> params = new ArrayMap<String, String>();

                                        // Statuses -4 to -1 each have their own message, and 0
                                        // uses the general connection alert. All five log the
                                        // error event with the status as a parameter. Status 1 is
                                        // the success path, and any other value does nothing.
                                        switch (resp.getStatus()) {

                                            case -4:
                                                Common.showAlertSimple(getActivity(), R.string.r_register_ko4, getChildFragmentManager(), 0);
                                                params.put("status", String.valueOf(resp.getStatus()));
                                                Common.analytics(getActivity(), Events.EVENT_REGISTRO_USER_PANT_1_ERR, params);
                                                break;

                                            case -3:
                                                Common.showAlertSimple(getActivity(), R.string.r_register_ko3, getChildFragmentManager(), 0);
                                                params.put("status", String.valueOf(resp.getStatus()));
                                                Common.analytics(getActivity(), Events.EVENT_REGISTRO_USER_PANT_1_ERR, params);
                                                break;

                                            case -2:
                                                Common.showAlertSimple(getActivity(), R.string.r_register_ko2, getChildFragmentManager(), 0);
                                                params.put("status", String.valueOf(resp.getStatus()));
                                                Common.analytics(getActivity(), Events.EVENT_REGISTRO_USER_PANT_1_ERR, params);
                                                break;

                                            case -1:
                                                Common.showAlertSimple(getActivity(), R.string.r_register_ko1, getChildFragmentManager(), 0);
                                                params.put("status", String.valueOf(resp.getStatus()));
                                                Common.analytics(getActivity(), Events.EVENT_REGISTRO_USER_PANT_1_ERR, params);
                                                break;

                                            case 0:
                                                Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                                params.put("status", String.valueOf(resp.getStatus()));
                                                Common.analytics(getActivity(), Events.EVENT_REGISTRO_USER_PANT_1_ERR, params);
                                                break;

                                            case 1:
                                                // The returned user is stored under the same key
                                                // other screens read, before the registration group
                                                // is finished and the next screen starts.
                                                Common.getStorage(getActivity()).putSerializable("storage_user", resp.getUser());
                                                Common.analytics(getActivity(), Events.EVENT_REGISTRO_USER_PANT_1_OK, new ArrayMap<String, String>());
                                                VirtualStackManager.get().finishGroup((AbstractActivity) getActivity());
                                                FlowController.startActivity(getActivity(), 1, true, null, false);
                                                break;


                                        }
                                    }
                                }
                            });

                        }else{
                            Common.showAlertSimple(getActivity(), R.string.pass_length, getChildFragmentManager(), 0);
                        }
                    }else{
                        Common.showAlertSimple(getActivity(), R.string.format_mail, getChildFragmentManager(),0);
                    }
                } else {

                    Common.showAlertSimple(getActivity(), R.string.fill_fields, getChildFragmentManager(),0);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Returns true only when the password field has text.
     */
    private boolean checkFields() {

        if ( TextUtils.isEmpty(mPass.getText()))
            return false;
        else
            return true;
    }

    /**
     * The switch has no cases, so null is returned for every dialog request code.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {

        switch (dialog.getRequestCode()) {

        }
        return null;
    }
}
