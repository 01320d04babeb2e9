// Stand-in for HMS's result callback (a vendor push service, not served by any registry).
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
