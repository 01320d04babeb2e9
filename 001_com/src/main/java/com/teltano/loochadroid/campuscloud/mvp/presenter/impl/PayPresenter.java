/*
 * Runs a wallet payment from server request through the chosen payment channel and back to a state
 * report. updateEntry sends the amount and pay type through PayRequestLoader. onPayInfoLoaded then
 * hands the returned order to WeChat (payType 0), to Alipay on a pool thread (1), or to a BestPay
 * plugin activity (2). Each channel reports its outcome through an EventBus CodeEvent,
 * onAlipayResult, or onActivityResult with request code 75. Every outcome calls sendPayState,
 * which posts the order id with state 0 after success, 1 after failure or cancel, and 2 while
 * payment is still being confirmed. sendPayState reads payInfo.orderId, so it must only follow a
 * successful payment-info load.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PayOrderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.view.ToggleView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.PluginLauncher;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.utils.AlipayHelper;
import com.teltano.utils.AlipayResult;
import com.teltano.utils.AlipayCallback;
import com.teltano.utils.WechatShare;

import java.net.ConnectException;
import java.util.Hashtable;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付管理
 */
public class PayPresenter extends BasePresenter2<ToggleView> implements PayOrderPresenter<ToggleView>, AlipayCallback {
	/**
	 * Set only when the request succeeds with a non-null entity; sendPayState reads its orderId.
	 */
	PayRedPackageInfo payInfo;

	@Override
	public void initUIData() {
		super.initUIData();
		// Any exception thrown while registering is swallowed, so initialisation carries on
		// without the WeChat result subscription.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CodeEvent event){
		// Only WeChat pay results are handled: code 0 reports state 0 with a success toast, -2
		// reports state 1 silently, and any other code reports state 1 with a failure toast.
		if(TextUtils.equals(event.getAction(), BroadcastActions.wxPayAction)){
			switch (event.getCode()){
				case 0:
					sendPayState(0);
					ToastHelper.showToastWithDuration(getContext(),R.string.str_pay_success,0, 1);
					break;
				case -2:
					sendPayState(1);
					break;
				default:
					sendPayState(1);
					ToastHelper.showToastWithDuration(getContext(),R.string.str_pay_fail,0, 1);
					break;
			}
		}
	}

	@Override
	public void updateEntry(long sumPrice, int payType) {
		// The dialog stays up until onPayInfoLoaded dismisses it.
		showInteractingProgressDialog( "", true);
		Bundle args = new Bundle();
		args.putLong("pay_money_sum",sumPrice);
		args.putString("pay_message", getContext().getString(R.string.str_pay_money_from_my_wallet));
		args.putInt("pay_type",payType);
		args.putInt("send_type",4);

		// A fresh loader holding this presenter is created per request, and its result returns
		// through onPayInfoLoaded.
		restartLoader(R.id.id_start_pay, args, new PayRequestLoader(getContext(),this));
	}

	private void onPayInfoLoaded(Loader<EntityWrapper<PayRedPackageInfo>> loader, EntityWrapper<PayRedPackageInfo> object) {
		dismissInteractingProgressDialog();
		// Destroying the loader keeps its finished result from being delivered again.
		destroyLoader(loader.getId());
		// Success needs both HTTP 200 and status "0". Status 81006 shows the too-large toast, and
		// other failures show nothing here.
		if(object.getHttpCode() == 200 && "0".equals(object.getStatusCode())) {
			payInfo = object.getEntity();
			if(payInfo != null){
				switch (payInfo.payType){
					case 0:
						if(payInfo.wxPayReturnObj != null){
							com.tencent.mm.opensdk.modelpay.PayReq req = payInfo.wxPayReturnObj.getPayReq();
							WechatShare.shareMessage(LoochaApplication.getInstance(), req);
						}
						break;
					case 1:
						final String payString = payInfo.alipayReturnStr;
						// The Alipay pay call runs on a pool thread, not the caller's thread; its
						// result comes back through onAlipayResult.
						Runnable alipayRunnable = new Runnable() {
							@Override
							public void run() {
								AlipayHelper alipayHelper = AlipayHelper.getInstance();
								alipayHelper.init(getContext(), PayPresenter. this);
								alipayHelper.pay(payString);
							}
						};
						ThreadPool.getInstance().execute(alipayRunnable);
						break;
					case 2:
						if(payInfo.bestpayReturnObj != null){
							Hashtable<String,String> order = payInfo.bestpayReturnObj.getHashTableData();
							PluginLauncher launcher = new PluginLauncher(PluginLauncher.PluginType.BestPay);
							Bundle bundle = new Bundle();
							bundle.putSerializable("arg_order_info", order);
							// Request code 75 is the value onActivityResult checks for BestPay
							// results.
							launcher.launch(getContext(), bundle, 75);
						}
						break;
				}
			}
		}else if(TextUtils.equals(String.valueOf(81006),object.getStatusCode())) {
			ToastHelper.showToastWithDuration(getContext(),R.string.money_too_large,0, 1);
		}
		// The toggle is re-enabled after every outcome, success or not.
		getView().setToggled(true);
	}

