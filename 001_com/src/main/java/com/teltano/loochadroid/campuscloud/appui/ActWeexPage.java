/*
 * Hosts one Weex page, whose address arrives in the intent extra intent_url. onCreate resolves
 * that address and renders the script from the first source that has it: a copy under the inner
 * Weex JS directory, then an app asset, then the network. The IWXRenderListener callbacks attach
 * the rendered view. They also cache pages that came from the network. On errors they fall back
 * once to a cached copy or to a mini page before showing the empty view. Activity lifecycle, back,
 * result and key events are forwarded to the WXSDKInstance, and a script can set the right menu,
 * back icon and top bar.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.http.ApiClient;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.TelecomWifiGuideDialog;
import com.teltano.loochadroid.util.WeexFileManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Weex页面容器：优先加载本地js，其次assets，最后从网络加载
 */
public class ActWeexPage extends ActSlidingBase implements View.OnClickListener, IWXRenderListener {
    String pageUrl = null;
    FrameLayout weexContainer;
    LoadableImageView coverBackButton;
    LoadableImageView leftButton;
    View statusBarView;
    View emptyView;
    /**
     * 右侧菜单，可为图标或文字
     */
    ViewStub rightViewStub;
    private View rightIconMenuView;
    private View rightTextMenuView;
    WXSDKInstance weexInstance;
    /**
     * When true, a successful payment CodeEvent closes the page.
     */
    boolean needClose;
    /**
     * Set by setRightMenu. onClick calls it with 0 or 1 for the first or second right button.
     */
    JSCallback menuCallback;
    /**
     * rootCreated and rootResumed record whether the root component has received its create/start
     * and resume calls. notifyComponentLifecycle uses them so each call is delivered once.
     */
    boolean rootCreated = false;
    boolean rootResumed = false;
    /**
     * True only while the page is being fetched with renderByUrl. onRenderSuccess then caches it,
     * and onException tries the cached copy.
     */
    boolean loadingFromRemote = false;
    /**
     * Makes onException try a fallback only on the first error; later errors show the empty view.
     */
    boolean errorHandled = false;
    /**
     * Once a refresh has succeeded, onException ignores all further errors.
     */
    boolean refreshed = false;
    /**
     * Last path segment of pageUrl without the query, e.g. "goods.js". It names the local copy,
     * the asset and the cached copy.
     */
    String pageName;
    // 是否加载了nodejs下载的打包
    boolean usingNodeJsBundle = false;

    /**
     * Entry and exit animation chosen from the show_style parameter in pageUrl.
     */
    enum ShowStyle {
        BOTTOM_TO_UP,
        UP_TO_BOTTOM,
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
        DEFAULT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // leftButton is looked up before setBodyLayout, while coverBackButton and the other views
        // come after it.
        leftButton = (LoadableImageView) findViewById(R.id.id_popmenu_left);
        leftButton.setOnClickListener(this);
        setBodyLayout(R.layout.layout_weex_page);
        statusBarView = findViewById(R.id.id_weex_page_status_bar);
        weexContainer = (FrameLayout) findViewById(R.id.id_weex_page);
        coverBackButton = (LoadableImageView) findViewById(R.id.id_cover_back);
        rightViewStub = (ViewStub) findViewById(R.id.id_view_stub);
        coverBackButton.setOnClickListener(this);
        emptyView = findViewById(R.id.id_empty_view);
        emptyView.setClickable(true);
        // Registering this activity as render listener sends the view, success and error callbacks
        // below back to it.
        if (weexInstance == null) {
            weexInstance = new WXSDKInstance(this);
            weexInstance.registerRenderListener(this);
        }

