/*
 * Drives a one-key campus Wi-Fi login screen. It takes a QR code and its id from the launching
 * intent or from CampusSettings, fetches a password with PasswordLoader, then sends qrcode and
 * password through OnlineLoader and reports the outcome to a ConnectionStatusView. Each request
 * starts via restartLoader with an HTTPDataLoader subclass whose onLoadFinished forwards to a
 * presenter callback; that callback destroys the loader and dismisses the progress dialog. State
 * is shared through CampusSettings static fields and the qrcode, qrcodeId and succeeded fields. A
 * 62204 password response diverts to an account-binding screen, whose result re-enters through
 * onActivityResult.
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
import com.teltano.loochadroid.campuscloud.mvp.presenter.ExtPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiApiImpl;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.ConnectionStatusView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.WifiUrl;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.utils.ToastCompat;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class OneKeyOnlinePresenter extends BaseWifiPresenter<ConnectionStatusView> implements ExtPresenter<ConnectionStatusView> {
	/**
	 * Set true only by a status "0" reply in onOnlineResult, and cleared by onResult and the
	 * onResume refresh. Its value is copied into the online request as has_successed, so a later
	 * request skips the network call and onOnlineResult ignores the reply.
	 */
	boolean succeeded = false;
	Handler handler = new Handler();

    @Override
    public void initUIData() {
        // Defaults to false when the extra is absent, so a normal launch always takes the else
        // branch.
        boolean telecomWifiScannerFinish = getContext().getIntent().getBooleanExtra("from_scanner_finish", false);
        // 返回扫描页面且已联网成功
        if (telecomWifiScannerFinish && !TextUtils.isEmpty(CampusSettings.getQrCodeId())) {
            // Removing the extra means a later initUIData call on the same intent no longer treats
            // the screen as already online.
            getContext().getIntent().removeExtra("from_scanner_finish");
            qrcodeId = CampusSettings.getQrCodeId();
            getView().showHint(0, getContext().getString(R.string.str_success_online));
            getView().hideLoading();
            getView().setResultIsConn(true);
            getView().setOfflineVisibility(true);
        } else {
            Intent intent = getContext().getIntent();
            // The extras are read once and then removed, so later calls on the same intent fall
            // back to the CampusSettings values.
            qrcode = intent.getStringExtra("qrcode");
            qrcodeId = intent.getStringExtra("qrcode_id");
            intent.removeExtra("qrcode");
            intent.removeExtra("qrcode_id");
            // If either extra is missing, both values are replaced from CampusSettings, so qrcode
            // and qrcodeId always come from the same source.
            if (TextUtils.isEmpty(qrcode) || TextUtils.isEmpty(qrcodeId)) {
                qrcode = CampusSettings.qrcode;
                qrcodeId = CampusSettings.qrcodeId;
            }
            // Stores qrcodeId, which may still be empty, under key qrcode_id in the wifi_store
            // preferences.
            ApplicationUtil.setString(LoochaApplication.getInstance(), "qrcode_id", qrcodeId, "wifi_store");
            getView().setOfflineVisibility(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
            // The string tag passed to syncWithServer comes back as data in onBooleanLoaded, which
            // then copies the synced CampusSettings values into qrcode and qrcodeId.
            if (TextUtils.isEmpty(qrcode) || TextUtils.isEmpty(qrcodeId)) {
                showInteractingProgressDialog(R.string.sync_with_server);
                syncWithServer((Object) "GetTelecomPasswordOneKeyOnlinePresenter");
            }
        }
    }

    @Override
    public void onResult(Loader loader, EntityWrapper wrapper, Object data) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // A status "0" reply is checked first. Otherwise, an active mobile connection or an
        // earlier Wi-Fi login also shows the success toast, after clearing the stored QR id and
        // the saved Wi-Fi state. A wrapper with handleAlert set gets no failure toast here.
        if(wrapper != null && TextUtils.equals(wrapper.getStatusCode() , "0")){
            succeeded = false;
            ToastHelper.showToastWithDurationPriority(getContext(),R.string.str_success_disable_online, 0, 1, ToastCompat.ToastPriority.HIGH);
        }else if (NetworkUtils.isMobileConnected(getContext()) || CampusSettings.wifiLoginSuccess) {
            CampusSettings.saveQrCodeId("");
            TelecomWifiServiceImpl.saveWifiState(false, null, null, null);
            succeeded = false;
            ToastHelper.showToastWithDurationPriority(getContext(),R.string.str_success_disable_online, 0, 1, ToastCompat.ToastPriority.HIGH);
        }else if (wrapper == null || !wrapper.handleAlert) {
            ToastHelper.showToastWithDurationPriority(getContext(),R.string.operation_fail, 0, 1, ToastCompat.ToastPriority.HIGH);
        }
        // Null data only refreshes the state. Non-null data with status "0" triggers a fresh
        // server sync and showError. Any other non-null data changes nothing more.
        if (data == null) {
            refreshState(false);
            getView().setOfflineVisibility(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
        } else if (wrapper != null && "0".equals(wrapper.getStatusCode())) {
            showInteractingProgressDialog(R.string.sync_with_server);
            syncWithServer((Object) "GetTelecomPasswordOneKeyOnlinePresenter");
            getView().showError();
        }
    }

    @Override
    public void onResume() {
        // Refreshes only when the shared flag is set and no QR id is stored; the flag is cleared
        // first so the refresh runs once.
        if(CampusSettings.needRefreshOnline && TextUtils.isEmpty(CampusSettings.getQrCodeId())){
            CampusSettings.needRefreshOnline = false;
            succeeded = false;
            showInteractingProgressDialog(R.string.sync_with_server);
            syncWithServer((Object) "GetTelecomPasswordOneKeyOnlinePresenter");
            getView().showError();
        }
        getView().setOfflineVisibility(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
        getView().setResultIsConn(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
        // The loading view is shown only for the 209 type, the 109 type or version 109.
        getView().setLoading(CampusSettings.isType209() || CampusSettings.isType109() || CampusSettings.isVersion109());
        getView().onCancel();
    }

	public void startPolling() {
		// Both values must be non-empty. The loader gets null args, so PasswordLoader sees no
		// bundle.
		if (!TextUtils.isEmpty(qrcode) && !TextUtils.isEmpty(qrcodeId)) {
            showInteractingProgressDialog(R.string.loading_please_wait);
            restartLoader(R.id.id_query_password, null, new PasswordLoader(getContext(), this));
		} else {
			ToastHelper.showToastWithDurationPriority(getContext(),R.string.get_qrcode_error_need_back, 0, 1, ToastCompat.ToastPriority.HIGH);
		}
	}

	public void showShareHelp() {
		Intent intent = new Intent(getContext(), ActWebView.class);
		// A relative path is passed as intent_url for the web view to load.
		intent.putExtra("intent_url", "/telecom/wifi/share.html");
		CampusActivityManager.launchIntent(getContext(), intent);
	}

    @Override
    public void onPause() {

    }

    /**
     * The entity pairs a result code with the response. If the wrapper or its entity is null, the
     * dialog is dismissed and nothing else is shown.
     */
    void onPasswordLoaded(Loader<EntityWrapper<Pair<String, TelecomWifiRes>>> loader, EntityWrapper<Pair<String, TelecomWifiRes>> wrapperRes) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (wrapperRes != null && wrapperRes.getEntity() != null) {
            Pair<String, TelecomWifiRes> p = wrapperRes.getEntity();
            String code = p.first;
            TelecomWifiRes data = p.second;
            if (TextUtils.equals(code, "0") && data != null) {
                // The redirect goes to one of three places: province 8 uses
                // TelecomWifiServiceImpl.feedUrl, version 113 uses TelecomWifiApiImpl.postUrl, and
                // anything else uses Wi-Fi URL slot 4. The province check takes priority over the
                // version check.
                if (CampusSettings.provinceId == 8) {
                    TelecomWifiServiceImpl.feedUrl = data.getRedirect();
                } else if (CampusSettings.isVersion113()) {
                    TelecomWifiApiImpl.postUrl = data.getRedirect();
                } else {
                    CampusSettings.putWifiUrl(4, data.getRedirect());
                }
                // Uses the qrcode field resolved in initUIData, together with the password from
                // this response.
                startOneKeyOnline(qrcode, data.password);

            } else if (TextUtils.equals(code, String.valueOf(62204)) && data != null) {//绑定天翼账户
                if (CampusSettings.provinceId == 8) {
                    TelecomWifiServiceImpl.feedUrl = data.getRedirect();
                } else if (CampusSettings.isVersion113()) {
                    TelecomWifiApiImpl.postUrl = data.getRedirect();
                } else {
                    CampusSettings.putWifiUrl(4, data.getRedirect());
                }
                Intent intent = new Intent(getContext(), ActInternetBind.class);
                intent.putExtra("qrcode", qrcode);
                intent.putExtra("bind_hunan", CampusSettings.isVersion113());
                // Request code 1004 must match the check in onActivityResult for the binding
                // result to continue the login.
                CampusActivityManager.launchIntentForResult(getContext(), intent, 1004);
            } else if (TextUtils.equals(code, "1") && data != null) {
                // For code "1", the response's password field is displayed as the failure hint
                // text.
                getView().showHint(1, data.password);
            } else {
                // Any other code, or a null response for a known code, reaches this generic result
                // with a from_one_key_online marker.
                Map<String, Object> map = new HashMap<>(1);
                map.put("from_one_key_online", true);
                getView().showResult(1, map);
            }
        }
    }

    private void startOneKeyOnline(String qrcode, String password) {
        Bundle data = new Bundle();
        data.putString("password", password);
        data.putString("qrcode", qrcode);
        // Captures succeeded at call time; OnlineLoader returns null without a request when this
        // is true.
        data.putBoolean("has_successed", succeeded);
        showInteractingProgressDialog(R.string.campus_get_message);
        restartLoader(R.id.id_one_key_online, data, new OnlineLoader(getContext(), this));
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is ignored unless it is OK and carries all three extras.
		if (requestCode == 1004 && resultCode == Activity.RESULT_OK
				&& data != null && data.hasExtra("account")
						&& data.hasExtra("password")
						&& data.hasExtra("qrcode")) {
			CampusSettings.account = data.getStringExtra("account");
			CampusSettings.accountPassword = data.getStringExtra("password");
            // Uses the qrcode returned by the binding screen, not the qrcode field.
            startOneKeyOnline(data.getStringExtra("qrcode"), CampusSettings.accountPassword);
		}
	}

    void onOnlineResult(Loader<EntityWrapper<WifiUrl>> loader, EntityWrapper<WifiUrl> wrapperRes) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // Once a login has succeeded, later replies are dropped without updating the view.
        if (!succeeded) {
			if (wrapperRes != null) {
                if (TextUtils.equals(wrapperRes.getStatusCode(), "0")) {
					// 上网成功
					succeeded = true;
					getView().showHint(0, getContext()
                            .getString(R.string.str_success_online));
					getView().hideLoading();
					stopScan();
					refreshState(false);
					getView().setResultIsConn(!TextUtils.isEmpty(CampusSettings.getQrCodeId()));
					getView().setOfflineVisibility(
							!TextUtils.isEmpty(CampusSettings.getQrCodeId())
                    );
					// Runs only when a pending action string is set.
					if (!TextUtils.isEmpty(CampusSettings.pendingAction)) {
						handlePendingAction();
					}
					// 返回类型为19的wxlc://链接时打开
					if (wrapperRes.getEntity() != null) {
						WifiUrl wifiUrl = wrapperRes.getEntity();
						if (wifiUrl.type == 19 && !TextUtils.isEmpty(wifiUrl.url) && wifiUrl.url.startsWith("wxlc://")) {
							LoochaNavigation.openWeexUrl(getContext(), wifiUrl.url);
						}
					}
				} else {
					// Restricted builds pick a specific message. For example, status "1" with
					// Wi-Fi URL slot 15 set shows that slot's text, status "1" without it shows
					// the ping reason, and status "2" shows connect_to_chinacn_fail.
					if (CampusSettings.isRestrictedVersion()) {
						String url = getContext().getString(R.string.connect_to_chinacn_fail);
                        if (TextUtils.equals(wrapperRes.getStatusCode(), String.valueOf(1))) {
							url = getContext().getString(R.string.onekeyonline_fail_ping_reason);
							if (!TextUtils.isEmpty(CampusSettings.getWifiUrl(15))) {
								url = CampusSettings.getWifiUrl(15);
							}
						}

						getView().showHint(1, url);
					} else {
						getView().showHint(1,
								getContext().getString(R.string.str_fail_online));
					}
					stopScan();
				}
			} else {
				// A null wrapper is reported as a failure, and scanning stops in this case too.
				if (CampusSettings.isRestrictedVersion()) {
					String url = getContext().getString(R.string.connect_to_chinacn_fail);
					getView().showHint(1, url);
				} else {
					getView().showHint(1,
							getContext().getString(R.string.str_fail_online));
				}
				stopScan();
			}
		}
	}

    @Override
    public void onBooleanLoaded(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> wrapperRes, Object data) {
        // The superclass handles the result first; the tag check below only refreshes the QR
        // values after a sync started by this presenter.
        super.onBooleanLoaded(loader, wrapperRes, data);
        dismissInteractingProgressDialog();
        // instanceof already rejects null, so the result is matched by the exact tag string.
        if(data != null && data instanceof String && "GetTelecomPasswordOneKeyOnlinePresenter".equals(data)){
            qrcode = CampusSettings.qrcode;
            qrcodeId = CampusSettings.qrcodeId;
            ApplicationUtil.setString(LoochaApplication.getInstance(), "qrcode_id", qrcodeId, "wifi_store");
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared flag so a refresh request does not outlive this presenter.
        CampusSettings.needRefreshOnline = false;
        super.onDestroy();
    }

    @Override
    public void unbind() {
        showInteractingProgressDialog(R.string.loading_please_wait);
        restartLoader(R.id.id_unbind, null, new UnbindLoader(getContext(), this));
    }

    public void onUnbindResult(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> wrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // Success needs status "0" and an entity that ConvertUtil turns into true; a null wrapper
        // counts as failure.
        if (wrapper != null && TextUtils.equals(wrapper.getStatusCode(), "0") && ConvertUtil.returnBoolean(wrapper.getEntity())) {
            ToastHelper.showToastWithDurationPriority(getContext(), R.string.operation_success, 0, 1, ToastCompat.ToastPriority.HIGH);
        } else {
            ToastHelper.showToastWithDurationPriority(getContext(), R.string.operation_fail, 0, 1, ToastCompat.ToastPriority.HIGH);
        }
    }

    /**
     * The background task calls isWifiReady, and the finished result is routed to onUnbindResult.
     */
    static class UnbindLoader extends HTTPDataLoader {
        public UnbindLoader(Context context, OneKeyOnlinePresenter presenter) {
            super(context, presenter);
        }

        public Boolean doUnbind() throws ConnectException, HttpException, HttpRequestStatusException {
            // Returns the Boolean from the service's isWifiReady call, which onUnbindResult
            // checks.
            return MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).isWifiReady();
        }

        /**
         * Calls the base handling first, then passes the result to the presenter.
         */
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((OneKeyOnlinePresenter) getPresenter()).onUnbindResult(loader, wrapper);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return doUnbind();
        }
    }

    static class OnlineLoader extends HTTPDataLoader {
        public OnlineLoader(Context context, OneKeyOnlinePresenter presenter) {
            super(context, presenter);
        }

        /**
         * Returns null without any network call when the bundle's has_successed is true.
         */
        public WifiUrl requestOnline() throws ConnectException, HttpException, HttpRequestStatusException {
            WifiUrl wifiUrl = null;
            if (!getBundleArgs().getBoolean("has_successed")) {
                String password = getBundleArgs().getString("password");
                String qrcode = getBundleArgs().getString("qrcode");
                // Restricted builds use TelecomWifiUrlPresenter, by Wi-Fi code for version 113 or
                // by account otherwise. All other builds resolve the URL through
                // TelecomWifiPresenter.
                if (CampusSettings.isRestrictedVersion()) {
                    if (CampusSettings.isVersion113()) {
                        wifiUrl = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).getWifiUrlByWifiCode(qrcode, password);
                    } else {
                        wifiUrl = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).getWifiUrlByAccount(qrcode, password);
                    }
                } else {
                    wifiUrl = MvpMappingRegistry.getService(TelecomWifiPresenter.class).resolveWifiUrl(qrcode, password);
                }
            }
            return wifiUrl;
        }


        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((OneKeyOnlinePresenter) getPresenter()).onOnlineResult(loader, wrapper);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestOnline();
        }
    }

    static class PasswordLoader extends HTTPDataLoader {

        public PasswordLoader(Context context, OneKeyOnlinePresenter presenter) {
            super(context, presenter);
        }

        /**
         * Builds the code-and-response pair that onPasswordLoaded branches on.
         */
        public Pair<String, TelecomWifiRes> requestPassword() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String phoneNum = "";
            if(bundle != null){
                phoneNum = bundle.getString("account");
            }
            Pair<String, TelecomWifiRes> data;
            // Both services are queried with 4, the same index under which the redirect is stored
            // in onPasswordLoaded.
            if (CampusSettings.isRestrictedVersion()) {
                data = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).fetchWifiPairByType(4);
            } else {
                data = MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchWifiResByPage(4);
            }
            try {
                // Only non-restricted builds wait, for the server-configured telecomWifiDelayTime
                // in milliseconds. If the wait is interrupted, the trace is printed and the
                // fetched data is still returned.
                if (!CampusSettings.isRestrictedVersion())
                    Thread.sleep(ServerSetting.getServerSetting().telecomWifiDelayTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return data;

        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((OneKeyOnlinePresenter) getPresenter()).onPasswordLoaded(loader, wrapper);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestPassword();
        }
    }
}
