/*
 * Runs a Wi-Fi trial screen. It picks a view state from the saved code id, login status and mobile
 * binding. It then loads a trial code through ExperienceCodeLoader and reacts to the returned
 * status codes. After an SMS is sent, it polls the trial status through ExperienceStatusLoader
 * until the status is "0", then opens ActOnlineTime and finishes. The inherited qrCodeId feeds
 * both loaders. Message 1 on the handler drives the polling, and stopPolling must run before the
 * screen goes away so that no pending query fires afterwards.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineTime;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WifiExperiencePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.WifiConnectView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.utils.ToastCompat;

import java.net.ConnectException;

public class TelecomWifiPresenter extends WifiQRCodePresenter<WifiConnectView>
        implements WifiExperiencePresenter<WifiConnectView> {

    /**
     * Wait in milliseconds between status queries. It is used only when a status result is not
     * "0".
     */
    private int pollDelayMs = 5000;
    /**
     * Set only by a successful code result, then passed to the view.
     */
    private TelecomWifiRes wifiRes = null;
    /**
     * Message 1 triggers one status query. restartPolling sends it at once, onStatusResult
     * schedules it again after pollDelayMs, and stopPolling removes any pending copy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    queryExperienceStatus();
                    break;
            }
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        // Falls back to the persisted code id when the inherited one is empty, so both loaders
        // send a usable id.
        if (TextUtils.isEmpty(qrCodeId))
            qrCodeId = CampusSettings.getQrCodeId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the state on every resume, so login or binding changes made while the screen
        // was paused show up.
        refreshViewState();
    }

    @Override
    public void onDestroy() {
        // Stops polling before the base teardown, so a delayed message 1 cannot start a query on a
        // destroyed presenter.
        stopPolling();
        super.onDestroy();
    }

    /**
     * Order sets priority: a saved code id gives 4 even when logged out. After that come logged
     * out (1) and no bound mobile (2). Otherwise the state is 3.
     */
    private void refreshViewState() {
        int state;
        if (!TextUtils.isEmpty(CampusSettings.getQrCodeId())) {
            state = 4;
        } else if (!LoochaCookie.isLoggedIn()) {
            state = 1;
        } else if (!ApplicationUtil.isMobileBound()) {
            state = 2;
        } else {
            state = 3;
        }
        getView().setWifiState(state);
    }

    /**
     * Runs a single code request with the qrcode id in the bundle, under a progress dialog. The
     * result arrives in onCodeResult. The repeating status loop starts separately, from
     * onActivityResult.
     */
    public void startPolling() {
        showInteractingProgressDialog(R.string.sync_with_server);
        Bundle bundle = new Bundle();
        bundle.putString("qrcode_id", qrCodeId);
        restartLoader(R.id.id_query_experience_code, bundle, new ExperienceCodeLoader(getContext(), TelecomWifiPresenter.this));
    }

    /**
     * Destroys the finished loader so the next request builds a fresh one, and closes the dialog.
     * A wrapper status of "0" with entity code "60018" only shows credentials. Any other "0"
     * result saves the time and code id, stops polling and shows the result. Each listed error
     * code maps to its own toast.
     */
    void onCodeResult(Loader<EntityWrapper<TelecomWifiRes>> loader, EntityWrapper<TelecomWifiRes> entityWrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (entityWrapper != null) {
            if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
                // If the entity is null under status "0", control goes to the else branch, which
                // stores a null wifiRes and passes it to showWifi.
                if (entityWrapper.getEntity() != null && TextUtils.equals(entityWrapper.getEntity().statusCode, "60018")) {
                    getView().showWifiCredentials(ServerSetting.getServerSetting().wifiExpPhoneNumber, entityWrapper.getEntity().password);
                } else {
                    CampusSettings.setLastExperienceTime(System.currentTimeMillis());
                    CampusSettings.saveExperienceQrCodeId(qrCodeId);
                    wifiRes = entityWrapper.getEntity();
                    stopPolling();
                    getView().showWifi(wifiRes);
                }
            } else if (TextUtils.equals(entityWrapper.getStatusCode(), "60013")) {
                ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_not_phone_user, 0, 1, ToastCompat.ToastPriority.HIGH);
            } else if (TextUtils.equals(entityWrapper.getStatusCode(), "60006")) {
                ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_error_qrcode, 0, 1, ToastCompat.ToastPriority.HIGH);
            } else if (TextUtils.equals(entityWrapper.getStatusCode(), "60017")) {
                // Leaves for the online-time screen and closes this one, just as a confirmed
                // status does.
                goToOnlineTime();
                stopPolling();
                getContext().finish();
            } else if (TextUtils.equals(entityWrapper.getStatusCode(), "60019")) {
                ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_already_experienced, 0, 1, ToastCompat.ToastPriority.HIGH);
            } else if (TextUtils.equals(entityWrapper.getStatusCode(), "60014")) {
                ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_number_bigger_then_max, 0, 1, ToastCompat.ToastPriority.HIGH);
            } else if (TextUtils.equals(entityWrapper.getStatusCode(), "60015")) {
                ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_server_busy_pls_retry, 0, 1, ToastCompat.ToastPriority.HIGH);
            } else if (!entityWrapper.handleAlert) {
                ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_experienced_fail, 0, 1, ToastCompat.ToastPriority.HIGH);
            }
        } else {
            // A null wrapper, such as one from a failed load, also gets the generic failure toast.
            ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_experienced_fail, 0, 1, ToastCompat.ToastPriority.HIGH);
        }
    }

    /**
     * Opens the SMS composer with the number in an smsto: URI and the text as the sms_body extra.
     * It is launched with request code 1000 so that onActivityResult can start polling when the
     * user comes back.
     */
    public void sendSms(String smsNumber, String smsContent) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + smsNumber));
        intent.putExtra("sms_body", smsContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        CampusActivityManager.launchIntentForResult(getContext(), intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so polling starts whether or not the SMS was actually sent.
        if (requestCode == 1000) {
            restartPolling();
        }
    }

    /**
     * Clears any pending query first, then sends message 1 with no delay, so the first status
     * check runs at once and only one loop is ever active.
     */
    private void restartPolling() {
        stopPolling();
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Affects only the status loop (message 1 and the status loader). The code loader is left
     * alone.
     */
    private void stopPolling() {
        handler.removeMessages(1);
        destroyLoader(R.id.id_query_experience_status);
    }

    /**
     * restartLoader replaces any running status loader with the same id, so only the latest query
     * reports back.
     */
    void queryExperienceStatus() {
        Bundle bundle = new Bundle();
        bundle.putString("qrcode_id", qrCodeId);
        restartLoader(R.id.id_query_experience_status, bundle, new ExperienceStatusLoader(getContext(), TelecomWifiPresenter.this));
    }

    /**
     * Each result that is not "0", including a null wrapper, schedules another query. For example,
     * three failures and then a success give queries at about 0, 5, 10 and 15 seconds plus request
     * time, after which the screen switches.
     */
    void onStatusResult(Loader<EntityWrapper<TelecomWifiRes>> loader, EntityWrapper<TelecomWifiRes> entityWrapper) {
        destroyLoader(loader.getId());
        if (entityWrapper != null && TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
            goToOnlineTime();
            stopPolling();
            getContext().finish();
        } else {
            // query again after the delay until the status is confirmed
            handler.sendMessageDelayed(handler.obtainMessage(1), pollDelayMs);
        }
    }

    @Override
    public void onBooleanLoaded(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> entityWrapper, Object object) {
        super.onBooleanLoaded(loader, entityWrapper, object);
        // A boolean load can change login or binding, so the view state is recomputed after the
        // base handling.
        refreshViewState();
    }

    /**
     * Status "0" reports success and rechecks Wi-Fi. Otherwise, when neither mobile data is
     * connected nor the Wi-Fi login flag is set, a failure toast appears unless handleAlert is
     * set. In the remaining case the saved code id and Wi-Fi state are cleared locally and success
     * is reported anyway.
     */
    @Override
    public void onResult(Loader loader, EntityWrapper entityWrapper, Object result) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (entityWrapper != null && TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
            ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_success_disable_online, 0, 1, ToastCompat.ToastPriority.HIGH);
            checkWifi(true);
        } else if (!(NetworkUtils.isMobileConnected(getContext()) || CampusSettings.wifiLoginSuccess)) {
            if (entityWrapper == null || !entityWrapper.handleAlert) {
                ToastHelper.showToastWithDurationPriority(getContext(), R.string.operation_fail, 0, 1, ToastCompat.ToastPriority.HIGH);
            }
        } else {
            CampusSettings.saveQrCodeId("");
            TelecomWifiServiceImpl.saveWifiState(false, null, null, null);
            ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_success_disable_online, 0, 1, ToastCompat.ToastPriority.HIGH);
            checkWifi(true);
        }
    }

    @Override
    public void goToOnlineTime() {
        Intent intent = new Intent(getContext(), ActOnlineTime.class);
        intent.putExtra("qrcode_id", qrCodeId);
        stopPolling();
        CampusActivityManager.launchIntent(getContext(), intent);
        getContext().finish();
    }

    /**
     * Runs queryCode on the loader's background task and hands the wrapped result back to
     * onCodeResult on the presenter given at construction.
     */
    static class ExperienceCodeLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return queryCode();
        }

        public ExperienceCodeLoader(Context context, TelecomWifiPresenter presenter) {
            super(context, presenter);
        }

        /**
         * The restricted build looks up the code by name. Otherwise it uses fetchTelecomWifi from
         * a service-package TelecomWifiPresenter, which is fully qualified because it shares a
         * simple name with this class.
         */
        public TelecomWifiRes queryCode() throws ConnectException, HttpException, HttpRequestStatusException {
            String codeName = getBundleArgs().getString("qrcode_id");
            if (CampusSettings.isRestrictedVersion())
                return MvpMappingRegistry.getProcessor(TelecomWifiUrlPresenter.class).fetchWifiResByName(codeName);
            else
                return com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter.class).fetchTelecomWifi(codeName);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            // The cast holds because the constructor accepts only a TelecomWifiPresenter.
            super.onLoadFinished(loader, entityWrapper);
            ((TelecomWifiPresenter) getPresenter()).onCodeResult(loader, entityWrapper);
        }
    }

    /**
     * Mirrors ExperienceCodeLoader, but queries the trial status and reports to onStatusResult.
     */
    static class ExperienceStatusLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return queryStatus();
        }

        public ExperienceStatusLoader(Context context, TelecomWifiPresenter presenter) {
            super(context, presenter);
        }

        public TelecomWifiRes queryStatus() throws ConnectException, HttpException, HttpRequestStatusException {
            String codeName = getBundleArgs().getString("qrcode_id");
            // With no id, null is returned and no request is made.
            if (TextUtils.isEmpty(codeName))
                return null;
            if (CampusSettings.isRestrictedVersion())
                return MvpMappingRegistry.getProcessor(TelecomWifiUrlPresenter.class).fetchWifiResByKey(codeName);
            else
                return com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter.class).fetchTelecomWifiById(codeName);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            ((TelecomWifiPresenter) getPresenter()).onStatusResult(loader, entityWrapper);
        }
    }
}
