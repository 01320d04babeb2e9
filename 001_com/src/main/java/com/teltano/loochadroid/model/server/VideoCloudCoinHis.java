/*
 * Holds one coin history entry; each getter passes its boxed field through ConvertUtil to return a
 * primitive.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;

public class VideoCloudCoinHis implements Serializable {
    public static final int TYPE_CLOUD_BUY_GOLD = 3; // 我要云豆
    public static final int TYPE_CLOUD_CHANGE_WALLET = 4; // 兑换壁纸

    private Integer type;
    private Integer cloudCoin;
    private Long updateTime;
    private Integer otherCoin; // 扣除云豆价格 或 获得云豆价格

    public int getType() {
        return ConvertUtil.returnInt(type);
    }

    /**
     * Returns the number as text, e.g. 120 becomes "120".
     */
    public String getCloudCoin() {
        return String.valueOf(ConvertUtil.returnInt(cloudCoin));
    }

    public long getUpdateTime() {
        return ConvertUtil.returnLong(updateTime);
    }

    public int getOtherCoin() {
        return ConvertUtil.returnInt(otherCoin);
    }

}
