// Stand-in for the Facebook SDK's LoginManager, a sign-in service: the login is Android's account
// chooser for a Facebook account of the device; the chosen account is the one signed in.
package com.facebook.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {
    /** The request code of the account chooser that the login starts. */
    private static final int REQUEST_CODE = 0xFB;
    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static LoginManager sInstance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> mCallbacks = new WeakHashMap<>();

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{ACCOUNT_TYPE}, null, null, null, null), REQUEST_CODE);
    }

    /** The chooser's result: success with the chosen account, else a cancelled login. */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = mCallbacks.get(callbackManager);
        String account = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (callback != null) {
            if (resultCode == Activity.RESULT_OK && account != null) {
                callback.onSuccess(new LoginResult(new AccessToken(account)));
            } else {
                callback.onCancel();
            }
        }
        return true;
    }
}
