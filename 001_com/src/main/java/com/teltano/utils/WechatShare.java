package com.teltano.utils;

import android.content.Context;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochashareutil.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */
public class WechatShare {
    public final static String appId = LoochaApplication.getInstance().getString(R.string.wechat_app_id);
    public final static String appSecret = LoochaApplication.getInstance().getString(R.string.wechat_app_secret);
    private static IWXAPI api;

    /**
     * Created and registered once with the first context given. Later calls reuse it whatever
     * context they pass.
     */
    public synchronized static IWXAPI getApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, appId);
            api.registerApp(appId);
        }

        return api;
    }

    public static boolean isApiSupported(Context context)
    {
        // Compares the API level reported by the installed app against a fixed minimum.
        return getApi(context).getWXAppSupportAPI() >= 553779201;
    }

    public static boolean isInstalled(Context context)
    {
        return getApi(context).a();
    }

    public static boolean isReady(Context context)
    {
        // Called first so the static api field is set before it is used directly.
        getApi(context);
        return api.a() && api.b() &&  isApiSupported(context);
    }

    public static void shareMessage(Context context, com.tencent.mm.sdk.f.a_2 message) {
        getApi(context).a(message);
    }
}
