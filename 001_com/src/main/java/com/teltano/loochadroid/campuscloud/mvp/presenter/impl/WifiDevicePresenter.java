/*
 * Runs a campus wifi map screen. It picks the map mode from the launching intent, the wifi login
 * flag and the user's wifi rights, and keeps the map visible only while a wifi check succeeds.
 * initUIData registers a receiver so each connectivity change calls checkWifi. checkWifi either
 * starts a BooleanCheckLoader, whose result arrives in onBooleanLoaded, or hides the map and
 * records wifi as off. onResume calls enter to choose the mode, exit asks for confirmation before
 * unbind, and the unbind loader reports back through onUnbindFinished. onDestroy removes the
 * receiver.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BooleanResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MapDataView;
import com.teltano.loochadroid.campuscloud.task.BooleanCheckLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.utils.ToastCompat;

import java.net.ConnectException;

public class WifiDevicePresenter extends BasePresenter2<MapDataView> implements BooleanResultPresenter<MapDataView>, ToggleActionPresenter<MapDataView> {

    /**
     * The last mode computed by enter: it stays 0 when no rule matches, and is otherwise 1, 2 or 4
     * as chosen below.
     */
    private int wifiState = 0;

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for every connectivity or supplicant-connection broadcast, so the map follows
            // wifi changes while the receiver is registered.
            checkWifi();
        }
    };

    void checkWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // When wifi is connected, visibility is settled later by the boolean check. When it is
        // not, the map is hidden at once.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            restartLoader(R.id.id_check_wifi, null, new BooleanCheckLoader(getContext(), this));
        } else {
            getView().setMapVisible(false);
            // Records the wifi state as off, with no accompanying details.
            TelecomWifiServiceImpl.saveWifiState(false, null, null , null);
        }
    }

    @Override
    public void initUIData() {
        super.initUIData();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        getContext().registerReceiver(wifiReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered. The exception is caught
            // and printed so that teardown continues.
            getContext().unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // enter runs before the base resume, and only when the map is ready or the screen was
        // opened from the QR code scanner.
        if (getView().isMapReady() || getContext().getIntent().getBooleanExtra("from_qrcode_scanner", false)) {
            enter();
        }
        super.onResume();
    }

    @Override
    public void enter() {
        // The intent flags are checked in order. A scanner launch gives mode 1, a finished scan
        // with a stored QR code id gives mode 2, and only otherwise are the login state and rights
        // consulted.
        if(getContext().getIntent().getBooleanExtra("from_qrcode_scanner",false)){
            getView().updateMapData(1, null);
        }else if(getContext().getIntent().getBooleanExtra("from_scanner_finish",false)
                && !TextUtils.isEmpty(CampusSettings.getQrCodeId())){
            getView().updateMapData(2, null);
        }else{
            boolean forceRefresh = getContext().getIntent().getBooleanExtra("force_refresh", false);
            if (forceRefresh) {
                // The extra is removed once read, so only the first enter after launch forces a
                // refresh.
                getContext().getIntent().removeExtra("force_refresh");
            }
            // Without a successful wifi login, users who may get the password, may manage devices,
            // or have an active QR code see mode 1. For anyone else the screen is closed.
            if (!CampusSettings.wifiLoginSuccess) {
                if (CampusSettings.getSelfProfile().canGetWifiPassword() || CampusSettings.getSelfProfile().canManagerWifiDevice() || CampusSettings.isQrCodeActive()) {
                    getView().showMapData(1, null, forceRefresh);
                } else {
                    getContext().finish();
                }
                return;
            }
            // Pick the map state from the login state and the profile's wifi rights
            wifiState = 0;
            if (!LoochaCookie.isLoggedIn()) {
                wifiState = 4;
            } else if (CampusSettings.getSelfProfile().canOneKeyOnLine()) {
                wifiState = 2;
            } else if ((CampusSettings.getSelfProfile().canGetWifiPassword() || CampusSettings.getSelfProfile().canManagerWifiDevice()) && CampusSettings.isVersionOk()) {
                wifiState = 1;
            } else if (CampusSettings.getSelfProfile().canExperienceWifi() || CampusSettings.wifiLoginSuccess) {
                wifiState = 4;
            }
            getView().showMapData(wifiState, null, forceRefresh);
        }
    }

    @Override
    public void exit() {
        // The unbind request is sent only after the positive button is pressed. The negative
        // button has no listener of its own.
        new CustomDialog.Builder(getContext()).
                setTextContentRes(R.string.str_clear_bind_confirm).setPositiveButtonRes(R.string.str_online_devices_unbind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbind();
            }
        }).setNegativeButtonRes(R.string.str_cancel, null).build().show();
    }

    @Override
    public void onBooleanLoaded(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> wrapper, Object binded) {
        // The finished loader is destroyed before its result is applied. A null wrapper, a null
        // entity or a false value all hide the map.
        destroyLoader(loader.getId());
        if (wrapper != null) {
            Boolean success = wrapper.getEntity();
            if (success != null && ConvertUtil.returnBoolean(success)) {
                getView().setMapVisible(true);
            } else {
                getView().setMapVisible(false);
            }
        } else
            getView().setMapVisible(false);
    }

    public void unbind() {
        // The progress dialog is shown before the request and dismissed as the first step of
        // onUnbindFinished.
        showInteractingProgressDialog(R.string.loading_please_wait);
        restartLoader(R.id.id_unbind, null, new UnbindLoader(getContext(), this));
    }

    public void onUnbindFinished(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> wrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // Success requires status "0" and a true result. A null wrapper counts as failure.
        if (wrapper != null && TextUtils.equals(wrapper.getStatusCode(), "0") && ConvertUtil.returnBoolean(wrapper.getEntity()))
            ToastHelper.showToastWithDurationPriority(getContext(), R.string.operation_success, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
        else {
            ToastHelper.showToastWithDurationPriority(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
        }
    }

    /**
     * Static, so it holds no implicit reference to the enclosing presenter; it reaches the
     * presenter through getPresenter.
     */
    static class UnbindLoader extends HTTPDataLoader {

        public Boolean requestUnbind() throws ConnectException, HttpException, HttpRequestStatusException {
            // The Boolean from the service's isWifiReady call is what onUnbindFinished treats as
            // success or failure.
            return MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).isWifiReady();
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestUnbind();
        }

        public UnbindLoader(Context context, WifiDevicePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // After the base handling, the result is forwarded to the presenter, which must be a
            // WifiDevicePresenter for the cast to succeed.
            super.onLoadFinished(loader, wrapper);
            ((WifiDevicePresenter) getPresenter()).onUnbindFinished(loader, wrapper);
        }

    }


}
