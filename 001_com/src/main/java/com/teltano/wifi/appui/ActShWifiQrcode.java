/*
 * Shows the QR code inline in the Wi‑Fi screen's header instead of in a dialog, using a
 * ShWifiQrcodePresenter. The header binds the image and a refresh button. The refresh click
 * carries no cache_element tag, so ActShWifiBase.onClick sends its id to the presenter's jump, and
 * showQRCode places whatever bitmap the presenter delivers.
 */
package com.teltano.wifi.appui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.college.R;
import com.teltano.wifi.presenter.IPresenterShWifiBase;
import com.teltano.wifi.presenter.IPresenterShWifiQrcode;
import com.teltano.wifi.presenter.impl.ShWifiQrcodePresenter;
import com.teltano.wifi.view.ShWifiQRCodeView;

public class ActShWifiQrcode extends ActShWifiBase implements ShWifiQRCodeView{

    ImageView qrCodeImage;

    @Override
    protected IPresenterShWifiBase createPresenter() {
        return createShWifiQrcodePresenter();
    }

    protected IPresenterShWifiQrcode<ShWifiQRCodeView> createShWifiQrcodePresenter() {
        return new ShWifiQrcodePresenter();
    }

    @Override
    protected View createHeaderView(){
        View view = LayoutInflater.from(this).inflate(R.layout.layout_sh_wifi_qrcode_head,null);
        bindHeaderViews(view);
        bindItemViews(view);
        return view;
    }

    private void bindHeaderViews(View view){
        qrCodeImage = (ImageView) view.findViewById(R.id.id_qrcode);
        view.findViewById(R.id.id_sh_wifi_refresh).setOnClickListener(this);
    }

    @Override
    public void updateView() {

    }

    @Override
    public void showQRCode(Bitmap qrCode) {
        qrCodeImage.setImageBitmap(qrCode);
    }
}