	public void sendPayState(int stateType){
		showInteractingProgressDialog( "", true);
		Bundle args = new Bundle();
		// Uses the order id from the last successful payment-info load.
		args.putString("order_id",payInfo.orderId);
		args.putInt("pay_state",stateType);
		restartLoader(R.id.id_send_pay_state, args, new PayStateLoader(getContext(), this));
	}

	private void onPayStateSent(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> object, int state) {
		dismissInteractingProgressDialog();
		destroyLoader(loader.getId());
		// Only state 0 dispatches event 9 and finishes the activity; states 1 and 2 leave the
		// screen open. The server response itself is not inspected.
		if(state == 0)
		{
			AppFramework.dispatchEvent(9, new Object[]{});
			getContext().finish();
		}
	}

	static class PayStateLoader extends HTTPDataLoader<Void, PayPresenter> {

		public PayStateLoader(Context context, PayPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			// Reads back the order id and state that sendPayState put into the args.
			String orderId = getBundleArgs().getString("order_id");
			int payState = getBundleArgs().getInt("pay_state");
			ProcessorFactory.getProcessor(WalletService2.class).markBonusRead(orderId,payState);
			return null;
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> object) {
			super.onLoadFinished(loader, object);
			if (getPresenter() != null) {
				// The state is re-read from the args because the response carries no payload.
				int payState = getBundleArgs().getInt("pay_state");
				getPresenter().onPayStateSent(loader, object, payState);
			}
		}
	}

	static class PayRequestLoader extends HTTPDataLoader<PayRedPackageInfo, PayPresenter> {

		public PayRequestLoader(Context context, PayPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public PayRedPackageInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			// All four values come from the Bundle built in updateEntry.
			long sumPrice = getBundleArgs().getLong("pay_money_sum");
			String message = getBundleArgs().getString("pay_message");
			int payType = getBundleArgs().getInt("pay_type");
			int sendType = getBundleArgs().getInt("send_type");
			return ProcessorFactory.getProcessor(WalletService2.class).payRedPackageForUser(sumPrice, message, payType, sendType);
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<PayRedPackageInfo>> loader, EntityWrapper<PayRedPackageInfo> object) {
			super.onLoadFinished(loader, object);
			// The presenter can be null here, in which case the result is dropped.
			if (getPresenter() != null) {
				getPresenter().onPayInfoLoaded(loader, object);
			}
		}
	}

	@Override
	public void onAlipayResult(Map<String, String> map) {
		AlipayResult alipayResult = new AlipayResult(map);
		alipayResult.parse();
		String resultStatus = alipayResult.getResultStatus();
		// Status "9000" reports state 0, "8000" reports state 2 with a checking toast, and any
		// other status reports state 1.
		if(TextUtils.equals(resultStatus,"9000")){
			sendPayState(0);
			ToastHelper.showToastWithDuration(getContext(),R.string.str_pay_success,0, 1);
		}else if(TextUtils.equals(resultStatus,"8000")){
			sendPayState(2);
			ToastHelper.showToastWithDuration(getContext(),R.string.str_pay_checking,0, 1);
		}else{
			sendPayState(1);
			ToastHelper.showToastWithDuration(getContext(),R.string.str_pay_fail,0, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK maps to state 0, RESULT_CANCELED to 1, resultCode 512 to 2, and anything else
		// to 1. Other request codes pass to the base class.
		if(requestCode == 75){
			switch (resultCode){
				case Activity.RESULT_OK:
					sendPayState(0);
					ToastHelper.showToastWithDuration(getContext(),R.string.str_pay_success,0, 1);
					break;
				case Activity.RESULT_CANCELED:
					sendPayState(1);
					ToastHelper.showToastWithDuration(getContext(),R.string.str_pay_cancel,0, 1);
					break;
				case 512:
					sendPayState(2);
					ToastHelper.showToastWithDuration(getContext(),R.string.str_pay_receiving,0, 1);
					break;
				default:
					sendPayState(1);
					ToastHelper.showToastWithDuration(getContext(),R.string.str_pay_fail,0, 1);
					break;
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops further WeChat events from reaching this
		// presenter.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
