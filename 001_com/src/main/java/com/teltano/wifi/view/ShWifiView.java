package com.teltano.wifi.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.mvp.view.DeviceInfo;

import java.util.List;

/**
 * 上海Wifi 相关界面
 *
 */
public interface ShWifiView extends DeviceInfo {

    /**
     * 列表数据
     */
    public void showCursor(Cursor cursor, boolean append);

    /**
     * 加载透传广告
     * @param speakMessage
     */
    public void showSpeakMessage(CacheSpeakMessage speakMessage);

    /**
     * 加载信息流
     * @param waterfalls
     */
    public void showWaterfall(List<CacheWaterfall> waterfalls);

    /**
     * 加载流量广告
     * @param advertInfoList
     * @param telecomAdvList
     */
    public void showAdverts(List<TelecomPwdAdvertInfo> advertInfoList, List<TelecomPwdAdvertInfo> telecomAdvList);

    /**
     * 刷新界面
     */
    public void onRefresh();
}
