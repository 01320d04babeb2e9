/*
 * Receives WeChat Pay results. It reuses the app-wide IWXAPI from WechatShare, feeds it each
 * incoming intent, and passes the payment error code to the rest of the app as a CodeEvent on the
 * default EventBus.
 */
package com.teltano.loochadroid.campuscloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.utils.WechatShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI weChatApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_translate);
        weChatApi = WechatShare.getApi(LoochaApplication.getInstance());
        weChatApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        weChatApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        //遇见支付结果 EventBus通知支付回调
        if (resp.getType() == 5) {
            // Type 5 is the SDK's pay command type, and subscribers receive the raw errCode.
            // Responses of any other type leave the activity open.
            EventBus.getDefault().post(new CodeEvent(BroadcastActions.wxPayAction, resp.errCode));
            finish();
        }
    }
}
