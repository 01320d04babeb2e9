// Stand-in for Alibaba Baichuan's AlibcTradeSDK (a shopping/billing service, not served by any
// registry). There is no trade server: the asynchronous init always reports failure, so no
// purchase path opens.
package com.alibaba.baichuan.android.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static final int ERROR_NO_SERVICE = -1;

    public static void asyncInit(Context context, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(ERROR_NO_SERVICE, "trade service not available");
            }
        });
    }
}
