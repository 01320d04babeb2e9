/*
 * Lets Weex script navigate to other Weex pages or URLs, the shopping store activity, Taobao pages
 * through the Alibaba trade SDK, or any app that handles a view intent. openURL resolves relative
 * URLs against the current bundle URL with buildRelativeURI before opening them. The module also
 * exposes one boolean preference kept in CampusSettings and a coarse network type code. Every JS
 * method here runs on the UI thread.
 */
package com.teltano.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActShoppingStore;
import com.teltano.loochadroid.campuscloud.appui.ActWeexPage;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXLCEventModule extends WXModule {

    /**
     * Params key that selects how jumpToPage opens the URL.
     */
    private static final String KEY_TARGET = "target";

    private static final String WEEX_ACTION = "com.taobao.android.intent.action.WEEX";
    private static final String WEEX_CATEGORY = "com.taobao.android.intent.category.WEEX";

    /**
     * With target "_self", the URL replaces the bundle in the current ActWeexPage. Any other
     * target, including the default, goes through LoochaNavigation and then finishes the
     * activities that match the target page.
     */
    @JSMethod(uiThread = true)
    public void jumpToPage(String url, Map<String, Object> params) {
        if (mWXSDKInstance == null)
            return;
        String urlTarget = "_blank"; // 默认值
        if (params != null) {
            Object object = params.get(KEY_TARGET);
            if (object != null) {
                urlTarget = String.valueOf(object);
            }
        }
        if (urlTarget.equals("_self")) {
            if (url.startsWith("/")){
               url = mWXSDKInstance.getContext().getString(R.string.wxlc_server_address) + url;
            }else if(url.startsWith("wxlc://")){
               url = url.replace("wxlc://" ,Uri.parse(mWXSDKInstance.getContext().getString(R.string.wxlc_server_address)).getScheme() + "://");
            }
            // When the host context is not an ActWeexPage, the rewritten URL is not loaded.
            if(mWXSDKInstance.getContext() instanceof ActWeexPage) {
                ((ActWeexPage) mWXSDKInstance.getContext()).loadBundleFromUrl(url);
            }
        } else {
            LoochaNavigation.routeOpenUrl(mWXSDKInstance.getContext(), url, LoochaCookie.hasPendingTask);
            if (url != null){
                // The query string is cut off so finishActivities receives only the page part; for
                // example, "x/list.js?id=3" gives "x/list.js".
                int pos = url.indexOf('?');
                String targetPage = pos > -1 ? url.substring(0, pos) : url;
                AppFramework.finishActivities(targetPage);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void jumpToShopping(String shoppingUrl) {
        // Opens ActShoppingStore with the URL passed as the "intent_url" extra.
        Intent intent = new Intent(mWXSDKInstance.getContext() , ActShoppingStore.class);
        intent.putExtra("intent_url" , shoppingUrl);
        CampusActivityManager.launchIntent(mWXSDKInstance.getContext() ,intent);
    }

    @JSMethod(uiThread = true)
    public void jumpToTaobao(String url){
        Map<String, String> exParams = new HashMap<>();
        AlibcPage alibcPage = new AlibcPage(url);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        // Shows the URL natively through AlibcTrade. The cast requires the context to be an
        // Activity, and trade results arrive in the callback but are not acted on.
        AlibcTrade.show((Activity) mWXSDKInstance.getContext(), alibcPage, alibcShowParams, null, exParams, new AlibcTradeCallback() {

            @Override
            public void onTradeSuccess(TradeResult tradeResult) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Starts whichever app handles the URL, in a new task; any exception, such as no matching app,
     * is caught and ignored.
     */
    @JSMethod(uiThread = true)
    public void jumpToThirdApp(String thirdAppUrl){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(thirdAppUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWXSDKInstance.getContext().startActivity(intent);
        }catch (Exception e){

        }
    }

    @JSMethod(uiThread = true)
    public void openURL(String url) {
        // Null or empty URLs are ignored.
        if (TextUtils.isEmpty(url))
            return;
        Uri pageUri = Uri.parse(url);
        String pageUriScheme = pageUri.getScheme();
        // http and https URLs are opened unchanged. Other URLs are resolved against the bundle URL
        // only when the instance has one and the URL has no scheme.
        if (!TextUtils.equals("http", pageUriScheme) && !TextUtils.equals("https", pageUriScheme)) {
            if (!TextUtils.isEmpty(mWXSDKInstance.getBundleUrl())) {
                if (pageUri.isRelative()) {
                    Uri bundleUri = Uri.parse(mWXSDKInstance.getBundleUrl());
                    pageUri = buildRelativeURI(bundleUri, pageUri);
                    url = pageUri.toString();
                }
            }
        }
        try {
            LoochaNavigation.openWeexUrl(mWXSDKInstance.getContext(), url);
        } catch (Throwable t1) {
            t1.printStackTrace();
        }
        // After opening, the module event "event" is fired with no data, but only if script
        // registered for it.
        if (mWXSDKInstance.checkModuleEventRegistered("event", this)) {
            mWXSDKInstance.fireModuleEvent("event", this, null);
        }
    }



    private Uri buildRelativeURI(Uri baseUri, Uri relativeUri) {
        Uri.Builder builder = relativeUri.buildUpon();
        if (relativeUri.getAuthority() != null) {
            return builder.scheme(baseUri.getScheme()).build();
        } else {
            // path(null) clears the relative path so that the segments appended below form the
            // whole path.
            builder.encodedAuthority(baseUri.getEncodedAuthority()).scheme(baseUri.getScheme()).path(null);

            if (relativeUri.getPath().startsWith("/")) {
                builder.appendEncodedPath(relativeUri.getEncodedPath().substring(1));
            } else {
                List<String> basePaths = baseUri.getPathSegments();
                int count = baseUri.getPath().endsWith("/") ? 0 : 1;

                for (int i = 0, size = basePaths.size() - count; i < size; i++) {
                    builder.appendEncodedPath(basePaths.get(i));
                }
                builder.appendEncodedPath(relativeUri.getEncodedPath());
            }
        }
        return builder.build();
    }

    /**
     * The request key is ignored; the single stored boolean is replied as "true" or "false".
     */
    @JSMethod(uiThread = true)
    public void getPreference(String requestKey, JSCallback callback) {
        String  responseValue = String.valueOf(CampusSettings.preferenceValue);
        callback.invoke(responseValue);
    }

    @JSMethod(uiThread = true)
    public void setPreference(String requestKey, String requestValue) {
        // An empty key or value leaves the preference unchanged; otherwise the key is not used.
        if (!TextUtils.isEmpty(requestKey) && !TextUtils.isEmpty(requestValue)) {
            CampusSettings.preferenceValue = ConvertUtil.stringToBoolean(requestValue, false);
        }
    }

    @JSMethod(uiThread = true)
    public void getNetWorkState(JSCallback callback) {
        int networkType = NetworkUtils.getNetworkType(CampusApplication.getInstance());
        int responseValue = 0;
        // Network types 2 and 3 map to 2, types 4 to 6 map to 1, and anything else maps to 0.
        switch (networkType) {
            case 2:
            case 3:
                responseValue = 2;
                break;
            case 4:
            case 5:
            case 6:
                responseValue = 1;
                break;
            default:
                responseValue = 0;
                break;
        }
        callback.invoke(responseValue);
    }
}
