/*
 * Bridges a WebView page to the Android app: each @JavascriptInterface method lets page script
 * launch apps, activities and plugins, open dialogs, share content, proxy authenticated HTTP
 * requests and trigger uploads. The host Activity, WebView and WebChromeClient are held through
 * weak references, and most UI work is queued to the main thread through post(). Share state set
 * by the page (title, text, URLs, object id, mask) is read later by shareDefault, whose registered
 * ShareCompleteReceiver reports the outcome through sendShareToCloud and sendShareType. Photo
 * verification needs the order webOpenGallery, then the static onActivityResult storing photoPath,
 * then webUploadPhoto.
 */
package com.teltano.loochadroid.util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActFileDownloadTaskList;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.task.UpdateChecker;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateControl;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.VerifyData;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.provider.processor.FileDownloadProcessor;
import com.teltano.loochadroid.provider.processor.KickoutProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserActiveProcessor;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanHome;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.dialog.ChallengeResultDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.PluginLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.UploadFilesUtil;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to one host Activity and WebView. Its fields are written from the WebView's
 * JavaScript bridge thread and read on the main thread or on worker threads, mostly without
 * locking, so each read sees whatever the page last set.
 */
public class JScriptObjectInterface {

    /**
     * Forwarded unchanged to CampusActivityManager.openAppUiPage and openPage by loadActivity and
     * parseJsonParam; the three- and four-argument constructors leave it false.
     */
    boolean needBackCheck=false;
    /**
     * Weak references keep the bridge from holding the Activity alive after it is destroyed, so
     * every use re-checks get() for null, usually inside the posted runnable because the Activity
     * can go away between posting and running.
     */
    protected WeakReference<Activity> contextRef = null;
    protected WeakReference<WebChromeClient> mWebChromeClientRef = null;
    protected WeakReference<WebView> mWebLinkRef = null;
    private final static String LOG_TAG = JScriptObjectInterface.class.getSimpleName();
    /**
     * When true, the host Activity is finished right after loadActivity or parseJsonParam reports
     * that the target page was opened; a failed open leaves it running.
     */
    protected boolean finishAct = false;

    /**
     * Request code 0x400 (1024) handed to MediaPicker by webOpenGallery, so the host can tell this
     * picker result apart from its own requests.
     */
    public static final int WEB_REQUEST_CODE  = 0x400;

    /**
     * Every other constructor ends here; the weak references are created once and never
     * reassigned.
     */
    public JScriptObjectInterface(Activity context, WebView webLinkRef, boolean finishAct, boolean needBackCheck) {
        super();
        this.contextRef = new WeakReference<>(context);
        this.mWebLinkRef = new WeakReference<>(webLinkRef);
        this.finishAct = finishAct;
        this.needBackCheck=needBackCheck;
    }

    public JScriptObjectInterface(Activity context, WebView webLinkRef, boolean finishAct) {
        this(context, webLinkRef, finishAct,false);
    }

    /**
     * Only this constructor sets mWebChromeClientRef; with the others it stays null and
     * notifyVideoEnd does nothing.
     */
    public JScriptObjectInterface(Activity context, WebView webLinkRef, WebChromeClient webChromeClient, boolean finishAct) {
        this(context, webLinkRef, finishAct);
        this.mWebChromeClientRef = new WeakReference<>(webChromeClient);
    }

    protected void post(Runnable run) {
        new Handler(Looper.getMainLooper()).post(run);
    }

    /**
     * 前端页面点击后, 上报统计事件
     *
     * @param type 统计类型
     */
    @JavascriptInterface
    public void onStatisticsClick(String type) {
        // Falls back to the application context when the Activity has been collected, so the
        // statistics event is still reported.
        Context context = this.contextRef.get();
        StatisticsAgentUtil.onEvent(context == null ? LoochaApplication.getInstance() : context, type);
    }

