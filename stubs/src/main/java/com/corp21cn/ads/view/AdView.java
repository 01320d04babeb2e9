// Stand-in for the 21CN ad SDK (an ad service, not served by any registry).
// There is no ad server: starting the view reports onReceiveFailed on the main thread and the
// view stays empty.
package com.corp21cn.ads.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.corp21cn.ads.listener.AdViewListener;

public class AdView extends FrameLayout {
    private AdViewListener listener;

    public AdView(Context context, String adSpaceId, boolean test, AdSize size) {
        super(context);
    }

    public void setCloseable(boolean closeable) {
    }

    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void start(String customData) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveFailed();
                }
            }
        });
    }

    public void show() {
    }
}
