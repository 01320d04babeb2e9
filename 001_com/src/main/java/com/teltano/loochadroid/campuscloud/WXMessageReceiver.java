package com.teltano.loochadroid.campuscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.util.ToastHelper;

public class WXMessageReceiver extends BroadcastReceiver implements com.tencent.mm.sdk.openapi.b_2 {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new API object is created for every broadcast, and the context is stored for the toast
        // callbacks.
        com.tencent.mm.sdk.openapi.a_2 api = com.tencent.mm.sdk.openapi.c_2.a(context, null);
        this.context = context;
        api.a(intent, this); // 接受得到的intent处理的函数
    }

    // 收到请求时调用，不做处理
    @Override
    public void a(com.tencent.mm.sdk.d.a_2 req) {

    }

    // 收到返回内容
    @Override
    public void a(com.tencent.mm.sdk.d.b_2 resp) {
        // Only results 1 and 2 show a toast. Any other value is ignored.
        switch (resp.a()) {
            case 1:
                ToastHelper.showTextToast(context, "get auth resp, processed here: errStr is " + resp.b + ", transaction is " + resp.c, Toast.LENGTH_SHORT);
                break;

            case 2:
                ToastHelper.showTextToast(context, "get message resp, processed here: errStr is " + resp.b + ", transaction is " + resp.c, Toast.LENGTH_SHORT);
                break;

            default:
                break;
        }
    }

}
