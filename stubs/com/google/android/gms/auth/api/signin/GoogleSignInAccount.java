// Stand-in for Play services' GoogleSignInAccount: the stand-in sign-in never makes one.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }

    public String getId() {
        return null;
    }

    public String getEmail() {
        return null;
    }
}
