/*
 * Lets a user sign in or sign up with a Google or Facebook account and then sends them into the
 * app. A tap on the Google button or on any of the three Facebook views starts that provider's
 * flow and records which one in mCase. The provider's result comes back through onActivityResult
 * for Google or the Facebook callback, and both paths end in makeConn with a login body. If the
 * server answers status -1, the same identity is sent to the register service. A successful
 * registration opens the friend-invite dialog, and both of its buttons lead to start(). mAcct and
 * mUser hold the latest Google account and Facebook profile for that register step.
 */
package com.welmelio.wazypark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.framework.library.language.LanguageLoader;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.AbstractActivity;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyLogin;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegister;
import com.welmelio.wazypark.connection.response.RespLogin;
import com.welmelio.wazypark.connection.response.RespRegistro;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.InputTextDialog;
import com.welmelio.wazypark.model.UsuarioFb;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.VirtualStackManager;

import java.util.Arrays;

import org.json.JSONObject;

public class RegisterNewFragment extends Fragment implements View.OnClickListener, AlertDialog.OnClickListenerDialogFactory, GoogleApiClient.OnConnectionFailedListener, FacebookCallback<LoginResult>, InputTextDialog.OnClickListenerDialogFactory {
    /**
     * Request code used for the Google sign-in activity result and as the invite dialog's target
     * request code. onActivityResult treats only this code as a Google result.
     */
    private static final int RQ_INVITE = 1;
    private GoogleApiClient mGoogleApiClient;
    View mRootView;
    SignInButton mSignInButton;
    RelativeLayout mRegisterF;
    CallbackManager mCallbackManager;
    private UsuarioFb mUser;
    private GoogleSignInAccount mAcct;
    /**
     * 0 until a button is pressed, then 1 for Google or 2 for Facebook. The register branch reads
     * it to choose between mAcct and mUser, so it is set before the provider flow starts.
     */
    private int mCase = 0;
    /**
     * Built in onCreateView and shown only after a successful registration. Its positive button
     * reads the friend alias typed into it.
     */
    InputTextDialog mInviteDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the email alongside the default sign-in lets mAcct.getEmail() fill both the
        // login body and the register body.
        GoogleSignInOptions mGso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to the host activity and reports failures
        // to onConnectionFailed. onDestroy undoes both.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGso)
                .build();

        // Facebook results reach onSuccess, onCancel and onError only when onActivityResult
        // forwards them to mCallbackManager.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_register_new, container, false);
        mSignInButton = (SignInButton) mRootView.findViewById(R.id.sign_in_button);
        mSignInButton.setSize(SignInButton.SIZE_WIDE);
        mSignInButton.setOnClickListener(this);
        // The Facebook row, its wrapper layout and its text all get this listener, so a tap
        // anywhere on the row reaches facebookLogin.
        mRegisterF = (RelativeLayout)mRootView.findViewById(R.id.o_lin_fb);
        mRegisterF.setOnClickListener(this);
        LinearLayout linear = (LinearLayout) mRootView.findViewById(R.id.linear);
        linear.setOnClickListener(this);

        TextView t = (TextView) mRootView.findViewById(R.id.textFb);
        t.setOnClickListener(this);
        // Targeting this fragment with RQ_INVITE links the dialog to this fragment, which
        // implements InputTextDialog.OnClickListenerDialogFactory.
        mInviteDialog = InputTextDialog.get("",LanguageLoader.getInstance().get( getActivity(), R.string.r_friend));
        mInviteDialog.setNegativeText(LanguageLoader.getInstance().get( getActivity(), R.string.tuto_saltar));
        mInviteDialog.setTargetFragment(this,RQ_INVITE);

