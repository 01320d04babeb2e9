/*
 * Runs a five-step diagnosis of a telecom Wi-Fi connection and reports each step's outcome to a
 * ProgressView. Steps 1 to 4 run one after another on loaders: a server sync request, a request to
 * the configured testing URL whose redirect location is parsed, a comparison of the device's Wi-Fi
 * IP with the user IP in that location, and a TelecomWifiCheckLoader check. Step 5, the account
 * check, runs inside showFinalResult. Each loader's onLoadFinished calls back into the presenter,
 * which frees that loader and starts the next step. The fields checksPassed, canRetry and
 * errorCodes collect failures across the run and decide the final view state.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.TelecomWifiChkResult;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NetworkCheckContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WifiCheckPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ProgressView;
import com.teltano.loochadroid.campuscloud.task.TelecomWifiCheckLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiTelecomCheckPresenter extends BasePresenter2<ProgressView> implements WifiCheckPresenter<ProgressView>,NetworkCheckContract<ProgressView> {
    /**
     * Stays true only while no step from 1 to 4 has failed, and is passed to setLoading when the
     * run ends.
     */
    private boolean checksPassed = true;
    /**
     * Cleared by every failure, including step 5 and the not-Wi-Fi case, and passed to
     * setVisibleFlag when the run ends.
     */
    private boolean canRetry = true;
    /**
     * Collects the error text of each failed step in order, for example "51;" from step 5.
     * getErrorMessage wraps this text for display.
     */
    private StringBuilder errorCodes = new StringBuilder();

    @Override
    public void initUIData() {
        super.initUIData();
        startChecks();
    }

    @Override
    public void startChecks() {
        // All run state is reset before anything is shown. Without Wi-Fi the run ends at once.
        // Otherwise every step is set to progress value 3, then step 1 is set to 2, the value each
        // start method passes for the step it begins, and loader 1 starts.
        errorCodes.setLength(0);
        checksPassed = true;
        canRetry = true;
        getView().showRetry();
        getView().setClickable(false);
        if (!NetworkUtils.isWifiConnected(this.getContext())) {
            showNotWifi();
        } else {
            getView().showProgress(1, 3);
            getView().showProgress(2, 3);
            getView().showProgress(3, 3);
            getView().showProgress(4, 3);
            getView().showProgress(5, 3);
            getView().showProgress(1, 2);

            this.restartLoader(R.id.id_check_1, null, new ServerSyncLoader(getContext(), this));
        }
    }

    public void showNotWifi() {
        // No request is made without Wi-Fi. Steps 1 to 4 get errors, and only step 1 gets text.
        // showFinalResult still evaluates step 5.
        checksPassed = false;
        canRetry = false;
        this.showStepError(1, this.getContext().getString(R.string.str_alert_not_wifi));
        this.showStepError(2, "");
        this.showStepError(3, "");
        this.showStepError(4, "");
        this.showFinalResult();
    }

    @Override
    public String getErrorMessage() {
        // Returns the empty string when nothing failed; otherwise it returns the joined codes
        // inside the str_error_code text.
        String message = errorCodes.toString();
        if (!TextUtils.isEmpty(message)) {
            message = this.getContext().getString(R.string.str_error_code, message);
        }
        return message;
    }

    /**
     * 第1步 服务器响应测试
     *
     */
    void onWifiCheckFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        // Each step callback frees its finished loader before starting the next one.
        this.destroyLoader(loader.getId());
        TelecomWifiChkResult result = new TelecomWifiChkResult(11);
        // Sync status "0" counts as success with code 0. Otherwise the code is 13 when the HTTP
        // code is not 200 and 12 when it is; for example, HTTP 200 with status "5" gives 12. An
        // HTTP 302 gets the error2 text instead of the text showing both statuses.
        if (TextUtils.equals(data.getStatusCode(), "0")) {
            result.code = 0;
            showStepSuccess(1);
        } else {
            if(data.getHttpCode()!=200){
                result.code = 13;
            }else {
                result.code = 12;
            }
            result.httpStatus = data.getHttpCode();
            result.serverStatus = data.getStatusCode();
            checksPassed = false;
            canRetry = false;
            if (result.httpStatus != 302) {
                showStepError(1, this.getContext().getString(R.string.str_test_telecom_wifi_error1, String.valueOf(result.httpStatus), result.serverStatus));
            } else {
                showStepError(1, this.getContext().getString(R.string.str_test_telecom_wifi_error2));
            }
            errorCodes.append(result.error());
        }
        // Step 2 starts whether step 1 passed or failed, so one run can report errors from several
        // steps.
        this.startTestingUrlCheck();
    }

    /**
     * 第2步 请求测试地址
     *
     */
    private void startTestingUrlCheck() {
        this.getView().showProgress(2, 2);
        this.restartLoader(R.id.id_check_2, null, new TestingUrlLoader(this.getContext(), this));
    }

    void onTestingUrlFinished(Loader<EntityWrapper<TelecomWifiChkResult>> loader, EntityWrapper<TelecomWifiChkResult> data) {
        this.destroyLoader(loader.getId());
        // The code is 21, 22 or 23 as TestingUrlLoader set it. A non-empty location that fails the
        // check turns it into 24; an empty location keeps the loader's code.
        TelecomWifiChkResult result = data.getEntity();
        String location = result.location;
        // Only a location accepted by isTelecomLocation moves on to step 3. Otherwise steps 3 and
        // 4 get empty errors and the run ends here.
        if (this.isTelecomLocation(location)) {
            showStepSuccess(2);
            this.startLocalIpCheck(location);
        } else {
            checksPassed = false;
            canRetry = false;
            showStepError(2, this.getContext().getString(R.string.str_test_telecom_wifi_error2));
            showStepError(3, "");
            showStepError(4, "");
            if (!TextUtils.isEmpty(location)) {
                result.code = 24;
            }
            errorCodes.append(result.error());
            this.showFinalResult();
        }
    }


    /**
     * Extracts a gateway IP and a user IP from the redirect location and returns true only when
     * both pass isValidIpv4. An empty or null location gives false. Because the leading .* is
     * greedy, each replaceAll keeps the text after the last occurrence of its key. When the key is
     * absent it returns the whole location unchanged, and that whole string is what gets
     * validated.
     */
    public boolean isTelecomLocation(String location) {
        boolean result = false;
        if (!TextUtils.isEmpty(location)) {
            String mscgip = location.replaceAll(".*mscgip=(.*)","$1");
            String wlanuserip = location.replaceAll(".*wlanuserip=(.*)","$1");
            String basip;
            // mscgip is used whenever the location holds it, cut at an '&' that follows its
            // value; basip is read only when it is absent.
            if(location.contains("mscgip")){
                basip = mscgip;
                if(basip.indexOf("&")!=-1){
                    basip = basip.substring(0,basip.indexOf("&"));
                }
            }else{
                basip= location.replaceAll(".*basip=(.*)","$1");
                if(basip.indexOf("&")!=-1){
                    basip = basip.substring(0,basip.indexOf("&"));
                }
            }
            String userip;
            // wlanuserip is used only when its value is followed by '&'. Otherwise the userip
            // pattern runs, and it also matches inside "wlanuserip=". Example: for
            // "p?wlanuserip=U&mscgip=G&x=1", basip becomes "G" and userip becomes "U".
            if(wlanuserip.indexOf("&")!=-1&&location.contains("wlanuserip")){
                userip = wlanuserip.substring(0,wlanuserip.indexOf("&"));
            }else{
                userip = location.replaceAll(".*userip=(.*)","$1");
                if(userip.indexOf("&")!=-1){
                    userip = userip.substring(0,userip.indexOf("&"));
                }
            }
            result = TelecomWifiServiceImpl.isValidIpv4(basip)&&TelecomWifiServiceImpl.isValidIpv4(userip);
        }
        return result;
    }

    /**
     * LocalIpCheckLoader reads the location back from this Bundle through getBundleArgs.
     */
    private void startLocalIpCheck(String location) {
        this.getView().showProgress(3, 2);
        Bundle args = new Bundle();
        args.putString("location", location);
        this.restartLoader(R.id.id_check_3, args, new LocalIpCheckLoader(this.getContext(), this));
    }

    void onLocalIpCheckFinished(Loader<EntityWrapper<TelecomWifiChkResult>> loader, EntityWrapper<TelecomWifiChkResult> data, String location, String localIp, String wifiIp) {
        this.destroyLoader(loader.getId());
        TelecomWifiChkResult result = data.getEntity();
        // Progress value 0 is the same call showStepSuccess makes. On failure, step 4 gets an
        // empty error and the check for it is skipped.
        if (result.isOk()) {
            this.getView().showProgress(3, 0);
            this.startLoginCheck();
        } else {
            checksPassed = false;
            canRetry = false;
            showStepError(3, this.getContext().getString(R.string.str_test_telecom_wifi_error3));
            showStepError(4, "");
            errorCodes.append(result.error());
            this.showFinalResult();
        }
    }



    private void startLoginCheck() {
        this.getView().showProgress(4, 2);
        this.restartLoader(R.id.id_check_4, null, new TelecomWifiCheckLoader(this.getContext(), this));
    }

    @Override
    public void onWifiCheckLoaded(Loader<EntityWrapper<TelecomWifiChkResult>> loader, EntityWrapper<TelecomWifiChkResult> data, Object args) {
        this.destroyLoader(loader.getId());
        TelecomWifiChkResult result;
        // A non-null entity keeps the loader's code, except that a logged-in user who fails
        // CampusSettings.isVersionValid gets 415. A null entity becomes code 47 carrying the HTTP
        // and server statuses.
        if (data.getEntity() != null) {
            result = data.getEntity();
            if(LoochaCookie.isLoggedIn()&&!CampusSettings.isVersionValid()){
                result.code = 415;
            }
        } else {
            result = new TelecomWifiChkResult(47);
            result.httpStatus = data.getHttpCode();
            result.serverStatus = data.getStatusCode();
        }
        if (result.isOk()) {
            this.showStepSuccess(4);
        } else {
            result.httpStatus = data.getHttpCode();
            checksPassed = false;
            canRetry = false;
            // Codes 46 and 47 show both statuses, 415 shows the open-fail text, and any other
            // failing code shows an empty message.
            if (result.code == 46 || result.code == 47) {
                showStepError(4, this.getContext().getString(R.string.str_test_telecom_wifi_error1, String.valueOf(result.httpStatus), result.serverStatus));
            } else if(result.code == 415){
                showStepError(4, this.getContext().getString(R.string.str_open_fail));
            }else {
                showStepError(4, "");
            }
            errorCodes.append(result.error());
        }
        this.getView().setLoading(checksPassed);
        this.showFinalResult();
    }

    private void showStepError(int step, String message) {
        this.getView().showProgressMessage(step, 1, message);
    }

    private void showStepSuccess(int step) {
        this.getView().showProgress(step, 0);
    }

    /**
     * Step 5 passes only for a logged-in user with a login record whose self profile is a telecom
     * Wi-Fi user. A failure here clears canRetry and appends "51;", but leaves checksPassed as the
     * earlier steps set it, so setLoading can still receive true.
     */
    private void showFinalResult() {
        if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoginUser() != null && CampusSettings.getSelfProfile().isTelecomWifiUser()) {
            showStepSuccess(5);
        } else {
            canRetry = false;
            if (LoochaCookie.isLoggedIn()) {
                showStepError(5, this.getContext().getString(R.string.str_test_telecom_wifi_error4));
            } else {
                showStepError(5, this.getContext().getString(R.string.str_alert_not_login));
            }
            errorCodes.append(51).append(";");
        }
        this.getView().setLoading(checksPassed);
        this.getView().setVisibleFlag(canRetry);
    }

    /**
     * Step 1 loader. It always returns null, so onWifiCheckFinished judges the step only by the
     * wrapper's status and HTTP codes.
     */
    static class ServerSyncLoader extends HTTPDataLoader {

        public ServerSyncLoader(Context context, WifiTelecomCheckPresenter wifiTelecomCheckPresenter) {
            super(context, wifiTelecomCheckPresenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return syncWithServer();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((WifiTelecomCheckPresenter) getPresenter()).onWifiCheckFinished(loader, result);
        }

        public Void syncWithServer() throws ConnectException, HttpException, HttpRequestStatusException {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            HashMap<String, String> params = new HashMap();
            params.put("user_id","0");
            params.put("is_follow_redirect", String.valueOf(false));
            ServerSetting deviceInfo = ServerSetting.getServerSetting();
            // The value is 1 while the server setting has no device id; otherwise it is the last
            // server sync time.
            String after = String.valueOf(TextUtils.isEmpty(deviceInfo.deviceId) ? 1L : deviceInfo.serverSyncTime);
            List arrayData = new ArrayList();
            ParamEntity param = new ParamSendEntity();
            param.setParaName("after");
            param.setContenBody(after);
            arrayData.add(param);
            NewBaseProcessor.queryFromCloud(params, UrlConstant.bindText, arrayData, ServerResponse.class);
            return null;
        }
    }

    static class TestingUrlLoader extends HTTPDataLoader {

        public TestingUrlLoader(Context context, WifiTelecomCheckPresenter wifiTelecomCheckPresenter) {
            super(context, wifiTelecomCheckPresenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestTestingUrl();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((WifiTelecomCheckPresenter) getPresenter()).onTestingUrlFinished(loader, result);
        }

        /**
         * Code 22 means the testing URL was parsed and the result carries its location and HTTP
         * status. An IOException gives 23 with no location, which step 2 then fails.
         */
        public TelecomWifiChkResult requestTestingUrl() throws ConnectException, HttpException, HttpRequestStatusException {
            TelecomWifiChkResult result = new TelecomWifiChkResult(21);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String test_url = ServerSetting.getServerSetting().getWifiTestingUrl();
            try {
                TelecomWifiChkResult response = MvpMappingRegistry.get(TelecomWifiPresenter.class).parseWifiCheck(test_url);
                result.code = 22;
                result.location = response.location;
                result.httpStatus = response.httpStatus;
            } catch (IOException e) {
                result.code = 23;
                e.printStackTrace();
            }
            return result;
        }
    }

    static class LocalIpCheckLoader extends HTTPDataLoader {
        String localIp;
        String wifiIp;

        public LocalIpCheckLoader(Context context, WifiTelecomCheckPresenter wifiTelecomCheckPresenter) {
            super(context, wifiTelecomCheckPresenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return checkLocalIp();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((WifiTelecomCheckPresenter) getPresenter()).onLocalIpCheckFinished(loader, result, getBundleArgs().getString("location"), localIp, wifiIp);
        }

        public TelecomWifiChkResult checkLocalIp() throws ConnectException, HttpException, HttpRequestStatusException {
            TelecomWifiChkResult result = new TelecomWifiChkResult(31);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String location = getBundleArgs().getString("location");

            // Uses the same user IP extraction as isTelecomLocation: wlanuserip when it is
            // followed by '&', otherwise the userip pattern.
            localIp = location.replaceAll(".*wlanuserip=(.*)","$1");
            if(localIp.indexOf("&")!=-1&&location.contains("wlanuserip")){
                localIp = localIp.substring(0,localIp.indexOf("&"));
            }else{
                localIp = location.replaceAll(".*userip=(.*)","$1");
                if(localIp.indexOf("&")!=-1){
                    localIp = localIp.substring(0,localIp.indexOf("&"));
                }
            }
            wifiIp = null;

            WifiManager wifiMan = (WifiManager) LoochaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            if (wifiMan.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                DhcpInfo dhcpinfo = wifiMan.getDhcpInfo();
                int intaddr = wifiInfo.getIpAddress() != 0 ? wifiInfo.getIpAddress() : dhcpinfo.ipAddress;
                wifiIp = (intaddr & 255) + "." + (intaddr >> 8 & 255) + "." + (intaddr >> 16 & 255) + "." + (intaddr >> 24 & 255);
            } else {
                // With Wi-Fi off, wifiIp stays null. localIp, built by replaceAll and substring,
                // is never null, so the two cannot match and code 32 is kept.
                result.code = 32;
            }

            // Matching addresses give code 0; otherwise 31 or 32 remains and step 3 fails.
            if (TextUtils.equals(wifiIp, localIp)) {
                result.code = 0;
            }
            return result;
        }
    }
}
