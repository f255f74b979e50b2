// Stand-in for the Facebook SDK's AccessToken: the stand-in login never hands one out.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }
}
