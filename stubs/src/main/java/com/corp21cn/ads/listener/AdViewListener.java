// Stand-in for the 21CN ad SDK (an ad service, not served by any registry).
package com.corp21cn.ads.listener;

public interface AdViewListener {
    void onClickAd(int type, String typeParam);

    void onClickAd();

    void onCloseAd();

    void onDisplayAd();

    void onReceiveAd(String adInfo);

    void onReceiveFailed();
}
