// Stand-in for the Facebook SDK's LoginResult: the access token of the account the stand-in login signed in.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mToken;

    LoginResult(AccessToken token) {
        mToken = token;
    }

    public AccessToken getAccessToken() {
        return mToken;
    }
}
