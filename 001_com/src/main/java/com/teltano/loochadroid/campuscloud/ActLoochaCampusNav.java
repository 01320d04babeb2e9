package com.teltano.loochadroid.campuscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalvilio.xjhui.GDMainUiActivity;
import com.zalvilio.xjhui.MainUiActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.appui.ActGuide;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.model.AdsPosition;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GuideContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GuidePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.GuidePageView;
import com.teltano.loochadroid.model.server.GuidePage;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActLoochaCampusNav extends ActSlidingBase<GuideContract<GuidePageView>> implements View.OnClickListener,
        SplashADListener, WebPageListener, GuidePageView {
    static final int SPLASH_FINISH = 1;
    static final long SHOW_ANIM_TIME = 500;
    static final long SHOW_SPLASH_TIME = 3000;
    private static long splashDelay = 5000L;
    WebView webView;
    JScriptObjectInterface jsInterface;
    private ImageView navImage;
    private ViewGroup adContainer;
    private RelativeLayout stepLayout;
    private SplashAD splashAd;
    private ViewGroup secondContainer;
    private GuidePage guidePage;
    private boolean adShown = false;
    private Boolean guideLoading = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SPLASH_FINISH) {
                jumpToNext(ActLoochaCampusNav.this);
            }
        }
    };
    boolean usingLocalAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        LoochaCookie.refresh();
        boolean isDebug = this.getResources().getBoolean(R.bool.is_debug);
        StatisticsAgentUtil.initParamsAtMainActivity(this,isDebug,false,!isDebug);
        if (LoochaCookie.newVersionGuideAlias){//显示新功能说明
            MessageNoticeManager.getInstance().disableTypes(16);
            MessageNoticeManager.getInstance().disableTypes(20);
            MessageNoticeManager.getInstance().disableTypes(21);
            MessageNoticeManager.getInstance().disableTypes(23);
            MessageNoticeManager.getInstance().disableTypes(24);
            ApplicationUtil.setBoolean(ActLoochaCampusNav.this, "cookie_first_new_version_guide_" + ApplicationUtil.getVersionCode(ActLoochaCampusNav.this), false, "store_first_login");
            ApplicationUtil.setBoolean(ActLoochaCampusNav.this, "cookie_first_install", false, "store_first_login");
            LoochaCookie.newVersionGuideAlias = false;
            CampusActivityManager.launchIntent(ActLoochaCampusNav.this, new Intent(ActLoochaCampusNav.this, ActGuide.class));
            finish();
            LoochaNavigation.syncLoginState();
            return;
        }
        if (getIntent()!=null&&!getIntent().getBooleanExtra("isLocal",false)){
            int code=ConvertUtil.getProvinceCode(null);
            if (code==12)
            {
                GDMainUiActivity.portalDestroy(getApplicationContext());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainUiActivity.portalDestroy(getApplicationContext());
                            }
                        });

                    }
                }, splashDelay);
            }
        }
        setFullScreen(true);
        if (LoochaCookie.loadDynamicView) {//显示导航页
            setBodyLayout(R.layout.layout_new_nav);
            setPresenter(new GuidePresenter2());
            navImage = (ImageView) findViewById(R.id.id_image_nav);
            webView = (WebView) findViewById(R.id.id_web_view);
            adContainer = (ViewGroup) findViewById(R.id.id_container);
            stepLayout = (RelativeLayout) findViewById(R.id.id_text_step_2);
            stepLayout.setOnClickListener(this);
            secondContainer = (ViewGroup) findViewById(R.id.id_container1);
            webView.setBackgroundColor(Color.parseColor("#f6f6f6"));
            WebSettings settings = webView.getSettings();
            if (Build.VERSION.SDK_INT >= 11) {
                settings.setDisplayZoomControls(false);
            }
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setAllowFileAccess(true);
            settings.setAppCachePath("/data/data/" + getPackageName() + "/cache_path/");
            settings.setAppCacheEnabled(false);
            settings.setLoadsImagesAutomatically(true);

            settings.setSavePassword(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            String agent = settings.getUserAgentString();
            settings.setUserAgentString(agent + " " + AppConstants.userAgentSuffix);

            webView.addJavascriptInterface(this.createJsInterface(), "mobile_Android");
            webView.setWebViewClient(new WeakWebViewClient<>(ActLoochaCampusNav.this));

            webView.setWebChromeClient(new WebChromeClient());
            webView.setDownloadListener(new DownloadIntentListener(this));
            if (NetworkUtils.isNetworkConnected(ActLoochaCampusNav.this)) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            //开启硬件加速
            if (Build.VERSION.SDK_INT >= 14) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } else {
            jumpToNext(ActLoochaCampusNav.this);
        }
        LoochaCookie.setSessionOpen(false);
        LoochaNavigation.syncLoginState();
    }

    private void showSkipButton() {
        Button btList = (Button) findViewById(R.id.id_skip_nav);
        if (btList != null) {
            btList.setVisibility(View.VISIBLE);
            btList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToNext(ActLoochaCampusNav.this);
                }
            });
        }
    }

    static class DownloadIntentListener implements DownloadListener {
        private ActLoochaCampusNav activity;

        public DownloadIntentListener(ActLoochaCampusNav activity) {
            this.activity = activity;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                CampusActivityManager.launchIntent(LoochaApplication.getInstance(), intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public int getNavMode() {
        return 0;
    }

    @Override
    public void startActivity(Intent paramIntent) {
        if (paramIntent != null) {
            paramIntent.putExtra("intent_from_nav", true);
        }
        super.startActivity(paramIntent);
        overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);
    }

    public void jumpToNext(final Activity activity) {
        if (!guideLoading) {
            handler.removeMessages(SPLASH_FINISH);
            if (jsInterface == null || true == jsInterface.needJumpToNextAct) {
                CampusActivityManager.launchIntent(activity, new Intent(activity, ActNewMain.class));
            }
        }
        long delay = (jsInterface == null || true == jsInterface.needJumpToNextAct) ? 3000 : 300;
        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, delay);
        } else {
            activity.finish();
        }
    }

    @Override
    protected boolean showsDefaultTitle() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jumpToNext(ActLoochaCampusNav.this);
    }

    @Override
    public void setGuideLoading(boolean blnLoading) {
        guideLoading = blnLoading;
    }

    @Override
    public void showGuidePage(final GuidePage page) {
        if (page == null || isFinishing()) {
            // a missing page's answer that comes after a page keeps the page's own time
            if (guidePage == null) {
                handler.sendEmptyMessageDelayed(SPLASH_FINISH, SHOW_SPLASH_TIME);
            }
        } else {
            this.guidePage = page;
            if (ConvertUtil.returnLong(page.remain) > 0) {
                splashDelay = page.remain;
            }
            /*
             * 计时器开启
             */
            // the page's own time replaces the 3 seconds of a missing page (no cached one)
            handler.removeMessages(SPLASH_FINISH);
            handler.sendEmptyMessageDelayed(SPLASH_FINISH, splashDelay);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        if ("2".equals(page.type)) {
                            navImage.setVisibility(View.VISIBLE);
                            Glide.with(ActLoochaCampusNav.this).load(FileUtils.getDownloadUrl(page.addr)).centerCrop().animate(createFadeAnimation()).into(navImage);
                            navImage.setTag(R.id.id_tag, page);
                            navImage.setOnClickListener(ActLoochaCampusNav.this);
                        } else if ("1".equals(page.type)) {
                            webView.loadUrl(page.addr);
                        } else if (TextUtils.equals("3", page.type)) {
                            if (getPresenter().shouldShowGuide()) {
                                if (TextUtils.equals(page.addr, "505")) {
                                    loadSplashAd();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation aniAlpha = new AlphaAnimation(0f, 1f);
        aniAlpha.setDuration(SHOW_ANIM_TIME);
        aniAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showSkipButton();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
        view.startAnimation(aniAlpha);
    }

    private Animation createFadeAnimation() {
        AlphaAnimation aniAlpha = new AlphaAnimation(0f, 1f);
        aniAlpha.setDuration(SHOW_ANIM_TIME);
        aniAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showSkipButton();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
        return aniAlpha;
    }

    protected JScriptObjectInterface createJsInterface() {
        jsInterface = new JScriptObjectInterface(this, webView, isLocalMode());
        return jsInterface;
    }

    protected boolean isLocalMode() {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fadeIn(view);
        findViewById(R.id.id_logo).requestFocus();
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
    }

    private void loadSplashAd() {
        AdsPosition campusSplashPosition = AdManager2.getInstance().getAdPosition(505);
        if (campusSplashPosition != null) {
            Pair pair = CommonTextUtils.pickRandomCredentials();
            if (pair!=null){
                usingLocalAd=true;
                splashAd = new SplashAD(this, adContainer, (String) pair.first,
                        (String) pair.second, this);
            }else
                splashAd = new SplashAD(this, adContainer, campusSplashPosition.getApp_id(),
                        campusSplashPosition.getSplash_id(), this);
        } else {
            splashAd = new SplashAD(this, adContainer, getString(R.string.gdt_app_id),
                    getString(R.string.gdt_ad_position_id), this);
        }
    }

    @Override
    public void onADDismissed() {
        jumpToNext(ActLoochaCampusNav.this);
    }

    @Override
    public void onNoAD(int errorCode) {
        StatisticsAgentUtil.onEvent(this, "E_37_1_4");
        jumpToNext(ActLoochaCampusNav.this);
    }

    @Override
    public void onADPresent() {
        if (!adShown) {
            adShown = true;
        }
        if (!usingLocalAd)
            StatisticsAgentUtil.onEvent(this, "E_37_1_3");
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADTick(long l) {
    }

    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                ViewParent parent = webView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) webView.getParent();
                    viewGroup.removeView(webView);
                }
                webView.clearCache(true);
                webView.removeAllViews();
                webView.setVisibility(android.view.View.GONE);
                webView.stopLoading();
                webView.clearFormData();
                webView.clearAnimation();
                webView.clearDisappearingChildren();
                webView.clearView();
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.destroyDrawingCache();
                webView.freeMemory();
                webView.destroy();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_text_step_2) {
            jumpToNext(this);
        } else {
            GuidePage test = (GuidePage) v.getTag(R.id.id_tag);
            if (test != null && !TextUtils.isEmpty(test.and)) {
                StatisticManager.getInstance().onBegin(new SimpleStatisticModel("CampusNavClick"));
                if (LoochaNavigation.openUrl(this, test.and)) {
                    handler.removeMessages(SPLASH_FINISH);
                }
            }
        }
    }
}
