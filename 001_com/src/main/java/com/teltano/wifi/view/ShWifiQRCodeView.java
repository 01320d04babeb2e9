package com.teltano.wifi.view;

import android.graphics.Bitmap;

/**
 * Redeclared from the base view; the contract is unchanged.
 */
public interface ShWifiQRCodeView extends ShWifiBaseView{

    public void showQRCode(Bitmap bitmap);

    /** Moves a paged screen to the page at position; a screen without pages ignores it. */
    default void jumpToPosition(int position) {
    }

    @Override
    void updateView();
}
