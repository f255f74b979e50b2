// Stand-in for Play services' GoogleSignInResult: always a failed sign-in without an account.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    GoogleSignInResult() {
    }

    public boolean isSuccess() {
        return false;
    }

    public GoogleSignInAccount getSignInAccount() {
        return null;
    }
}
