/*
 * Receives WeChat SDK callbacks for login and sharing. onCreate builds an IWXAPI with the app id
 * from resources and hands it the launching intent, and the SDK then calls onResp. An
 * authorization response is checked against a state saved in shared preferences, and on success
 * its code is passed to the WeChat login to request an access token. Any other response is matched
 * to a share platform by the first character of its transaction and reported to that share's
 * listener. Every branch of onResp finishes the activity.
 */
package com.teltano.loochadroid.campuscloud.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.b.share.SessionShareService;
import com.teltano.b.share.WeiChatShare;
import com.teltano.login.LoginManager;
import com.teltano.login.oauth.WeChatLogin;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.share.ShareManager2;
import com.teltano.utils.ToastCompat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信操作实现接口
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private String appId;
    private IWXAPI weChatApi;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        appId  = this.getString(R.string.wechat_app_id);
        weChatApi = WXAPIFactory.createWXAPI(this, appId, false);
        weChatApi.handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq paramBaseReq) {}

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // A SendAuth response whose state differs from the value stored under key_weichat_state is
        // dropped without any login step.
        if(resp instanceof SendAuth.Resp){
            String state = LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE).getString("key_weichat_state", "");
            if(!TextUtils.equals(((SendAuth.Resp)resp).state, state)){
                finish();
                return;
            }
            // In the SDK's error codes, 0 is success and -4 is auth denied. Any other code, such
            // as a cancel, only closes the screen.
            switch (resp.errCode) {
                case -4:
                    ToastHelper.showTextToast(this, resp.errStr, 0);
                    break;
                case 0:{
                    String code = ((SendAuth.Resp) resp).code;
                    ((WeChatLogin) LoginManager.getLogin("WeiChat")).requestAccessToken(code);
                }
                break;
                default:
                    break;
            }
            finish();
        }else if(resp != null) {
            String name = null;
            WeiChatShare share = null;
            if(resp.transaction != null){
                // A transaction starting with 1 maps to the WeiChat platform and one starting with
                // 0 maps to WeiChatSession. Any other transaction, or a null one, leaves share
                // null, so nothing is reported.
                if(resp.transaction.startsWith(String.valueOf(1))) {
                    name = "WeiChat";
                    share = (WeiChatShare)ShareManager2.findPlatform(name);
                }else if(resp.transaction.startsWith(String.valueOf(0))){
                    name = "WeiChatSession";
                    share = (SessionShareService)ShareManager2.findPlatform(name);
                }
            }
            // Without a share listener the response is ignored, apart from finishing.
            if(share != null && share.getShareInfo() != null && share.getShareInfo().getShareListener() != null) {
                switch (resp.errCode) {
                    case 0:
                        final WeiChatShare shareService = share;
                        // The credit report runs on its own thread so it does not block the main
                        // thread. The listener and the success toast run at once, without waiting
                        // for it.
                        new Thread() {
                            @Override
                            public void run() {
                                shareService.reportShareCredit(shareService.getShareInfo());
                            }
                        }.start();
                        share.getShareInfo().getShareListener().onShareResult("WeiChat", name);
                        ToastCompat.makeToast(this, this.getString(R.string.weichat_publish_success), 0, ToastCompat.ToastPriority.LOW).show();
                        break;
                    case -4:
                        ToastHelper.showTextToast(this, resp.errStr, 0);
                        share.getShareInfo().getShareListener().onShareResult("WeiChat", 0);
                        break;
                    // A user cancel (-2) neither notifies the listener nor shows a toast.
                    case -2:
                        break;
                    // Any other code reports 0 to the listener and shows no toast.
                    default:
                        share.getShareInfo().getShareListener().onShareResult("WeiChat", 0);
                }
            }
            finish();
        }else{
            finish();
        }
    }
}
