/*
 * Receives WeChat Pay results: the shared API from WechatShare hands each incoming intent, first
 * or new, to the SDK, which calls onResp, and a pay response is posted on the default EventBus as
 * a CodeEvent carrying its error code.
 */
package com.teltano.loochadroid.college.wxapi;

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

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_translate);
		api = WechatShare.getApi(LoochaApplication.getInstance());
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() in step with the newest intent when the running activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// type 5 is the pay response
		if (resp.getType() == 5) {
			// Only a pay response posts this event and finishes; other types are dropped and leave
			// the activity open.
			EventBus.getDefault().post(new CodeEvent(BroadcastActions.wxPayAction, resp.errCode));
			finish();
		}
	}

}