        if (getIntent() != null) {
            if (getIntent().hasExtra("intent_url")) {
                pageUrl = getIntent().getStringExtra("intent_url");
            }
            // need_close may arrive as a string or a boolean. A boolean extra gives a null string,
            // so the boolean is read instead.
            if (getIntent().hasExtra("need_close")) {
                String strNeedClose = getIntent().getStringExtra("need_close");
                if (TextUtils.isEmpty(strNeedClose)) {
                    needClose = getIntent().getBooleanExtra("need_close", false);
                } else {
                    needClose = ConvertUtil.stringToBoolean(strNeedClose);
                }
            }
        }
        // With no address there is nothing to render, so the activity closes at once.
        if (TextUtils.isEmpty(pageUrl)) {
            finish();
        } else {
            if (pageUrl.contains("playDetail.js")) {
                // Video detail pages are reopened with the same intent in ActWeexVideoPage. The
                // instanceof check stops that activity from redirecting again in a loop.
                if (!(this instanceof ActWeexVideoPage)) {
                    Intent intent = getIntent();
                    intent.setClass(this, ActWeexVideoPage.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
            int index = pageUrl.indexOf('?');
            String rawUrl = index > -1 ? pageUrl.substring(0, index) : pageUrl;
            // The reference is keyed by the address as received, minus its query, before it is
            // made absolute below.
            AppFramework.activityRefs.put(rawUrl, new WeakReference<>(this));
            if (pageUrl.startsWith("/")) {
                pageUrl = getString(R.string.wxlc_server_address) + pageUrl;
            } else if (pageUrl.startsWith("wxlc://")) {
                // Only the custom scheme is swapped for the scheme of the configured server
                // address, e.g. https, so host and path stay the same.
                pageUrl = pageUrl.replace("wxlc://", Uri.parse(getString(R.string.wxlc_server_address)).getScheme() + "://");
            }
            int paramIndex = pageUrl.indexOf("?");
            pageName = pageUrl.substring(pageUrl.lastIndexOf("/") + 1, paramIndex == -1 ? pageUrl.length() : paramIndex);
            String subPath = "/js";
            // subPath keeps the folders after "/js" up to the page name. For the example above,
            // newPath is "/js/shop/goods.js?id=3" and subPath is "/js/shop/". Without "/js" it
            // stays "/js".
            if (pageUrl.indexOf("/js") != -1) {
                String newPath = pageUrl.substring(pageUrl.indexOf("/js"), pageUrl.length());
                subPath = newPath.substring(0, newPath.indexOf(pageName));
            }
            // The local copy is opened only if its canonical path lies under the inner Weex JS
            // directory. Otherwise bundleStream stays null and the asset is tried next.
            InputStream bundleStream = isInsideDirectory(FileUtils.getInnerWeexJsPath(), subPath, pageName)
                    ? WeexFileManager.openLocalFile(FileUtils.getInnerWeexJsPath() + subPath, pageName) : null;
            Map<String, Object> options = new HashMap<>();
            // The query is carried into bundleUrl so the page still sees its parameters when
            // loaded from a file.
            String queryUrl = paramIndex > -1 ? pageUrl.substring(paramIndex) : "";
            if (bundleStream != null) {
                options.put("bundleUrl", "file://" + FileUtils.getInnerWeexJsPath() + subPath + pageName + queryUrl);
                weexInstance.render("WeexPage", WeexFileManager.readStreamToString(bundleStream), options, null, WXRenderStrategy.APPEND_ASYNC);
            } else {
                String jsCode = WXFileUtils.loadAsset("weex/js/" + pageName, this);
                if (!TextUtils.isEmpty(jsCode)) {
                    options.put("bundleUrl", "file:///android_asset/weex/js/" + pageName + queryUrl);
                    weexInstance.render("WeexPage", jsCode, options, null, WXRenderStrategy.APPEND_ASYNC);
                } else {
                    loadingFromRemote = true;
                    // Last resort, fetching from the network. The flag lets onRenderSuccess cache
                    // the result and lets onException try the cached copy.
                    weexInstance.renderByUrl("WeexPage", pageUrl, null, null, WXRenderStrategy.APPEND_ASYNC);
                }
            }
        }
    }

    public void setStatusBarColor(int color) {
        statusBarView.setBackgroundColor(color);
    }

    /**
     * Returns true only when baseDir + subDir + name, after resolving "..", links and the like,
     * starts with baseDir plus a separator. Example: base "/d/weex", subDir "/js/", name "a.js"
     * gives "/d/weex/js/a.js", which is inside. Name "../../x.js" resolves outside and gives
     * false, and an IOException also gives false.
     */
    private static boolean isInsideDirectory(String baseDir, String subDir, String name) {
        try {
            String base = new File("" + baseDir).getCanonicalPath();
            String target = new File("" + baseDir + subDir, name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 右侧单个图标菜单
     */
    public void setRightIconMenu(boolean isShare, View.OnClickListener listener) {
        // Icon menu and text menu share one ViewStub, and a ViewStub can be inflated only once.
        // The inflated view is therefore kept and reused on later calls.
        if (rightIconMenuView == null) {
            rightViewStub.setLayoutResource(R.layout.layout_menu_right_icon);
            rightIconMenuView = rightViewStub.inflate();
        }
        rightViewStub.setVisibility(View.VISIBLE);
        LoadableImageView menuBtn2 = (LoadableImageView) rightIconMenuView.findViewById(R.id.id_popmenu_right2);
        menuBtn2.setOnClickListener(listener);
        // With isShare false the button becomes INVISIBLE, not GONE, so it still takes its place
        // in the layout. It always shows the same drawable.
        menuBtn2.setVisibility(isShare ? View.VISIBLE : View.INVISIBLE);
        menuBtn2.load(R.drawable.telecom_clear_bind);
    }

    /**
     * 右侧菜单，icon为true时显示图标，否则显示文字
     */
    public void setRightMenu(List<String> list, boolean icon, JSCallback callback) {
        // An empty or null list leaves the menu and menuCallback unchanged.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (icon == true) {
            if (rightIconMenuView == null) {
                rightViewStub.setLayoutResource(R.layout.layout_menu_right_icon);
                rightIconMenuView = rightViewStub.inflate();
            }
            rightViewStub.setVisibility(View.VISIBLE);
            LoadableImageView menuBtn1 = (LoadableImageView) rightIconMenuView.findViewById(R.id.id_popmenu_right1);
            LoadableImageView menuBtn2 = (LoadableImageView) rightIconMenuView.findViewById(R.id.id_popmenu_right2);
            menuBtn1.setOnClickListener(this);
            // Only the first two entries are used. The first is an image URL in icon mode and the
            // button text otherwise. With one entry, the second button keeps whatever state it had
            // before.
            menuBtn1.load(list.get(0));
            menuBtn1.setVisibility(View.VISIBLE);
            if (list.size() > 1) {
                menuBtn2.setOnClickListener(this);
                menuBtn2.setVisibility(View.VISIBLE);
                menuBtn2.load(list.get(1));
            }
        } else {
            if (rightTextMenuView == null) {
                rightViewStub.setLayoutResource(R.layout.layout_menu_right_text);
                rightTextMenuView = rightViewStub.inflate();
            }
            rightViewStub.setVisibility(View.VISIBLE);
            Button menuBtn1 = (Button) rightTextMenuView.findViewById(R.id.id_popmenu_right_btn_1);
            Button menuBtn2 = (Button) rightTextMenuView.findViewById(R.id.id_popmenu_right_btn_2);
            menuBtn1.setOnClickListener(this);
            menuBtn1.setText(list.get(0));
            menuBtn1.setVisibility(View.VISIBLE);
            if (list.size() > 1) {
                menuBtn2.setOnClickListener(this);
                menuBtn2.setVisibility(View.VISIBLE);
                menuBtn2.setText(list.get(1));
            }
        }
        // One callback serves both buttons. onClick tells them apart by passing index 0 or 1.
        menuCallback = callback;
    }

    /**
     * 设置顶部的返回图标
     */
    public void setCoverImage(String url) {
        leftButton.load(url);
        coverBackButton.load(url);
    }

    public void setCoverImageResource(int resId) {
        leftButton.setImageResource(resId);
        coverBackButton.setImageResource(resId);
    }

    /**
     * 切换标题栏与悬浮返回按钮的显示
     */
    public void updateTopBar(boolean hideActionBar, boolean isGoods) {
        // With the title bar hidden, the floating back button appears unless isGoods is true. With
        // the title bar shown, the floating button is always hidden.
        if (hideActionBar) {
            headView.setVisibility(View.GONE);
            coverBackButton.setVisibility(isGoods == true ? View.GONE : View.VISIBLE);
        } else {
            headView.setVisibility(View.VISIBLE);
            coverBackButton.setVisibility(View.GONE);
        }
        // In immersive mode, the status bar placeholder takes the system status bar height only
        // while the title bar is hidden, so content clears the status bar. Otherwise its height is
        // 0.
        if (isImmersiveStatusBar()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = hideActionBar ? ApplicationUtil.getStatusBarHeight(this) : 0;
        }
    }

    @Override
    protected int getFrameLayoutResId() {
        return R.layout.layout_weex_page_frame;
    }

    public RelativeLayout getContainer() {
        return (RelativeLayout) findViewById(R.id.id_container1);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // addView fails on a view that already has a parent, so the view is detached first. This
        // matters when a render replaces an earlier view.
        if (view.getParent() != null) {
            ((ViewGroup) (view.getParent())).removeView(view);
        }
        weexContainer.addView(view);
        // The root component exists by now, so it can receive any lifecycle calls that were
        // missed.
        notifyComponentLifecycle();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int i, int i1) {
        // The empty view is hidden again, including after an error fallback succeeds.
        emptyView.setVisibility(View.GONE);
        if (loadingFromRemote) {
            // A page fetched from the network is handed to downloadToNodeJs. onException later
            // looks for a copy under "/node_js".
            WeexFileManager.downloadToNodeJs(pageUrl, pageName);
        }
        // The Wi-Fi guide dialog shows its second step only on the broad pages, and only while the
        // stored guide index is 2.
        if ((TextUtils.equals(pageName, "broad.js") || TextUtils.equals(pageName, "broadmini.js")) && CampusSettings.getGuideIndex() == 2) {
            new TelecomWifiGuideDialog(this).showGuideStep(2).show();
        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int i, int i1) {
        refreshed = true;
    }

    @Override
    public void onException(WXSDKInstance instance, String errorCode, String msg) {
        // Errors are ignored after a refresh and on the video detail page. A network error is also
        // ignored while the cached node_js copy is shown, since that copy can still run offline.
        if (!refreshed && !TextUtils.equals(pageName, "playDetail.js")) {
            if (!usingNodeJsBundle || !"wx_network_error".equals(errorCode)) {
                if (errorHandled) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Set before the fallback render, so an error from the fallback itself goes
                    // straight to the empty view.
                    errorHandled = true;
                    if (TextUtils.equals(pageName, "broad.js")) {
                        // broad.js falls back to the broadmini.js asset, read from the asset root,
                        // not weex/js, and rendered without options.
                        weexInstance.render("WeexPage", WXFileUtils.loadAsset("broadmini.js", this), null, null, WXRenderStrategy.APPEND_ASYNC);
                    } else {
                        if (loadingFromRemote) {
                            this.loadingFromRemote = false;
                            // Same containment check as onCreate, against the "/node_js" folder
                            // where onRenderSuccess cached the page.
                            InputStream bundleStream = isInsideDirectory(FileUtils.getInnerWeexJsPath(), "/node_js", this.pageName)
                                    ? WeexFileManager.openLocalFile("" + FileUtils.getInnerWeexJsPath() + "/node_js", this.pageName) : null;
                            if (bundleStream != null) {
                                this.usingNodeJsBundle = true;
                                Map<String, Object> options = new HashMap<>();
                                int index = pageUrl.indexOf('?');
                                String queryUrl = index > -1 ? pageUrl.substring(index) : "";
                                options.put("bundleUrl", "file://" + FileUtils.getInnerWeexJsPath() + "/node_js/" + this.pageName + queryUrl);
                                weexInstance.render("WeexPage", WeexFileManager.readStreamToString(bundleStream), options, null, WXRenderStrategy.APPEND_ASYNC);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // After any non-broad error the title bar is shown and the floating button
                        // hidden, so the user can still go back.
                        updateTopBar(false, false);
                    }
                }
            }
        }
    }

    /**
     * Delivers create and start, then resume, to the root component once it exists. The flags stop
     * a second delivery, and nothing happens while there is no root yet.
     */
    protected void notifyComponentLifecycle() {
        if (weexInstance != null && weexInstance.getRootComponent() != null) {
            if (!rootCreated) {
                rootCreated = true;
                weexInstance.getRootComponent().onActivityCreate();
                weexInstance.getRootComponent().onActivityStart();
            }
            if (!rootResumed) {
                rootResumed = true;
                weexInstance.getRootComponent().onActivityResume();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (weexInstance != null) {
            // If the root already exists, onActivityStart below reaches it, so it is marked as
            // created. If not, notifyComponentLifecycle delivers the calls once the view arrives.
            rootCreated = weexInstance.getRootComponent() != null;
            weexInstance.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (weexInstance != null) {
            // Same reasoning for resume.
            rootResumed = weexInstance.getRootComponent() != null;
            weexInstance.onActivityResume();
        }
    }

    @Override
    public void onMessageEvent(String action) {
        // This action makes the page fire its view-appear event, e.g. to reload a balance. All
        // other actions go to the base class.
        if (TextUtils.equals(action, "event_refresh_jd_balance_money")) {
            weexInstance.onViewAppear();
        } else {
            super.onMessageEvent(action);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeEvent changeEvent) {
        // Only the payment status action with code 0 closes the page, and only when need_close was
        // set. Other codes leave it open.
        if (needClose && TextUtils.equals(changeEvent.getAction(), BroadcastActions.payStatusAction)) {
            if (changeEvent.getCode() == 0) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        if (weexInstance != null) {
            weexInstance.onActivityPause();
        }
        // The video player's screen-change listener is cleared while this page is not in front.
        NiceVideoPlayer.setOnScreenChangeListener(null);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Both back buttons act like the system back key, so the Weex page can still handle the
        // back itself.
        if (v.getId() == R.id.id_popmenu_left || v.getId() == R.id.id_cover_back) {
            onBackPressed();
        } else if (v.getId() == R.id.id_popmenu_right1 || v.getId() == R.id.id_popmenu_right_btn_1) {
            if (menuCallback != null) {
                // invokeAndKeepAlive keeps the JS callback valid, so every later tap reaches the
                // script too.
                menuCallback.invokeAndKeepAlive(0);
            }
        } else if (v.getId() == R.id.id_popmenu_right2 || v.getId() == R.id.id_popmenu_right_btn_2) {
            if (menuCallback != null) {
                menuCallback.invokeAndKeepAlive(1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weexInstance != null) {
            weexInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fills pageUrl from the intent if it is still empty, so the style can be read even before
     * onCreate has run. The first show_style value found wins, and no match gives DEFAULT.
     */
    private ShowStyle getShowStyle() {
        if (TextUtils.isEmpty(pageUrl) && getIntent() != null && getIntent().hasExtra("intent_url")) {
            pageUrl = getIntent().getStringExtra("intent_url");
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            if (pageUrl.contains("show_style=bottomToUp")) {
                return ShowStyle.BOTTOM_TO_UP;
            } else if (pageUrl.contains("show_style=upToBottom")) {
                return ShowStyle.UP_TO_BOTTOM;
            } else if (pageUrl.contains("show_style=leftToRight")) {
                return ShowStyle.LEFT_TO_RIGHT;
            } else if (pageUrl.contains("show_style=rightToLeft")) {
                return ShowStyle.RIGHT_TO_LEFT;
            }
        }
        return ShowStyle.DEFAULT;
    }

    /**
     * Needs a non-empty address, KitKat or newer, and not the Samsung A5009 model. The last path
     * segment is then compared with the listed pages.
     */
    protected boolean isImmersiveStatusBar() {
        if (TextUtils.isEmpty(pageUrl) && getIntent() != null && getIntent().hasExtra("intent_url")) {
            pageUrl = getIntent().getStringExtra("intent_url");
        }
        if (!TextUtils.isEmpty(pageUrl) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DeviceUtils.isNotSamsungA5009()) {
            int index = pageUrl.indexOf('?');
            String rawUrl = index > -1 ? pageUrl.substring(0, index) : pageUrl;
            int lastIndex = rawUrl.lastIndexOf("/");
            // If the path ends in "/", there is no segment after it, and the whole address without
            // its query is compared instead.
            if (lastIndex + 1 < rawUrl.length()) {
                rawUrl = rawUrl.substring(lastIndex + 1);
            }
            // 列出的页面始终沉浸，其余页面看url参数
            return !rawUrl.equals("goodSearch.js") && !rawUrl.equals("playDetail.js") && !rawUrl.equals("goods.js")
                    && !rawUrl.equals("goodsXsqg.js") && !rawUrl.equals("goodsRxbk.js") && !rawUrl.equals("goods99.js")
                    && !rawUrl.equals("search.js") && !rawUrl.equals("vplay.js") && !rawUrl.equals("vplayCategory.js")
                    && !rawUrl.equals("playCache.js") && !rawUrl.equals("playCaching.js") && !rawUrl.equals("playHistory.js")
                    ? pageUrl.contains("immersive_status_bar=true") : true;
        }
        // Any of the checks above failing means no immersive mode, so the status bar placeholder
        // keeps its height.
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return isImmersiveStatusBar();
    }

    @Override
    protected int[] getEnterAnimations() {
        ShowStyle style = getShowStyle();
        if (style == ShowStyle.BOTTOM_TO_UP) {
            // Each pair holds the incoming page's animation and then the outgoing page's
            // animation.
            return new int[]{R.anim.anim_window_bottom2up_in, R.anim.anim_window_v_out};
        } else if (style == ShowStyle.UP_TO_BOTTOM) {
            return new int[]{R.anim.anim_window_up2bottom_in, R.anim.anim_window_v_out};
        } else if (style == ShowStyle.LEFT_TO_RIGHT) {
            return new int[]{R.anim.anim_window_left2right_in, R.anim.anim_window_v_out};
        } else if (style == ShowStyle.RIGHT_TO_LEFT) {
            return new int[]{R.anim.anim_window_right2left_in, R.anim.anim_window_v_out};
        } else {
            return super.getEnterAnimations();
        }
    }

    @Override
    protected int[] getExitAnimations() {
        ShowStyle style = getShowStyle();
        if (style == ShowStyle.BOTTOM_TO_UP) {
            // On exit the first slot is 0, meaning no animation for that page. The second slot
            // plays the matching reverse slide.
            return new int[]{0, R.anim.anim_window_bottom2up_in_out};
        } else if (style == ShowStyle.UP_TO_BOTTOM) {
            return new int[]{0, R.anim.anim_window_up2bottom_in_out};
        } else if (style == ShowStyle.LEFT_TO_RIGHT) {
            return new int[]{0, R.anim.anim_window_left2right_in_out};
        } else if (style == ShowStyle.RIGHT_TO_LEFT) {
            return new int[]{0, R.anim.anim_window_right2left_in_out};
        } else {
            return super.getExitAnimations();
        }
    }

    @Override
    public void onBackPressed() {
        if (weexInstance != null) {
            // onActivityBack returns true when the Weex page handled the back itself. Only
            // otherwise does the activity do its normal back.
            if (!weexInstance.onActivityBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        if (weexInstance != null) {
            weexInstance.onActivityStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Replaces the current instance with a new one and fetches the script with the shared OkHttp
     * client. The page renders only on a successful response, with bundleUrl set to the given
     * address.
     */
    public void loadBundleFromUrl(final String url) {
        if (weexInstance != null) {
            weexInstance.destroy();
        }
        // The new instance must be registered as well, or its view and error callbacks would not
        // reach this activity.
        weexInstance = new WXSDKInstance(this);
        weexInstance.registerRenderListener(this);
        Request.Builder requestBuilder = new Request.Builder().url(url);
        ApiClient.getInstance().getClient().newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read in full as text on the OkHttp callback thread, and the
                    // render is started from there.
                    String content = response.body().string();
                    Map<String, Object> options = new HashMap<String, Object>();
                    options.put("bundleUrl", url);
                    weexInstance.render("WeexPage", content, options, null, WXRenderStrategy.APPEND_ASYNC);
                }
            }
        });
    }

    // 标记为真时拦截返回、主页及音量键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // While the flag is set, these keys return false without calling the base
                // handling. Every other key, and these keys when the flag is clear, go to the base
                // class.
                if (LoochaCookie.needsRefresh)
                    result = false;
                else result = super.onKeyDown(keyCode, event);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
