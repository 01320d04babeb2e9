/*
 * Passes every broadcast to the WeChat SDK's handleIntent with this receiver as the event handler.
 * Responses of type 1 and type 2 are shown as toasts with the error string and transaction, and
 * all other response types are ignored.
 */
package com.teltano.loochadroid.college;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXMessageReceiver extends BroadcastReceiver implements IWXAPIEventHandler {
    /**
     * Stored on each onReceive before handleIntent, because onResp needs it to show the toast.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("WXMessageReceiver", "onReceive action is ", intent.getAction());
        // The API object is created with a null app id on each broadcast, and handleIntent's
        // return value is not used.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        this.context = context;
        if (api.handleIntent(intent, this)) {
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case 1: //授权回调
                ToastUtil.show(context,"get auth resp, processed here: " + "errStr is " + resp.errStr + ", transaction is " + resp.transaction, 0);
                break;
            case 2://发送请求回调
                ToastUtil.show(context,"get message resp, processed here: " + "errStr is " + resp.errStr + ", transaction is " + resp.transaction, 0);
                break;
            default:
                break;
        }
    }
}
