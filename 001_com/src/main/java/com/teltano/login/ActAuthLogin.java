/*
 * Hosts a full-screen WebView that runs a social platform's authorization page. onCreate picks the
 * TokenStore and WebViewClient from the "type" intent extra (default 2). It builds the WebView
 * only after that, because initWebView reads both fields and loads the store's getCallback()
 * string as the start URL. As an AuthDialogListener, the activity lets a client such as the one
 * made for type 3 load further URLs into the same WebView, show and hide one shared progress
 * dialog, and post toasts.
 */
package com.teltano.login;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltano.login.oauth.TokenStore;
import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochashareutil.R;
import com.teltano.share.AuthDialogListener;
import com.teltano.share.ShareManager2;

public class ActAuthLogin extends ActLoochaBase implements AuthDialogListener {


    private TokenStore tokenStore;
    private WebView webView;
    private WebViewClient webViewClient;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1: Tencent, 2: Sina, 3: Renren
        int type = getIntent().getIntExtra("type", 2);
      switch (type){
          case 1:{
              setTitle(R.string.share_authorize_tencent);
              tokenStore = (TokenStore) ShareManager2.findPlatform("Tecent");
              webViewClient = new WebViewClient();
              break;
          }
          case 2:{
              setTitle(R.string.share_authorize_sina);
              tokenStore = (TokenStore) ShareManager2.findPlatform("Sina");
              webViewClient = new WebViewClient();
              break;
          }
          case 3:{
              setTitle(R.string.share_authorize_renren);
              tokenStore = com.meltavex.api.connect.android.Renren.getInstance();
              // The activity is handed to this client as its AuthDialogListener, so the client
              // drives its loadUrl, progress and toast methods. The other two types use a plain
              // WebViewClient.
              webViewClient = new com.meltavex.api.connect.android.auth.AuthWebViewClient(this);

              break;
          }
          default:
              break;
      }

        initWebView();
        final RelativeLayout webLayout = new RelativeLayout(this);
        final ViewGroup.LayoutParams layoutParamsFF = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webLayout.addView(webView, layoutParamsFF);
        setContentView(webLayout);

    }
    private void initWebView(){
        webView = new WebView(this);
        WebSettings webSettings=webView.getSettings();
        // JavaScript is turned on before the first load so the authorization page can run its
        // scripts.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(webViewClient);
        // The getCallback() string loaded here is the same one TokenStore uses as its preference
        // key prefix.
        webView.loadUrl(tokenStore.getCallback());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it is not left attached to a finished window. The WebView
        // teardown is wrapped so that any Throwable there is only logged, not rethrown.
        dismissProgressDialog();
        if(webView!=null){
            try {
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.destroy();
            }catch (Throwable e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void loadUrl(String url) {

        webView.loadUrl(url);
    }

    @Override
    public void showProgressDialog() {
        // The dialog is built once and reused, and the isShowing check keeps repeated calls from
        // showing it twice.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.loading_data));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        ApplicationUtil.showToast(message, Toast.LENGTH_SHORT, 1);
    }
}
