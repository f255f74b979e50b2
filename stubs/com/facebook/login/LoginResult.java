// Stand-in for the Facebook SDK's LoginResult: the stand-in login never succeeds, so none is made.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private LoginResult() {
    }

    public AccessToken getAccessToken() {
        return null;
    }
}