    /**
     * 视频播放结束, 让页面恢复原样
     */
    @JavascriptInterface
    public void notifyVideoEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                // The chrome client reference is null unless the four-argument constructor was
                // used.
                if (mWebChromeClientRef != null && mWebChromeClientRef.get() != null) {
                    mWebChromeClientRef.get().onHideCustomView();
                }
            }
        });
    }

    /**
     * 启动APK
     *
     * @param packagename
     * @param classname
     * @param url
     * @param params
     */
    @JavascriptInterface
    public void startApplication(final String packagename, final String classname, final String url, String params) {
        try {
            boolean canRun = false;
            // With a blank package name or no live Activity the whole method does nothing, not
            // even the URL fallback.
            if (!CommonTextUtils.isBlank(packagename) && contextRef != null && contextRef.get() != null) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed; canRun then stays false.
                    contextRef.get().getPackageManager().getPackageInfo(packagename, 0);
                    canRun = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // Package missing: the WebView loads the supplied url instead, for example a
                // download page, and no intent is built.
                if (!canRun) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebLinkRef != null && mWebLinkRef.get() != null) {
                                mWebLinkRef.get().loadUrl(url);
                            }
                        }
                    });
                } else {
                    Intent intent;
                    // An explicit component is used when a class name is given; otherwise the
                    // package's launcher intent is asked from PackageManager.
                    if (!CommonTextUtils.isBlank(classname)) {
                        intent = new Intent();
                        ComponentName cn = new ComponentName(packagename, classname);
                        intent.setComponent(cn);
                    } else {
                        intent = contextRef.get().getPackageManager().getLaunchIntentForPackage(packagename);
                    }
                    if (!CommonTextUtils.isBlank(params)) {
                        // params is a JSON object of strings; each entry becomes a string extra,
                        // so {"from":"web"} adds extra from = "web". An empty or unparsable object
                        // adds nothing.
                        CampusActivityManager.StringHashMap intentParams = JsonUtil.getObject(params, CampusActivityManager.StringHashMap.class);
                        if (intentParams != null && !intentParams.isEmpty()) {
                            for (String key : intentParams.keySet()) {
                                intent.putExtra(key, intentParams.get(key));
                            }
                        }
                    }
                    // A final copy is needed because the anonymous Runnable can only capture final
                    // locals.
                    final Intent finalIntent = intent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (contextRef != null && contextRef.get() != null)
                                CampusActivityManager.launchIntent(contextRef.get(), finalIntent);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure is only printed; the page gets no return value or callback.
            e.printStackTrace();
        }
    }

    /**
     * 把文件加入下载列表, 并打开下载任务页面
     *
     * @param serverPath
     */
    @JavascriptInterface
    public void downloadFile(final String serverPath) {
        // getDownloadState's code picks the toast text: 0 and any unknown code use the add-to-list
        // text, 2 the already-in-list text, 1 the already-downloaded text and 3 the no-SD-card
        // text.
        FileDownloadProcessor p = MvpMappingRegistry.getProcessor(FileDownloadProcessor.class);
        int state = p.getDownloadState(serverPath);
        int resId;
        if (state == 0) {
            resId = R.string.add_to_download_list;
        } else if (state == 2) {
            resId = R.string.exist_in_download_list;
        } else if (state == 1) {
            resId = R.string.already_downloaded;
        } else if (state == 3) {
            resId = R.string.no_sd_card_cannot_download;
        } else {
            resId = R.string.add_to_download_list;
        }
        // The toast is shown before the page switch, straight from the bridge thread.
        ApplicationUtil.showToast(LoochaApplication.getInstance().getString(resId), 0, 1);
        // The download task list opens for every state, including the no-SD-card case.
        post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(contextRef.get(), ActFileDownloadTaskList.class);
                CampusActivityManager.launchIntent(contextRef.get(), intent);
            }
        });
    }

    /**
     * 是否有应用
     *
     * @param pkgName
     * @return
     */
    @JavascriptInterface
    public boolean hasApp(String pkgName) {
        // Null or empty names return false before the package list is queried.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageManager pm = LoochaApplication.getInstance().getPackageManager();
        Intent filterIntent = new Intent(Intent.ACTION_MAIN, null);
        filterIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The answer comes only from a linear scan of getInstalledPackages, comparing exact
        // package names.
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for (PackageInfo pi : packageInfoList) {
            if (pkgName.equals(pi.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates with null params, so no extras are added.
     */
    @JavascriptInterface
    public boolean startApp(String pkgName) {
        return startApp(pkgName, null);
    }

    /**
     * Delegates with a null class name, leaving CampusActivityManager.launchOtherApp to pick the
     * activity.
     */
    @JavascriptInterface
    public boolean startApp(String pkgName, String params) {
        return startApp(pkgName, null, params);
    }

    @JavascriptInterface
    public boolean startApp(final String pkgName, final String cls, final String params) {
        try {

            // The launch is queued and the method returns true right away, so true means only that
            // posting succeeded; JSON or launch errors inside run are printed and never reach the
            // page.
            post(new Runnable() {
                @Override
                public void run() {
                    Application context = LoochaApplication.getInstance();
                    try {
                        Bundle bundle = null;
                        if (!TextUtils.isEmpty(params)) {
                            bundle = new Bundle();
                            // Every value is read with getString, so non-string JSON values arrive
                            // as strings: {"n":5,"ok":true} gives bundle entries n = "5" and ok =
                            // "true".
                            JSONObject object = new JSONObject(params);
                            Iterator paramsIterator = object.keys();
                            while (paramsIterator.hasNext()) {
                                String key = (String) paramsIterator.next();
                                String value = object.getString(key);
                                bundle.putString(key, value);
                            }
                        }
                        CampusActivityManager.launchOtherApp(context, pkgName, cls, bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public void loadPlugin(final String pluginName, final String params) {
        try {
            // fromString returns null for an unknown plugin name, in which case nothing is posted
            // and nothing happens.
            final PluginLauncher.PluginType type = PluginLauncher.PluginType.fromString(pluginName);
            if (type != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof Activity) {
                            // The single name compared here, ignoring case, skips PluginLauncher
                            // and opens ActSunflowerPlanHome without params; any other known name
                            // goes through PluginLauncher with params turned into a Bundle by
                            // jsonToBundle.
                            if (!"SunflowerPlan".equalsIgnoreCase(pluginName)) {
                                PluginLauncher launcher = new PluginLauncher(type);
                                launcher.launch(contextRef.get(), CampusActivityManager.jsonToBundle(params));
                            } else {
                                Intent intent = new Intent(contextRef.get(), ActSunflowerPlanHome.class);
                                CampusActivityManager.launchIntent(contextRef.get(), intent);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动app的Activity
     *
     * @param destActivity
     */
    @JavascriptInterface
    public void loadActivity(String destActivity) {
        // A null params makes parseJsonParam return false, so the raw openAppUiPage path is always
        // taken.
        loadActivity(destActivity, null);
    }

    /**
     * 启动app的Activity
     *
     * @param destActivity
     * @param params       不传递参数用null
     */
    @JavascriptInterface
    public void loadActivity(final String destActivity, final String params) {
        try {
            // This one fixed destination name opens the PK editor dialog and returns early,
            // ignoring params entirely.
            if(destActivity!=null && destActivity.equals("SendPKMessage")){
                post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = contextRef.get();
                        if (context == null) {
                            return ;
                        }
                        PublishDialog.openPkEditor(context,4,false);
                    }
                });
                return;
            }
            // Order matters: parseJsonParam is tried first and, when it returns true, has already
            // queued openPage with a typed Bundle, so openAppUiPage is skipped. False (empty
            // params, invalid or empty JSON, or an unsupported value type) falls back to
            // openAppUiPage with the raw params string.
            if (!parseJsonParam(destActivity, params)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (contextRef != null && contextRef.get() != null) {
                            // Finishing waits for openAppUiPage to report success, so a page that
                            // fails to open does not close the web page behind it.
                            if (CampusActivityManager.openAppUiPage(contextRef.get(), destActivity, params, false,needBackCheck)) {
                                if (finishAct && contextRef.get() instanceof Activity) {
                                    contextRef.get().finish();
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    private boolean parseJsonParam(final String destActivity, final String params) {
        if (TextUtils.isEmpty(params)) {
            return false;
        }
        try {
            final JSONObject jsonObject = new JSONObject(params);
            if (jsonObject != null && jsonObject.length() > 0) {
                // Destinations whose name contains ActCampusLive get the special jump_ref handling
                // below.
                boolean isHotLive = (destActivity != null && destActivity.contains("ActCampusLive"));
                Iterator iterator = jsonObject.keys();
                final Bundle p = new Bundle();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = jsonObject.get(key);
                    if (value instanceof String) {
                        p.putString(key, (String) value);
                        // For a live destination a string jump_ref sets the flag to false, and
                        // later string keys cannot set it back because the Bundle then holds
                        // jump_ref; the result is false whatever the key order. Example:
                        // {"id":"7","jump_ref":"x"} sets true for id, then false for jump_ref. For
                        // any other destination every string value sets true; non-string values
                        // never touch the flag.
                        if (isHotLive && TextUtils.equals("jump_ref", key)) {
                            needJumpToNextAct = false;
                        } else if (!isHotLive || !p.containsKey("jump_ref")) {
                            needJumpToNextAct = true;
                        }
                    } else if (value instanceof Integer) {
                        p.putInt(key, (Integer) value);
                    } else if (value instanceof Boolean) {
                        p.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Long) {
                        p.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        p.putFloat(key, (Float) value);
                    } else if (value instanceof Double) {
                        p.putDouble(key, (Double) value);
                    } else {
                        // Any other value type, such as a nested object, array or JSON null,
                        // aborts the whole conversion, so nothing is posted and the caller falls
                        // back to openAppUiPage.
                        return false;
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (contextRef != null && contextRef.get() != null) {
                            if (CampusActivityManager.openPage(contextRef.get(), destActivity, p, needBackCheck)) {
                                if (finishAct && contextRef.get() instanceof Activity) {
                                    contextRef.get().finish();
                                }
                            }
                        }
                    }
                });
                // True means only that openPage was queued; whether it succeeded is known only
                // inside the runnable.
                return true;
            }
        } catch (JSONException e) {

        }
        return false;
    }

    /**
     * 弹出报名对话框
     *
     * @param flags      报名方式标志
     * @param typeFlags  类型标志
     * @param contestID  比赛ID
     * @param title      比赛名称
     * @param addionInfo 附加信息
     * @param maxLimit   上限
     */
    @JavascriptInterface
    public void showEnrollDialog(final String flags, final String typeFlags, final String contestID, final String title, final String addionInfo, final String maxLimit) {
        // typeFlags is parsed on the bridge thread; the other numeric strings are parsed later
        // inside the runnable.
        final int typeFlags_int = ConvertUtil.stringToInt(typeFlags);
        post(new Runnable() {
            @Override
            public void run() {
                if (contextRef != null && contextRef.get() != null) {
                    // Logged-out users are sent to the login page and see no enroll choice.
                    if (!LoochaCookie.isLoggedIn()) {
                        CampusActivityManager.startLoginPage(contextRef.get());
                    } else {
                        int iflags = ConvertUtil.stringToInt(flags);
                        final int imaxlimit = ConvertUtil.stringToInt(maxLimit);
                        final Context context = contextRef.get();
                        // Bit 1 allows enrolling as a player and bit 0x40 as a judge; the
                        // 0x1000_0000 bit of typeFlags adds the repeat-player item. Example: flags
                        // "65" (0x41) with the repeat bit shows three items whose positions 0, 1
                        // and 2 pass straight to showSignUp.
                        if ((iflags & 1) != 0) {
                            if ((iflags & 0x40) != 0) {
                                //选手or裁判
                                if ((typeFlags_int & 0x1000_0000) != 0) {
                                    new CustomDialog.Builder(context).setItems(new String[]{context.getString(R.string.enroll_player_original), context.getString(R.string.enroll_player_repeat), context.getString(R.string.enroll_judge)}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SignUpHelper.showSignUp(context, contestID, title, addionInfo, imaxlimit, which);
                                            dialog.cancel();
                                        }
                                    }).build().show();
                                } else {
                                    new CustomDialog.Builder(context).setItems(new String[]{context.getString(R.string.enroll_player), context.getString(R.string.enroll_judge)}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Without the repeat bit there are only two items, so
                                            // which + 1 maps them onto the same indices 1 and 2
                                            // that the three-item list uses for its last two
                                            // positions.
                                            SignUpHelper.showSignUp(context, contestID, title, addionInfo, imaxlimit, which + 1);
                                            dialog.cancel();
                                        }
                                    }).build().show();
                                }
                            } else {
                                //选手
                                if ((typeFlags_int & 0x1000_0000) != 0) {
                                    new CustomDialog.Builder(context).setItems(new String[]{context.getString(R.string.enroll_player_original), context.getString(R.string.enroll_player_repeat),}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Positions 0 and 1 pass straight through, matching
                                            // the first two items of the three-item list.
                                            SignUpHelper.showSignUp(context, contestID, title, addionInfo, imaxlimit, which);
                                            dialog.cancel();
                                        }
                                    }).build().show();
                                } else {
                                    // A player-only contest with no repeat option skips the dialog
                                    // and enrolls with index 1.
                                    SignUpHelper.showSignUp(context, contestID, title, addionInfo, imaxlimit, 1);
                                }
                            }

                        } else if ((iflags & 0x40) != 0) {
                            //裁判
                            SignUpHelper.showSignUp(context, contestID, title, addionInfo, imaxlimit, 2);
                        } else if ((iflags & 0x20) != 0) {
                            //加入
                            new CustomDialog.Builder(context).setTextContentRes(R.string.sure_enter_judge).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null).setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty contest id closes the confirmation without starting
                                    // the task; the cast to Activity holds because contextRef only
                                    // stores Activities.
                                    if (!TextUtils.isEmpty(contestID)) {
                                        new CampusTemplateControl.TemplateTask((Activity) context).execute(2, new String[]{contestID});
                                    }
                                }
                            }).build().show();
                        }

                    }
                }
            }
        });
    }

    /**
     * 邀请朋友
     *
     * @param inviteMessage 邀请短信
     */
    @JavascriptInterface
    public void inviteFriend(final String inviteMessage) {
        post(new Runnable() {
            @Override
            public void run() {
                if (contextRef != null && contextRef.get() != null) {
                    if (!LoochaCookie.isLoggedIn()) {
                        CampusActivityManager.startLoginPage(contextRef.get());
                    } else {
                        final Context context = contextRef.get();
                        // Four items: position 0 opens the contact invite page, and positions 1 to
                        // 3 open the bound-accounts page with tab_index set to the tapped
                        // position, so the third item gives tab_index 2.
                        new CustomDialog.Builder(context).setItems(new String[]{context.getString(R.string.top_ten_invite_fans_contact), context.getString(R.string.top_ten_invite_fans_tencent), context.getString(R.string.top_ten_invite_fans_sina), context.getString(R.string.top_ten_invite_fans_renren)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(context, ActCampusInvite.class);
                                    intent.putExtra("title", context.getString(R.string.top_ten_invite_fans_contact));
                                    intent.putExtra("invite_message", inviteMessage);
                                    // This branch calls startActivity directly, while the others
                                    // go through CampusActivityManager.launchIntent.
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, ActCampusBindAccountsRelation.class);
                                    intent.putExtra("title", context.getResources().getString(R.string.top_ten_invite_fans_third));
                                    intent.putExtra("tab_index", which);
                                    intent.putExtra("type", "20");
                                    intent.putExtra("invite_message", inviteMessage);
                                    CampusActivityManager.launchIntent(context, intent);
                                }
                            }
                        }).build().show();
                    }
                }
            }
        });
    }

    /**
     * Object id shared by setObjectId, setShareParams, sendShareToCloud and sendShareType; the
     * last two read it on a worker thread at run time, not when called.
     */
    private String obj_id = null;
    /**
     * Reported with each share code by sendShareToCloud; only setObjectIdAndType changes it from
     * 3. setShareParams writes its shareType argument into shareMask instead.
     */
    private int shareType = 3;
    /**
     * Minimum gap in milliseconds between two share() calls that take effect.
     */
    private static final long SHARE_SPLIT_TIME = 2000;

    @JavascriptInterface
    public void setObjectId(String obj_id) {
        this.obj_id = obj_id;
    }

    /**
     * 设置objId与shareType
     * @param obj_id
     * @param shareType
     */
    @JavascriptInterface
    public void setObjectIdAndType(String obj_id, int shareType) {
        this.setObjectId(obj_id);
        this.shareType = shareType;
    }

    /**
     * Cleared by setShareParams so that later setTextAndImage calls from the page cannot overwrite
     * explicit share text; nothing in this class sets it back to true.
     */
    private boolean canChangeValue = true;
    /**
     * Sent as the share_type extra by shareDefault; 0 stops shareDefault from broadcasting, and
     * share() resets it to 1789 on each accepted call.
     */
    private int shareMask = 1789;

    public synchronized void setCanChangeValue(boolean can) {
        this.canChangeValue = can;
    }

    public synchronized boolean isCanChangeValue() {
        return this.canChangeValue;
    }

    /**
     * Public so the host can read the current share content directly.
     */
    public String shareTitle = "";
    public String shareText = "";
    private String shareImageUrl = "";
    public String shareHttpUrl = "";

    /**
     * 设置分享消息参数
     *
     * @param title
     * @param text
     * @param httpUrl
     * @param imageUrl
     * @param shareObjId
     * @param shareType
     */
    @JavascriptInterface
    public void setShareParams(String title, String text, String httpUrl, String imageUrl, String shareObjId, int shareType) {
        // The lock is set first so that the text and image given here win over any later
        // setTextAndImage call.
        this.setCanChangeValue(false);
        this.shareTitle = title;
        this.shareText = text;
        //去掉前面的baseUrl
        this.shareHttpUrl = httpUrl.replace(AppConstants.getBaseUrl(), "");
        this.shareImageUrl = imageUrl;
        this.setObjectId(shareObjId);
        this.shareMask = shareType;
        // A mask of 0 asks the host ActSlidingFrame to run its share menu item; hosts of any other
        // type ignore it.
        if (shareType == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof ActSlidingFrame) {
                        ActSlidingFrame actSlidingFrame = (ActSlidingFrame) contextRef.get();
                        actSlidingFrame.onItemSelected(R.id.id_share_from_webview);
                    }
                }
            });
        }
    }

    /**
     * 设置分享文本和图片
     */
    @JavascriptInterface
    public void setTextAndImage(String text, String imageUrl) {
        // Ignored once setShareParams has locked the share values.
        if (isCanChangeValue()) {
            if (!TextUtils.isEmpty(text) && !TextUtils.equals("undefined", text)) {
                //只取第一行
                shareText = text.trim().split("\n")[0];
            } else {
                shareText = "";
            }
            //如果是undefined字符串的话直接为空
            shareImageUrl = TextUtils.equals("undefined", imageUrl) ? "" : imageUrl;
        }
    }

    /**
     * 分享
     *
     * @param shareType
     * @param shareTitle
     * @param shareText
     * @param shareHttpUrl
     * @param shareImageUrl
     */
    @JavascriptInterface
    public void share(String shareType, String shareTitle, String shareText, String shareHttpUrl, String shareImageUrl) {
        // Calls less than 2000 ms after the last accepted one are dropped silently: accepted at t
        // = 10000, a call at 11500 is ignored and one at 12000 goes through. preShareTime starts
        // at 0, so the first call always passes.
        long current = System.currentTimeMillis();
        if (current - preShareTime >= SHARE_SPLIT_TIME) {
            preShareTime = current;
            // Unlike setTextAndImage, this path does not check the canChangeValue lock and
            // overwrites all four share values.
            this.shareMask = 1789;
            this.shareTitle = shareTitle;
            this.shareText = shareText;
            this.shareHttpUrl = shareHttpUrl;
            this.shareImageUrl = shareImageUrl;
            shareDefault();
        }
    }

    private long preShareTime = 0L;

    /**
     * Public so the host can trigger a share with the values already stored; with a mask of 0 it
     * does nothing.
     */
    public void shareDefault() {
        if (shareMask != 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (contextRef != null && contextRef.get() != null) {
                        // The receiver is registered before the share dialog broadcast is sent, so
                        // the completion broadcast cannot arrive before anyone listens; priority
                        // 1000 puts it early among ordered broadcast receivers.
                        IntentFilter filter = new IntentFilter(BroadcastActions.shareCompleteAction);
                        filter.setPriority(1000);
                        // Created once per bridge and reused; ShareCompleteReceiver unregisters it
                        // after each completion, so every shareDefault registers it again.
                        if (shareCompleteReceiver == null) {
                            shareCompleteReceiver = new ShareCompleteReceiver();
                        }
                        try {
                            // A failed registration is only printed, and the share dialog is still
                            // broadcast.
                            contextRef.get().registerReceiver(shareCompleteReceiver, filter);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        Intent shareIntent = new Intent(BroadcastActions.shareDialogAction);
                        shareIntent.putExtra("title", shareTitle);
                        shareIntent.putExtra("message_text", shareText);
                        shareIntent.putExtra("image_url", shareImageUrl);
                        shareIntent.putExtra("http_url", shareHttpUrl);
                        shareIntent.putExtra("share_type", shareMask);
                        // share_need_copy is always true here.
                        shareIntent.putExtra("share_need_copy", true);
                        contextRef.get().sendBroadcast(shareIntent);
                    }
                }
            });

        }
    }

    private ShareCompleteReceiver shareCompleteReceiver;

    /**
     * 分享到校园圈
     *
     * @param title
     * @param content
     * @param linkUrl
     * @param attachUrl
     */
    @JavascriptInterface
    public void shareToCampusHome(String title, String content, String linkUrl, String attachUrl) {
        // The home-page path always asks for compression of a downloaded attachment.
        shareToCampus(title, content, linkUrl, attachUrl, true);
    }

    private void shareToCampus(final String title, final String content, final String linkUrl, final String attachUrl, final boolean needCompress) {
        post(new Runnable() {
            @Override
            public void run() {
                if (contextRef != null && contextRef.get() != null) {
                    if (!LoochaCookie.isLoggedIn()) {
                        CampusActivityManager.startLoginPage(contextRef.get());
                    } else {
                        // Title and content are joined with a space when both exist, otherwise
                        // whichever is non-null is used: "A" and "B" give "A B", a null title
                        // gives "B".
                        final String space_text = ((title == null ? content : content == null ? title : title + " " + content));
                        new CustomDialog.Builder(contextRef.get()).setTextContent((CharSequence) contextRef.get().getString(R.string.share_to_campus, contextRef.get().getString(cn.sylenix.push.R.string.app_name))).setPositiveButtonRes(R.string.share, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The list is built only after the user confirms; its order is
                                // text, then the link entry, then an attachment that
                                // sendSpaceToCampus may append.
                                final ArrayList<Object> send_list = new ArrayList<>();
                                if (!CommonTextUtils.isBlank(space_text)) {
                                    send_list.add(space_text);
                                }
                                MContent mContent;
                                if (!CommonTextUtils.isBlank(linkUrl)) {
                                    mContent = new MContent();
                                    // The link is sent as an MContent with type code 53 and the
                                    // URL as its message.
                                    mContent.setType(String.valueOf(53));
                                    mContent.setMessage(linkUrl);
                                    send_list.add(mContent);
                                }
                                if (!TextUtils.isEmpty(attachUrl)) {
                                    // With an attachment URL the post waits for the download and
                                    // SpaceSendCallback sends it; without one it is sent at once
                                    // with no file.
                                    DownloadManager3.getInstance().download(attachUrl, new SpaceSendCallback(send_list, attachUrl, needCompress));
                                } else {
                                    sendSpaceToCampus(send_list, attachUrl, false);
                                }
                            }
                        }).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null).build().show();
                    }
                }
            }
        });
    }

    /**
     * Static so the pending download does not keep the bridge alive. A finished download sends the
     * post with the local file path and the compress flag; a failed one still sends the text and
     * link, without a file and without compression.
     */
    private static class SpaceSendCallback extends DefaultDownloadListener<File> {
        private ArrayList<Object> targetList;
        private String shareUrl;
        private boolean needCompress;

        public SpaceSendCallback(ArrayList<Object> l, String s, boolean compress) {
            this.targetList = l;
            this.shareUrl = s;
            this.needCompress = compress;
        }

        @Override
        public boolean onLoaded(String url, File file) {
            sendSpaceToCampus(targetList, file.getAbsolutePath(), needCompress);
            // Returning true from onLoaded is part of the DefaultDownloadListener contract for
            // this callback.
            return true;
        }

        @Override
        public void onError3(String url, Exception exception) {
            sendSpaceToCampus(targetList, null, false);
        }

        @Override
        public String getUrl() {
            return shareUrl;
        }
    }

    /**
     * Static, so the chosen photo path is shared by every bridge instance and stays until the next
     * picker result overwrites it.
     */
    static String photoPath;


    @JavascriptInterface
    static void sendSpaceToCampus(ArrayList<Object> sendList, String filePath, boolean needCompress) {
        ArrayList<String> uploadList = new ArrayList<>();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // The local file is wrapped as a CacheFile with type code 3 and appended after the
                // text and link entries.
                sendList.add(CacheFile.createLocalCacheFile(filePath, 3, null));
                uploadList.add(filePath);
            }
        }
        CacheSpaceMessage message = new CacheSpaceMessage(needCompress);
        message.setSpace_type(0);
        message.setMessage_type(0);
        message.setOwner_id(LoochaCookie.getLoochaUserId());
        if(needCompress){
            UploadFilesUtil.getInstance().startUpload(uploadList);
        }
        UploadManager.getInstance().sendMessage(message,sendList, null);
    }

    /**
     * 调用系统发送短信
     */
    @JavascriptInterface
    public void sendSMS(String drawableName, String url) {
        try {
            // One specific url value, compared ignoring case, suppresses the SMS; errors are only
            // printed.
            if (!"XYLL".equalsIgnoreCase(url)) {
                ApplicationUtil.sendSms(drawableName, url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getAppVersion() {
        return ApplicationUtil.getVersionName();
    }

    @JavascriptInterface
    public boolean checkAppUpdate() {
        // The forced update check runs on the normal thread pool; true is returned at once,
        // whatever the check finds.
        ThreadPool.getNormalInstance().execute(new UpdateChecker(AppUpdateChecker.STATUS_FORCE));
        return true;
    }

    @JavascriptInterface
    public String proxyRequestGet(final String url) {
        return proxyRequestGet(url, null);
    }

    @JavascriptInterface
    public String proxyRequestGet(final String url, final String params) {
        return proxyRequest(url, params, HttpMethod.GET);
    }

    @JavascriptInterface
    public String proxyReques(final String url, String method) {
        // An unrecognised or null method falls through to POST, so "PATCH" is sent as POST.
        if ("get".equalsIgnoreCase(method)) {
            return proxyRequestGet(url, null);
        } else if ("post".equalsIgnoreCase(method)) {
            return proxyRequestPost(url, null);
        } else if ("put".equalsIgnoreCase(method)) {
            return proxyRequestPut(url, null);
        } else if ("delete".equalsIgnoreCase(method)) {
            return proxyRequestDelete(url, null);
        }
        return proxyRequestPost(url, null);
    }

    @JavascriptInterface
    public String proxyReques(final String url, String method, String params) {
        if ("get".equalsIgnoreCase(method)) {
            return proxyRequestGet(url, params);
        } else if ("post".equalsIgnoreCase(method)) {
            return proxyRequestPost(url, params);
        } else if ("put".equalsIgnoreCase(method)) {
            return proxyRequestPut(url, params);
        } else if ("delete".equalsIgnoreCase(method)) {
            return proxyRequestDelete(url, params);
        }
        return proxyRequestPost(url, params);
    }

    @JavascriptInterface
    public String proxyRequesNew(String url, String method) {
        return proxyRequesNew(url, method, null);
    }

    @JavascriptInterface
    public String proxyRequesNew(String url, String method, String params) {
        // Same dispatch as proxyReques, but every request goes to the ReportPushServer server
        // type.
        if ("get".equalsIgnoreCase(method)) {
            return proxyRequest(url, params, HttpMethod.GET, UrlConstant.ServerType.ReportPushServer);
        } else if ("post".equalsIgnoreCase(method)) {
            return proxyRequest(url, params, HttpMethod.POST, UrlConstant.ServerType.ReportPushServer);
        } else if ("put".equalsIgnoreCase(method)) {
            return proxyRequest(url, params, HttpMethod.PUT, UrlConstant.ServerType.ReportPushServer);
        } else if ("delete".equalsIgnoreCase(method)) {
            return proxyRequest(url, params, HttpMethod.DELETE, UrlConstant.ServerType.ReportPushServer);
        }
        return proxyRequest(url, params, HttpMethod.POST, UrlConstant.ServerType.ReportPushServer);
    }

    /**
     * 代理商城服务器请求, 只区分get和post, 其它方法按post处理
     *
     * @param url
     * @param method
     * @param params
     * @return
     */
    @JavascriptInterface
    public String proxyStoreReques(final String url, String method, String params) {
        // Only GET is treated apart; every other method, PUT and DELETE included, is sent as POST.
        if ("get".equalsIgnoreCase(method)) {
            return proxyRequestStoreGet(url, params);
        } else if ("post".equalsIgnoreCase(method)) {
            return proxyRequestStorePost(url, params);
        }
        return proxyRequestStorePost(url, params);
    }

    @JavascriptInterface
    public String proxyRequestPost(final String url) {
        return proxyRequestPost(url, null);
    }

    @JavascriptInterface
    public String proxyRequestPost(final String url, final String params) {
        return proxyRequest(url, params, HttpMethod.POST);
    }

    @JavascriptInterface
    public String proxyRequestStoreGet(final String url, final String params) {
        return proxyRequest(url, params, HttpMethod.GET, UrlConstant.ServerType.StoreServer);
    }

    @JavascriptInterface
    public String proxyRequestStorePost(final String url, final String params) {
        return proxyRequest(url, params, HttpMethod.POST, UrlConstant.ServerType.StoreServer);
    }

    @JavascriptInterface
    public String proxyRequestPut(final String url) {
        return proxyRequestPut(url, null);
    }

    @JavascriptInterface
    public String proxyRequestPut(final String url, final String params) {
        return proxyRequest(url, params, HttpMethod.PUT);
    }

    @JavascriptInterface
    public String proxyRequestDelete(final String url) {
        return proxyRequestDelete(url, null);
    }

    @JavascriptInterface
    public String proxyRequestDelete(final String url, final String params) {
        return proxyRequest(url, params, HttpMethod.DELETE);
    }

    @JavascriptInterface
    public String proxyRequest(final String url, final String params, HttpMethod httpMethod) {
        // A null server type is passed to UrlConstant, which then chooses the server for the path.
        return proxyRequest(url, params, httpMethod, null);
    }

    @JavascriptInterface
    public String proxyRequest(String url, String params, HttpMethod httpMethod, UrlConstant.ServerType serverType) {
        //去掉loochaproxy:/前缀, 路径前加上/#user_id#, params拼接为查询串
        if (url.contains("loochaproxy:/")) {
            url = url.replace("loochaproxy:/", "").trim();
        }
        url = url.startsWith("/") ? "/#user_id#" + url : "/#user_id#/" + url;
        if (!CommonTextUtils.isBlank(params)) {
            url += "?" + params;
        }
        HashMap<String, String> values = new HashMap<String, String>();
        // The user_id entry matches the placeholder name added to the path above.
        values.put("user_id", LoochaCookie.getLoochaUserId());

        try {
            // The chosen HttpMethod travels inside UrlConstant together with the server type and
            // path.
            HttpResult result = HttpClient2.post(new UrlConstant(serverType, url, httpMethod), values);
            int statusCode = result.getStatusCode();
            if (statusCode >= 0 && statusCode == 200) {
                // An empty response text falls back to reading the HTTP entity, so a body only in
                // the entity is still returned.
                return TextUtils.isEmpty(result.getResponseText()) ? ServerRequest.entityToString(result.getEntity()) : result.getResponseText();
            } else if (statusCode == 401) {
                // 401 logs the user out before the page gets "401".
                ApplicationUtil.kickOut(LoochaApplication.getInstance());
                return String.valueOf(statusCode);
            } else if (statusCode == 403) {
                return String.valueOf(statusCode);
            } else if (statusCode == 409) {
                // 409 kicks the user out with the signed-in-elsewhere message, then falls through
                // to return "-1".
                KickoutProcessor.kickout(LoochaApplication.getInstance().getString(com.teltano.loochadroid.R.string.ur_account_login_in_other_phone));
            } else if (statusCode == -1) {
                // -1 from the client shows a network error toast and also returns "-1".
                String msg = LoochaApplication.getInstance().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later);
                ApplicationUtil.showToast(msg);
            }
            return "-1";
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    @JavascriptInterface
    public String supportOpenLink() {
        // Constant "true" string that lets the page check for openLinkInBrowser before calling it.
        return String.valueOf(true);
    }

    @JavascriptInterface
    public void openLinkInBrowser(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
                // application context rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CampusActivityManager.launchIntent(LoochaApplication.getInstance(), intent);
            }
        });
    }

    @JavascriptInterface
    public void showChallengeResult(final String params) {
        try {
            // Both keys are read before posting: {"userName":"Bob","result":1} shows the dialog,
            // while a missing key or invalid JSON is printed and shows nothing.
            JSONObject object = new JSONObject(params);
            final String userName = object.getString("userName");
            final int result = object.getInt("result");
            post(new Runnable() {
                @Override
                public void run() {
                    if (contextRef != null && contextRef.get() != null) {
                        ChallengeResultDialog dialog = new ChallengeResultDialog(contextRef.get());
                        dialog.setOpponentName(userName);
                        dialog.setResultCode(result);
                        dialog.show();
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sendShareToCloud(final int shareCode) {
        // Code 0 means nothing to report and is ignored.
        if (shareCode == 0) {
            return;
        }
        // obj_id must parse as a long; a missing or unparsable id gives -1 and skips the report,
        // as does an id of "-1".
        final long objectId = ConvertUtil.stringToLong(obj_id, -1);
        if (objectId == -1) {
            return;
        }
        // The report runs on the DatabaseTasks executor with the current shareType; network and
        // status errors are only printed.
        DatabaseTasks.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessorFactory.getProcessor(UserActiveProcessor.class).reportActive(objectId, shareType, shareCode);
                } catch (ConnectException e) {
                    e.printStackTrace();
                } catch (HttpRequestStatusException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void sendShareType(final String type) {
        DatabaseTasks.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // obj_id is read when the task runs; if it is empty nothing is queried and the
                    // page gets no callback.
                    if (!TextUtils.isEmpty(obj_id)) {
                        final String result = ProcessorFactory.getProcessor(UserActiveProcessor.class).getActiveStatus(type, obj_id);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebLinkRef != null && mWebLinkRef.get() != null && result != null) {
                                    // The server result is inserted as raw script, so it must be a
                                    // valid JavaScript expression: a result of {"ok":1} runs
                                    // shareCallback({"ok":1}); a null result sends nothing.
                                    mWebLinkRef.get().loadUrl("javascript:shareCallback(" + result + ")");
                                }
                            }
                        });
                    }
                } catch (ConnectException e) {
                    e.printStackTrace();
                } catch (HttpRequestStatusException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void showToast(String toast) {
        ApplicationUtil.showToast(toast, 0, 1);
    }

    @JavascriptInterface
    public void showTitlebar(boolean flag) {
        // The page's flag means hide: true hides the host's title bar, false shows it.
        final boolean hide = flag;
        post(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context != null && context instanceof ActSlidingFrame) {
                    ActSlidingFrame actSlidingFrame = (ActSlidingFrame) context;
                    // Only ActSlidingFrame hosts react; any other host ignores the call.
                    if (hide) actSlidingFrame.hideHead(); else actSlidingFrame.showHead();
                    //如果是4.4或者以上的版本还要做手机状态栏的显示
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //设置手机的状态栏显示
                        ApplicationUtil.setTranslucentStatus((Activity) context, false);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void addToClipboard(final String text) {
        // Runs directly on the bridge thread and uses the application-wide clipboard service; a
        // success toast follows every call.
        ClipboardManager clipboardManager = (ClipboardManager) LoochaApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
        ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.copy_to_clipboard_success), 0, 1);
    }

    @JavascriptInterface
    public void previewImage(String curUrl, String allUrls) {
        int index = 0;
        if (!TextUtils.isEmpty(allUrls)) {
            // URLs are separated by ";". With "a;b;c" and curUrl "b" the gallery opens at index 1;
            // a curUrl not in the list gives -1, which becomes 0.
            final ArrayList<String> urlList = new ArrayList<>(Arrays.asList(allUrls.split(";")));
            if (urlList != null && !urlList.isEmpty()) {
                if (!TextUtils.isEmpty(curUrl)) {
                    index = urlList.indexOf(curUrl);
                }
                index = index >= 0 ? index : 0;
                final int finalIndex = index;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The gallery is started from the application context, not the host
                        // Activity.
                        GalleryLauncher.startGallery(LoochaApplication.getInstance(), null, null, urlList, finalIndex, 0, true);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public boolean hasOrBindMobile() {
        boolean needBindMobile = true;
        if (!ApplicationUtil.isMobileBound()) {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), com.teltano.loochadroid.R.string.need_bind_mobile, 0, 1);
            post(new Runnable() {
                @Override
                public void run() {
                    ApplicationUtil.prepareBindIntent();
                }
            });
        } else {
            needBindMobile = false;
        }
        return needBindMobile;
    }

    @JavascriptInterface
    public void jumpToSmsPage(final String phone, final String content) {
        post(new Runnable() {
            @Override
            public void run() {
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                // The phone string is appended to the smsto URI as given, and the message text
                // goes in the sms_body extra.
                Uri uri = Uri.parse("smsto:" + phone);
                smsIntent.setData(uri);
                smsIntent.putExtra("sms_body", content);
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                if (contextRef != null && contextRef.get() != null) {
                    CampusActivityManager.launchIntent(contextRef.get(), smsIntent);
                }
            }
        });
    }

    @JavascriptInterface
    public void systemPrint(String S) {
    }

    @JavascriptInterface
    public String getLoginUser() {
        // Builds a User for the page: the id comes from the cookie, and the name and avatar from
        // the cached self profile.
        CacheStudent student = CampusSettings.getSelfProfile();
        User user = new User();
        user.setId(LoochaCookie.getLoochaUserId());
        user.name = student.name;
        user.avatar = student.avatar;
        // The first mobile entry without an underscore becomes user.mobile: ["a_b", "c"] gives
        // "c". If every entry has one, mobile stays unset.
        for (String name : LoochaCookie.getMobiles()) {
            if (!name.contains("_")) {
                user.mobile = name;
                break;
            }
        }
        return JsonUtil.getJsonString(user);
    }

    @JavascriptInterface
    public void sendMessageToHomePage(String type) {
        Context context = contextRef.get();
        if (context != null) {
            PublishDialog.openRichEditor(context, true, ConvertUtil.stringToInt(type));
        }
    }

    /*
        webview打开图片选择
     */
    public void webOpenGallery() {
        Context context = contextRef.get();
        if (context == null) {
            context = LoochaApplication.getInstance();
        }
        MediaPicker.openImageSelectAspect((Activity) context, 1, 1, 1, WEB_REQUEST_CODE);
    }

    /**
     * Reads the picked files from the _result_file_list extra regardless of requestCode and
     * resultCode. The first file's non-empty local path replaces photoPath; an empty list or empty
     * path leaves the previous value.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        ArrayList<CacheFile> list = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
        if (list != null && !list.isEmpty()) {
            CacheFile file = list.get(0);
            String path = file.localPath;
            if (!TextUtils.isEmpty(path)) {
                photoPath = path;
            }
        }
    }

    /*
        webview上传选中的图片并提交认证
     */
    public void webUploadPhoto() {
        if (!TextUtils.isEmpty(photoPath)) {
            new PhotoUploadTask(photoPath).execute(2, new Void[0]);
        }
    }

    /**
     * Uploads the photo to get a file id, then posts a VerifyData with that id to the verify
     * endpoint. The result code is the response status, the status from an
     * HttpRequestStatusException, the HttpException code, or -1 when the connection fails.
     */
    static class PhotoUploadTask extends LoochaAsyncTask<Void, Void, Integer> {
        String photoPath;

        public PhotoUploadTask(String path) {
            photoPath = path;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int code = 0;
            try {
                long id = CacheFileUploader.uploadAndGetId(false, photoPath, 1, UrlConstant.uploadImage);
                HashMap<String, String> mParamMaps = new HashMap<String, String>();
                mParamMaps.put("user_id", LoochaCookie.getLoochaUserId());
                VerifyData data = new VerifyData("", "", "", id, 0L);
                BaseServerResponse response = NewBaseProcessor.postToCloud(mParamMaps, UrlConstant.verifyStudent, data, BaseServerResponse.class);
                code = ConvertUtil.stringToInt(response.getStatus());
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                code = ConvertUtil.stringToInt(e.getStatusCode());
            } catch (HttpException e) {
                e.printStackTrace();
                code = e.getCode();
            } catch (ConnectException e) {
                e.printStackTrace();
                code = -1;
            }
            return code;
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
        }
    }

    @JavascriptInterface
    public void setWebViewCanBack(String value) {
        isCanBack = ConvertUtil.stringToBoolean(value, true);
    }

    private boolean isCanBack = true;

    public synchronized boolean isCanBack() {
        return isCanBack;
    }


    /**
     * Set by parseJsonParam while it scans string values and public for the host to read; volatile
     * because the bridge thread writes it and the main thread reads it.
     */
    public volatile boolean needJumpToNextAct = true;

    @JavascriptInterface
    public boolean isSchoolWifi() {
        // A cached successful Wi-Fi login answers at once; otherwise the presenter is asked on the
        // calling thread, and any network or status error yields false.
        if (CampusSettings.wifiLoginSuccess) {
            return true;
        } else {
            try {
                return ProcessorFactory.getProcessor(TelecomWifiPresenter.class).isWifiConnected();
            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Inner, not static, because it reports through this bridge's send methods and unregisters
     * itself through contextRef.
     */
    class ShareCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && BroadcastActions.shareCompleteAction.equals(action)) {
                // A missing share_state reads as -1, so only an explicit 0 reports the share.
                int share_state = intent.getIntExtra("share_state", -1);
                if (share_state == 0) {
                    String target = intent.getStringExtra("share_target");
                    String type = null;
                    // The first five target groups each send a distinct power-of-ten code from 1
                    // to 10000 to sendShareToCloud along with a type string; the last three
                    // targets send only a type, and unknown targets report nothing.
                    if ("Sina".equals(target)) {
                        sendShareToCloud(1);
                        type = "3";
                    } else if ("Tecent".equals(target)) {
                        sendShareToCloud(10);
                        type = "2";
                    } else if ("RenRen".equals(target)) {
                        sendShareToCloud(100);
                        type = "4";
                    } else if ("WeiChat".equals(target) || "WeiChatSession".equals(target)) {
                        sendShareToCloud(1000);
                        type = "6";
                    } else if ("QQ".equals(target) || "QqQzone".equals(target)) {
                        sendShareToCloud(10000);
                        type = "9";
                    } else if ("group".equals(target)) {
                        type = "11";
                    } else if ("Myspace".equals(target)) {
                        type = "0";
                    } else if ("friends".equals(target)) {
                        type = "5";
                    }
                    if (type != null) {
                        sendShareType(type);
                    }
                }
                // Unregisters after any completion broadcast, successful or not, so the next
                // shareDefault must register again; errors, such as an already-unregistered
                // receiver, are printed.
                try {
                    if (contextRef != null && contextRef.get() != null) {
                        contextRef.get().unregisterReceiver(shareCompleteReceiver);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }

    }

}
