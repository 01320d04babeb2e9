package com.teltano.wifi.presenter;

import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.wifi.view.ShWifiBaseView;

/**
 * The presenter of the Shanghai WiFi screens: opens the page that a header button or a message
 * leads to.
 */
public interface IPresenterShWifiBase<V extends ShWifiBaseView> extends BasePresenter<V>, AdapterRecommendInfo.OnMessageActionListener {

    /** Handles a tap on the header view with this id. */
    void jump(int id);

    /** Makes the QR code of the current WiFi redirect and shows it when ready. */
    void generateQRCode();
}
