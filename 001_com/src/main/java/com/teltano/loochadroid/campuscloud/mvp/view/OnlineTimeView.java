package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import java.util.List;

public interface OnlineTimeView extends ListLoadingView {
    /*CHECK*/ void showAdverts(List<TelecomPwdAdvertInfo> arg0, List<TelecomPwdAdvertInfo> arg1);
    void showOnlineTime(String onlineTime, boolean isCourseTime);
    /*CHECK*/ void showSpeakMessages(Cursor arg0, boolean arg1);
    /*CHECK*/ void showTopSpeakMessage(CacheSpeakMessage arg0);
    /*CHECK*/ void showWaterfalls(List<CacheWaterfall> arg0);
    /*CHECK*/ void showWifiRes(TelecomWifiRes arg0);
}
