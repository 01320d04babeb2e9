/*
 * Receives WeChat login and share results: onCreate builds the API and passes it the launching
 * intent, and the SDK then calls onResp. A login response counts only if its state matches the one
 * saved in the share_token preferences, and on success its code goes to the WeChat login for an
 * access token. Share responses reach the listener of the service that their transaction prefix
 * picks, and every path ends in finish().
 */
package com.teltano.loochadroid.college.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.b.share.SessionShareService;
import com.teltano.b.share.WeiChatShare;
import com.teltano.share.ShareManager2;
import com.teltano.login.LoginManager;
import com.teltano.login.oauth.WeChatLogin;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.utils.ToastCompat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private String appId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appId = getString(R.string.wechat_app_id);
		// The third argument, false, turns off the SDK's signature check; handleIntent then parses
		// the intent and calls back onReq or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String shareKey = null;
		if(resp instanceof SendAuth.Resp) {
			SharedPreferences preferences = LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE);
			String localState = preferences.getString("key_weichat_state","");
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			// A state that differs from the saved one ends the activity with no login, toast or
			// listener call.
			if(TextUtils.equals(authResp.state,localState)) {
				switch (resp.errCode) {
					case -4:
						ToastHelper.showTextToast(this,resp.errStr, Toast.LENGTH_SHORT);
						break;
					case 0:
						// Only errCode 0 leads to the token request; codes other than 0 and -4
						// close the activity with no message.
						String code = authResp.code;
						((WeChatLogin) LoginManager.getLogin("WeiChat")).requestAccessToken(code);
						break;
				}
				finish();
			} else {
				finish();
			}
			return;
		}
		WeiChatShare service = null;
		if(resp != null) {
			// the transaction prefix tells which share target sent this response
			if(resp.transaction != null) {
				if (resp.transaction.startsWith(String.valueOf(1))) {
					service = (WeiChatShare) ShareManager2.findPlatform("WeiChat");
					shareKey = "WeiChat";
				} else if (resp.transaction.startsWith(String.valueOf(0))) {
					service = (SessionShareService) ShareManager2.findPlatform("WeiChatSession");
					shareKey = "WeiChatSession";
				}
			}
			// A transaction with neither prefix leaves service null, so no listener is told and
			// the activity just finishes; error -2 is likewise silent.
			if(service != null && service.getShareInfo()!= null && service.getShareInfo().getShareListener()!= null){
				switch (resp.errCode) {
					case -4:
						ToastHelper.showTextToast(this,resp.errStr, Toast.LENGTH_SHORT);
						service.getShareInfo().getShareListener().onShareResult("WeiChat", 0);
						break;
					case -2:
						break;
					case 0:
						// service is assigned more than once, so the thread needs this final copy;
						// reportShareCredit runs off the main thread while the listener call and
						// toast follow at once.
						final WeiChatShare finalService1 = service;
						new Thread(){
							@Override
							public void run() {
								finalService1.reportShareCredit(finalService1.getShareInfo());
							}
						}.start();
						service.getShareInfo().getShareListener().onShareResult("WeiChat", shareKey);
						ToastCompat.makeToast(this, getString(R.string.weichat_publish_success), Toast.LENGTH_SHORT,
								ToastCompat.ToastPriority.LOW).show();
						break;
					default:
						service.getShareInfo().getShareListener().onShareResult("WeiChat", 0);
						break;
				}
			}
			finish();
		} else {
			finish();
		}
	}
}
