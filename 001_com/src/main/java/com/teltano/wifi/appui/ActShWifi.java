/*
 * Runs the main Wi‑Fi screen on top of ActShWifiBase. It supplies a ShWifiPresenter and a header
 * with login, logout, account change, QR code and online‑device entries, and shows a QR code
 * bitmap in a dialog. onCreate adds a scan item to the title popup. The base class creates the
 * presenter and the list, then calls createHeaderView, which binds these entries and the shared
 * message views. Clicks on the entries reach ActShWifiBase.onClick, which forwards the view id to
 * the presenter's jump. updateView runs again on every onResume, so the entries follow the current
 * CampusSettings values.
 */
package com.teltano.wifi.appui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.wifi.presenter.IPresenterShWifi;
import com.teltano.wifi.presenter.IPresenterShWifiBase;
import com.teltano.wifi.presenter.impl.ShWifiPresenter;
import com.teltano.wifi.view.ShWifiQRCodeView;

public class ActShWifi extends ActShWifiBase implements ShWifiQRCodeView{

    /**
     * Created by the first showQRCode call and reused after that. qrDialogView keeps the inflated
     * content, so later calls only swap the bitmap.
     */
    CustomDialog qrDialog;
    View qrDialogView;
    View logoutView,changeAccountView,qrCodeEntryView,onlineEntryView;
    TextView loginButton;

    @Override
    protected IPresenterShWifiBase createPresenter() {
        return createShWifiPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleMenu();
        addPopupIconItem(R.id.id_qr_code_scan,getString(R.string.qr_code_scan),R.drawable.ic_qrcode_scanner,0);
    }


    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    protected IPresenterShWifi<ShWifiQRCodeView> createShWifiPresenter(){
        return new ShWifiPresenter();
    }

    /**
     * The cast depends on the presenter set by the base class being the one returned by
     * createShWifiPresenter.
     */
    @Override
    public void jumpToPosition(int position){
        ((IPresenterShWifi) getPresenter()).jump(position);
    }

    @Override
    protected View createHeaderView(){
        View view = LayoutInflater.from(this).inflate(R.layout.layout_sh_wifi_head,null);
        bindHeaderViews(view);
        bindItemViews(view);
        return view;
    }

    private void bindHeaderViews(View view){
        loginButton = (TextView) view.findViewById(R.id.id_sh_wifi_login);
        changeAccountView = view.findViewById(R.id.id_sh_wifi_change_account);
        logoutView = view.findViewById(R.id.id_sh_wifi_logout);
        qrCodeEntryView = view.findViewById(R.id.id_sh_wifi_qrcode);
        onlineEntryView = view.findViewById(R.id.id_sh_wifi_online);
        // All five entries use this activity as their listener. They carry no cache_element tag,
        // so ActShWifiBase.onClick passes their view ids to the presenter's jump.
        loginButton.setOnClickListener(this);
        changeAccountView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        qrCodeEntryView.setOnClickListener(this);
        onlineEntryView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void updateView() {
        // A non-empty logoff URL hides the login button and shows logout. Otherwise the login
        // label switches to the one-key text when credentials are stored. The online-device entry
        // depends only on stored credentials, not on the logoff URL.
        boolean isOnline = CampusSettings.hasWifiLoginCredentials();
        if(!TextUtils.isEmpty(CampusSettings.getLogoffUrl())){
            loginButton.setVisibility(View.GONE);
            logoutView.setVisibility(View.VISIBLE);
        }else {
            loginButton.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.GONE);
            loginButton.setText(isOnline?R.string.str_sh_wifi_onekey_login:R.string.str_sh_wifi_login);
        }
        onlineEntryView.setVisibility(isOnline?View.VISIBLE:View.GONE);
    }

    @Override
    public void showQRCode(Bitmap bitmap) {
        if(qrDialog==null){
            qrDialogView = LayoutInflater.from(this).inflate(R.layout.layout_telecom_qr_code_dialog,null);
            qrDialog = new CustomDialog.Builder(this).setCustomViewWithMargins(qrDialogView).build();
        }
        ((ImageView)qrDialogView.findViewById(R.id.id_my_qr_code)).setImageBitmap(bitmap);
        System.gc();
        // Each call replaces the bitmap in the same dialog, and show is called only when the
        // dialog is not already visible, so repeated results never open a second dialog.
        if(!qrDialog.isShowing()){
            qrDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to the closing
        // activity.
        if(qrDialog!=null&&qrDialog.isShowing()){
            qrDialog.dismiss();
        }
        if(qrDialogView!=null){
            qrDialogView = null;
        }
        super.onDestroy();
    }
}
