/*
 * Receives WeChat SDK callbacks after a WeChat login or share, routes the result back into the app
 * and then closes itself. onCreate builds an API object for the configured app id and hands it the
 * launching intent, which leads to a call to onResp. A login response is checked against the state
 * string stored in shared preferences, and its code is passed to the WeChat login. A share
 * response is matched to a share platform by the prefix of its transaction. Every path through
 * onResp ends in finish().
 */
package com.teltano.loochadroid.campuscloudhlj.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.share.ShareManager;
import com.teltano.b.share.SessionShareService;
import com.teltano.b.share.WeiChatShare;
import com.teltano.login.LoginManager;
import com.teltano.login.oauth.WeChatLogin;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.ToastUtils;
import com.teltano.utils.ToastCompat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;
	private String appId;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appId = getString(R.string.wechat_app_id);
		wxApi = WXAPIFactory.createWXAPI(this, appId, false);
		wxApi.handleIntent(getIntent(), this);		
	}

	@Override
	public void onReq(BaseReq paramBaseReq) {
	}

	@Override
	public void onResp(BaseResp paramBaseResp) {
		if (paramBaseResp instanceof SendAuth.Resp) {
			String cache = LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE).getString(
					"key_weichat_state", "");
			// ignore auth responses whose state does not match the stored one
			if (!TextUtils.equals(((SendAuth.Resp) paramBaseResp).state, cache)) {
				finish();
				return;
			}

			// Only cancel, denied and success have cases here; any other error code matches
			// nothing, so the activity simply closes with no message.
			switch (paramBaseResp.errCode) {
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				ToastUtils.showTextToast(this, paramBaseResp.errStr, Toast.LENGTH_SHORT);
				break;
			case BaseResp.ErrCode.ERR_OK:
				String code = ((SendAuth.Resp) paramBaseResp).code;
				// The cast requires the login registered as "WeiChat" to be a WeChatLogin; the
				// one-time authorization code is handed to it to request an access token.
				WeChatLogin weChatLogin = (WeChatLogin) LoginManager.getLogin("WeiChat");
				weChatLogin.requestAccessToken(code);
				break;
			}
			finish();
		} else if(paramBaseResp != null){
			// shareService stays null when the transaction is null or starts with neither digit,
			// which skips the listener block and only closes the activity.
			WeiChatShare shareService = null;
			String type = null;
			// the transaction prefix tells timeline ("1") from session ("0") shares
			if(paramBaseResp.transaction != null){
				if(paramBaseResp.transaction.startsWith(String.valueOf(1))) {
					type = "WeiChat";
					shareService = (WeiChatShare) ShareManager
							.findPlatform(type);
				}
				else if(paramBaseResp.transaction.startsWith(String.valueOf(0))) {
					type = "WeiChatSession";
					// The cast result is stored in a WeiChatShare variable, so SessionShareService
					// must be a subtype of WeiChatShare; both platforms then run through the same
					// code below.
					shareService = (SessionShareService) ShareManager
							.findPlatform(type);
				}
			}
			if (shareService != null && shareService.getShareInfo() != null) {
				if(shareService.getShareInfo().getShareListener() != null){
					switch (paramBaseResp.errCode) {
						case BaseResp.ErrCode.ERR_OK:
							final WeiChatShare share = shareService;
							// Crediting runs on its own thread, so it does not hold up the
							// listener call and toast that follow on this thread.
							new Thread(){
								@Override
								public void run() {
									share.reportShareCredit(share.getShareInfo());
								}
							}.start();
							shareService.getShareInfo().getShareListener().onShareResult("WeiChat", type);
							ToastCompat.makeToast(this, getString(R.string.weichat_publish_success),
									Toast.LENGTH_SHORT, ToastCompat.ToastPriority.LOW).show();

							break;
						// Java matches case labels by value, not position, so this default placed
						// before the cancel and denied cases still catches only other error codes;
						// it reports 0 where the success case passes the platform type.
						default:
							shareService.getShareInfo().getShareListener().onShareResult("WeiChat", 0);
							break;
						case BaseResp.ErrCode.ERR_USER_CANCEL:
							break;
						case BaseResp.ErrCode.ERR_AUTH_DENIED:
							ToastUtils.showTextToast(this, paramBaseResp.errStr, Toast.LENGTH_SHORT);
							shareService.getShareInfo().getShareListener().onShareResult("WeiChat", 0);
							break;
					}
				}
			}
			finish();
		}else {
			finish();
		}
	}
}
