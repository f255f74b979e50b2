// Stand-in for Play services' Google sign-in, a sign-in service: the sign-in is Android's account
// chooser for a Google account of the device; the chosen account is the one signed in.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }

    /** Success with the chosen account; a failure when nothing was chosen. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        return new GoogleSignInResult(name == null ? null : new GoogleSignInAccount(name));
    }
}
