package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.college.mvp.view.QRCodeView;
import com.teltano.mvp.presenter.BaseViewPresenter;

/**
 * Handles what the QR code scanner decoded, opens the user's own QR code and logs in to the network
 * a scanned login code names.
 */
public interface QRCodeScannerPresenter<V extends QRCodeView> extends BaseViewPresenter<V> {

    void handleScanResult(String data);

    void showMyQRCode();

    void login(String qrContent, String userName, String password);
}
