// Stand-in for the Facebook SDK's AccessToken: names the device account that the stand-in login signed in.
package com.facebook;

public final class AccessToken {
    private final String mAccountName;

    public AccessToken(String accountName) {
        mAccountName = accountName;
    }

    String getAccountName() {
        return mAccountName;
    }
}
