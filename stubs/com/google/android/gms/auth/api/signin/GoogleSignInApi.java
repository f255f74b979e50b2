// Stand-in for Play services' Google sign-in, a sign-in service: nobody is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    public GoogleSignInApi() {
    }

    /** An intent no activity here answers; whatever comes back is read as a failed sign-in. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult();
    }
}