        return  mRootView;
    }


    @Override
    public void onClick(View v) {
        // The three Facebook view ids fall through to one branch.
        switch (v.getId()) {
            case R.id.linear:
            case R.id.o_lin_fb:
            case R.id.textFb:
                facebookLogin();
                break;
            case R.id.sign_in_button:

                signIn();
                break;



        }
    }

    private void signIn() {
        // mCase is set before the sign-in activity starts so that a later register step uses the
        // Google account.
        mCase = 1;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RQ_INVITE);
    }

    private void facebookLogin() {
        // Asks for the profile, friends and email permissions. The result returns through
        // onActivityResult to mCallbackManager and then to onSuccess.
        mCase = 2;
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result carrying RQ_INVITE is parsed as a Google sign-in. Every other request code
        // goes to the Facebook callback manager.
        if (requestCode == RQ_INVITE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);

        }else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null result, a failed result or a missing account ends here without a server call.
     * Otherwise the Google id and email go into the login body with type identifier "2".
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if(result != null){
            Log.d("wazy", "handleSignInResult:" + result.isSuccess());
            if (result.isSuccess()) {
                mAcct = result.getSignInAccount();
                if(mAcct != null) {
                    BodyLogin b = new BodyLogin();
                    b.setIdentificator(mAcct.getId());
                    b.setEmail(mAcct.getEmail());
                    b.setTypeIdentificator("2");
                    makeConn(b);
                }
            }
        }
    }

    /**
     * Posts the login body to UserService/LogIn and branches on the numeric status of the
     * RespLogin reply. A null reply does nothing.
     */
    private void makeConn(BodyLogin b){
        RestConn r  = new RestConn();
        r.makeConnAsync(getActivity(), "UserService/LogIn"	,true,b, RespLogin.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespLogin resp = (RespLogin) response;
                if(resp != null){
                    try {
                        switch (resp.getStatus()) {
                            case 1:
                                // Status 1 stores the returned user under "storage_user" and
                                // starts flow 1, the same call start() makes but without finishing
                                // the activity group.
                                Common.getStorage(getActivity()).putSerializable("storage_user", resp.getUser());
                                FlowController.startActivity(getActivity(), 1, true, null, false);
                                break;
                            case 0:
                                // Statuses 0, -2 and -3 only show an alert, each with its own
                                // message. A status not listed in this switch shows nothing.
                                AlertDialog.get(getString(R.string.conn_ko_tittle),0,0).show(getChildFragmentManager(),"");
                                break;
                            case -2:
                                AlertDialog.get(getString(R.string.l_login_ko2),0,0).show(getChildFragmentManager(),"");
                                break;
                            case -3:
                                AlertDialog.get(getString(R.string.l_login_ko3),0,0).show(getChildFragmentManager(),"");
                                break;
                            case -1:
                                // Unknown user: register it with the account just used
                                BodyRegister b = new BodyRegister();
                                // mCase 1 means the last flow was Google, so the identity is read
                                // from mAcct. Any other value, including 0, reads the Facebook
                                // profile in mUser.
                                if(mCase == 1) {
                                    b.setEmail(mAcct.getEmail());
                                    b.setIdGoogle(mAcct.getId());
                                }
                                else {
                                    b.setEmail(mUser.getEmail());
                                    b.setIdFacebook(mUser.getId());
                                }
                                RestConn r = new RestConn();
                                // The register reply gets its own callback. Status 1 stores the
                                // user the same way login does, but opens the invite dialog
                                // instead of going straight to flow 1.
                                r.makeConnAsync(getActivity(), "UserService/Register"	,true,b, RespRegistro.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespRegistro resp = (RespRegistro) response;
                                        if(resp != null){
                                            // params is filled only on the error branches. For
                                            // example, status -2 logs the error event with
                                            // {"status": "-2"}, while success logs the OK event
                                            // with an empty map.
                                            ArrayMap<String,String> params = new ArrayMap<String, String>();
                                            switch (resp.getStatus()) {
                                                case 1:
                                                    Common.getStorage(getActivity()).putSerializable("storage_user", resp.getUser());
                                                    mInviteDialog.show(getFragmentManager(), "");
                                                    Common.analytics(getActivity(),Events.EVENT_REGISTRO_USER_PANT_1_OK,new ArrayMap<String, String>());
                                                    break;
                                                case 0:
                                                    AlertDialog.get(getString(R.string.conn_ko_tittle),0,0).show(getChildFragmentManager(),"");
                                                    params.put("status",String.valueOf(resp.getStatus()));
                                                    Common.analytics(getActivity(),Events.EVENT_REGISTRO_USER_PANT_1_ERR,params);
                                                    break;
                                                case -1:
                                                    AlertDialog.get(getString(R.string.r_register_ko1),0,0).show(getChildFragmentManager(),"");
                                                    params.put("status",String.valueOf(resp.getStatus()));
                                                    Common.analytics(getActivity(),Events.EVENT_REGISTRO_USER_PANT_1_ERR,params);
                                                    break;
                                                case -2:
                                                    AlertDialog.get(getString(R.string.r_register_ko2),0,0).show(getChildFragmentManager(),"");
                                                    params.put("status",String.valueOf(resp.getStatus()));
                                                    Common.analytics(getActivity(),Events.EVENT_REGISTRO_USER_PANT_1_ERR,params);
                                                    break;
                                                case -3:
                                                    AlertDialog.get(getString(R.string.r_register_ko3),0,0).show(getChildFragmentManager(),"");
                                                    params.put("status",String.valueOf(resp.getStatus()));
                                                    Common.analytics(getActivity(),Events.EVENT_REGISTRO_USER_PANT_1_ERR,params);
                                                    break;
                                                case -4:
                                                    AlertDialog.get(getString(R.string.r_register_ko4),0,0).show(getChildFragmentManager(),"");
                                                    params.put("status",String.valueOf(resp.getStatus()));
                                                    Common.analytics(getActivity(),Events.EVENT_REGISTRO_USER_PANT_1_ERR,params);
                                                    break;

                                            }
                                        }
                                    }
                                });
                                break;
                        }
                    }catch (Exception e){
                        // Anything thrown while handling the login reply is only logged with its
                        // message, and the user sees no alert.
                        Common.logError("error wazy", e.getMessage());
                    }
                }
            }
        });

    }


    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        switch (dialog.getRequestCode()) {
        }
        return null;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Common.logDebug("wazypark","Facebook Login Success");
        // The Graph "me" request runs asynchronously, so mUser and the login body are filled only
        // when onCompleted runs.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object,  GraphResponse response) {
                try{
                    mUser = new UsuarioFb();
                    // mUser keeps the Facebook profile for a possible register step. The login
                    // body gets the id and email with type identifier "1", whereas the Google path
                    // sends "2".
                    mUser.setId(object.optString("id"));
                    mUser.setNombre(object.optString("first_name"));
                    mUser.setApellidos(object.optString("last_name"));
                    mUser.setEmail(object.optString("email"));
                    mUser.setGenero(object.optString("gender"));
                    mUser.setFechaNac(object.optString("birthday"));
                    BodyLogin b = new BodyLogin();
                    b.setIdentificator(object.optString("id"));
                    b.setEmail(object.optString("email"));
                    b.setTypeIdentificator("1");
                    makeConn(b);


                }catch(Exception e){
                    // A failure while reading the returned object is logged, and no login call is
                    // made.
                    Common.logError("wazypark","GraphRequest Error"+e.toString());
                }

            }
        });

        Bundle parameters = new Bundle();
        // The callback reads these requested fields from the returned object.
        parameters.putString("fields", "id,name, email, birthday,gender,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the client set up in onCreate so it does not stay attached to the activity
        // after this fragment is gone.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    @Override
    public View.OnClickListener getClickListener(InputTextDialog dialog) {
        // Positive sends the typed friend alias to UserService/RegisterByFriend and calls start()
        // once the call completes, whatever the reply. Negative calls start() at once.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.possitive:
                        String aliasFriend = mInviteDialog.getText();
                        RestConn r = new RestConn();
                        r.makeConnAsync(getActivity(),"UserService/RegisterByFriend"	,true,aliasFriend, RespStatus.class, new RestConn.ConnListener() {
                            @Override
                            public void onConnectionComplete(Object response) {
                                start();
                            }
                        });
                        break;
                    case R.id.negative:
                       start();
                        break;

                }
            }
        };
    }

    /**
     * Finishes the host's activity group through VirtualStackManager before opening flow 1. The
     * cast requires the host activity to be an AbstractActivity.
     */
    private void start(){
        VirtualStackManager.get().finishGroup((AbstractActivity) getActivity());
        FlowController.startActivity(getActivity(), 1, true, null, false);
    }
}
