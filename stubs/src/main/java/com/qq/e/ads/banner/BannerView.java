// Stand-in for GDT's banner ad view (an ad service, not served by any registry). There is no ad
// server, so a load leaves the banner empty.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Activity activity, String appId, String posId) {
        super(activity);
    }

    public void loadAD() {
    }
}
