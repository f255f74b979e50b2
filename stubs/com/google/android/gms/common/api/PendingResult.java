// Stand-in for Play services' PendingResult: a result that is ready at once and goes to the callback when set.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
