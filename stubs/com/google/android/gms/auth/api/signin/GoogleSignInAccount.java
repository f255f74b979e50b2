// Stand-in for Play services' GoogleSignInAccount: the Google account of the device that the stand-in sign-in chose.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String mName;

    GoogleSignInAccount(String name) {
        mName = name;
    }

    /** An id of the account's own, derived from its name. */
    public String getId() {
        return String.valueOf(mName.hashCode() & 0x7fffffffL);
    }

    public String getEmail() {
        return mName;
    }
}
