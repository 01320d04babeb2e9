package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.QrCodeScanPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActionView;
import com.teltano.loochadroid.college.mvp.presenter.QRCodeScannerPresenter;
import com.teltano.loochadroid.college.mvp.view.QRCodeView;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * Hands the scanner's calls to QrCodeScanPresenter, which reads the scanned codes, and turns its
 * action view calls back into the scanner view's.
 */
public class QRCodeScannerPresenterImpl extends BasePresenter2<QRCodeView> implements QRCodeScannerPresenter<QRCodeView>, ActionView {
    private final QrCodeScanPresenter scanPresenter = new QrCodeScanPresenter();

    public QRCodeScannerPresenterImpl() {
        scanPresenter.setView(this);
        addSubPresenter(scanPresenter);
    }

    @Override
    public void setContext(FragmentActivity context) {
        super.setContext(context);
        scanPresenter.setContext(context);
    }

    @Override
    public void handleScanResult(String data) {
        scanPresenter.openUrl(data);
    }

    @Override
    public void showMyQRCode() {
        scanPresenter.start();
    }

    @Override
    public void login(String qrContent, String userName, String password) {
        scanPresenter.saveItem(qrContent, userName, password);
    }

    @Override
    public IPresenter getPresenter() {
        return scanPresenter;
    }

    @Override
    public void showActionText(String text) {
        getView().showLoginDialog(text);
    }

    @Override
    public void setActionState(int state) {
        getView().restartScanning();
    }

    @Override
    public void onAction() {
        getView().restartScanning();
    }
}
