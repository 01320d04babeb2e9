/*
 * Drives a screen that gets a telecom Wi-Fi password, posts scanned QR codes to connect a device,
 * polls bind status and takes a device offline. Status code, password and a success flag live in
 * fields and are mirrored to preferences under "getPasswordStatus", "getPasswordPassword" and
 * "getPasswordSuccessed", so a later screen can restore them. The shared GetTelecomPasswordExcute
 * singleton reports countdown, status and password back through the listener that initUIData
 * registers and onDestroy clears. Each HTTP request runs in a static loader that hands its result
 * to a matching on...Loaded method, which destroys the loader. Message 1 on the handler re-runs
 * the bind poll.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineDevicesPage;
import com.teltano.loochadroid.college.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BooleanResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleStatePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.WifiPasswordView;
import com.teltano.loochadroid.campuscloud.service.SmsInboxObserver;
import com.teltano.loochadroid.campuscloud.task.BooleanCheckLoader;
import com.teltano.loochadroid.campuscloud.task.GetTelecomPasswordExcute;
import com.teltano.loochadroid.campuscloud.task.QrCodeLoader2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.User;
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

public class WifiPasswordPresenter extends BasePresenter2<WifiPasswordView> implements BooleanResultPresenter<WifiPasswordView>, ToggleStatePresenter<WifiPasswordView>, ResultPresenter<WifiPasswordView>, GetTelecomPasswordExcute.TelecomPasswordListener {
		
		/**
		 * Last status code shown in the tip. 3 means a password was stored; 1 is set while the
		 * countdown runs, and onDestroy saves 1 as 0.
		 */
		private int passwordStatus = 0;
		private String password = "";
		/**
		 * Read from preferences in showPasswordState and cleared on countdown timeout; passed to
		 * the view with most tip updates.
		 */
		boolean passwordSuccess = false;

		public void showPasswordState(int status, String passwrod, boolean getPasswordSuccess) {
			// Each call starts from the persisted values, then lets the arguments override them.
			passwordStatus = ApplicationUtil.getInt(getContext(), "getPasswordStatus", "loocha_preference.xml", 0);
			password = ApplicationUtil.getString(getContext(), "getPasswordPassword", "loocha_preference.xml", "");
			passwordSuccess = ApplicationUtil.getBoolean(getContext(), "getPasswordSuccessed", "loocha_preference.xml", false);
			// An empty or null incoming password keeps the stored one.
			if (!TextUtils.isEmpty(passwrod)) {
				password = passwrod;
			}
			// Inside this block status is never -1, so passwordStatus simply becomes status. For
			// example, status 9 sets passwordStatus to 9 and nothing is persisted.
			if (status != -1) {
				passwordStatus = (status == -1) ? 0 : status;
				// Status 10 shows the loading view and then carries on as status 3.
				if (passwordStatus == 10) {
					getView().showLoading();
					passwordStatus = 3;
				}
				// Only status 3 is persisted, and it stores the success flag as true; the
				// passwordSuccess field keeps the value read from preferences above.
				if (passwordStatus == 3) {
					ApplicationUtil.setLoochaInt(getContext(), "getPasswordStatus", passwordStatus);
					ApplicationUtil.setLoochaString(getContext(), "getPasswordPassword", password);
					ApplicationUtil.setLoochaBoolean(getContext(), "getPasswordSuccessed", true);
				}
			}

			// Status 4 shows failure, and status 3 with a password shows it. Otherwise: outside
			// bind mode, with a prior success and a network, the fetch restarts through onResume3.
			// Outside bind mode without both, the stored state is shown. In bind mode the raw
			// status (-1 mapped to 0) and raw password are shown with success false.
			if (status == 4) {
				getView().showFailure();
			} else if (status == 3 && !TextUtils.isEmpty(passwrod)) {
				getView().showTipWithAction(passwordStatus, password, passwordSuccess);
			} else {
				if (!isLoading() && passwordSuccess && NetworkUtils.isNetworkConnected(getContext())) {
					onResume3();
				} else if (!isLoading()) {
					getView().showTipWithAction(passwordStatus, password, passwordSuccess);
				} else {
					status = (status == -1) ? 0 : status;
					getView().showTipWithAction(status, passwrod, false);
				}
			}
		}

		@Override
		public void initUIData() {
			super.initUIData();
			GetTelecomPasswordExcute.getInstance().setOnGetTelecomPasswordListener(this);
			getView().showTipWithAction(0, null, passwordSuccess);
			String qrcode = getContext().getIntent().getStringExtra("qrcode");
			String qrCodePassword = getContext().getIntent().getStringExtra("password");
			boolean qrfrom = getContext().getIntent().getBooleanExtra("from_qrcode_scanner", false);
			if (qrfrom && !TextUtils.isEmpty(qrcode) && !TextUtils.isEmpty(qrCodePassword)) {
				boolean fromCommonWifi = getContext().getIntent().getBooleanExtra("from_common_wifi", false);
				boolean fromCommonWifiCp = getContext().getIntent().getBooleanExtra("from_common_wifi_cp", false);
				String deviceName = getContext().getString(R.string.str_been_scanned);
				// The device name keeps the '@' itself: "ab@dev" gives "@dev". Without '@' a
				// string resource is used.
				int index = qrcode.indexOf("@");
				if (index != -1) {
					deviceName = qrcode.substring(index);
				}
				String netAccount = getContext().getIntent().getStringExtra("bind_net_account");
				if(!TextUtils.isEmpty(netAccount)){
					// The extra is removed once read, so a later read of the same intent finds no
					// account.
					getContext().getIntent().removeExtra("bind_net_account");
					postQrcode(qrcode, qrCodePassword, deviceName, fromCommonWifi, netAccount,fromCommonWifiCp);
				}else {
					postQrcode(qrcode, qrCodePassword, deviceName, fromCommonWifi, null,fromCommonWifiCp);
				}
			} else {
				registerSmsObserver();
			}
		}


		@Override
		public void setEnabledAndVisible(boolean autoGetPassword, boolean first) {
			if (isChecked()) {
				GetTelecomPasswordExcute.getInstance().setNeedShowSendIdenSmsConfrimDialog(first);
				int status = GetTelecomPasswordExcute.getInstance().execute(getContext(), 60000L, passwordSuccess, autoGetPassword);
				if (status == 1) {
					passwordStatus = 1;
					getView().showTipWithAction(1, null, passwordSuccess);
					ApplicationUtil.setLoochaInt(getContext(), "getPasswordStatus", 0);
					ApplicationUtil.setLoochaString(getContext(), "getPasswordPassword", "");
				} else if (status == 0) {
					getView().showTipWithAction(passwordStatus, password, passwordSuccess);
				}
			}
		}

		@Override
		public void onResume3() {
			// Restarts the password flow without auto-fetch and as a first attempt.
			setEnabledAndVisible(false, true);
		}

		@Override
		public boolean isChecked() {
			return true;
		}

		@Override
		public void setTitle(String title) {
			Intent intent = new Intent(getContext(), ActWebView.class);
			intent.putExtra("intent_url", title);
			intent.putExtra("need_software_layer", false);
			CampusActivityManager.launchIntent(getContext(), intent);
		}

		/**
		 * The two flags together make up isLoading; each setter pushes that combined value to the
		 * singleton's bind flag.
		 */
		private boolean scanBindMode = false;
		private boolean fromCommonWifi = false;

		/**
		 * Removing any queued message 1 keeps at most one poll pending.
		 */
		public void pollBindStatus() {
			waitingBind = true;
			handler.removeMessages(1);
			restartLoader(R.id.id_query, null, new StatusQueryLoader(getContext(), this));
		}

		/**
		 * Static, so it holds no implicit reference to the presenter; it reaches it through
		 * getPresenter(). The service used depends on isRestrictedVersion.
		 */
		static class StatusQueryLoader extends HTTPDataLoader {

			public StatusQueryLoader(Context context, WifiPasswordPresenter presenter) {
				super(context, presenter);
			}

			@Override
			public String doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
				String result;
				if (CampusSettings.isRestrictedVersion()) {
					result = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).getWifiSsid();
				} else {
					result = MvpMappingRegistry.getService(TelecomWifiPresenter.class).getWifiToken();
				}
				return result;
			}

			@Override
			public void onLoadFinished(Loader loader, EntityWrapper data) {
				((WifiPasswordPresenter) getPresenter()).onBindStatusLoaded(loader, data);
			}
		}

		/**
		 * The result is ignored once waitingBind is cleared, which onStatusChanged does in bind
		 * mode. Status "0" ends the poll. Any other status queues message 1 after 5000 ms, and the
		 * handler calls pollBindStatus again, so polling repeats every 5 s until "0". A null
		 * result ends the loop without a retry.
		 */
		void onBindStatusLoaded(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data) {
			destroyLoader(loader.getId());
			if (waitingBind && data != null) {
				if (TextUtils.equals(data.getStatusCode(), "0")) {
					// This fixed value is passed to the view unchanged.
					int hashCode = -1000;
					getView().setBindedStatus(hashCode);
					waitingBind = false;
					handler.removeMessages(1);
				} else {
					// Query the bind status again later
					Message msg = handler.obtainMessage(1);
					handler.sendMessageDelayed(msg, 5 * 1000L);
				}
			}

		}

		@Override
		public void setEnabledState(boolean enabledState) {
			this.scanBindMode = enabledState;
			GetTelecomPasswordExcute.getInstance().setIsForBind(isLoading());
		}

		@Override
		public void setLoading(boolean loading) {
			// A request with loading true goes ahead only on mobile data with no Wi-Fi; otherwise
			// a toast is shown. A request with loading false always loads the password, with no
			// success toast.
			if (loading && (NetworkUtils.isWifiConnected(getContext()) || !NetworkUtils.isMobileConnected(getContext()))) {
				ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_bind_wifi_ts, 0, 1, ToastCompat.ToastPriority.HIGH);
			} else {
				loadPassword(loading);
			}
		}

		@Override
		public void onLoadMore() {
			// Shows a blocking progress dialog that onUnbindLoaded dismisses.
			showInteractingProgressDialog(R.string.loading_please_wait);
			restartLoader(R.id.id_unbind, null, new UnbindLoader(getContext(), this));
		}

		static class UnbindLoader extends HTTPDataLoader {

			public UnbindLoader(Context context, WifiPasswordPresenter presenter) {
				super(context, presenter);
			}

			@Override
			public Boolean doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
				return MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).isWifiReady();
			}

			@Override
			public void onLoadFinished(Loader loader, EntityWrapper data) {
				super.onLoadFinished(loader, data);
				((WifiPasswordPresenter) getPresenter()).onUnbindLoaded(loader, data);
			}
		}

		public void onUnbindLoaded(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> data) {
			dismissInteractingProgressDialog();
			destroyLoader(loader.getId());
			// Success needs status "0" and an entity that converts to true; a null wrapper counts
			// as failure.
			if (data != null && TextUtils.equals(data.getStatusCode(), "0") && ConvertUtil.returnBoolean(data.getEntity())) {
				ToastHelper.showToastWithDurationPriority(getContext(), R.string.operation_success, 0, 1, ToastCompat.ToastPriority.HIGH);
			} else {
				ToastHelper.showToastWithDurationPriority(getContext(), R.string.operation_fail, 0, 1, ToastCompat.ToastPriority.HIGH);
			}
		}

		/**
		 * Stored status and password are cleared before the request, so a failed fetch leaves them
		 * empty.
		 */
		public void loadPassword(boolean showToast) {
			showInteractingProgressDialog(R.string.loading_please_wait);
			ApplicationUtil.setLoochaInt(getContext(), "getPasswordStatus", 0);
			ApplicationUtil.setLoochaString(getContext(), "getPasswordPassword", "");
			restartLoader(R.id.id_query_password, null, new TelecomPasswordLoader(getContext(), this, showToast));
		}

		static class TelecomPasswordLoader extends HTTPDataLoader {

			/**
			 * Passed on as showToast to onPasswordLoaded.
			 */
			private boolean notifySuccess = false;

			public TelecomPasswordLoader(Context context, WifiPasswordPresenter presenter, boolean notifySuccess) {
				super(context, presenter);
				this.notifySuccess = notifySuccess;
			}

			@Override
			public Pair<String, TelecomWifiRes> doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
				Pair<String, TelecomWifiRes> result;
				String password = null;
				if (getBundleArgs() != null) {
					password = getBundleArgs().getString("account");
				}
				if (CampusSettings.isRestrictedVersion()) {
					// Both services are asked with the same argument, 5.
					result = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).fetchWifiPairByType(5);
				} else {
					result = MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchWifiResByPage(5);
				}
				return result;
			}

			@Override
			public void onLoadFinished(Loader loader, EntityWrapper data) {
				super.onLoadFinished(loader, data);
				((WifiPasswordPresenter) getPresenter()).onPasswordLoaded(loader, data, notifySuccess);
			}
		}

		/**
		 * The status code comes from the pair's first element, not from the wrapper. "0" with a
		 * result shows and persists the password as status 3. "25007" shows failure and resets the
		 * form only when a toast was requested. "1" shows status 9, with a fallback message when
		 * the password is empty. Any other code only dismisses the dialog.
		 */
		void onPasswordLoaded(Loader<EntityWrapper<Pair<String, TelecomWifiRes>>> loader, EntityWrapper<Pair<String, TelecomWifiRes>> data, boolean showToast) {
			destroyLoader(loader.getId());
			dismissInteractingProgressDialog();
			if (data != null && data.getEntity() != null) {
				Pair<String, TelecomWifiRes> pair = data.getEntity();
				String statusCode = pair.first;
				TelecomWifiRes res = pair.second;
				if (TextUtils.equals(statusCode, "0") && res != null) {
					if (showToast) {
						ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_bind_wifi_success, 0, 1, ToastCompat.ToastPriority.HIGH);
					}
					showPasswordState(3, res.password, true);
				} else if (TextUtils.equals(statusCode, "25007")) {
					if (showToast) {
						getView().resetForm();
					}
					getView().showFailure();
				} else if (TextUtils.equals(statusCode, "1") && res != null) {
					String message;
					if (TextUtils.isEmpty(res.password)) {
						message = getContext().getString(R.string.get_telecom_psw_fail_other);
						res.password = message;
					}
					showPasswordState(9, res.password, passwordSuccess);
				}
			}
		}

		@Override
		public void onCountdownTick(int timeRemain, int timeAll) {
			updateViewState(1, null);
			getView().setBtnEnable(false);
			getView().setProgress(timeRemain, timeAll);
		}

		/**
		 * The tip changes only on an allowed transition: 2 from 1, 7, 0 or 5; 5 from any other
		 * status; 1 only from 0. passwordStatus itself is not updated. With passwordStatus 0 each
		 * tick re-shows status 1; after setEnabledAndVisible has set it to 1, ticks change
		 * nothing.
		 */
		private void updateViewState(int statusCode, String passwrod) {
			if (statusCode != passwordStatus) {
				if ((statusCode == 2) && (passwordStatus == 1 || passwordStatus == 7
						|| passwordStatus == 0 || passwordStatus == 5)) {
					getView().showTipWithAction(statusCode, passwrod, passwordSuccess);
				} else if (statusCode == 5) {
					getView().showTipWithAction(statusCode, passwrod, passwordSuccess);
				} else if (statusCode == 1 && passwordStatus == 0) {
					getView().showTipWithAction(statusCode, passwrod, passwordSuccess);
				}
			}
		}

		@Override
		public void onStatusChanged(boolean isCountDown, boolean getSuccess, boolean isTimeout) {
			getView().setBtnEnable(true);
			if (isTimeout) {
				passwordSuccess = false;
				getView().showTipWithAction(0, null, false);
			}
			else if (isLoading()) {
				updateViewState(2, String.valueOf(getSuccess));
				handler.removeMessages(1);
				waitingBind = false;
			} else if (!isCountDown) {
				updateViewState(2, String.valueOf(getSuccess));
			}
		}

		@Override
		public void onPasswordReceived(final int status, final String password) {
			// Posting to the handler runs showPasswordState on the thread whose looper the handler
			// was created on, the thread that built the presenter.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showPasswordState(status, password, passwordSuccess);
				}
			});
		}

		public void registerSmsObserver() {
			// Only the college version watches the SMS inbox. The observer is created once,
			// watches child URIs too, and is unregistered in onDestroy.
			if (CampusSettings.isCollegeVersion()) {
				if (smsObserver == null) {
					smsObserver = new SmsInboxObserver(getContext().getContentResolver(), handler);
				}
				getContext().getContentResolver().registerContentObserver(Uri.parse("content://sms/inbox"), true, smsObserver);
			}
		}


		public void postQrcode(String qrcode, String qrCodePassword, String deviceName, boolean fromCommonWifi, String netAccount,boolean fromCommonWifiCp) {
			// qrcodePosted is never reset, so each presenter posts at most one QR code.
			if (!qrcodePosted) {
				qrcodePosted = true;
				getView().showTip(0, getContext().getString(R.string.network_connecting));
				Bundle args = new Bundle();
				args.putString("qrcode", qrcode);
				args.putString("password", qrCodePassword);
				args.putString("device_name", deviceName);
				args.putBoolean("from_common_wifi", fromCommonWifi);
				args.putBoolean("from_common_wifi_cp", fromCommonWifiCp);
				if(!TextUtils.isEmpty(netAccount)){
					args.putString("bind_net_account",netAccount);
				}
				restartLoader(R.id.id_post_qrcode, args, new WifiUrlLoader(getContext(), this));
			}
		}

		private boolean qrcodePosted = false;
		/**
		 * Read through the synchronized hasMore. It is false while the online-status check from
		 * refreshOnlineStatus is running, and onBooleanLoaded sets it back to true.
		 */
		private boolean autoQueryEnabled = true;

		static class WifiUrlLoader extends HTTPDataLoader {

			/**
			 * Filled in during the background task and handed to onQrcodePosted, because the
			 * callback does not see the arguments.
			 */
			String deviceName;
			public WifiUrlLoader(Context context, WifiPasswordPresenter presenter) {
				super(context, presenter);
			}

			@Override
			public WifiUrl doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
				// postQrcode always supplies these arguments.
				String qrcode = getBundleArgs().getString("qrcode");
				String qrcodePassword = getBundleArgs().getString("password");
				deviceName = getBundleArgs().getString("device_name");
				boolean fromCommonWifi = getBundleArgs().getBoolean("from_common_wifi");
				boolean fromCommonWifiCp = getBundleArgs().getBoolean("from_common_wifi_cp");
				String accountNet = getBundleArgs().getString("bind_net_account");
				WifiUrl url = null;
				if(!fromCommonWifi){
					if(qrcode.startsWith("cctp://")){
						if(CampusSettings.isRestrictedVersion()){
							if(CampusSettings.isVersion113()){
								url = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).getWifiUrlByHost(qrcode, qrcodePassword);
							}else{
								url = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).getWifiUrlPair(qrcode, qrcodePassword);
							}
						}else{
							url = MvpMappingRegistry.getService(TelecomWifiPresenter.class).getWifiUrl(qrcode, qrcodePassword);
						}
					}else{
						if(CampusSettings.isRestrictedVersion()){
							url = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).getWifiUrlTriple(qrcode, qrcodePassword, String.valueOf(0));
						}else{
							url = MvpMappingRegistry.getService(TelecomWifiPresenter.class).getWifiUrlByApCode(qrcode, qrcodePassword, String.valueOf(0));
						}
					}
				}else{
					if(CampusSettings.isRestrictedVersion()){
						if (!TextUtils.isEmpty(accountNet)) {
							url = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).getWifiUrlByDevice(qrcode, qrcodePassword, accountNet);
						}else {
							url = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).getWifiUrlByMac(qrcode, qrcodePassword);
						}
					}else{
						url = MvpMappingRegistry.getService(TelecomWifiPresenter.class).getWifiUrlByUser(qrcode, qrcodePassword);
					}
				}
				return url;
			}

			@Override
			public void onLoadFinished(Loader loader, EntityWrapper data) {
				// The result is dropped when the loader no longer has a presenter.
				if (getPresenter() != null) {
					((WifiPasswordPresenter) getPresenter()).onQrcodePosted(loader, data, deviceName);
				}
			}
		}


		/**
		 * The status sent to the view stays -1 unless the server returns "0".
		 */
		void onQrcodePosted(Loader<EntityWrapper<WifiUrl>> loader, EntityWrapper<WifiUrl> data, String deviceName) {
			destroyLoader(loader.getId());
			String text = null;
			int status = -1;
			if (data != null) {
				if (TextUtils.equals(data.getStatusCode(), "0")) {
					text = "";
					final String pswmsg = getContext().getString(R.string.have_success_connect_wifi);
					User user = LoochaCookie.getLoginUser();
					// For a user whose city_id is not 57, the message adds a masked mobile number.
					// "13812345678" becomes "138", the stars string, then "5678". Numbers of 7
					// characters or fewer become empty. Type 209 uses a string resource instead.
					if (user.city_id != 57) {
						String mobile = "";
						if (user.mobile != null && user.mobile.length() > 7) {
							mobile = user.mobile.substring(0, 3) + getContext().getString(R.string.mobile_four_stars) + user.mobile.substring(7);
						}

						if (CampusSettings.isType209()) {
							mobile = getContext().getString(R.string.home_telecom_password);
						}

						text = pswmsg + getContext().getString(R.string.have_success_connect_wifi_alert_info, mobile);
					} else {
						text = pswmsg;
					}

					// For these types, a type-18 response with a URL replaces the whole message
					// with that URL.
					if (CampusSettings.isType209() || CampusSettings.isType107() || CampusSettings.isType109()) {
						WifiUrl url = data.getEntity();
						if (url != null && url.type == 18
								&& !TextUtils.isEmpty(url.url)) {
							text = url.url;
						}
					}

					if(data.getEntity() != null){
						WifiUrl url = data.getEntity();
						if(url.type == 19 && !TextUtils.isEmpty(url.url) && url.url.startsWith("wxlc://")){
							LoochaNavigation.openWeexUrl(getContext(),url.url);
						}
					}
					status = 0;
				} else if (TextUtils.equals(data.getStatusCode(), "60020")) {
					text = getContext().getString(R.string.connect_to_chinacn_fail);
					if (data.getServerResponse() != null && !TextUtils.isEmpty(data.getServerResponse().response)) {
						showMessageDialog(data.getServerResponse().response);
					} else {
						showMessageDialog(getContext().getString(R.string.str_other_phone_online_default));
					}
				} else {
					// Any other status shows the server's response text, or a generic failure when
					// there is none.
					if (data.getServerResponse() != null && !TextUtils.isEmpty(data.getServerResponse().response)) {
						text = data.getServerResponse().response;
					} else {
						text = getContext().getString(R.string.connect_to_chinacn_fail);
					}
				}
			} else {
				text = getContext().getString(R.string.connect_to_chinacn_fail);
			}
			getView().showTip(status, text);
		}

		private void showMessageDialog(String text) {
			new CustomDialog.Builder(getContext()).setTextContent(text).setPositiveButtonRes(R.string.ok, null).build().show();
		}

		/**
		 * Tags the check started by refreshOnlineStatus, so onBooleanLoaded reacts only to that
		 * result.
		 */
		private static String offLineTag = "off_line";

		@Override
		public void onDestroy() {
			dismissInteractingProgressDialog();
			if (smsObserver != null) {
				getContext().getContentResolver().unregisterContentObserver(smsObserver);
			}
			// Status 1 is saved as 0, so a countdown in progress is not restored on the next
			// screen.
			if (passwordStatus != 1) {
				ApplicationUtil.setLoochaInt(getContext(), "getPasswordStatus", passwordStatus);
			} else {
				ApplicationUtil.setLoochaInt(getContext(), "getPasswordStatus", 0);
			}
			ApplicationUtil.setLoochaString(getContext(), "getPasswordPassword", password);
			// The password helper is a singleton that outlives this presenter, so its timer,
			// bind flag and listener are reset here.
			GetTelecomPasswordExcute.getInstance().destoryTimer();
			GetTelecomPasswordExcute.getInstance().setOnGetTelecomPasswordListener(null);
			handler.removeMessages(1);
			GetTelecomPasswordExcute.getInstance().setIsForBind(false);
			super.onDestroy();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request 1000 shows status 5 and starts the timer. Request 1001 also restarts bind
			// polling in bind mode and asks the singleton to query the password automatically.
			if (requestCode == 1000) {
				updateViewState(5, null);
				GetTelecomPasswordExcute.getInstance().startTimer();
			} else if (requestCode == 1001) {
				if (isLoading()) {
					pollBindStatus();
				}
				getView().showTipWithAction(5, null, passwordSuccess);
				GetTelecomPasswordExcute.getInstance().startTimer();
				GetTelecomPasswordExcute.getInstance().autoQueryPassword();
			}
		}

		private boolean waitingBind = false;

		@Override
		public void onBooleanLoaded(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> data, Object extra) {
			destroyLoader(loader.getId());
			dismissInteractingProgressDialog();
			if (extra instanceof String) {
				String tag = (String) extra;
				if (offLineTag.equals(tag)) {
					setAutoQueryEnabled(true);
					getView().hideLoading();
				}
			}
		}

		@Override
		public void onResume() {
			// The flag is cleared before refreshing, so the refresh runs once, and only when no QR
			// code id is stored.
			if (CampusSettings.needRefreshOnline) {
				if (TextUtils.isEmpty(CampusSettings.getQrCodeId())) {
					CampusSettings.needRefreshOnline = false;
					refreshOnlineStatus();
				}
			}
			// setLoading(false) always takes the loadPassword path, so a set password triggers a
			// fetch without a success toast.
			if (getView().isPasswordSet()) {
				setLoading(false);
				this.getView().setAutoGetPassword(false);
			}
			this.getView().setVisibleFlag(CampusSettings.isType209() || CampusSettings.isType109() || CampusSettings.isVersion109());
		}

		@Override
		public boolean isLoading() {
			return scanBindMode || fromCommonWifi;
		}

		@Override
		public void setChecked(boolean isChecked) {
			this.fromCommonWifi = isChecked;
			GetTelecomPasswordExcute.getInstance().setIsForBind(isLoading());
		}


		@Override
		public void onShow() {
			// In scan mode the scanner opens and this activity finishes; in common-Wi-Fi mode the
			// view shows state 2.
			if (scanBindMode) {
				Intent scanIntent = new Intent(getContext(), ActQRCodeScanner.class);
				CampusActivityManager.launchIntent(getContext(), scanIntent);
				getContext().finish();
			} else if (fromCommonWifi) {
				getView().showTipData(2, null);
			}
		}

		@Override
		public void onHide() {
			// Sends the stored QR code id to go offline; the result arrives in onResult.
			Bundle args = new Bundle();
			args.putString("qrcode_id", CampusSettings.getQrCodeId());
			showInteractingProgressDialog(R.string.sync_with_server);
			restartLoader(R.id.id_off_line, args, new QrCodeLoader2(getContext(), this));
		}

		@Override
		public void onResult(Loader loader, EntityWrapper data, Object extra) {
			destroyLoader(loader.getId());
			dismissInteractingProgressDialog();
			getView().hideLoading();
			if (data != null && TextUtils.equals(data.getStatusCode(), "0")) {
				ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_success_disable_online, 0, 1, ToastCompat.ToastPriority.HIGH);
				getView().onCancel();
				refreshOnlineStatus();
			} else {
				if (NetworkUtils.isMobileConnected(getContext()) || CampusSettings.wifiLoginSuccess) {
					CampusSettings.saveQrCodeId("");
					TelecomWifiServiceImpl.saveWifiState(false, null, null, null);
					getView().hideLoading();
					ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_success_disable_online, 0, 1, ToastCompat.ToastPriority.HIGH);
					getView().onCancel();
					refreshOnlineStatus();
				} else {
					if(data == null || !data.handleAlert){
						ToastHelper.showToastWithDurationPriority(getContext(), R.string.operation_fail, 0, 1, ToastCompat.ToastPriority.HIGH);
					}
				}
			}
		}

		private void refreshOnlineStatus() {
			// The check runs only while Wi-Fi is connected; auto query stays off until
			// onBooleanLoaded turns it back on.
			ConnectivityManager connManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
				showInteractingProgressDialog(R.string.sync_with_server);
				BooleanCheckLoader loader = new BooleanCheckLoader(getContext(), this);
				loader.setExtra(offLineTag);
				setAutoQueryEnabled(false);
				restartLoader(R.id.id_check_wifi, null, loader);
			}
		}

		@Override
		public void onRefresh() {
			Intent sendIntent = new Intent(getContext(), ActOnlineDevicesPage.class);
			CampusActivityManager.launchIntent(getContext(), sendIntent);
		}

		@Override
		public synchronized boolean hasMore() {
			return autoQueryEnabled;
		}

		public synchronized void setAutoQueryEnabled(boolean enabled) {
			this.autoQueryEnabled = enabled;
		}

		SmsInboxObserver smsObserver;
		/**
		 * Only message 1 is handled. onBindStatusLoaded posts it, and pollBindStatus,
		 * onStatusChanged and onDestroy remove it.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					pollBindStatus();
				}
			}
		};

}
