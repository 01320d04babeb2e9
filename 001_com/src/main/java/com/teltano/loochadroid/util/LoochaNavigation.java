/*
 * Static helpers that send the user to screens and keep the stored login in step with the server.
 * Numeric type and function codes are matched to activities, titles and icons through
 * typeActivityMap and switch tables, while openUrl and routeOpenUrl send a JSON descriptor or a
 * URL to a native page, a plugin, a web view or a Weex page. syncLoginState logs the saved account
 * in again on a pool thread and, for some outcomes, sets bits in pendingFlags. flushPendingActions
 * turns those bits into one page opened on the main thread, but only after onAccountReady has set
 * pendingSync. Most screens are started through CampusActivityManager.launchIntent.
 */
package com.teltano.loochadroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActBigWorld;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTestMain;
import com.teltano.loochadroid.college.appui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.campuscloud.appui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActGetTelecomPassword;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.college.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.appui.ActRouter;
import com.teltano.loochadroid.campuscloud.appui.ActShoppingStore;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.ActWaterfallSubject;
import com.teltano.loochadroid.campuscloud.appui.ActWaterfallWithSubscribe;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.appui.ActWeexPage;
import com.teltano.loochadroid.campuscloud.appui.ActWeexVideoPage;
import com.teltano.loochadroid.campuscloud.appui.ActX5WebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RegisterProfilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LoginBindPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.HomeMenuProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.ui.ActSyleNixInfos;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccounts;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFeedback;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFlowChart;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendRecommendSearchNew;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProductGuide;
import com.teltano.loochadroid.campuscloud.ui.ActCampusRealName;
import com.teltano.loochadroid.campuscloud.ui.ActChinanetLogin;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSettings;
import com.teltano.loochadroid.campuscloud.ui.AppDownload;
import com.teltano.loochadroid.campuscloud.ui.SchoolInfoLauncher;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusCusAttQuery;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.exception.LoginException;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanHome;
import com.teltano.loochadroid.ui.FixedSpeedScroller;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.PluginLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.login.LoginCallback;
import com.teltano.share.PlatformFactory;
import com.teltano.share.ShareManager;
import com.teltano.b.share.ShareBase;
import com.teltano.utils.ToastCompat;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoochaNavigation {

    /**
     * Null until isCompatDevice first runs. After that it holds the result for the rest of the
     * process, so a later change in the device info is never seen.
     */
    private static Boolean compatDeviceCache;
    /**
     * Mobile numbers for which formatBadgeCount shows the exact unread count instead of capping it
     * at 999+.
     */
    private static final List<String> specialPhoneNumbers =
            Arrays.asList(new String[]{"13800000000", "13800000001", "13800000002", "13800000003"});

    /**
     * Maps a content type code to the activity that openTypeActivity starts. Codes 19 to 24 open
     * ActWaterfallSubject here but have no case in getTypeTitle or getTypeIconRes, so for them
     * those methods return null and -1. A code missing from the map makes openTypeActivity do
     * nothing.
     */
    public static final SparseArray<Class<?>> typeActivityMap = new SparseArray<Class<?>>();
    static {
        typeActivityMap.put(11, ActWaterfallSubject.class);
        typeActivityMap.put(12, ActWaterfallSubject.class);
        typeActivityMap.put(13, ActWaterfallSubject.class);
        typeActivityMap.put(14, ActWaterfallSubject.class);
        typeActivityMap.put(15, ActWaterfallSubject.class);
        typeActivityMap.put(16, ActWaterfallSubject.class);
        typeActivityMap.put(17, ActWaterfallSubject.class);
        typeActivityMap.put(18, ActWaterfallSubject.class);
        typeActivityMap.put(19, ActWaterfallSubject.class);
        typeActivityMap.put(56, ActWaterfallWithSubscribe.class);
        typeActivityMap.put(57, ActWaterfallWithSubscribe.class);
        typeActivityMap.put(58, ActWaterfallWithSubscribe.class);
        typeActivityMap.put(59, ActWaterfallWithSubscribe.class);
        typeActivityMap.put(33, ActBigWorld.class);
        typeActivityMap.put(34, ActBigWorld.class);
        typeActivityMap.put(31, ActBigWorld.class);
        typeActivityMap.put(30, ActBigWorld.class);
        typeActivityMap.put(32, ActBigWorld.class);
        typeActivityMap.put(36, ActBigWorld.class);
        typeActivityMap.put(20, ActWaterfallSubject.class);
        typeActivityMap.put(21, ActWaterfallSubject.class);
        typeActivityMap.put(22, ActWaterfallSubject.class);
        typeActivityMap.put(23, ActWaterfallSubject.class);
        typeActivityMap.put(24, ActWaterfallSubject.class);
    }

    /**
     * Caps the badge text for ordinary users. For example, 1500 becomes "999+" while 999 stays
     * "999". When the logged-in mobile is in specialPhoneNumbers, 1500 is shown as "1500".
     */
    public static String formatBadgeCount (int unread) {
        // indexOf compares with equals, so a null mobile matches no entry and takes the capped
        // branch.
        if (specialPhoneNumbers.indexOf(LoochaCookie.getUserMobile()) != -1) {
            return String.valueOf(unread);
        } else {
            return unread > 999 ?
                    "999+" :
                    String.valueOf(unread);
        }
    }

    /**
     * True only when the build's ad_version boolean resource is set and the current user is a
     * system admin. showDebugMessage uses it to decide whether debug toasts appear.
     */
    public static boolean isAdVersion() {
        return LoochaApplication.getInstance().getResources().getBoolean(R.bool.ad_version)
                && LoochaCookie.isSystemAdmin();
    }

    /**
     * The text is converted with -1 as the fallback argument. -1 matches no case in getTypeTitle,
     * so that value gives null.
     */
    public static String getTypeNameFromText(String type) {
        return getTypeTitle(ConvertUtil.stringToInt(type, -1));
    }

    /**
     * Picks a localized title for a type code. resId stays -1 for codes outside the switch, and
     * the resId > 0 test then returns null instead of passing -1 to getString.
     */
    public static String getTypeTitle(int type) {
        int resId = -1;
        switch (type) {
            case 11:
                resId = R.string.select_type_love;
                break;
            case 12:
                resId = R.string.select_type_newthing;
                break;
            case 13:
                resId = R.string.select_type_life;
                break;
            case 14:
                resId = R.string.select_type_help;
                break;
            case 15:
                resId = R.string.select_type_market;
                break;
            case 16:
                resId = R.string.select_type_food;
                break;
            case 17:
                resId = R.string.select_type_self;
                break;
            case 18:
                resId = R.string.select_type_study;
                break;
            case 30:
                resId = R.string.select_type_entertainment;
                break;
            case 31:
                resId = R.string.select_type_sport;
                break;
            case 32:
                resId = R.string.select_type_happy_moment;
                break;
            case 33:
                resId = R.string.select_type_xingyuxinyuan;
                break;
            case 34:
                resId = R.string.select_type_word_news;
                break;
            case 36:
                resId = R.string.my_university_new;
                break;
            case 56:
                resId = R.string.select_type_discover;
                break;
            case 57:
                resId = R.string.select_type_pet;
                break;
            case 58:
                resId = R.string.select_type_image;
                break;
            case 59:
                resId = R.string.select_type_vivid;
                break;
        }
        return resId > 0 ? LoochaApplication.getInstance().getString(resId) : null;
    }

    /**
     * Returns a drawable resource id, or -1 for a code outside the switch, so callers must check
     * for -1 before using the value. Codes 18 and 36 share the study icon even though they have
     * different titles in getTypeTitle.
     */
    public static int getTypeIconRes(int type) {
        int resId = -1;
        switch (type) {
            case 11:
                resId = R.drawable.select_type_love;
                break;
            case 12:
                resId = R.drawable.select_type_newthing;
                break;
            case 13:
                resId = R.drawable.select_type_life;
                break;
            case 14:
                resId = R.drawable.select_type_help;
                break;
            case 15:
                resId = R.drawable.select_type_market;
                break;
            case 16:
                resId = R.drawable.select_type_food;
                break;
            case 17:
                resId = R.drawable.select_type_self;
                break;
            case 18:
            case 36:
                resId = R.drawable.select_type_study;
                break;
            case 30:
                resId = R.drawable.select_type_entertainment;
                break;
            case 31:
                resId = R.drawable.select_type_sport;
                break;
            case 32:
                resId = R.drawable.select_type_happy_moment;
                break;
            case 33:
                resId = R.drawable.select_type_xingyuxinyuan;
                break;
            case 34:
                resId = R.drawable.select_type_word_news;
                break;
            case 56:
                resId = R.drawable.select_type_discover;
                break;
            case 57:
                resId = R.drawable.select_type_pet;
                break;
            case 58:
                resId = R.drawable.select_type_image;
                break;
            case 59:
                resId = R.drawable.select_type_vivid;
                break;
        }
        return resId;
    }

    /**
     * Starts the activity mapped to type in typeActivityMap, passing the type, title, infoId and
     * subscription flag as extras. The home extra is false for every launch made from here.
     */
    public static void openTypeActivity(Activity activity, int type, String title, String infoId, boolean subscription) {
        Class<?> clazz = typeActivityMap.get(type);
        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            // The code is stored twice, as a String under code and as an int under type, so the
            // target screen can read it in either form.
            intent.putExtra("code", String.valueOf(type));
            intent.putExtra("type", type);
            intent.putExtra("title", title);
            intent.putExtra("home", false);
            intent.putExtra("infoId", infoId);
            intent.putExtra("is_subscription", subscription);
            CampusActivityManager.launchIntent(activity, intent);
        }
    }

    /**
     * Opens one of five fixed campus screens for type 3, 5, 6, 7 or 8. Any other type leaves
     * intent null, and nothing is launched.
     */
    public static void openCampusPage(Activity activity, int type, String title) {
        Intent intent = null;
        switch (type){
            case 3:
                intent = new Intent(activity,ActNearbyUser.class);
                break;
            case 5:
                intent = new Intent(activity,ActCampusInviteReward.class);
                break;
            case 6:
                intent = new Intent(activity,ActCampusRealName.class);
                break;
            case 7:
                intent = new Intent(activity,ActCampusFriendRecommendSearchNew.class);
                break;
            case 8:
                intent = new Intent(activity,ActCampusBindAccountsRelation.class);
                // Only type 8 adds this extra, the string 20. The code and title extras below are
                // shared by all five cases.
                intent.putExtra("type", "20");
                break;
        }
        if(intent!=null){
            intent.putExtra("code", String.valueOf(type));
            intent.putExtra("title", title);
            CampusActivityManager.launchIntent(activity, intent);
        }
    }

    /**
     * Only a VerifyNameTextView gets the verified mark; any other TextView is left as it is. The
     * mark is whatever LoochaCookie.isKnownId returns for the id.
     */
    public static void setVerifyNameText(TextView nameView, String id) {
        if (nameView instanceof VerifyNameTextView) {
            boolean verifyResult = LoochaCookie.isKnownId(id);
            ((VerifyNameTextView)nameView).setVerifyName(verifyResult);
        }
    }

    /**
     * Opens the screen for a home menu function code and reports whether it launched. Most cases
     * fill in intent and break so that the shared launchIntent call at the end decides the result.
     * Cases -3, 16, 23, 29, 40, 45 and 46 return early with their own result instead.
     */
    public static boolean openFunctionPage(Context context, int code){
        boolean jumpSuccess = false;
        Intent intent = new Intent();
        switch (code){
            // Code -3 is refused before any intent is prepared.
            case -3:
                return false;
            case 41:   // Q 币
                intent.setClass(context, ActCampusPkRuleLink.class);
                intent.putExtra("title", context.getString(R.string.buy_q));
                intent.putExtra("intent_url", "/zfb/qq/qqmoney.html");
                break;
            case 19:   // 所有功能
                intent.setClass(context, ActSyleNixInfos.class);
                break;
            case 8: //测试
                intent.setClass(context, ActCampusFunnyTestMain.class);
                break;
            case 13:   // 商店
                intent.setClass(context, ActShoppingStore.class);
                break;
            case 45://二维码扫描
                intent.setClass(context, ActQRCodeScanner.class);
                intent.putExtra("for_gd_telecom", String.valueOf(true));
                // Cases 45 and 46 launch right away and return jumpSuccess, which is still false
                // here. Callers therefore get false even when the page opened.
                CampusActivityManager.launchIntent(context, intent);
                return jumpSuccess;
            case 46://获取密码
                intent.setClass(context, ActGetTelecomPassword.class);
                // The QR id and code are read from static CampusSettings fields, so they must have
                // been filled, for example by a scan, before this case runs.
                intent.putExtra("qrcode_id", CampusSettings.qrcodeId);
                intent.putExtra("qrcode", CampusSettings.qrcode);
                CampusActivityManager.launchIntent(context, intent);
                return jumpSuccess;
            case 16:
                // A logged-out user is sent to the login page instead, and the call returns false.
                if (LoochaCookie.isLoggedIn()) {
                    SchoolInfoLauncher.openSchoolInfo(null, CampusSettings.getCollegeServerId(), false, context);
                    jumpSuccess = true;
                } else {
                    CampusActivityManager.startLoginPage(context);
                    jumpSuccess = false;
                }
                return jumpSuccess;
            case 30:
                intent.setClass(context,ActNearbyUser.class );
                break;
            case 37:
                intent.setClass(context, ActChinanetLogin.class);
                break;
            case 31:   //手机通讯录好友推荐
                intent.setClass(context,ActCampusFriendRecommendSearchNew.class);
                break;
            case 23: // 实名认证
                // Verify state 1 and state 2 each show a toast and return false without opening
                // the screen. Any other state opens the real-name page.
                int verifyState = LoochaCookie.getVerifyState();
                if(verifyState == 1){
                    ToastHelper.showToastWithDuration(context,R.string.real_name_in_verifying, Toast.LENGTH_SHORT, 1);
                    return false;
                }
                if(verifyState == 2){
                    ToastHelper.showToastWithDuration(context,R.string.real_name_in_verifyed, Toast.LENGTH_SHORT, 1);
                    return false;
                }
                intent.setClass(context, ActCampusRealName.class);
                break;
            case 24: // 邀请奖励
                intent.setClass(context,ActCampusInviteReward.class);
                intent.putExtra("back",true);
                break;
            case 25: // 流量大盘
                intent.setClass(context, ActCampusFlowChart.class);
                break;
            case 22: // 新手指南
                intent.setClass(context,ActCampusPkRuleLink.class);
                intent.putExtra("title",context.getString(R.string.new_user_guide));
                intent.putExtra("intent_url","rules/newcomers.html");
                break;
            case 5: // 我的首页
                intent.setClass(context,ActUserSpace.class);
                break;
            case 26:
                intent.setClass(context,ActCampusFeedback.class);
                break;
            case 27:
                intent.setClass(context, ActLoochaSettings.class);
                break;
            case 29:
                // Music playback stops first in both branches. When logged in, the session is
                // cleared and the user is logged out to the product guide, which needs context to
                // be an Activity because of the cast. jumpSuccess stays false in both branches.
                MusicNotificationManager.getInstance().stop();
                if (LoochaCookie.isLoggedIn()) {
                    CampusActivityManager.clearCampusSession();
                    ApplicationUtil.logoutTo((Activity) context, ActCampusProductGuide.class);
                } else {
                    CampusActivityManager.startLoginPage(context);
                    jumpSuccess = false;
                }
                return jumpSuccess;
            case 38: // 考勤查询
            case 39: // 消费查询
                intent.setClass(context, ActCampusCusAttQuery.class);
                intent.putExtra("intent_state", code);
                // Codes 38 and 39 share one screen. The code is passed as intent_state, and only
                // the title resource differs between them.
                intent.putExtra("title", context.getString(code == 38 ? R.string.campus_attend_query : R.string.campus_consume_query));
                break;
            case 40:
                try {
                    // getPackageInfo throws NameNotFoundException when the client package is not
                    // installed, and that exception is what sends control to the download branch
                    // below.
                    context.getPackageManager().getPackageInfo("com.anytime.rcclient", 0);
                    new ActSyleNixInfos.StudentInfoTask(context, "com.anytime.rcclient", "com.anytime.rcclient.ui.MainActivity")
                            .execute(2, new Void[0]);
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed: offer the download instead
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    String[] versionInfo = {"RcClient.apk", "http://download.example/software/RcClient.apk", context.getString(R.string.my_university_easy_job)};
                    intent.putExtra("versionInfo", versionInfo);
                    // The versionInfo array holds file name, download address and display title in
                    // that order. NEW_TASK, set just above, lets the download screen start from
                    // the application context used here.
                    intent.setClass(LoochaApplication.getInstance(), AppDownload.class);
                    CampusActivityManager.launchIntent(context, intent);
                }
                // Both the installed and the download branch return false.
                return jumpSuccess;
            case 32:
                intent.setClass(context,ActCampusBindAccounts.class);
                break;
            case 36:
                intent.setClass(context,ActCampusHomePKAreaInfo.class);
                break;
            case 35:
                intent.setClass(context, ActWeexPage.class);
                // Weex pages are given a script path relative to the server instead of a full URL.
                String redirectUrl = "/m/wxlc/js/telecom.js";
                intent.putExtra("intent_url", redirectUrl);
                break;
            default:
                break;
        }
        // Every case that breaks out of the switch ends here, so its result is whatever
        // launchIntent reports for the prepared intent.
        jumpSuccess = CampusActivityManager.launchIntent(context, intent);
        return jumpSuccess;
    }

    /**
     * Replaces ViewPager's private mScroller field by reflection. If the field is missing or not
     * writable, the exception is only printed and the pager keeps its default scroller. speed is
     * passed unchanged to setDuration.
     */
    public static void setScrollerSpeed(ViewPager viewPager, int speed) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            // With a DecelerateInterpolator, each page change slows toward its end over the
            // duration that speed sets.
            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(viewPager.getContext(),
                                                                            new DecelerateInterpolator());
            fixedSpeedScroller.setDuration(speed);
            mScroller.set(viewPager, fixedSpeedScroller);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a minimal CacheSpaceMessage that holds only the message id, the owner id and the web
     * link, and hands it to the detail screen as the cache_element extra.
     */
    public static void openSpaceDetail(Context context, String messageId, String ownerId, String webLink) {
        Intent intent = new Intent(context, ActCampusWebSpaceDetail.class);
        CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
        cacheSpaceMessage.setMessage_id(messageId);
        cacheSpaceMessage.setOwner_id(ownerId);
        // The new message's content object is written to directly, so getMessage_content must
        // return a non-null object on a freshly built CacheSpaceMessage.
        SpaceContent messageContent = cacheSpaceMessage.getMessage_content();
        messageContent.web_link = webLink;
        intent.putExtra("cache_element", cacheSpaceMessage);
        CampusActivityManager.launchIntent(context, intent);
    }

    /**
     * Set by onAccountReady and never cleared in this class. Until it is set, flushPendingActions
     * returns at once and any bits in pendingFlags wait.
     */
    private static boolean pendingSync = false;
    /**
     * Bit 1 means open the login page, bit 2 means open profile completion, and bit 4 means open
     * the type-4 login page. syncLoginState assigns these values rather than OR-ing them in, so
     * each assignment replaces earlier bits.
     */
    private static int pendingFlags = 0;
    /**
     * Makes the bit-4 page open at most once per process, because nothing here resets it.
     */
    private static boolean dailyOnceDone = false;

    /**
     * Opens at most one page per call, by priority: bit 1 over bit 2 over bit 4. For example,
     * flags 5 (bits 1 and 4) open only the login page, and the bit-4 request is lost when the
     * flags are cleared.
     */
    private static void flushPendingActions() {
        if (!pendingSync) return;
        if ((pendingFlags & 1) > 0) {
            // The page is posted to the main looper because syncLoginState calls this from a pool
            // thread, while pages have to be opened on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CampusActivityManager.openLoginPage();
                }
            });
        } else if ((pendingFlags & 2) > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CampusActivityManager.openProfileCompletion();
                }
            });
        } else if ((pendingFlags & 4) > 0 && !dailyOnceDone) {
            dailyOnceDone = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CampusActivityManager.openLoginPageType4();
                }
            });
        }
        // Runs after whichever branch ran, and also when none matched, so bits that lost on
        // priority, or bit 4 after it was already used, are dropped rather than kept.
        pendingFlags = 0;
    }

    /**
     * Marks the account as ready and runs any page request that syncLoginState queued before this
     * point. Later queued requests are flushed straight away because pendingSync stays true.
     */
    public static void onAccountReady() {
        pendingSync = true;
        flushPendingActions();
    }

    /**
     * Tells the screens that show the user's online state that it changed.
     */
    public static void notifyOnline() {
        LoochaApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.onlineStatusAction));
    }

    /**
     * Shows a dialog telling the user the third-party token has expired. OK authorizes again with
     * the platform chosen by code, and Cancel only closes the dialog. Errors and cancels during
     * authorization are ignored.
     */
    public static void showTokenExpiredDialog(final Context context, final int code) {
        new CustomDialog.Builder(context).setTextContentRes(com.teltano.loochashareutil.R.string.token_outtime_relogin).setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // initializes the share manager before the platform lookup
                        ShareManager.getInstance();
                        // The platform name is derived from the same code that, below, chooses
                        // which bound account gets the new token.
                        PlatformFactory.getPlatform(LoginBindPresenter.getPlatformName(code)).authorize(context, new LoginCallback() {
                            @Override
                            public void onError(String info) {
                            }

                            @Override
                            public void onSuccess(final String token) {
                                // The prefix is a zero, the platform code, then an underscore. For
                                // example, code 3 gives "03_" and code 12 gives "012_".
                                String prefix = "0" + code + "_";
                                // Only the first bound account whose id contains the prefix gets a
                                // new login. With no match, the new token is not used.
                                for (final String accountId : LoochaCookie.getBindAccounts()) {
                                    if (accountId.contains(prefix)) {
                                        ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The token expiry time is multiplied by 1000,
                                                    // turning a count of seconds into milliseconds,
                                                    // before it is passed to login as a string.
                                                    String expiredTime = String.valueOf(ShareBase.getTokenExpireTime(LoginBindPresenter.getPlatformName(code)) * 1000l);
                                                    ProcessorFactory.getProcessor(AccountProcessor.class).login(accountId, token, expiredTime, "2");
                                                } catch (LoginException e) {
                                                    e.printStackTrace();
                                                } catch (AccountException e) {
                                                    e.printStackTrace();
                                                } catch (HttpException e) {
                                                    e.printStackTrace();
                                                } catch (HttpRequestStatusException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        // Leaves the loop after scheduling one login, so at most
                                        // one bound account is logged in again per authorization.
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null).build().show();
    }

    /**
     * When logged in, runs a login with the saved credentials on the high-priority pool, then
     * records the profile state, broadcasts the sync and queues follow-up pages through
     * pendingFlags. In every case it then loads the home menus, and when logged out that load is
     * all it does, on the normal pool.
     */
    public static void syncLoginState() {
        if (LoochaCookie.isLoggedIn()) {
            ThreadPools.ThreadPool.getHighInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String id = LoochaCookie.getUserMobile();
                    String password = LoochaCookie.getUserPassword();
                    // An id with an underscore is treated as a bound account whose first segment
                    // is the platform code. For example, an id shaped like 3_abc gives platform 3,
                    // and the saved password is passed as its token.
                    boolean isBindAccount = id.contains("_");
                    try {
                        String expiredTime = null;
                        if (isBindAccount) {
                            String[] strings = id.split("_");
                            int bindAccountType = ConvertUtil.stringToInt(strings[0]);
                            expiredTime = String.valueOf(ShareBase.getTokenExpireTime(LoginBindPresenter.getPlatformName(bindAccountType)) * 1000l);
                        }
                        // A non-null result counts as success. A null result is treated as bad
                        // credentials in the else branch below, which queues the login page.
                        Object result = ProcessorFactory.getProcessor(AccountProcessor.class)
                                .login(id, password, expiredTime, "2");
                        if (result != null) {
                            try {
                                // On success, the status code from this call's
                                // HttpRequestStatusException is stored as the query profile
                                // status, and a clean call stores 0.
                                ProcessorFactory.getProcessor(StudentService.class).blockStudent(LoochaCookie.getLoochaUserId());
                                LoochaCookie.setQueryProfileStatus(0);
                            } catch (HttpRequestStatusException exception) {
                                int queryProfileStatus = ConvertUtil.stringToInt(exception.getStatusCode(),-1);
                                LoochaCookie.setQueryProfileStatus(queryProfileStatus);

                                // Status 4 for a campus admin is swallowed and the sync continues.
                                // Anything else is rethrown to the outer catch. For example,
                                // status 4 for a non-admin reaches that catch and queues profile
                                // completion, while a non-numeric code becomes -1 and is only
                                // printed there.
                                if (queryProfileStatus != 4 || !LoochaCookie.isCampusAdmin()) {
                                    throw exception;
                                }
                            }
                            // The sync broadcast and the sign-in statistics are sent only after
                            // the profile check has passed or been swallowed.
                            Intent loochaIntent = new Intent();
                            loochaIntent.setAction(BroadcastActions.dataSyncLoginAction);
                            LoochaApplication.getInstance().sendBroadcast(loochaIntent);
                            StatisticsAgentUtil.onProfileSignIn(LoochaCookie.getLoochaUserId());
                            // Queues the bit-4 page only for bound accounts with no mobile bound
                            // yet. It replaces any flags already set.
                            if (isBindAccount && !ApplicationUtil.isMobileBound()) {
                                // Only bound accounts with no mobile bound yet get the bit-4 page.
                                // Assigning 4 replaces any flags already set.
                                pendingFlags = 4;
                                flushPendingActions();
                            }
                        } else {
                            if (isBindAccount) {
                                ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.bind_account_login_invalid, Toast.LENGTH_SHORT, 1);
                            } else {
                                ToastHelper.showToast(LoochaApplication.getInstance(), com.teltano.loochadroid.R.string.user_unexist_or_password_failed, Toast.LENGTH_SHORT);
                            }
                            // Both kinds of failed credentials queue the login page, after a toast
                            // chosen by account kind.
                            pendingFlags = 1;
                            flushPendingActions();
                        }
                    } catch (LoginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                        String errorCode = e.getErrorCode();
                        // Error 1000 queues the login page like a null result. Errors 1002 and
                        // 1003 mean a blocked account and log the user out. Other codes are only
                        // printed.
                        if (TextUtils.equals(errorCode, "1000")) {
                            ToastHelper.showToast(LoochaApplication.getInstance(), com.teltano.loochadroid.R.string.user_unexist_or_password_failed, Toast.LENGTH_SHORT);
                            pendingFlags = 1;
                            flushPendingActions();
                        } else if (TextUtils.equals(errorCode, "1002") || TextUtils.equals(errorCode, "1003")) {
                            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), com.teltano.loochadroid.R.string.account_blocked, Toast.LENGTH_SHORT, 1);
                            RegisterProfilePresenter.logout();
                        }
                    } catch (HttpException e) {
                        e.printStackTrace();
                    } catch (HttpRequestStatusException e) {
                        e.printStackTrace();
                        // Status 4 queues profile completion, and status 451 means the token timed
                        // out, so the user is logged out with a toast. Other statuses are only
                        // printed.
                        if (TextUtils.equals(e.getStatusCode(), String.valueOf(4))) {
                            pendingFlags = 2;
                            flushPendingActions();
                        } else if (TextUtils.equals(e.getStatusCode(), String.valueOf(451))) {
                            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), com.teltano.loochashareutil.R.string.token_outtime_relogin_please, Toast.LENGTH_SHORT, 1);
                            RegisterProfilePresenter.logout();
                        }
                    } catch (ConnectException e) {
                        e.printStackTrace();
                    }
                    // This step sits outside the login try block, so the home menus still load
                    // after a login failure or a caught exception.
                    try {
                        ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus();
                    } catch (HttpRequestStatusException e) {
                        e.printStackTrace();
                    } catch (HttpException e) {
                        e.printStackTrace();
                    } catch (ConnectException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // A logged-out user only gets the home menus, on the normal-priority pool rather than
            // the high one.
            ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus();
                    } catch (HttpRequestStatusException e) {
                        e.printStackTrace();
                    } catch (HttpException e) {
                        e.printStackTrace();
                    } catch (ConnectException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Same as routeOpenUrl with switchCoreType false, so plain web links open in ActWebView.
     */
    public static boolean openUrl(Context context, String url) {
        return routeOpenUrl(context, url, false);
    }

    /**
     * Tries the text as a JSON descriptor first. Any exception thrown in that block, including the
     * one for a string that is not JSON, sends control to the URL checks in the catch. The method
     * returns true when a page was started. Otherwise, for non-empty input, it asks for a version
     * check and returns false.
     */
    public static boolean routeOpenUrl(Context context, String url, boolean switchCoreType) {
        if (!TextUtils.isEmpty(url)) {
            JSONObject json = null;
            try {
                // Each key is read in its own try, so a missing open_class, plugin or param leaves
                // that value null without abandoning the JSON path.
                json = new JSONObject(url);
                String clazz = null;
                try {
                    clazz = json.getString("open_class");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String plugin = null;
                try {
                    plugin = json.getString("plugin");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String params = null;
                try {
                    params = json.getJSONObject("param").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // open_class takes priority over plugin. For example,
                // {"open_class":"X","param":{"a":1}} calls openPageFromJson with X and the param
                // object as a JSON string, and any plugin key is ignored.
                if (!TextUtils.isEmpty(clazz)) {
                    CampusActivityManager.openPageFromJson(context, clazz, params);
                    return true;
                } else if (!TextUtils.isEmpty(plugin)) {
                    // Matches SunflowerPlan case-insensitively, and this check runs before
                    // PluginType lookup. A plugin name with no PluginType falls through to the
                    // version check.
                    if ("SunflowerPlan".equalsIgnoreCase(plugin)) {
                        Intent intent = new Intent(context, ActSunflowerPlanHome.class);
                        CampusActivityManager.launchIntent(context, intent);
                        return true;
                    }
                    PluginLauncher.PluginType type = PluginLauncher.PluginType.fromString(plugin);
                    if (type != null) {
                        PluginLauncher pluginLauncher = new PluginLauncher(type);
                        // The plugin launch casts context to Activity, and params may be null when
                        // the descriptor had no param object.
                        pluginLauncher.launch((Activity) context, CampusActivityManager.jsonToBundle(params));
                        return true;
                    }
                }
            } catch (Exception e) {
                // switchCoreType picks between the two web view activities for a plain web URL.
                if (ConvertUtil.isWebUrl(url)) {
                    Intent intent;
                    if (switchCoreType)
                        intent = new Intent(context, ActX5WebView.class);
                    else
                        intent = new Intent(context, ActWebView.class);
                    intent.putExtra("intent_url", url);
                    CampusActivityManager.launchIntent(context, intent);
                    return true;
                } else if (ConvertUtil.isWxlcUrl(url)) {
                    // 从url中获取登录状态
                    Uri uri = Uri.parse(url);
                    // Bit 0 of open_condition means the page needs a login. For example, 3 needs
                    // one and 2 does not.
                    int openCondition = ConvertUtil.stringToInt(uri.getQueryParameter("open_condition"));
                    boolean needLoginStatus = (openCondition & 0x00000001) == 1;
                    // 如果需要登录状态，但是当前未登录，则进入登录页面
                    if (needLoginStatus && !LoochaCookie.isLoggedIn()) {
                        CampusActivityManager.startLoginPage(context);
                        return false;
                    }
                    // The video page is chosen from the URL as received, before any redirect is
                    // resolved.
                    Class page = url.contains("playDetail.js") ? ActWeexVideoPage.class : ActWeexPage.class;
                    Intent intent = new Intent(context, page);
                    //处理重定向
                    if (url.contains("redirect")) {
                        // resolveRedirect keeps the original URL unless the decoded redirect
                        // target is relative or on the same host.
                        url = resolveRedirect(url);
                    }
                    intent.putExtra("intent_url", url);
                    CampusActivityManager.launchIntent(context, intent);
                    return true;
                } else if (ConvertUtil.isRouterUrl(url)) {
                    Intent intent = new Intent(context, ActRouter.class);
                    intent.setData(Uri.parse(url));
                    CampusActivityManager.launchIntent(context, intent);
                    return true;
                }
            }
            // Reached for JSON that names no class and no known plugin, and for a URL that matches
            // none of the three kinds.
            AppFramework.sendVersionCheck();
        }
        return false;
    }

    /**
     * LoochaCookie.hasPendingTask decides the web view: ActX5WebView when it is set, ActWebView
     * otherwise. The title extra is added only when non-empty.
     */
    public static void openWebPage(Context context, String title, String url) {
        Intent intent;
        if(LoochaCookie.hasPendingTask){
            intent = new Intent(context, ActX5WebView.class);
        } else{
            intent = new Intent(context, ActWebView.class);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("intent_url", url);
        CampusActivityManager.launchIntent(context, intent);
    }

    /**
     * Decodes the redirect query parameter as UTF-8 and returns it only when it has neither scheme
     * nor host, or its host equals the outer URL's host ignoring case. Otherwise, or if decoding
     * fails, for example because the parameter is missing, the original URL is returned.
     */
    private static String resolveRedirect(String url) {
        Map parameters = cn.sylenix.router.utils.UrlParser.getQueryParams(url);
        try {
            String redirect = URLDecoder.decode((String) parameters.get("redirect"), "UTF-8");
            Uri target = Uri.parse(redirect);
            String targetHost = target.getHost();
            // A target such as /page/a.js counts as relative. A target with a host counts only
            // when that host matches the host of url.
            boolean relative = target.getScheme() == null && targetHost == null;
            boolean sameHost = targetHost != null && targetHost.equalsIgnoreCase(Uri.parse(url).getHost());
            if (relative || sameHost) {
                return redirect;
            }
        } catch (Exception decodeException) {
            decodeException.printStackTrace();
        }
        return url;
    }

    /**
     * True when the calling thread's looper is the main looper. A thread without a looper gets
     * false.
     */
    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Opens the platform's SMS composer for the given number with the body filled in. The flag
     * keeps the composer from staying in this task when the task is reset.
     */
    public static void sendSms(Context context,String to, String content) {
        Intent send = new Intent(Intent.ACTION_SENDTO);
        send.setData(Uri.parse("smsto:"+to));
        send.putExtra("sms_body", content);
        send.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        CampusActivityManager.launchIntent(context, send);
    }

    /**
     * Computed once and then read from compatDeviceCache. It is true on ICE_CREAM_SANDWICH or
     * later unless the device info url field equals the fixed model string.
     */
    public static boolean isCompatDevice(){
        if(compatDeviceCache == null){
            compatDeviceCache = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && !TextUtils.equals("MX4", DeviceUtils.getDeviceInfo().url);
        }
        return compatDeviceCache;
    }
    /**
     * Allows group creation by level and by the number of groups already owned: level 0 never,
     * levels 1 to 10 under 1 group, 11 to 20 under 2, 21 to 30 under 4, and above 30 under 6. A
     * refusal shows a toast and returns false.
     */
    public static boolean canCreateGroup() {
        boolean result = true;
        int groupLevel = CampusSettings.getSelfProfile().getLevel();
        int groupCount = LoochaCookie.getGroupCount(LoochaCookie.getLoochaUserId());
        // For example, level 15 with 2 groups is refused while level 15 with 1 group is allowed.
        // Level 0 is refused whatever the count, with its own message.
        if (groupLevel == 0 || (groupLevel > 0 && groupLevel < 11 && groupCount >= 1)
                || (groupLevel > 10 && groupLevel < 21 && groupCount >= 2)
                || (groupLevel > 20 && groupLevel < 31 && groupCount >= 4)
                || (groupLevel > 30 && groupCount >= 6)) {
            int reason = groupLevel == 0 ? R.string.group_0_level_cannot_create : R.string.group_group_create_fail_level_limit;
            ApplicationUtil.showToast(LoochaApplication.getInstance().getString(reason), Toast.LENGTH_SHORT, 1);
            result = false;
        }
        return result;
    }

    /**
     * Starts the contacts picker with request code 82. The caller's activity result should be
     * passed on to extractPhoneContact.
     */
    public static void pickContact(Activity activity) {    //选择联系人
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(intent, 82);
    }

    /**
     * Reads the picked contact and returns {"name":...,"mobile":...} as a string, or null when the
     * contact has no phone number or the cursor is empty.
     */
    public static String extractPhoneContact(Activity activity, Intent results) { // 获取最终结果
        String name = "";
        String phoneNumber = null;
        Cursor cursor = activity.managedQuery(results.getData(), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            //只选择拥有号码的联系人
            int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasPhone > 0) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                //取得了contactId，就可以到data表中进行对电话号码的操作了。
                Cursor dataCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                        + contactId, null, null);
                //目前一个联系人只用到了一个手机号。
                if (dataCursor.moveToFirst()) {
                    while (!dataCursor.isAfterLast()) {
                        int phoneType = dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String strPhoneNumber = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // The first number is kept until a mobile-type row appears, and every
                        // later mobile row replaces it. For example, rows home, mobile A, mobile B
                        // give B.
                        if (TextUtils.isEmpty(phoneNumber) || phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            phoneNumber = strPhoneNumber;
                        }
                        // The name comes from the first phone row; later rows do not change it.
                        if(TextUtils.isEmpty(name)){
                            name = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        }
                        dataCursor.moveToNext();
                    }
                }
                if(!dataCursor.isClosed()){
                    dataCursor.close();
                }
            }
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Strips +86 and then every non-digit. For example, "+86 139-1234-5678" becomes
            // "13912345678".
            phoneNumber = phoneNumber.replace("+86", "").replaceAll("[^0-9]", "");
            // The name goes through JSONObject.quote so quotes in it are escaped. The number holds
            // only digits after the step above, so it is inserted as it is.
            return "{\"name\":" + JSONObject.quote(name) + ", \"mobile\":\"" + phoneNumber + "\"}";
        }
        return null;
    }

    /**
     * True for a code in News.BIGWORLD_ARRAYS or one that has an entry in the old-to-new type map
     * of CacheWaterfall.
     */
    public static boolean isBigWorldType(int type) {
        return News.BIGWORLD_ARRAYS.contains(type) || CacheWaterfall.OLD_TYPE_TO_NEW.get(type) != null;
    }

    /**
     * Shows the message id as a long toast, only where isAdVersion is true.
     */
    public static void showDebugMessage(String msg) {
        if (LoochaNavigation.isAdVersion()) {
            ToastHelper.showTextToastWithPriority(LoochaApplication.getInstance(), "messageId:" + msg, Toast.LENGTH_LONG, ToastCompat.ToastPriority.NORMAL);
        }
    }

    /**
     * Opens a Weex page, choosing the video page when the URL contains playDetail.js. A null url
     * is passed through as null instead of failing the checks.
     */
    public static void openWeexUrl(Context context, String url) {
        boolean isVideo = url != null && url.contains("playDetail.js");
        Intent intent = new Intent(context, isVideo ? ActWeexVideoPage.class : ActWeexPage.class);
        //处理重定向
        if (url != null && url.contains("redirect")) {
            url = resolveRedirect(url);
        }
        intent.putExtra("intent_url", url);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags already on the intent.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CampusActivityManager.launchIntent(context, intent);
    }
}
