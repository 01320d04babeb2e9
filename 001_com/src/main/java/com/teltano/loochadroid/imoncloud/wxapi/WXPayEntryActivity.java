/*
 * Receives WeChat payment results and relays them through EventBus. The IWXAPI comes from
 * WechatShare.getApi with the application instance. Both onCreate and onNewIntent pass their
 * intent to it, so onResp runs whether the activity is newly created or reused.
 */
package com.teltano.loochadroid.imoncloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.utils.WechatShare;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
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
        // setIntent makes getIntent() return the latest intent once the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

	@Override
	public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq baseReq) {

	}

	@Override
	public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp baseResp) {
		// Only a response whose type is 5 posts baseResp.errCode under wxPayAction and closes. Any other
		// response leaves the activity open.
		if (baseResp.getType() == 5) {//微信支付结果
			// Subscribers receive errCode tagged with wxPayAction; the activity reports nothing
			// else.
			EventBus.getDefault().post(new CodeEvent(BroadcastActions.wxPayAction, baseResp.errCode));
			finish();
		}
	}

}
