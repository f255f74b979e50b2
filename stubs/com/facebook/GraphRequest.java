// Stand-in for the Facebook SDK's GraphRequest: there is no Graph host, so the "me" request is
// answered here, on the main thread, with the signed-in device account's id and e-mail.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    String name = mToken.getAccountName();
                    me.put("id", String.valueOf(name.hashCode() & 0x7fffffffL));
                    me.put("email", name);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
