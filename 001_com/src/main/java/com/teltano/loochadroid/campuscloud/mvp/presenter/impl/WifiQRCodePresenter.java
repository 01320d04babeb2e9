/*
 * Shows a wifi login QR code and polls the server until it is scanned, fails or times out.
 * initUIData reads the code from the intent and runs QrCodeLoader. onGenerateQRCodeFinish shows
 * the bitmap and starts polling: handler message 1 runs QueryWifiStateLoader, and
 * onQueryStateFinish either schedules the next message, finishes on a scan, or stops. startTime,
 * countdownSeconds, the timer and the handler are shared state that reset() returns to idle.
 * checkWifi and setVisible run their own loaders, whose callbacks may redraw the code or show
 * toasts.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineDevicesPage;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BooleanResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LifecyclePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.QRCodePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.QRCodeView;
import com.teltano.loochadroid.campuscloud.task.BooleanCheckLoader;
import com.teltano.loochadroid.campuscloud.task.QrCodeLoader;
import com.teltano.loochadroid.campuscloud.task.QrCodeLoader2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.WifiUrl;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.utils.ToastCompat;

import java.net.ConnectException;

public class WifiQRCodePresenter<V extends QRCodeView> extends BasePresenter2<V> implements
        BooleanResultPresenter<V>, QRCodePresenter<V>, LifecyclePresenter<V>, ResultPresenter<V> {

    protected String qrCode;
    protected String qrCodeId;
    /**
     * Starts as 10000 and is used as the poll delay in milliseconds. The timer overwrites it with
     * whole seconds left, e.g. 7300 ms left gives 7. reset and the waiting status put it back to
     * 10000.
     */
    int countdownSeconds = 10000;
    /**
     * Restarted by startPolling; the handler compares against it to stop polling after five
     * minutes.
     */
    long startTime = System.currentTimeMillis();
    protected CustomDialog wifiDialog;
    /**
     * Fields initialize in order, so countdownSeconds is already 10000 here and the timer runs
     * 10000 ms with 1 s ticks.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countdownSeconds, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            countdownSeconds = (int) (millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            countdownSeconds = 0;
        }
    };
    /**
     * Message 1 is the only poll message. A Handler built without a Looper runs on the looper of
     * the thread that creates the presenter.
     */
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Give up polling after five minutes and ask for a new scan
                    if (System.currentTimeMillis() - startTime > 5 * 60 * 1000) {
                        reset();
                        ((QRCodeView)getView()).startScan();
                    } else {
                        Bundle data = new Bundle();
                        data.putString("qrcode_id", qrCodeId);
                        // restartLoader with the same id replaces any query still running, so only
                        // one state request is active at a time.
                        restartLoader(R.id.id_query_state, data, new QueryWifiStateLoader(getContext(), WifiQRCodePresenter.this));
                    }
                    break;
            }
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        qrCode = getContext().getIntent().getStringExtra("qrcode");
        qrCodeId = getContext().getIntent().getStringExtra("qrcode_id");
        // Stores the id in the "wifi_store" preferences under "qrcode_id" before the code is
        // drawn.
        ApplicationUtil.setString(LoochaApplication.getInstance(), "qrcode_id", qrCodeId, "wifi_store");
        generateQRCode(qrCode);
    }

    @Override
    public void onBooleanLoaded(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> wrapper, Object data) {
        // The loader is destroyed first so the next checkWifi call starts a fresh check.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (wrapper != null) {
            Boolean obj = wrapper.getEntity();
            if (obj != null && ConvertUtil.returnBoolean(obj)) {
                // The code is redrawn from CampusSettings only when checkWifi was given Boolean
                // true. checkWifi(false) from the success paths only refreshes state.
                if (data != null && data instanceof Boolean && (Boolean) data) {
                    qrCodeId = CampusSettings.qrcodeId;
                    qrCode = CampusSettings.qrcode;
                    generateQRCode(CampusSettings.qrcode);
                }
            }
        }
    }

    public void checkWifi(Object extra) {
        // The progress dialog appears only for an extra of true, and is dismissed in
        // onBooleanLoaded.
        if (extra != null && extra instanceof Boolean && ConvertUtil.returnBoolean((Boolean) extra)) {
            showInteractingProgressDialog(R.string.sync_with_server);
        }
        BooleanCheckLoader loader = new BooleanCheckLoader(getContext(), this);
        loader.setExtra(extra);
        restartLoader(R.id.id_check_wifi, null, loader);
    }

    protected void generateQRCode(String qrCode) {
        Bundle data = new Bundle();
        // A null or empty code falls back to CampusSettings.qrcode.
        data.putString("qrcode", TextUtils.isEmpty(qrCode) ? CampusSettings.qrcode : qrCode);
        showInteractingProgressDialog(R.string.str_waiting_for_generate_qrcode);
        restartLoader(R.id.id_qrcode, data, new QrCodeLoader(getContext(), this));
    }

    @Override
    public void onGenerateQRCodeFinish(Loader<Bitmap> loader, Bitmap bt) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // A null bitmap leaves the dialog dismissed and starts no polling.
        if (bt != null) {
            ((QRCodeView)getView()).setQRCode(bt);
            // Clearing pending loaders and messages first keeps a single poll chain running after
            // a redraw.
            reset();
            startPolling();
        }
    }

    private void startPolling() {
        startTime = System.currentTimeMillis();
        pollHandler.sendEmptyMessage(1);
    }

    protected void reset() {
        // Stops both query loaders, any queued poll, and the timer, then restores the 10000 ms
        // delay.
        destroyLoader(R.id.id_query_qrcode);
        destroyLoader(R.id.id_query_state);
        pollHandler.removeMessages(1);
        countDownTimer.cancel();
        countdownSeconds = 10000;
    }

    // Status codes: "0" scanned, "1" still waiting, "60016" invalid QR code
    void onQueryStateFinish(Loader<EntityWrapper<WifiUrl>> loader, EntityWrapper<WifiUrl> wrapper) {
        // A null wrapper schedules nothing, so polling simply stops.
        this.destroyLoader(loader.getId());
        if (wrapper != null) {
            if (TextUtils.equals("0", wrapper.getStatusCode())) {
                ((QRCodeView)getView()).showHint(0, getContext().getString(R.string.str_qrcode_scanned_success));
                // On a scan, the QR id and the current role (as province id) are saved before the
                // state is refreshed.
                CampusSettings.saveQrCodeId(qrCodeId);
                CampusSettings.saveQrCodeProvinceId(String.valueOf(CampusSettings.currentRole));
                reset();
                checkWifi(false);
                ((QRCodeView)getView()).hideQRCode();
                if (!TextUtils.isEmpty(CampusSettings.wifiDesc)) {
                    showWifiResultDialog();
                }

                WifiUrl wifiUrl = wrapper.getEntity();
                if (wifiUrl != null && wifiUrl.type == 19 && !TextUtils.isEmpty(wifiUrl.url) && wifiUrl.url.startsWith("wxlc://")){
                    LoochaNavigation.openWeexUrl(getContext(),wifiUrl.url);
                }

            } else if (TextUtils.equals("1", wrapper.getStatusCode())) {
                // "Still waiting" queues the next query 10000 ms later and restarts the timer.
                // Queries repeat about every 10 s until the handler's five-minute check triggers a
                // rescan.
                countdownSeconds = 10000;
                pollHandler.sendMessageDelayed(pollHandler.obtainMessage(1), countdownSeconds);
                countDownTimer.cancel();
                countDownTimer.start();
            } else if (TextUtils.equals("60016", wrapper.getStatusCode())) {
                ((QRCodeView)getView()).showHint(1, getContext().getString(R.string.str_invalid_qrcode));
                reset();
                ((QRCodeView)getView()).startScan();
            } else {
                // Any other status stops polling without a hint.
                reset();
            }
        }
    }

    protected void showWifiResultDialog() {
        // Skipped once the user has ticked the checkbox. The preference is written as soon as the
        // box changes, not when the dialog is confirmed.
        if (!ApplicationUtil.getLoochaBoolean(getContext(), "wifi_dialog_not_show")) {
            // Any earlier result dialog is dismissed so only one is shown and referenced.
            if (wifiDialog != null) {
                wifiDialog.dismiss();
                wifiDialog = null;
            }
            View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wifi_result, null);
            TextView textView = (TextView) v.findViewById(R.id.id_dialog_wifi_result);
            textView.setText(CampusSettings.wifiDesc);
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.id_dialog_wifi_cb);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    ApplicationUtil.setLoochaBoolean(getContext(), "wifi_dialog_not_show", checked);
                }
            });
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext()).setView(v).setPositiveButton(R.string.confirm,
                    null);
            // The "view" button is added only when a link exists. It opens ActWebView with that
            // link and an empty title.
            if (!TextUtils.isEmpty(CampusSettings.wifiLink)) {
                builder.setNegativeButton(R.string.view, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final Intent intent = new Intent(getContext(), ActWebView.class);
                        intent.putExtra("title", "");
                        intent.putExtra("intent_url", CampusSettings.wifiLink);
                        CampusActivityManager.launchIntent(getContext(), intent);
                        dialogInterface.dismiss();
                    }
                });
            }
            wifiDialog = builder.build();
            wifiDialog.show();
        }

    }

    @Override
    public void onDestroy() {
        // Cancels loaders, queued poll messages and the timer before the base teardown, so nothing
        // polls after destruction.
        this.reset();
        dismissInteractingProgressDialog();
        super.onDestroy();
    }

    @Override
    public void setVisible(boolean visibleToOthers) {
        Bundle data = new Bundle();
        QrCodeLoader2 loader2 = new QrCodeLoader2(getContext(), this);
        if (visibleToOthers) {
            // The loader gets "true" only when visible; otherwise no data is set on it.
            loader2.setData(String.valueOf(visibleToOthers));
        }
        data.putString("qrcode_id", qrCodeId);
        showInteractingProgressDialog(R.string.sync_with_server);
        restartLoader(R.id.id_off_line, data, loader2);
    }

    @Override
    public void onResult(Loader loader, EntityWrapper wrapper, Object extra) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // Status "0" shows the success toast and refreshes the wifi state without redrawing the
        // code.
        if (wrapper != null && TextUtils.equals("0", wrapper.getStatusCode())) {
            ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_success_disable_online, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
            checkWifi(false);
        } else if (!NetworkUtils.isMobileConnected(getContext()) && !CampusSettings.wifiLoginSuccess) {
            if (wrapper == null || !wrapper.handleAlert) {
                ToastHelper.showToastWithDurationPriority(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
            }
        } else {
            // In the remaining cases the stored QR id and the wifi state are cleared, then the
            // success toast is shown and the state is refreshed.
            CampusSettings.saveQrCodeId("");
            TelecomWifiServiceImpl.saveWifiState(false, null, null, null);
            ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_success_disable_online, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
            checkWifi(false);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void openOnlineDevices() {
        Intent intent = new Intent(getContext(), ActOnlineDevicesPage.class);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void onDestroy2() {

    }

    /**
     * The static loader reaches the presenter only through getPresenter, and reads the QR id from
     * its bundle.
     */
    static class QueryWifiStateLoader extends HTTPDataLoader {

        public QueryWifiStateLoader(Context context, WifiQRCodePresenter presenter) {
            super(context, presenter);
        }

        public WifiUrl queryWifiUrl() throws ConnectException, HttpException, HttpRequestStatusException {
            WifiUrl wifiUrl = null;
            String qrCodeId = getBundleArgs().getString("qrcode_id");
            // The restricted version calls disconnectWifi and leaves wifiUrl null; otherwise the
            // URL is looked up by QR id.
            if (CampusSettings.isRestrictedVersion()) {
                MvpMappingRegistry.get(TelecomWifiUrlPresenter.class).disconnectWifi(qrCodeId);
            } else {
                wifiUrl = MvpMappingRegistry.get(TelecomWifiPresenter.class).getWifiUrlByName(qrCodeId);
            }
            return wifiUrl;
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return queryWifiUrl();
        }

        @Override
        public void onLoadFinished(Loader loader, Object obj) {
            // Casts the untyped result to EntityWrapper so it reaches the typed overload, which
            // passes it on to onQueryStateFinish.
            onLoadFinished(loader, (EntityWrapper) obj);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            ((WifiQRCodePresenter) this.getPresenter()).onQueryStateFinish(loader, data);
        }
    }
}
