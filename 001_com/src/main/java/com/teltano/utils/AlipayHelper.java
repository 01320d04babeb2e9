package com.teltano.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays an order with the Alipay client: init binds the screen that pays and the callback, pay hands
 * the signed order text to the client off the main thread and brings its result map back to the
 * callback on the main thread.
 */
public class AlipayHelper {
    private static final AlipayHelper instance = new AlipayHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private AlipayCallback callback;

    public static AlipayHelper getInstance() {
        return instance;
    }

    public void init(Context context, AlipayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void pay(final String orderInfo) {
        final Context payContext = context;
        final AlipayCallback payCallback = callback;
        context = null;
        callback = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask((Activity) payContext).payV2(orderInfo, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (payCallback != null) {
                            payCallback.onAlipayResult(result);
                        }
                    }
                });
            }
        }, "alipay").start();
    }
}
