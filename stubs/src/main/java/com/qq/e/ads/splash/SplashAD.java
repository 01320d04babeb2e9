// Stand-in for GDT's SplashAD (an ad service, not served by any registry). There is no ad server,
// so, like the real SDK when no ad is filled, it reports onNoAD on the main thread once built.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAD {
    public static final int ERROR_NO_AD = 5004;

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, final SplashADListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(ERROR_NO_AD);
            }
        });
    }
}
