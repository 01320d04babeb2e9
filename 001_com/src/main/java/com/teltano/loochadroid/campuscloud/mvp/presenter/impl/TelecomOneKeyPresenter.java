/*
 * Runs a one-key Wi-Fi login screen: it settles on a qrcode and qrcode id, asks the server for a
 * password, sends an online request with them and shows each outcome on a TelecomWifiView. Each
 * network step runs in a nested HTTPDataLoader subclass whose onLoadFinished calls back into the
 * presenter, which destroys the loader, dismisses the progress dialog and updates the view. The
 * main path is queryPassword, then PasswordQueryLoader and onPasswordQueried, then
 * startOneKeyOnline and OnlineLoader into onOnlineResult; one server code detours through a bind
 * screen and onActivityResult before startOneKeyOnline. State is shared through static fields of
 * CampusSettings, OnlineStateHolder and SessionHolder.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActInternetBind;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.model.TelecomService;
import com.teltano.loochadroid.campuscloud.mvp.model.WifiApi;
import com.teltano.loochadroid.campuscloud.mvp.cache.OnlineStateHolder;
import com.teltano.loochadroid.campuscloud.mvp.cache.SessionHolder;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PresenterContract;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.TelecomWifiView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.SystemUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class TelecomOneKeyPresenter extends BasePresenter2<TelecomWifiView> implements PresenterContract<TelecomWifiView> {
    /**
     * Set to true only by a successful online result, and back to false after an offline or a
     * forced refresh. It is copied into the has_successed bundle flag, so an online request
     * started after success sends nothing.
     */
    boolean connected = false;
    Handler uiHandler = new Handler();
    @Override
    public void initUIData() {
        Intent intent = getContext().getIntent();
        // A missing extra reads as false, so a normal launch skips the early return below.
        Boolean isFromScanFinish = intent.getBooleanExtra("from_scanner_finish",false);
        if(isFromScanFinish && !TextUtils.isEmpty(CampusSettings.getQrCodeId())){
            // The flag is removed so that a later call on the same intent takes the normal path.
            getContext().getIntent().removeExtra("from_scanner_finish");
            qrcodeId= CampusSettings.getQrCodeId();
            getView().showResult(0,getContext().getString(R.string.str_success_online));
            getView().onOnlineSucceeded();
            getView().setResultIsConn(true);
            getView().setOfflineVisibility(true);
            return;
        }
        qrcode = intent.getStringExtra("qrcode");
        qrcodeId = intent.getStringExtra("qrcode_id");
        // Extras are consumed once. Later calls fall back to the values in CampusSettings.
        intent.removeExtra("qrcode");
        intent.removeExtra("qrcode_id");
        // Both values are replaced together when either one is empty, so a qrcode is never paired
        // with a qrcode id from another source.
        if(TextUtils.isEmpty(qrcode) || TextUtils.isEmpty(qrcodeId)){
            qrcode = CampusSettings.qrcode;
            qrcodeId = CampusSettings.qrcodeId;
        }
        // Saves the chosen id under key qrcode_id in the wifi_store group, even when it is empty.
        SystemUtil.putString(LoochaApplication.getInstance(),"qrcode_id",qrcodeId,"wifi_store");
        // The offline control is shown only while CampusSettings holds a non-empty qrcode id.
        getView().setOfflineVisibility(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
        // If no qrcode is known from the intent or from CampusSettings, a tagged sync is started to
        // fetch it.
        if(TextUtils.isEmpty(qrcode) || TextUtils.isEmpty(qrcodeId)){
            // The dialog is dismissed in onLoadFinished when the sync returns.
            showInteractingProgressDialog(R.string.sync_with_server);
            syncOnlineState((Object) "GetTelecomPasswordOneKeyOnlinePresenter");
        }
    }

    @Override
    public void onDisableOnlineFinished(android.support.v4.content.Loader loader, EntityWrapper result,Object data) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // A status code of "0" is the only case treated as a server-confirmed offline.
        if (result != null && TextUtils.equals(result.getStatusCode(), "0")) {
            connected = false;
            BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.str_success_disable_online, 0, 1);
        } else {
            // Without server confirmation, a mobile connection or allowLocalOffline still clears
            // the saved qrcode id and online state locally, and success is reported.
            if(NetworkUtils.isMobileConnected(getContext()) || CampusSettings.allowLocalOffline){//当前存在手机网络连接
                CampusSettings.saveQrCodeId("");
                OnlineStateHolder.updateOnlineState(false,null,null,null);
                connected = false;
                BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.str_success_disable_online, 0, 1);
            }else if(result == null || result.handleAlert==false ){
                BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.operation_fail, 0, 1);
            }
        }

        // With no data, the state is synced untagged and the offline control is refreshed. With
        // data, only a "0" reply starts a tagged sync that reloads qrcode and qrcodeId.
        if(data == null){
            syncOnlineState(Boolean.valueOf(false));
            boolean isConnected = !TextUtils.isEmpty(CampusSettings.getQrCodeId());
            getView().setOfflineVisibility(isConnected);
        }else{
            if(result != null && "0".equals(result.getStatusCode())) {
                showInteractingProgressDialog(R.string.sync_with_server);
                syncOnlineState((Object) "GetTelecomPasswordOneKeyOnlinePresenter");
                getView().resetResult();
            }
        }
    }

    @Override
    public void onResume() {
        // needRefreshOnline acts only when no qrcode id is stored, and it is cleared at once so
        // the forced sync runs a single time.
        if (CampusSettings.needRefreshOnline) {
            if(TextUtils.isEmpty(CampusSettings.getQrCodeId())){
                CampusSettings.needRefreshOnline = false;
                connected = false;
                showInteractingProgressDialog(R.string.sync_with_server);
                syncOnlineState((Object) "GetTelecomPasswordOneKeyOnlinePresenter");
                getView().resetResult();
            }
        }
        // The view is refreshed from CampusSettings on every resume, whether or not a sync was
        // started.
        getView().setOfflineVisibility(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
        getView().setResultIsConn(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
        getView().showOnlineInfo(CampusSettings.getOnlineInfo());
    }

    public void queryPassword() {
        // Both values must be present. For example, qrcode "abc" with an empty qrcodeId broadcasts
        // the error and starts no loader.
        if (TextUtils.isEmpty(qrcode) || TextUtils.isEmpty(qrcodeId)) {
            BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.get_qrcode_error_need_back, 0, 1);
        } else {
            showInteractingProgressDialog(R.string.loading_please_wait);
            LogUtil.trace("dana","onekeystart--time---start="+System.currentTimeMillis());
            // The args are null, so PasswordQueryLoader finds no bundle. restartLoader with the
            // same id replaces any earlier password query.
            restartLoader(R.id.id_query_password, null, new PasswordQueryLoader(getContext(), this));

        }
    }

    public void openSharePage() {
        Intent intent = new Intent(this.getContext(), ActWebView.class);
        // The URL is relative, and ActWebView receives it unchanged through intent_url.
        intent.putExtra("intent_url", "/telecom/wifi/share.html");
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The entity pairs a status code string with a TelecomWifiRes. A null result or entity only
     * dismisses the dialog and shows nothing.
     */
    void onPasswordQueried(android.support.v4.content.Loader<EntityWrapper<Pair<String, TelecomWifiRes>>> loader, EntityWrapper<Pair<String, TelecomWifiRes>> result) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (result != null && result.getEntity() != null) {
            Pair<String, TelecomWifiRes> pair = result.getEntity();
            String code = pair.first;
            TelecomWifiRes res = pair.second;
            // Code "0" stores the redirect URL and then starts the online request with the
            // returned password.
            if (TextUtils.equals(code, "0") && res != null) {
                // The redirect is stored in one of three places. Role 8 stores it in
                // OnlineStateHolder.redirectUrl, otherwise Hunan mode stores it in
                // SessionHolder.sendQrUrl, otherwise it goes to wifi URL slot 4 of CampusSettings.
                // The 62204 branch repeats the same choice.
                if(CampusSettings.currentRole == 8){
                    OnlineStateHolder.redirectUrl = ((Pair<String, TelecomWifiRes>) result.getEntity()).second.getRedirect();
                }else if(CampusSettings.isHunanMode()){
                    SessionHolder.sendQrUrl = ((Pair<String, TelecomWifiRes>) result.getEntity()).second.getRedirect();
                }else{
                    CampusSettings.putWifiUrl(Integer.valueOf(4),((Pair<String, TelecomWifiRes>) result.getEntity()).second.getRedirect());
                }
                startOneKeyOnline(qrcode,res.password);
            } else if (TextUtils.equals(code, String.valueOf(62204)) && res != null) {
                if(CampusSettings.currentRole == 8){
                    OnlineStateHolder.redirectUrl = ((Pair<String, TelecomWifiRes>) result.getEntity()).second.getRedirect();
                }else if(CampusSettings.isHunanMode()){
                    SessionHolder.sendQrUrl = ((Pair<String, TelecomWifiRes>) result.getEntity()).second.getRedirect();
                }else{
                    CampusSettings.putWifiUrl(Integer.valueOf(4),((Pair<String, TelecomWifiRes>) result.getEntity()).second.getRedirect());
                }

                Intent intent = new Intent(getContext(), ActInternetBind.class);
                intent.putExtra("qrcode", qrcode);

                intent.putExtra("bind_hunan",CampusSettings.isHunanMode());
                CampusActivityManager.launchIntentForResult(getContext(), intent, 1004);
            }else if(TextUtils.equals(code, "1") && res != null){
                getView().showResult(1,res.password);
            }else {
                Map map = new HashMap(1);
                map.put("from_one_key_online",true);
                ((TelecomWifiView)getView()).showResultWithExtras(1,map);
            }
        }
    }

    /**
     * The bundle keys must match the ones OnlineLoader.loadOnline reads. has_successed takes the
     * current connected flag.
     */
    private void startOneKeyOnline(String qrcode,String password) {
        Bundle bundle = new Bundle();
        bundle.putString("password", password);
        bundle.putString("qrcode", qrcode);
        bundle.putBoolean("has_successed",connected);
        showInteractingProgressDialog(R.string.campus_get_message);
        LogUtil.trace("dana","startOneKeyOnline--time---start="+System.currentTimeMillis());
        restartLoader(R.id.id_one_key_online, bundle, new OnlineLoader(getContext(), this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1004 with RESULT_OK and all three extras continues the login. Any other
        // reply is ignored silently.
        if (requestCode == 1004) {
            if(resultCode == Activity.RESULT_OK && data != null && data.hasExtra("account") && data.hasExtra("password")&&data.hasExtra("qrcode")){
                // The account and password are kept in static CampusSettings fields. The qrcode
                // for the request comes from the returned intent, not from this presenter's field.
                CampusSettings.account = data.getStringExtra("account");
                CampusSettings.accountPassword =  data.getStringExtra("password");
                startOneKeyOnline(data.getStringExtra("qrcode"),CampusSettings.accountPassword);
            }
        }
    }

    /**
     * Ignored once connected is true, so a late or repeated online reply cannot overwrite a shown
     * success.
     */
    void onOnlineResult(android.support.v4.content.Loader<EntityWrapper<String>> loader, EntityWrapper<String> result) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (!connected) {
            if (result != null) {
                // On success the flag is set before anything else, and an untagged sync then
                // refreshes the stored online state.
                if (TextUtils.equals(result.getStatusCode(), "0")) {
                    connected = true;
                    getView().showResult(0, getContext().getString(R.string.str_success_online));
                    getView().onOnlineSucceeded();
                    finishOnlineRequest();
                    syncOnlineState(Boolean.valueOf(false));
                    getView().setResultIsConn(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
                    getView().setOfflineVisibility(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
                } else {
                    // ChinaNet mode picks a more specific message. Status "1" switches to the
                    // ping-reason text, which is itself replaced by wifi URL slot 15 of
                    // CampusSettings when that slot is non-empty.
                    if(CampusSettings.isChinaNetMode()){
                        String message = getContext().getString(R.string.connect_to_chinacn_fail);
                        if (TextUtils.equals(result.getStatusCode(),String.valueOf(1))) {  //当上网错误码返回为1时，表明为不通
                            message = getContext().getString(R.string.onekeyonline_fail_ping_reason);
                            if (!TextUtils.isEmpty(CampusSettings.getWifiUrl(Integer.valueOf(15)))){
                                message = CampusSettings.getWifiUrl(Integer.valueOf(15));
                            }
                        }
                        getView().showResult(1,message);
                    }else{
                        getView().showResult(1, getContext().getString(R.string.str_fail_online));
                    }
                    finishOnlineRequest();
                }
            } else {
                // A null result gets the same default failure message as a non-"1" failure, chosen
                // by mode.
                if(CampusSettings.isChinaNetMode()){
                    String message = getContext().getString(R.string.connect_to_chinacn_fail);
                    getView().showResult(1,message);
                }else{
                    getView().showResult(1, getContext().getString(R.string.str_fail_online));
                }
                finishOnlineRequest();
            }
        }
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> result, Object data) {
        super.onLoadFinished(loader, result, data);
        dismissInteractingProgressDialog();
        // Only syncs started with this exact tag reload qrcode and qrcodeId from CampusSettings. The
        // string must match the one passed in initUIData, onDisableOnlineFinished and onResume.
        if (data != null && data instanceof String && "GetTelecomPasswordOneKeyOnlinePresenter".equals(data)) {
            // The values from CampusSettings are saved again under qrcode_id, matching what
            // initUIData stores.
            qrcode = CampusSettings.qrcode;
            qrcodeId = CampusSettings.qrcodeId;
            SystemUtil.putString(LoochaApplication.getInstance(),"qrcode_id",qrcodeId,"wifi_store");
        }
    }

    @Override
    public void onDestroy() {
        // Clears the refresh flag, so a new screen does not start with a forced sync left over
        // from this one.
        CampusSettings.needRefreshOnline = false;
        super.onDestroy();
    }
    @Override
    public void unbind(){
        // Using the same loader id replaces any earlier unbind in progress.
        showInteractingProgressDialog(R.string.loading_please_wait);
        restartLoader(R.id.id_unbind, null, new UnbindLoader(getContext(), this));
    }
    /**
     * Only a status code of "0" counts as success. A null result reports failure.
     */
    public void onUnbindFinished(android.support.v4.content.Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> result) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (result != null && TextUtils.equals(result.getStatusCode(), "0")) {
            BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.operation_success, 0, 1);
        } else {
            BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.operation_fail, 0, 1);
        }
    }
    /**
     * Fetches the password in the loader's background task. onLoadFinished hands the pair to
     * onPasswordQueried.
     */
    static class PasswordQueryLoader extends HTTPDataLoader {
        public PasswordQueryLoader(Context context, TelecomOneKeyPresenter presenter) {
            super(context, presenter);
        }

        public Pair<String, TelecomWifiRes> loadPassword() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String account = null;
            if (bundle != null) {
                account = bundle.getString("account");
            }
            Pair<String, TelecomWifiRes> pair;

            // The service depends on the mode, ChinaNet using WifiApi and the others
            // TelecomService. Both are called with the argument 4.
            if(CampusSettings.isChinaNetMode()){
                pair = MvpMappingRegistry.getService(WifiApi.class).queryPassword(4);
            }else{
                pair = MvpMappingRegistry.getService(TelecomService.class).queryPassword(4);
            }
            try {
                // Outside ChinaNet mode the loader sleeps for telecomWifiDelayTime milliseconds
                // after the query, which delays the callback by that long. An interrupt is only
                // printed, and the pair is still returned.
                if(!CampusSettings.isChinaNetMode()) {
                    LogUtil.trace("dana","onkey--sleep--time---start="+ ServerSetting.getServerSetting().telecomWifiDelayTime);
                    Thread.sleep(ServerSetting.getServerSetting().telecomWifiDelayTime);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return pair;
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadPassword();
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader loader, EntityWrapper result) {
            // The base class runs first, and then the presenter destroys this loader in
            // onPasswordQueried.
            super.onLoadFinished(loader, result);
            ((TelecomOneKeyPresenter) getPresenter()).onPasswordQueried(loader, result);
        }
    }

    static class UnbindLoader extends HTTPDataLoader {
        public UnbindLoader(Context context, TelecomOneKeyPresenter presenter) {
            super(context, presenter);
        }

        public Boolean loadUnbind() throws ConnectException, HttpException, HttpRequestStatusException {
            // The reply is passed on unchanged. onUnbindFinished checks only its status code.
            return MvpMappingRegistry.getService(WifiApi.class).unbind();
        }


        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadUnbind();
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((TelecomOneKeyPresenter) getPresenter()).onUnbindFinished(loader, result);
        }
    }
    static class OnlineLoader extends HTTPDataLoader {

        public OnlineLoader(Context context, TelecomOneKeyPresenter presenter) {
            super(context, presenter);
        }

        /**
         * Expects the bundle built by startOneKeyOnline. Started without args, getBundleArgs would
         * return null and the first read would throw.
         */
        public String loadOnline() throws ConnectException, HttpException, HttpRequestStatusException {
            String result = null;
            boolean hasSuccess = getBundleArgs().getBoolean("has_successed");
            // When the presenter was already connected, no request is sent and null is returned.
            // onOnlineResult ignores that reply because connected is still true.
            if(hasSuccess == true){
                result = null;
            }else{
                Bundle bundle = getBundleArgs();
                String password = bundle.getString("password");
                String qrcode = bundle.getString("qrcode");
                // The request goes out one of three ways. ChinaNet with Hunan mode calls
                // oneKeyOnlineHunan, ChinaNet alone calls WifiApi.oneKeyOnline, and any other mode
                // calls TelecomService.oneKeyOnline.
                if(CampusSettings.isChinaNetMode()){
                    if(CampusSettings.isHunanMode()){//湖南
                        result =  MvpMappingRegistry.getService(WifiApi.class).oneKeyOnlineHunan(qrcode,password);
                    }else{
                        result =  MvpMappingRegistry.getService(WifiApi.class).oneKeyOnline(qrcode,password);
                    }
                }else{
                    result =  MvpMappingRegistry.getService(TelecomService.class).oneKeyOnline(qrcode,password);
                }
            }

            return result;
        }


        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadOnline();
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader loader, EntityWrapper result) {
            // The base class runs first, and then onOnlineResult destroys the loader and shows the
            // result.
            super.onLoadFinished(loader, result);
            ((TelecomOneKeyPresenter) getPresenter()).onOnlineResult(loader, result);
        }
    }
}
