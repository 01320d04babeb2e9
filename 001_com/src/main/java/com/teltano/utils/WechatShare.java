/*
 * Holds one lazily created and registered WeChat API object and reports whether the WeChat app is
 * installed and supports a high enough API level.
 */
package com.teltano.utils;

import android.content.Context;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochashareutil.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */
public class WechatShare {
    public final static String appId = LoochaApplication.getInstance().getString(R.string.wechat_app_id);
    public final static String appSecret = LoochaApplication.getInstance().getString(R.string.wechat_app_secret);
    private static IWXAPI api;

    /**
     * Created and registered with the app id on the first call; later calls ignore the given
     * Context.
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
        return getApi(context).getWXAppSupportAPI() >= 553779201;
    }

    public static boolean isInstalled(Context context)
    {
        return getApi(context).isWXAppInstalled();
    }

    public static boolean isReady(Context context)
    {
        getApi(context);
        // Requires the app to be installed, a positive support level, and the minimum level that
        // isApiSupported checks.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() > 0 &&  isApiSupported(context);
    }

    /**
     * Sends the given PayReq unchanged through the shared API.
     */
    public static void shareMessage(Context context, com.tencent.mm.opensdk.modelpay.PayReq message) {
        getApi(context).sendReq(message);
    }
}
