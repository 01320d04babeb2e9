/*
 * Hosts a store web page in the view's WebView: the URL and title come from the intent or saved
 * state, and the URL is expanded with HttpClient2.buildUrl before loading. A JS bridge lets the
 * page ask for a contact; onActivityResult returns the chosen phone number to the JavaScript
 * callback the page named. Payment status events from EventBus are passed to the page's
 * BuyCallback. Between page start and finish, a progress dialog is shown and the WebView is
 * disabled. After each page finishes, script asks the page for its text and first image, and the
 * share title and URL are updated. Menu items open the order list or share through the bridge.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusMyGiftOfStore;
import com.teltano.loochadroid.campuscloud.appui.ActStoreOrderComplete;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ItemSelectPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CharInputView;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShoppingStorePresenter extends BaseWebPresenter<CharInputView> implements ItemSelectPresenter<CharInputView> {
    /**
     * Set only by createJsInterface; selectItemAt, onActivityResult and onPageFinished read it.
     */
    private JScriptObjectInterfaceShoppingStore jsInterface ;
    /**
     * Only a default: initUIData overwrites it with the intent extra, even when that extra is
     * missing.
     */
    private String url = ApiUrlConstants.cachedHost;
    private String title;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = this.getContext().getIntent();
        if (null != intent) {
            title = intent.getStringExtra("title");
            // If the extra is absent, url becomes null and nothing is loaded.
            url = intent.getStringExtra("intent_url");
            if(!TextUtils.isEmpty(title)){
                getView().showChars(title);
            }
        }
        getView().setInputMode(0);
        if (!TextUtils.isEmpty(url)) {
            String fullUrl = HttpClient2.buildUrl(url);
            getView().getWebView().loadUrl(fullUrl);
        }
        try {
            // Registered whatever the login state; onDestroy unregisters it.
            EventBus.getDefault().register(this);
        }catch (Exception e){}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent( CodeEvent event) {

        // Only the pay status action is handled; its numeric code goes to the page as a string.
        if (TextUtils.equals(event.getAction(), BroadcastActions.payStatusAction)) {
            notifyBuyCallback(String.valueOf(event.getCode()));
        }
    }

    @Override
    public void selectItemAt(int menuId) {
        // My order opens the order list activity; share delegates to the bridge's shareDefault.
        // Each logs its own statistics event first.
        if (menuId == R.id.id_my_order) {
            StatisticsAgentUtil.onEvent(getContext(), "E_33_1_3");
            Intent intent = new Intent(getContext(), ActCampusMyGiftOfStore.class);
            CampusActivityManager.launchIntent(getContext(),intent);
        } else if (menuId == R.id.id_share) {
            StatisticsAgentUtil.onEvent(getContext(), "E_33_2_5");
            jsInterface.shareDefault();
        }
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys initUIData reads from the intent, along with the WebView's own
        // state.
        if (null != url) {
            outState.putString("intent_url",url);
        }
        if(null != title){
            outState.putString("title",title);
        }
        getView().getWebView().saveState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getView().getWebView().restoreState(savedInstanceState);
    }

    @Override
    public JScriptObjectInterface createJsInterface() {
        jsInterface = new JScriptObjectInterfaceShoppingStore(getContext(), getView().getWebView() ,webChromeClient);
        return jsInterface;
    }

    final class JScriptObjectInterfaceShoppingStore extends JScriptObjectInterface{
        /**
         * Set by the page in pickContactNumber and read in onActivityResult to call the page back;
         * it keeps its value until the next pick.
         */
        public  String callBackFuncName = null;
        public JScriptObjectInterfaceShoppingStore(Activity context, WebView webView, WebChromeClient webChromeClient) {
            super(context, webView, webChromeClient ,false);
        }
        @JavascriptInterface
        public void pickContactNumber(String callBackFunc){
            callBackFuncName = callBackFunc;
            // If no activity is available, the contact picker is not started.
            final Activity activity = contextRef.get();
            if(null != activity){
                // Posted because bridge calls arrive off the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        LoochaNavigation.pickContact(activity);
                    }
                });
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 82, a phone number is extracted only on RESULT_OK; otherwise the
        // callback gets an empty string. For example, callback onPick with phone 123 runs
        // javascript:onPick('123').
        if(requestCode == 82){
            String phone = null;
            if(resultCode == Activity.RESULT_OK) {
                phone = LoochaNavigation.extractPhoneContact(getContext() ,data);
            }

            //根据H5的回调函数名调用相应的回调函数
            String callBackFuncName = this.jsInterface.callBackFuncName;
            if (!TextUtils.isEmpty(callBackFuncName)) {
                final String callBackFunc = "javascript:"+callBackFuncName+"('"+(phone == null ? "" : phone)+"')";
                final WebView webView = getView().getWebView();
                if(null != webView){
                    webView.loadUrl(callBackFunc);
                }
            }
        }else if(resultCode == 103){

            // Needs both extras; a status of 0 with a PreOrderInfo opens the order complete
            // screen, and any other status does nothing.
            if(null != data && data.hasExtra("pay_status") && data.hasExtra("preOrder")){
                int status = data.getIntExtra("pay_status", 2);
                PreOrderInfo  preOrder = (PreOrderInfo) data.getSerializableExtra("preOrder");
                if (status==0&& null != preOrder){
                    Intent intent = new Intent(getContext(), ActStoreOrderComplete.class);
                    intent.putExtra("preOrder",preOrder);
                    CampusActivityManager.launchIntent(getContext(),intent);
                }
            }
        }else{
            // Only results matching neither case reach the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
        // The chrome client receives every result, including those handled above.
        if (null != webChromeClient){
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onPageStarted(WebView view, String url) {
        super.onPageStarted(view, url);
        //        创建ProgressDialog
        showInteractingProgressDialog("",true);
        //设置WebView不可点击
        getView().getWebView().setEnabled(false);

        // When the bridge reports that back navigation is not allowed, history and cache are
        // cleared one second later. The flag is then set to "true", so later page starts skip this
        // unless it is cleared again.
        if (null != jsInterface && !jsInterface.isCanBack()){
            getView().getWebView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getView().getWebView().clearHistory();
                    getView().getWebView().clearCache(true);
                }
            },1000);
            jsInterface.setWebViewCanBack("true");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(!TextUtils.isEmpty(view.getTitle())){
            getView().showChars(view.getTitle());
        }
        // Share fields change only when the bridge allows it; the URL is stored with the base URL
        // removed.
        if(jsInterface.isCanChangeValue()){
            jsInterface.shareTitle = view.getTitle();
            jsInterface.shareHttpUrl = url.replace(AppConstants.getBaseUrl(),"");
        }
        //执行JS，获取文本和第一张图
        view.loadUrl("javascript:window.mobile_Android.setTextAndImage(" +
                "window.document.getElementsByTagName('body') && document.getElementsByTagName('body')[0] && " +
                "window.document.getElementsByTagName('body')[0].innerText, " +
                "window.document.getElementsByTagName('img') && window.document.getElementsByTagName('img')[0] && " +
                "window.document.getElementsByTagName('img')[0].src);");
        //去掉合作单位广告
        if (url.contains("http://m.kuaidi100.com/")){
            // For pages from this one host, injected script hides some page elements.
            hideSiteAds(view);
        }
        //关闭ProgressDialog
        dismissInteractingProgressDialog();
       //设置WebView可点击
        getView().getWebView().setEnabled(true);

    }
    public  void notifyBuyCallback(String status){
        // For example, status "0" gives javascript:BuyCallback('{"status":"0"}').
        String callBackFunc = "javascript:BuyCallback('{\"status\":\""+status+"\"}')";
        final WebView webView = getView().getWebView();
        if(null != webView){
            webView.loadUrl(callBackFunc);
        }
    }
    public void hideSiteAds(WebView view) {
        if (null != view) {
            // Hides the second header and footer matching those class lists and the first element
            // of the ad class, and removes padding from the element with id result.
            view.loadUrl("javascript:document.getElementsByClassName('smart-header ui-header ui-bar-a ui-header-fixed slidedown')[1].style.display=\'none\';" +
                    "document.getElementById('result').style.padding=\'0\';" +
                    "document.getElementsByClassName(\"adsbygoogle\")[0].style.display=\'none\';" +
                    "document.getElementsByClassName(\"footer-docs smart-footer ui-footer ui-bar-a ui-footer-fixed slideup\")[1].style.display=\'none\';");
        }
    }

}
