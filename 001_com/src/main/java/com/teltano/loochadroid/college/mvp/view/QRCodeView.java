package com.teltano.loochadroid.college.mvp.view;

import com.teltano.mvp.view.IView;

/**
 * The QR code scanner screen: it goes back to scanning, or asks for the credentials of a network
 * login code.
 */
public interface QRCodeView extends IView {

    void restartScanning();

    void showLoginDialog(String qrContent);
}
