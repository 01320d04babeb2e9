// Stand-in for HMS's pending result (a vendor push service, not served by any registry): hands the
// result to the callback as soon as one is set.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
