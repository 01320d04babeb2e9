/*
 * Hands each received broadcast to the WeChat SDK, which calls back onReq or onResp on this
 * receiver; responses of type 1 and 2 become short toasts showing errStr and transaction, and
 * every other type is ignored.
 */
package com.teltano.loochadroid.campuscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.util.ToastHelper;

public class WXMessageReceiver extends BroadcastReceiver implements com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new API object is created for each broadcast, with a null app id.
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, null);
        // The context is stored before handleIntent so onResp has it for its toasts.
        this.context = context;
        api.handleIntent(intent, this); // 接受得到的intent处理的函数
    }

    // 收到请求时调用，不做处理
    @Override
    public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {

    }

    // 收到返回内容
    @Override
    public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        switch (resp.getType()) {
            case 1:
                ToastHelper.showTextToast(context, "get auth resp, processed here: errStr is " + resp.errStr + ", transaction is " + resp.transaction, Toast.LENGTH_SHORT);
                break;

            case 2:
                ToastHelper.showTextToast(context, "get message resp, processed here: errStr is " + resp.errStr + ", transaction is " + resp.transaction, Toast.LENGTH_SHORT);
                break;

            default:
                break;
        }
    }

}
