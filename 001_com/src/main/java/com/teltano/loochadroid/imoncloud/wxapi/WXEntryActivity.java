/*
 * Receives WeChat SDK callbacks. onCreate builds an IWXAPI from the wechat_app_id string and hands
 * it the launch intent, and that call reports the outcome through onResp. Login responses
 * (SendAuth.Resp) are checked against a state string saved in the share_token preferences and, on
 * success, forwarded to the WeChatLogin instance to exchange the code. Every other response is
 * handled as a share result: it is routed by its transaction prefix to a ShareManager2 platform,
 * and that platform's share callback is notified. Each path through onResp ends in finish(), so
 * the activity only relays one response.
 */
package com.teltano.loochadroid.imoncloud.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.b.share.SessionShareService;
import com.teltano.b.share.ShareBase;
import com.teltano.share.ShareManager2;
import com.teltano.login.LoginManager;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.utils.ToastCompat;
import com.teltano.login.oauth.WeChatLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private String appId;
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        appId = getString(R.string.wechat_app_id);
        wxApi = WXAPIFactory.createWXAPI(this, appId, false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq baseReq) {

    }

    @Override
    public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            // The saved state must equal the state echoed in the response. A response whose state
            // differs closes the activity without touching the login flow.
            SharedPreferences sp = LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE);
            String state = sp.getString("key_weichat_state", "");
            if (!TextUtils.equals(((SendAuth.Resp) baseResp).state, state)) {
                finish();
                return;
            }

            // Only case 0 passes the code on to requestAccessToken. Case -4 shows baseResp.errStr as a
            // toast, and any other value just closes.
            switch (baseResp.errCode) {
                case 0:
                    String code = ((SendAuth.Resp) baseResp).code;
                    // getLogin("WeiChat") must return a WeChatLogin here, or the cast throws
                    // ClassCastException.
                    WeChatLogin weChatLogin = (WeChatLogin) LoginManager.getLogin("WeiChat");
                    weChatLogin.requestAccessToken(code);
                    break;
                case -4:
                    ToastHelper.showTextToast(this, baseResp.errStr, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            finish();
        } else {
            if (baseResp == null) {
                finish();
                return;
            }
            // shareBase and type stay null when the transaction is null or starts with neither
            // digit, and the check below then closes the activity without notifying anyone.
            ShareBase shareBase = null;
            String type = null;
            if (baseResp.transaction != null) {
                // the transaction starts with 1 for WeiChat and 0 for WeiChatSession
                if (baseResp.transaction.startsWith(String.valueOf(1))) {
                    shareBase = ShareManager2.findPlatform("WeiChat");
                    type = "WeiChat";
                } else if (baseResp.transaction.startsWith(String.valueOf(0))) {
                    shareBase = (SessionShareService) ShareManager2.findPlatform("WeiChatSession");
                    type = "WeiChatSession";
                }
            }

            // Results are reported only when the platform has share info with a callback set.
            // Otherwise the activity closes silently.
            if (shareBase == null || shareBase.getShareInfo() == null || shareBase.getShareInfo().getShareCallback() == null) {
                finish();
                return;
            }
            switch (baseResp.errCode) {
                case 0:
                    // Credit reporting runs on a new thread so onResp returns at once. The final
                    // copy is needed because shareBase is reassigned above and so is not
                    // effectively final.
                    final ShareBase shareCopy = shareBase;
                    new Thread() {
                        @Override
                        public void run() {

                            shareCopy.reportShareCredit(shareCopy.getShareInfo());
                        }
                    }.start();
                    // On success the callback receives type, the platform name chosen above. The
                    // failure cases below pass 0 in that position instead.
                    shareBase.getShareInfo().getShareCallback().onShareResult("WeiChat", type);
                    ToastCompat.makeToast(this, getString(R.string.weichat_publish_success), Toast.LENGTH_SHORT, ToastCompat.ToastPriority.LOW).show();
                    break;
                // For -2 no callback runs and no toast is shown; the activity just closes.
                case -2:
                    break;
                case -4:
                    ToastHelper.showTextToast(this, baseResp.errStr, Toast.LENGTH_SHORT);
                    shareBase.getShareInfo().getShareCallback().onShareResult("WeiChat", 0);
                    break;
                default:
                    shareBase.getShareInfo().getShareCallback().onShareResult("WeiChat", 0);
                    break;
            }
            finish();
        }
    }
}
