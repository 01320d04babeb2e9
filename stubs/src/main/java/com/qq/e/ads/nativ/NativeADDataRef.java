// Stand-in for GDT's native ad data (an ad service, not served by any registry). No ad is ever
// loaded on this host, so nothing hands one out.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isAPP();

    void onClicked(View view);

    void onExposured(View view);
}
