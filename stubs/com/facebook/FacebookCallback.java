// Stand-in for the Facebook SDK's FacebookCallback: the result callbacks of the stand-in login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
