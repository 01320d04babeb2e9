package com.teltano.wifi.view;

import android.graphics.Bitmap;

/**
 * 二维码界面
 *
 */
public interface ShWifiQrcodeImageView extends ShWifiView{

    /**
     * 刷新
     */
    @Override
    public void onRefresh();

    /**
     * 显示二维码图片
     */
    public void showQrcode(Bitmap qrcode);

}
