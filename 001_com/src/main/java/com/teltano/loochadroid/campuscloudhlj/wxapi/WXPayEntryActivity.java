/*
 * Receives WeChat payment results and rebroadcasts them over EventBus as a CodeEvent tagged
 * wxPayAction that carries the SDK error code; the CodeEvent subscribers listed in SubscriberIndex
 * get it on the main thread. It uses the shared API object from WechatShare and gives it each
 * intent, whether the activity is newly created or reused.
 */
package com.teltano.loochadroid.campuscloudhlj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.utils.WechatShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_translate);
		wxApi = WechatShare.getApi(LoochaApplication.getInstance());
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest result, and handleIntent runs that
		// result through onResp just as onCreate does for the first one.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) { }

	@Override
	public void onResp(BaseResp baseResp) {
		// response type 5 is a payment result
		if(baseResp.getType() == 5) {
			// errCode is passed through unchanged, so each subscriber decides what success, cancel
			// or failure means.
			EventBus.getDefault().post(new CodeEvent(BroadcastActions.wxPayAction , baseResp.errCode));
			finish();
		}
	}
}
