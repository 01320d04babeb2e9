/*
 * Callbacks the Wi-Fi presenter uses to push results to its screen: an environment refresh, cached
 * speak messages with a page flag, the headline, waterfall items, and adverts split into banner
 * and small-banner lists.
 */
package com.teltano.wifi.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface ShWifiBaseView extends ListLoadingView {
    void updateView();
    void showLocalData(Cursor cursor, boolean isRefresh);
    void showSpeakMessage(CacheSpeakMessage cacheSpeakMessage);
    void showWaterfall(List<CacheWaterfall> cacheWaterfalls);

    void showAdvertInfo(List<TelecomPwdAdvertInfo> banner, List<TelecomPwdAdvertInfo> smallBanner);

}
