package com.teltano.wifi.view;

import android.graphics.Bitmap;

/**
 * Redeclared from the base view; the contract is unchanged.
 */
public interface ShWifiQRCodeView extends ShWifiBaseView{

    public void showQRCode(Bitmap bitmap);

    @Override
    void updateView();
}
