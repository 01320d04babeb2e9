/*
 * Declares an IView for QR code handling. It sets or hides a Bitmap, shows errors and hints,
 * starts a scan and answers an isRunning query.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.graphics.Bitmap;

import com.teltano.mvp.view.IView;

public interface QRCodeView extends IView {

    public void setQRCode(Bitmap qrCode);

    public boolean isRunning();

    public void hideQRCode();

    public void showError();

    public void startScan();

    /**
     * The message is a CharSequence, so styled text can be passed as well as a plain String.
     */
    public void showHint(int tips, CharSequence message);
}
