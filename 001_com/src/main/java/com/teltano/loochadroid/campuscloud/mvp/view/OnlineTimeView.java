package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import java.util.List;

public interface OnlineTimeView extends ListLoadingView {
    void showOnlineTime(String onlineTime, boolean isCourseTime);

    void showAds(List<TelecomPwdAdvertInfo> topAdInfos, List<TelecomPwdAdvertInfo> bottomAdInfos);
    void showAdverts(TelecomWifiRes value);
    void showCursor(Cursor cursor, boolean showMore);
    void showMessage(CacheSpeakMessage message);
    void showWaterfall(List<CacheWaterfall> waterfalls);
}
