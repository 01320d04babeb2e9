/*
 * Routes navigation requests to the app's screens. It builds Intents from class names, from JSON
 * extras, or from content ids and type codes, and sends them through launchIntent or
 * launchIntentForResult. Those two attach statistics data and then ask resolveJumpAction whether
 * the target's ActivityConfig annotation allows the jump for the current login state. When the
 * user lacks the required login or campus identity, the intent is parked in the static
 * pendingIntent and the login or profile-completion page opens instead, and resumePendingIntent
 * replays the parked intent later. Legacy class names are mapped to current screens before any
 * reflection lookup is tried.
 */
package com.teltano.loochadroid.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvilio.xjhui.GDMainUiActivity;
import com.zalvilio.xjhui.MainUiActivity;
import com.teltano.loochadroid.ActFragmentBase;
import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.ActLoochaCampusNav;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActBigWorld;
import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusFunnyTest;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTestMain;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.appui.ActCampusThemePost;
import com.teltano.loochadroid.campuscloud.appui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLove;
import com.teltano.loochadroid.campuscloud.appui.ActHomeGroupMessageDetail;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineTime;
import com.teltano.loochadroid.campuscloud.appui.ActRegisterMiddlePage;
import com.teltano.loochadroid.campuscloud.appui.ActShoppingStore;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.appui.ActWeexPage;
import com.teltano.loochadroid.campuscloud.appui.ActWeexVideoPage;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.campuscloud.ui.ActSchoolmateTopicsList;
import com.teltano.loochadroid.campuscloud.ui.ActThemeMessageList;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.ActPlayerStandard;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.utils.ToastCompat;
import com.teltano.wifi.appui.ActShWifi;
import com.teltano.wifi.appui.ActShWifiQrcode;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so pendingIntent and enabled are single process-wide values shared by
 * all callers.
 */
public class CampusActivityManager {
    private static final String TAG = CampusActivityManager.class.getSimpleName();
    private static boolean enabled = false;

    /**
     * A time the server sent in milliseconds, as date and time; any other text as it came.
     */
    public static String formatTime(String time) {
        // A parsed value of zero or below, as for "0", returns the input text unchanged, and only
        // positive millisecond counts are formatted.
        long millis = ConvertUtil.stringToLong(time);
        return millis > 0 ? DateUtil.formatDateTime(millis) : time;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        CampusActivityManager.enabled = enabled;
    }

    /** Whether the app's task holds a screen below the current one. */
    public static boolean hasPreviousActivity() {
        // getAppTasks lists only this app's tasks. The first task's activity count must exceed
        // one, so an empty task list or a single-screen task gives false.
        ActivityManager manager = (ActivityManager) LoochaApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        return !tasks.isEmpty() && tasks.get(0).getTaskInfo().numActivities > 1;
    }

    /**
     * Resets the stored student code to an empty string and its date to zero together, so the two
     * never disagree.
     */
    public static void clearCampusSession() {
        CampusSettings.setCurrentStudentCode("");
        CampusSettings.setCurrentStudentCodeDate(0);
    }

    // 如果用户没有登录，那么登录成功后将继续从this.pendingIntent启动activity.
    private static Intent pendingIntent;

    /**
     * Returns true only when the activity was started directly. It returns false for a null
     * context and when the user was redirected to login or profile completion. In the redirect
     * cases the intent, with statistics already attached, replaces any earlier pending intent.
     */
    public static boolean launchIntent(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        // attachToIntent returns the intent to use from here on, so the reassignment matters.
        // ActFragmentBase is tested first, and other context types pass through without statistics
        // data.
        if (context instanceof ActFragmentBase) {
            intent = StatisticManager.getInstance().attachToIntent((ActFragmentBase) context, intent);
        } else if (context instanceof ActLoochaBase) {
            intent = StatisticManager.getInstance().attachToIntent((ActLoochaBase) context, intent);
        }
        JumpAction jumpAction = resolveJumpAction(context, intent);
        if (jumpAction == JumpAction.DIRECT_JUMP) {
            context.startActivity(intent);
            return true;
        }
        if (jumpAction == JumpAction.NEED_LOGIN) {
            // Only the most recent blocked intent is remembered, so a second blocked jump before
            // login discards the first.
            pendingIntent = intent;
            startLoginPage(context);
            return false;
        }
        if (jumpAction == JumpAction.NEED_PROFILE) {
            pendingIntent = intent;
            // openProfileCompletion starts from the application context with a new-task flag, so
            // the caller's context is not used for this page.
            openProfileCompletion();
            return false;
        }
        return true;
    }

    /**
     * Behaves like launchIntent, but a direct jump uses startActivityForResult so the result
     * reaches this activity's onActivityResult with requestCode. A parked intent is later replayed
     * by resumePendingIntent through launchIntent, so that replay no longer returns a result.
     */
    public static boolean launchIntentForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null) {
            return false;
        }
        if (activity instanceof ActFragmentBase) {
            intent = StatisticManager.getInstance().attachToIntent((ActFragmentBase) activity, intent);
        } else if (activity instanceof ActLoochaBase) {
            intent = StatisticManager.getInstance().attachToIntent((ActLoochaBase) activity, intent);
        }
        JumpAction jumpAction = resolveJumpAction(activity, intent);
        if (jumpAction == JumpAction.DIRECT_JUMP) {
            activity.startActivityForResult(intent, requestCode);
        } else if (jumpAction == JumpAction.NEED_LOGIN) {
            pendingIntent = intent;
            startLoginPage(activity);
            return false;

        } else if (jumpAction == JumpAction.NEED_PROFILE) {
            pendingIntent = intent;
            openProfileCompletion();
            return false;
        }
        return true;
    }

    /**
     * The three outcomes resolveJumpAction can give a navigation request.
     */
    private enum JumpAction {
        DIRECT_JUMP, NEED_LOGIN, NEED_PROFILE
    }

    /**
     * A logged-in user with a campus id always jumps directly. Otherwise the target's
     * ActivityConfig decides, and needIdentification outranks needLogin. Example: logged in,
     * school group id "0", target with needLogin true and needIdentification false gives
     * DIRECT_JUMP. The same target with needIdentification true gives NEED_PROFILE, and a
     * logged-out user gets NEED_LOGIN.
     */
    private static JumpAction resolveJumpAction(Context context, Intent intent) {
        JumpAction result = JumpAction.DIRECT_JUMP;
        // 已登录且有学校信息时直接跳转，否则按目标页面的注解决定
        if (LoochaCookie.isLoggedIn() && hasValidCampusId()) {
            result = JumpAction.DIRECT_JUMP;
        } else {
            ActivityConfig activityConfig = null;
            try {
                // Reflection uses the class name in the intent's component. An intent without a
                // component throws here, and so does a class that cannot be loaded. The exception
                // is caught, activityConfig stays null, and the jump is direct.
                Class targetClass = Class.forName(intent.getComponent().getClassName());
                activityConfig = (ActivityConfig) targetClass.getAnnotation(ActivityConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activityConfig == null) {
                return JumpAction.DIRECT_JUMP;
            }
            boolean needLogin = activityConfig.needLogin();
            boolean needIdentification = activityConfig.needIdentification();
            if (needIdentification) {
                if (LoochaCookie.isLoggedIn()) {
                    result = JumpAction.NEED_PROFILE;
                } else {
                    result = JumpAction.NEED_LOGIN;
                }
            } else if (needLogin) {
                if (LoochaCookie.isLoggedIn()) {
                    result = JumpAction.DIRECT_JUMP;
                } else {
                    result = JumpAction.NEED_LOGIN;
                }
            } else {
                result = JumpAction.DIRECT_JUMP;
            }
        }
        return result;
    }

    public static void showLoginOrRegister(Context context) {
        // When the server setting reports the account limit as reached, only the limit dialog is
        // shown and no login screen opens.
        if (ServerSetting.getServerSetting().isLoginAccountsOut()) {
            ServerSetting.getServerSetting().jumpToMaxAccountDialog();
            return;

        }
        Intent intent;
        // Without a mobile data connection the register/login page opens with type 1. With one,
        // the middle page opens instead.
        if (!NetworkUtils.isMobileConnected(context)) {
            intent = new Intent(context, ActCampusRegisterAndLogin.class);
            intent.putExtra("type", 1);
        } else {
            intent = new Intent(context, ActRegisterMiddlePage.class);
        }
        context.startActivity(intent);
    }

    /**
     * Uses the caller's context without a new-task flag, so it suits Activity contexts.
     * openLoginPage is the variant for any context.
     */
    public static void startLoginPage(Context context) {
        Intent intent = new Intent(context, ActCampusRegisterAndLogin.class);
        context.startActivity(intent);
    }

    // The login page from anywhere, a pool thread's caller included: started from the application.
    public static void openLoginPage() {
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, because it is not an
        // Activity.
        Context context = LoochaApplication.getInstance();
        Intent intent = new Intent(context, ActCampusRegisterAndLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same page as openLoginPage, with type 7. launchIntent, launchIntentForResult and
     * requireLogin open it for a logged-in user whose school group id is "0".
     */
    public static void openProfileCompletion() {
        Context context = LoochaApplication.getInstance();
        Intent intent = new Intent(context, ActCampusRegisterAndLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 7);
        context.startActivity(intent);
    }


    /**
     * Same as openProfileCompletion, but with type 4.
     */
    public static void openLoginPageType4() {
        Context context = LoochaApplication.getInstance();
        Intent intent = new Intent(context, ActCampusRegisterAndLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 4);
        context.startActivity(intent);
    }

    private static boolean hasValidCampusId() {
        // Only the exact string "0" counts as no campus; a null or any other value counts as a
        // valid id.
        return !"0".equals(CampusSettings.getSchoolGroupId());
    }

    /**
     * Guard for callers that need a fully set-up user. It returns true only when logged in with a
     * campus id. Otherwise it opens the matching page and returns false, without parking any
     * intent.
     */
    public static boolean requireLogin(Context context) {
        if (!LoochaCookie.isLoggedIn()) {
            startLoginPage(context);
            return false;
        } else {
            if (hasValidCampusId()) {
                return true;
            }
            openProfileCompletion();
            return false;
        }
    }

    public static void clearPendingIntent() {
        pendingIntent = null;
    }

    /**
     * Replays the parked intent through launchIntent, so it gets statistics data and the
     * annotation check again. It is cleared only when the launch succeeds. If the user still lacks
     * rights, launchIntent parks the same intent again and this returns false.
     */
    public static boolean resumePendingIntent(Context context) {
        if (pendingIntent != null && launchIntent(context, pendingIntent)) {
            clearPendingIntent();
            return true;
        }
        return false;
    }

    /**
     * Suffix matching maps legacy screen names to current classes; for example "x.ActCampusMe"
     * gives ActUserSpace. The friends-news, conversations, main and groups names all lead to
     * ActNewMain, and openPage and openAppUiPage then add tab extras for some of them. Unmatched
     * names give null, and a null name would throw, which is why resolveClassName checks for
     * emptiness first.
     */
    static Class resolveActivityClass(String activityClassName) {
        // 处理好友资料
        Class activityClass = null;
        if (activityClassName.endsWith("ActCampusFriendBelongings")) {
            activityClass = ActSimpleProfile.class;
        } else if (activityClassName.endsWith("ActCampusMe")) {// 处理个人主页
            activityClass = ActUserSpace.class;
        } else if (activityClassName.endsWith("ActCampusLBS")) {
            activityClass = ActNearbyUser.class;
        } else if (activityClassName.endsWith("ActCampusFriendsNews")) {
            activityClass = ActNewMain.class;
        } else if (activityClassName.endsWith("ActCampusConversations")) {
            activityClass = ActNewMain.class;
        } else if (activityClassName.endsWith("ActMain")) {
            activityClass = ActNewMain.class;
        } else if (activityClassName.endsWith("ActCampusGroups")) {
            activityClass = ActNewMain.class;
        } else if (activityClassName.endsWith("ActVideoPlayer")) {
            activityClass = ActPlayerStandard.class;
        } else if (activityClassName.endsWith("ActCampusLevelMgr")) {
            activityClass = ActShoppingStore.class;
        }
        return activityClass;
    }

    /**
     * Returns null for a null or empty name, or when every lookup fails. Legacy names are mapped
     * first, and only unmapped names go through Class.forName.
     */
    private static Class resolveClassName(String className) {

        Class clazz = null;
        if (!TextUtils.isEmpty(className)) {
            Context context = LoochaApplication.getInstance();
            if (!TextUtils.isEmpty(className)) {
                clazz = resolveActivityClass(className);
                if (clazz == null) {
                    String plusClassName = "";
                    if (!className.startsWith("")) {
                        if (className.startsWith(".")) {
                            plusClassName = context.getPackageName() + className;
                        } else {
                            plusClassName = context.getPackageName() + "." + className;
                        }
                    } else {
                        plusClassName = className;
                    }
                    // A first reflection attempt. If it throws, the name is retried under the
                    // package root string resource.
                    try {
                        clazz = Class.forName(plusClassName);
                    } catch (Exception e) {
                        // The retry prefixes the root with a dot unless the name already starts
                        // with one. For a root "r", both ".ui.ActX" and "ui.ActX" become
                        // "r.ui.ActX". A name already under the root is not prefixed again. A
                        // second failure is logged and leaves clazz null.
                        String root = context.getString(R.string.src_package_root);
                        if (!className.startsWith(root)) {
                            if (className.startsWith(".")) {
                                plusClassName = root + className;
                            } else {
                                plusClassName = root + "." + className;
                            }
                        }
                        try {
                            clazz = Class.forName(plusClassName);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return clazz;
    }

    /**
     * 打开一个页面
     *
     * @param context
     * @param className
     * @param bundle
     * @param needBackCheckBoolean
     * @return
     */
    public static boolean openPage(Context context, String className, Bundle bundle, boolean needBackCheckBoolean) {
        // Returns false when the class cannot be resolved, after asking AppFramework for a version
        // check, and also when any exception is caught. Otherwise it copies the bundle into the
        // intent and applies class-specific extras and flags. It then starts the page for a result
        // from Activities and plainly from other contexts.
        boolean result = false;
        try {
            Class activityClass = resolveClassName(className);

            if (activityClass == null) {
                AppFramework.sendVersionCheck();
                return result;
            }
            Intent intent = new Intent();
            if (null != bundle) {
                intent.putExtras(bundle);
            }
            // The legacy friends-news and conversations names both resolve to ActNewMain, and
            // these extras choose the screen's tab: 0/0 for friends news and 0/1 for
            // conversations. They are added only for logged-in users.
            if (LoochaCookie.isLoggedIn()) {
                // 处理完善资料完成后的返回页面，转换成动态参数
                if (className.endsWith("ActCampusFriendsNews")) {// 动态
                    intent.putExtra("tab_index", 0);
                    intent.putExtra("sub_tab_index", 0);
                } else if (className.endsWith("ActCampusConversations")) {// 消息
                    intent.putExtra("tab_index", 0);
                    intent.putExtra("sub_tab_index", 1);
                }
            }
            // ActCampusActivityLink is never started itself; ActWebView opens with the
            // use_link_activity flag set to true.
            if (activityClass == ActCampusActivityLink.class) {
                activityClass = ActWebView.class;
                intent.putExtra("use_link_activity", true);
            }
            intent.setClass(context, activityClass);

            if (activityClass == ActNewMain.class) {
                // setFlags replaces any flags already set. CLEAR_TOP finishes the activities above
                // an existing ActNewMain, and NEW_TASK lets non-Activity contexts start it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // 处理活动直播
            if (activityClass == ActCampusLivePre.class) {
                // The room id is read as an int and passed on as text. A bundle from jsonToBundle
                // with {"room_id":12} gives "12". With {"room_id":"12"} the value is a String,
                // Bundle.getInt falls back to 0 and "0" is sent. A null bundle throws here, and
                // the outer catch makes the method return false.
                intent.putExtra("room_id", String.valueOf(bundle.getInt("room_id")));
            }
            intent.putExtra("need_back_check", needBackCheckBoolean);
            // 处理从导航页进来
            if (context instanceof ActLoochaCampusNav) {
                intent.putExtra("home", true);
            }

            boolean isRequestCode = false;
            if (bundle != null) {
                // refresh_page may arrive as text or as a boolean. A text value such as "true"
                // goes through stringToBoolean. An empty or missing string falls back to reading a
                // boolean, so a JSON true also counts.
                String refresh_page = bundle.getString("refresh_page");
                if (TextUtils.isEmpty(refresh_page)) {
                    isRequestCode = bundle.getBoolean("refresh_page", false);
                } else {
                    isRequestCode = ConvertUtil.stringToBoolean(refresh_page, false);
                }
            }
            // Both Activity paths start for a result, and only the default request code differs:
            // 72 when refreshing, 76 otherwise. Either applies only when the bundle gave no int
            // "requestcode" extra.
            if (isRequestCode && context instanceof Activity) {
                result = launchIntentForResult((Activity) context, intent, intent.getIntExtra("requestcode", 72));
            } else if (context instanceof Activity) {
                result = launchIntentForResult((Activity) context, intent, intent.getIntExtra("requestcode", 76));
            } else {
                result = launchIntent(context, intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 打开一个页面
     *
     * @param context
     * @param className
     * @param jsonStr
     * @param forceReturn  用于解决当跳转页面找不到时，是否需要返回true。（为了解决页面跳转效果问题）
     * @param needBackCheckBoolean 判断该页面是否是第一个页面
     * @return
     */
    public static boolean openAppUiPage(Context context, String className, String jsonStr, boolean forceReturn, boolean needBackCheckBoolean) {
        // Unlike openPage, extras come from a JSON string and are all Strings, and the start is
        // always a plain launchIntent. When the class cannot be resolved, a second lookup is tried
        // on a rewritten name before giving up with a version check and false.
        boolean result = false;
        try {
            Class activityClass = resolveClassName(className);
            if (activityClass == null) {
                className = className.replace("", ".appui");
                activityClass = resolveClassName(className);
                if (activityClass == null) {
                    AppFramework.sendVersionCheck();
                    return result;
                }
            }
            Intent intent = new Intent();
            if (!CommonTextUtils.isBlank(jsonStr)) {
                // Each parsed entry becomes a String extra. A target reading one of them with
                // getIntExtra or getBooleanExtra therefore gets its default value, not the number.
                StringHashMap map = JsonUtil.getObject(jsonStr, StringHashMap.class);
                if (map != null && !map.isEmpty()) {
                    Iterator iter = map.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        String val = map.get(key);
                        intent.putExtra(key, val);
                    }
                }
            }
            // Legacy names select tabs of ActNewMain: friends news 0/0, conversations 0/1, main
            // 1/0 and groups 0/2. These are added only for logged-in users.
            if (LoochaCookie.isLoggedIn()) {
                // 处理完善资料完成后的返回页面，转换成动态参数
                if (className.endsWith("ActCampusFriendsNews")) {// 动态
                    intent.putExtra("tab_index", 0);
                    intent.putExtra("sub_tab_index", 0);
                } else if (className.endsWith("ActCampusConversations")) {// 消息
                    intent.putExtra("tab_index", 0);
                    intent.putExtra("sub_tab_index", 1);
                } else if (className.endsWith("ActMain")) {// 首页
                    intent.putExtra("tab_index", 1);
                    intent.putExtra("sub_tab_index", 0);
                } else if (className.endsWith("ActCampusGroups")) {// 群中心
                    intent.putExtra("tab_index", 0);
                    intent.putExtra("sub_tab_index", 2);
                }
            }

            intent.setClass(context, activityClass);

            if (activityClass == ActNewMain.class) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            intent.putExtra("need_back_check", needBackCheckBoolean);
            if (context instanceof ActLoochaCampusNav) {
                intent.putExtra("home", true);
            }
            // forceReturn turns a false from launchIntent, such as a login redirect, into true. It
            // does not cover an unresolved class or a caught exception, which still return false.
            result = launchIntent(context, intent);
            if (forceReturn) {
                if (!result) {
                    result = true;// 当跳转失败时，仍然返回true。用于解决一般跳转失败后，也需要页面切换资源的效果跳转
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void launchOtherApp(Context context, String packageName, String defaultClassName, Bundle bundle) {

        // The package's launch intent is preferred. Otherwise the named class is started in that
        // package, and with no class name a toast is shown. An ActivityNotFoundException from
        // startActivity is not caught here.
        PackageManager pm = context.getPackageManager();
        Intent intentApp = pm.getLaunchIntentForPackage(packageName);
        if (intentApp != null) {
            if (null != bundle) {
                intentApp.putExtras(bundle);
            }
            context.startActivity(intentApp);
        } else {
            if (!CommonTextUtils.isBlank(defaultClassName)) {
                Intent intent = new Intent();
                intent.setClassName(packageName, defaultClassName);
                if (null != bundle) {
                    intent.putExtras(bundle);
                }
                context.startActivity(intent);
            } else {
                ToastHelper.showToast(context, R.string.app_cannot_open, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 触发跳转到一个页面
     *
     * @param context
     * @param className
     * @param jsonStr
     */
    public static void openPageFromJson(Context context, String className, String jsonStr) {
        // needBackCheck is always true here. An empty or unparsable JSON string gives a null
        // bundle, which openPage simply skips.
        openPage(context, className, jsonToBundle(jsonStr), true);
    }

    /**
     * Returns null for empty text, invalid JSON or an empty object. Only String, Integer, Boolean,
     * Long, Float and Double values are copied, so nested objects, arrays and JSON null are
     * dropped. Example: {"id":5,"big":5000000000,"r":1.5,"o":{}} gives int id, long big, double r,
     * and no o.
     */
    public static Bundle jsonToBundle(String jsonStr) {
        Bundle mBundle = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return mBundle;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (null != jsonObject && jsonObject.length() > 0) {
                Iterator<String> keys = jsonObject.keys();
                mBundle = new Bundle();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    if (value instanceof String) {
                        mBundle.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        mBundle.putInt(key, (Integer) value);
                    } else if (value instanceof Boolean) {
                        mBundle.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Long) {
                        mBundle.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        mBundle.putFloat(key, (Float) value);
                    } else if (value instanceof Double) {
                        mBundle.putDouble(key, (Double) value);
                    }
                }

            }
        } catch (JSONException e) {
            mBundle = null;
        }
        return mBundle;
    }

    /**
     * Serializable wrapper around a String-to-String HashMap, used as the target type when
     * openAppUiPage parses JSON. The map is created lazily on the first put. Until then keySet and
     * get return null and isEmpty returns true.
     */
    public static class StringHashMap implements Serializable {

        /**
         * Must stay unchanged for existing serialized instances to keep deserializing.
         */
        private static final long serialVersionUID = -3258260590600354532L;

        private HashMap<String, String> map;

        private void initMap() {
            if (null == this.map) {
                this.map = new HashMap<String, String>();
            }
        }

        public Set<String> keySet() {
            // Returns the map's live key set, so changes to the map show through it.
            return null != this.map ? this.map.keySet() : null;
        }

        public boolean isEmpty() {
            return null == this.map || this.map.isEmpty();
        }

        public void put(String key, String value) {
            initMap();
            this.map.put(key, value);
        }

        public String get(String key) {
            return null != this.map ? this.map.get(key) : null;
        }

        public void setMap(HashMap<String, String> map) {
            this.map = map;
        }

        public HashMap<String, String> getMap() {
            return map;
        }
    }

    /**
     * Short form with no title, page name, excluded ids or at-all list, and attribute 0.
     */
    public static void openFriendSelector(Activity activity, int friendChoiceMode, ArrayList<String> defaultListIds, boolean isAllowEmpty, boolean includeAdmin) {
        openFriendSelector(activity, null, null, friendChoiceMode, 0, null, null, defaultListIds, isAllowEmpty, includeAdmin);
    }

    public static void openFriendSelector(Activity activity, String title, String pageName, int friendChoiceMode, int attribute, ArrayList<String> defaultListIds, ArrayList<String> nonDisplayIds, ArrayList<String> atAllInfoList, boolean isAllowEmpty, boolean includeAdmin) {
        // The selector screen's class comes from AppDelegate. Each optional extra is added only
        // when it has content, so the target's defaults apply otherwise. Choice modes 0 and 1 send
        // no mode, and at_all_info_list is sent even when empty as long as it is not null.
        Intent intent = new Intent(activity, AppDelegate.getInstance().getFeedActivity());
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!TextUtils.isEmpty(pageName)) {
            intent.putExtra("page_name", pageName);
        }
        if (friendChoiceMode > 1) {
            intent.putExtra("friend_choice_mode", friendChoiceMode);
        }
        intent.putExtra("attribute", attribute);

        if (defaultListIds != null && !defaultListIds.isEmpty()) {
            intent.putExtra("exist_friend_ids", defaultListIds);
        }

        if (nonDisplayIds != null && !nonDisplayIds.isEmpty()) {
            intent.putExtra("exclude_friend_ids", nonDisplayIds);
        }

        if (atAllInfoList != null) {
            intent.putExtra("at_all_info_list", atAllInfoList);
        }
        intent.putExtra("is_allow_empty", isAllowEmpty);
        intent.putExtra("include_admin", includeAdmin);
        // Request code 19 returns the selection to the activity's onActivityResult. If the user is
        // sent to login instead, no result arrives.
        CampusActivityManager.launchIntentForResult(activity, intent, 19);
    }

    public static void openSpaceLink(Context context, int type, String spaceId, int groupId) {
        // A spaceId that cannot be parsed becomes -1. The -1 suppresses the infoId extra in the
        // topic branch, and ActBigWorld still receives "-1" but no type.
        openInfoTarget(context, type, ConvertUtil.stringToLong(spaceId, -1L), groupId, false);
    }

    public static void openInfoTarget(Context context, int spaceType, long infoId, int groupId, boolean isShieldAttentionStatus) {
        // Group 5 wins over every space type and always opens ActCampusThemePost. Group 0 and all
        // other groups fall through to the space-type switch.
        switch (groupId) {
            case 0:
                break;
            case 5:
                Intent topicIntent = new Intent(context, ActCampusThemePost.class);
                topicIntent.putExtra("infoId", String.valueOf(infoId));
                topicIntent.putExtra("is_subscription", isShieldAttentionStatus);
                CampusActivityManager.launchIntent(context, topicIntent);
                return;
        }

        switch (spaceType) {
            case 1://话题
            {
                Intent intent;
                // Ids 1 and 23 open the schoolmate topic list, and every other id opens a topic's
                // message list.
                if (infoId == 1L || infoId == 23L) {
                    intent = new Intent(context, ActSchoolmateTopicsList.class);
                } else {
                    intent = new Intent(context, ActThemeMessageList.class);
                }
                if (infoId > -1) {
                    intent.putExtra("infoId", String.valueOf(infoId));
                }
                intent.putExtra("is_subscription", isShieldAttentionStatus);
                CampusActivityManager.launchIntent(context, intent);

            }
            break;
            case 2:
            {
                // 部分id跳转到对应的类型页面
                if (infoId == 470) {
                    LoochaNavigation.openTypeActivity((Activity) context, 57, LoochaNavigation.getTypeNameFromText(String.valueOf(57)), String.valueOf(infoId), isShieldAttentionStatus);
                } else if (infoId == 442) {
                    LoochaNavigation.openTypeActivity((Activity) context, 56, LoochaNavigation.getTypeNameFromText(String.valueOf(56)), String.valueOf(infoId), isShieldAttentionStatus);
                } else if (infoId == 435) {
                    LoochaNavigation.openTypeActivity((Activity) context, 58, LoochaNavigation.getTypeNameFromText(String.valueOf(58)), String.valueOf(infoId), isShieldAttentionStatus);
                } else if (infoId == 453) {
                    LoochaNavigation.openTypeActivity((Activity) context, 59, LoochaNavigation.getTypeNameFromText(String.valueOf(59)), String.valueOf(infoId), isShieldAttentionStatus);
                } else {
                    // 跳转到大世界对应id
                    Intent intent = new Intent(context, ActBigWorld.class);
                    // Any other id opens ActBigWorld. The id is also sent as the int "type" when
                    // it is zero or above.
                    intent.putExtra("back", true);
                    intent.putExtra("infoId", String.valueOf(infoId));
                    intent.putExtra("is_subscription", isShieldAttentionStatus);
                    if (infoId > -1) {
                        intent.putExtra("type", ConvertUtil.stringToInt(String.valueOf(infoId)));
                    }
                    CampusActivityManager.launchIntent(context, intent);
                }
            }
            break;
            case 3:// 趣味测试
            {
                // The funny-test entry page ignores infoId.
                Intent intent = new Intent(context, ActCampusFunnyTestMain.class);
                CampusActivityManager.launchIntent(context, intent);
            }
            break;
            case 4:// 跳话题详情
            {
                // Space types 4 and 6 both open the topic message list, and only 4 adds type 4.
                // Space type 5 and unlisted types open nothing.
                Intent intent = new Intent(context, ActThemeMessageList.class);
                intent.putExtra("infoId", String.valueOf(infoId));
                intent.putExtra("type", 4);
                CampusActivityManager.launchIntent(context, intent);
            }
            break;
            case 6:// 跳话题详情
            {
                Intent intent = new Intent(context, ActThemeMessageList.class);
                intent.putExtra("infoId", String.valueOf(infoId));
                CampusActivityManager.launchIntent(context, intent);
            }
            break;
            default:
                break;
        }
    }

    public static void openMessageDetail(Context context, int messageType, int spaceType, String messageId, String ownerId, String id, String critical, int width, int higth, String url, int pageStyle, String userId, boolean isVisible, boolean back, String publisherId, String othertypeParams) {
        // close_page_after_jump is always false on this path.
        openMessageDetailWithFlag(context, messageType, spaceType, messageId, ownerId, id, critical, width, higth, url, pageStyle, userId, isVisible, back, publisherId, false, othertypeParams);
    }

    /** Without a publisher and extra type parameters. */
    public static void openMessageDetail(Context context, int messageType, int spaceType, String messageId, String ownerId, String id, String critical, int width, int higth, String url, int pageStyle, String userId, boolean isVisible, boolean back) {
        openMessageDetail(context, messageType, spaceType, messageId, ownerId, id, critical, width, higth, url, pageStyle, userId, isVisible, back, null, null);
    }

    public static void openMessageDetailWithFlag(Context context, int messageType, int spaceType, String messageId, String ownerId, String id, String critical, int width, int higth, String url, int pageStyle, String userId, boolean isVisible, boolean back, String publisherId, boolean close_page_after_jump, String othertypeParams) {

        // Branches are tested in order and the first match wins, so a space-type check shadows
        // later message-type checks. Example: space type 5 with message type 13 skips the
        // double-space branch, which excludes 5. It then lands in the final fallback, giving
        // ActCampusWebSpaceDetail when url is set and ActCommonDetail otherwise. Some branches
        // launch and return at once. The rest share the launch at the end.
        LoochaNavigation.showDebugMessage(messageId);
        // 添加判断是否是趣味测试
        if (spaceType == 7) {
            // The funny test is rebuilt from the arguments: id becomes testId, critical becomes
            // cover, and url becomes testUrl. It is the same as openFunnyTest plus
            // close_page_after_jump.
            CacheFunnyTest funnyTest = new CacheFunnyTest();
            funnyTest.setMessage_id(messageId);
            funnyTest.setOwner_id(ownerId);
            CacheContent cache_content = funnyTest.getCache_content();
            ((CacheFunnyTest.FunnyTestContent) cache_content.message_content).testId = id;
            ((CacheFunnyTest.FunnyTestContent) cache_content.message_content).cover = critical;
            ((CacheFunnyTest.FunnyTestContent) cache_content.message_content).testUrl = url;
            Intent intent = new Intent(context, ActCampusFunnyTest.class);
            intent.putExtra("cache_element", funnyTest);
            intent.putExtra("close_page_after_jump", close_page_after_jump);
            CampusActivityManager.launchIntent(context, intent);
        } else {
            Intent intent = new Intent();
            // 处理全局跳转的页面(资讯)
            if (spaceType == -1) {
                intent.setClass(context, ActCampusContentInfoDetail.class);
                // Space type -1 opens a news detail. critical is used as the image URL, with width
                // and height as its size.
                CacheNewsContents cacheNewsContents = new CacheNewsContents();
                cacheNewsContents.id = String.valueOf(messageId);
                cacheNewsContents.setMessageType(messageType);
                cacheNewsContents.image_url = critical;
                cacheNewsContents.setImage_w(width);
                cacheNewsContents.setImage_h(higth);
                intent.putExtra("cache_element", cacheNewsContents);

            } else if (spaceType == 10 && messageType == 3102) {
                // Page style 1 always hands the url to openUrl. Otherwise an empty url opens
                // nothing.
                if (pageStyle == 1) {
                    LoochaNavigation.openUrl(context, url);
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                intent.setClass(context, ActWebView.class);
                intent.putExtra("intent_url", url);
                CampusActivityManager.launchIntent(context, intent);
                return;
            } else if (spaceType == 9 && messageType == 3101) {
                intent.setClass(context, ActFallInLove.class);
                // ownerId identifies the friend on the ActFallInLove page.
                intent.putExtra("friendUserId", ownerId);
                intent.putExtra("from_notice", true);
                intent.putExtra("_from", 4);
                CampusActivityManager.launchIntent(context, intent);
                return;
            } else if (spaceType == 5 && messageType == 2004) {
                // 群消息
                intent.setClass(context, ActHomeGroupMessageDetail.class);

                // In the group-message branch, critical becomes the thumbnail URL. The challenge
                // and double-space branches below set only its size.
                CacheSpaceMessage chche = new CacheSpaceMessage();
                chche.setMessage_id(messageId);
                chche.getMessage_content().setThumb_1_w(width);
                chche.getMessage_content().setThumb_1_h(higth);
                chche.setOwner_id(ownerId);
                chche.getMessage_content().thumb_1_url = critical;
                intent.putExtra("cache_element", chche);
            } else if (spaceType != 7 && spaceType != 5 && spaceType != -1 && spaceType != 5 && spaceType != 9 && spaceType != 10 && messageType == 4000) {
                CacheSpaceMessage chche = new CacheSpaceMessage();
                chche.setMessage_id(messageId);
                chche.getMessage_content().setThumb_1_w(width);
                chche.getMessage_content().setThumb_1_h(higth);
                chche.setOwner_id(ownerId);
                intent.setClass(context, ActCampusSpaceChallenge.class);
                intent.putExtra("cache_element", chche);
            } else if (spaceType != 7 && spaceType != 5 && spaceType != 5 && spaceType != -1 && spaceType != 9 && spaceType != 10 && messageType == 13) {
                CacheSpaceMessage chche = new CacheSpaceMessage();
                chche.setMessage_id(messageId);
                chche.getMessage_content().setThumb_1_w(width);
                chche.getMessage_content().setThumb_1_h(higth);
                chche.setOwner_id(ownerId);
                intent.setClass(context, ActCampusSpaceDouble.class);
                intent.putExtra("cache_element", chche);
            } else if (messageType == 17 || messageType == 18 || messageType == 15) {
                // Message type 15, or back being true, marks the detail as added. publisherId then
                // decides the detail type: "23" gives type_detail 2 and anything else gives 1.
                // Example: type 17 with back false gives type_detail 3.
                openCommonDetailWithFlag(context, messageId, messageType == 15 || back, publisherId, close_page_after_jump, othertypeParams);
                return;
            } else if (messageType == 1707 || messageType == 1712 || messageType == 2000) {
                // ownerId is passed as the group id, and an empty ownerId opens nothing.
                if (!TextUtils.isEmpty(ownerId)) {
                    intent.setClass(context, ActCampusYoungPre.class);
                    intent.putExtra("group_Id", ownerId);
                    intent.putExtra("close_page_after_jump", close_page_after_jump);
                    CampusActivityManager.launchIntent(context, intent);
                }
                return;

            } else if (messageType == 200 || messageType == 201 || messageType == 205) {
                return;
            } else if (messageType == 210 || messageType == 211 || messageType == 212 || messageType == 206) {
                // 有活动id时打开活动模板页
                if (!TextUtils.equals(id, String.valueOf(0)) && !TextUtils.isEmpty(id)) {
                    intent.setClass(context, ActCampusTemplatePre.class);
                    intent.putExtra("_activities_info", id);
                    intent.putExtra("from_activity_home", false);
                    intent.putExtra("userId", userId);
                    intent.putExtra("group_Id", "0");
                    intent.putExtra("close_page_after_jump", close_page_after_jump);
                    CampusActivityManager.launchIntent(context, intent);
                }
                return;
            } else {
                // A non-empty url opens the web space detail with the url as its link, and no
                // thumbnail or close flag.
                if (!TextUtils.isEmpty(url)) {
                    intent.setClass(context, ActCampusWebSpaceDetail.class);
                    CacheSpaceMessage chche = new CacheSpaceMessage();
                    chche.setMessage_id(messageId);
                    chche.setOwner_id(ownerId);
                    chche.getMessage_content().web_link = url;
                    intent.putExtra("cache_element", chche);
                } else {
                    // Message type 14 on an ordinary space type opens the space detail with a
                    // fixed title. Everything else opens the common detail with type_detail 0.
                    // Both receive the space and message types as text, and userId as
                    // publisher_id.
                    if (spaceType != 7 && spaceType != 5 && spaceType != 5 && spaceType != -1 && spaceType != 9 && spaceType != 10 && messageType == 14) {
                        intent.setClass(context, ActCampusSpaceDetail.class);

                        intent.putExtra("title", context.getString(R.string.message_boll));
                    } else {
                        // 通用详情页
                        intent.setClass(context, ActCommonDetail.class);
                        intent.putExtra("type_detail", 0);
                    }
                    CacheSpaceMessage chche = new CacheSpaceMessage();
                    chche.setMessage_id(messageId);
                    chche.setOwner_id(ownerId);
                    SpaceContent spaceContent = chche.getMessage_content();
                    spaceContent.thumb_1_url = critical;
                    spaceContent.setThumb_1_w(width);
                    spaceContent.setThumb_1_h(higth);
                    intent.putExtra("close_page_after_jump", close_page_after_jump);
                    intent.putExtra("cache_element", chche);
                    intent.putExtra("space_type", String.valueOf(spaceType));
                    intent.putExtra("message_type", String.valueOf(messageType));
                    intent.putExtra("publisher_id", userId);
                }
            }
            // Only paths that reach this point carry othertypeParams. The branches that returned
            // earlier, and the funny-test path, never add it. Exceptions from the launch are
            // logged here and not propagated.
            intent.putExtra("", othertypeParams);
            try {
                CampusActivityManager.launchIntent(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * type_detail is 1 when added and back is true, 2 when added without back, and 3 otherwise.
     * isPrivate is sent as "tag" only for added details.
     */
    public static void openCommonDetail(Context context, String messageId, boolean isAddCommonDetail, boolean isPrivate, boolean back, boolean close_page_after_jump, String othertypeParams) {
        Intent intent = new Intent();
        LoochaNavigation.showDebugMessage(messageId);
        intent.setClass(context, ActCommonDetail.class);
        intent.putExtra("message_id", messageId);
        intent.putExtra("close_page_after_jump", close_page_after_jump);
        intent.putExtra("", othertypeParams);
        if (isAddCommonDetail) {
            intent.putExtra("tag", isPrivate);
            if (back) {
                intent.putExtra("type_detail", 1);
            } else {
                intent.putExtra("type_detail", 2);
            }
        } else {
            intent.putExtra("type_detail", 3);
        }
        CampusActivityManager.launchIntent(context, intent);
    }

    public static void openCommonDetailByType(Context context, String messageId, boolean isAddCommonDetail, String key_othertypeParams, String othertypeParams) {
        // Same as openCommonDetailWithFlag with close_page_after_jump false.
        openCommonDetailWithFlag(context, messageId, isAddCommonDetail, key_othertypeParams, false, othertypeParams);
    }

    public static void openCommonDetailWithFlag(Context context, String messageId, boolean isAddCommonDetail, String key_othertypeParams, boolean close_page_after_jump, String othertypeParams) {
        Intent intent = new Intent();
        LoochaNavigation.showDebugMessage(messageId);
        intent.setClass(context, ActCommonDetail.class);
        intent.putExtra("message_id", messageId);
        intent.putExtra("", othertypeParams);
        intent.putExtra("close_page_after_jump", close_page_after_jump);
        if (isAddCommonDetail) {
            // For added details, key "23" gives type_detail 2 and any other key, null included,
            // gives 1. Non-added details get 3.
            if (TextUtils.equals(key_othertypeParams, "23")) {
                intent.putExtra("type_detail", 2);
            } else {
                intent.putExtra("type_detail", 1);
            }
        } else {
            intent.putExtra("type_detail", 3);

        }
        CampusActivityManager.launchIntent(context, intent);
    }

    public static void openFunnyTest(Context context, String messageId, String ownerId, String testId, String cover, String testUrl) {
        LoochaNavigation.showDebugMessage(messageId);
        // The test is rebuilt from the arguments in the same way as in openMessageDetailWithFlag's
        // funny-test branch, but without close_page_after_jump.
        CacheFunnyTest funnyTest = new CacheFunnyTest();
        funnyTest.setMessage_id(messageId);
        funnyTest.setOwner_id(ownerId);
        CacheContent cache_content = funnyTest.getCache_content();
        ((CacheFunnyTest.FunnyTestContent) cache_content.message_content).testId = testId;
        ((CacheFunnyTest.FunnyTestContent) cache_content.message_content).cover = cover;
        ((CacheFunnyTest.FunnyTestContent) cache_content.message_content).testUrl = testUrl;
        Intent intent = new Intent(context, ActCampusFunnyTest.class);
        intent.putExtra("cache_element", funnyTest);
        CampusActivityManager.launchIntent(context, intent);
    }

    /**
     * @param context
     * @return 0: 已打开页面；1、2、3: 未打开页面
     */
    public static int openWifiPage(Context context) {
        // 1 is returned only when Wi-Fi login succeeded but no portal, redirect or role rule
        // applies.
        int result = 1;

        // The toast appears only in debug builds, while the same state is always written to the
        // trace log.
        if (CampusApplication.IS_DEBUG) {
            ToastHelper.showTextToastWithPriority(context, CampusSettings.wifiLoginSuccess + "," + CampusSettings.getSelfProfile().canManagerWifiDevice() + "," + CampusSettings.getSelfProfile().canGetWifiPassword() + "," + CampusSettings.getSelfProfile().getPrivilege() + "," + CampusSettings.provinceId + "," + CampusSettings.currentRole + "," + CampusSettings.getSelfProfile().getWifiApiPrivilege() + "," + CampusSettings.getQrCodeId() + "," + CampusSettings.getQrCodeProvinceId(), Toast.LENGTH_LONG, ToastCompat.ToastPriority.HIGH);
        }
        AppLogger.trace("gdtest", "jumpWifiPage  => " + CampusSettings.wifiLoginSuccess + "," + CampusSettings.getSelfProfile().canManagerWifiDevice() + "," + CampusSettings.getSelfProfile().canGetWifiPassword() + "," + CampusSettings.getSelfProfile().getPrivilege() + "," + CampusSettings.provinceId + "," + CampusSettings.currentRole + "," + CampusSettings.getSelfProfile().getWifiApiPrivilege() + "," + CampusSettings.getQrCodeId() + "," + CampusSettings.getQrCodeProvinceId());
        Intent intent = null;
        if (CampusSettings.wifiLoginSuccess) {
            // Checked in order: a successful redirect opens ActShWifi when logged in and
            // ActShWifiQrcode otherwise. Next come the telecom portal, the GD portal, and then the
            // listed roles, which get the ActWeexPage intent.
            if (CampusSettings.wifiRedirectSuccess) {
                if (LoochaCookie.isLoggedIn()) {
                    intent = new Intent(context, ActShWifi.class);
                } else {
                    intent = new Intent(context, ActShWifiQrcode.class);
                }
            } else if (CampusSettings.openTelecomPortal) {
                intent = new Intent(context, MainUiActivity.class);
            } else if (CampusSettings.openGdPortal) {
                intent = new Intent(context, GDMainUiActivity.class);
            } else if (CampusSettings.currentRole == 8 || CampusSettings.currentRole == 107 || CampusSettings.currentRole == 209 || CampusSettings.currentRole == 113 || CampusSettings.currentRole == 109) {
                intent = createWeexIntent(context);
                intent.addFlags(0x200000);
                intent.putExtra("qrcode_id", CampusSettings.qrcodeId);
                intent.putExtra("qrcode", CampusSettings.qrcode);
                // Stores wifi_env 1 and notifies observers of wifiEnvChangeUri before the page is
                // launched.
                ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "wifi_env", 1);
                LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.wifiEnvChangeUri, null);
            } else {
                return result;
            }
        } else {
            // Without Wi-Fi login, the stored wifi_env decides first: 3 opens GD, and 4 with login
            // opens ActShWifi. Next, a blocked carrier whose last experience is under 1000*60*30 =
            // 1,800,000 ms old opens ActOnlineTime. Example: ten minutes ago is 600,000 ms, which
            // qualifies.
            int wifiEnv = ApplicationUtil.getLoochaInt(context, "wifi_env");
            if (wifiEnv == 3) {
                intent = new Intent(context, GDMainUiActivity.class);
            } else if (LoochaCookie.isLoggedIn() && wifiEnv == 4) {
                intent = new Intent(context, ActShWifi.class);
            } else if (CampusSettings.isTelecomCarrierBlocked() && (System.currentTimeMillis() - CampusSettings.getLastExperienceTime()) < 1000 * 60 * 30) {
                intent = new Intent(context, ActOnlineTime.class);
                intent.putExtra("qrcode_id", CampusSettings.getExperienceQrCodeId());
            } else if (LoochaCookie.isLoggedIn() && (CampusSettings.getSelfProfile().canJumpTelecomPage(false) || CampusSettings.isQrCodeActive())) {
                intent = createWeexIntent(context);
                intent.addFlags(0x200000);
                intent.putExtra("qrcode_id", CampusSettings.qrcodeId);
                intent.putExtra("qrcode", CampusSettings.qrcode);
                ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "wifi_env", 1);
                LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.wifiEnvChangeUri, null);
            } else {
                // Example: a logged-out user with wifi_env 4 skips the ActShWifi branch and gets
                // 3. Any value other than 4 or 1 gives 2.
                if (wifiEnv == 4 || wifiEnv == 1) {
                    return 3;
                } else {
                    return 2;
                }
            }
        }
        if (null != intent) {
            // launchIntent's outcome is ignored, so 0 is returned even when a login redirect
            // replaced the page.
            launchIntent(context, intent);
        }
        return 0;
    }

    public static void openWeexPage(Context context, String url, boolean needClose) {
        // A logged-out user only gets the login page. No intent is parked, so the page does not
        // reopen after login.
        if (!LoochaCookie.isLoggedIn()) {
            startLoginPage(context);
            return;
        }

        int type = 0;
        // The page class is chosen from the url as given: any url containing playDetail.js opens
        // the video page.
        if (null != url && url.contains("playDetail.js")) {
            type = 1;
        }

        Intent intent = new Intent(context, type == 0 ? ActWeexPage.class : ActWeexVideoPage.class);
        // When the url contains "redirect", its redirect query parameter is URL-decoded and
        // replaces the url. If decoding throws, the url keeps its value.
        if (url.contains("redirect")) {
            Map mapParams = cn.sylenix.router.utils.UrlParser.getQueryParams(url);
            try {
                // 带参数的url由weex无法直接处理，取出redirect参数并解码后使用
                url = URLDecoder.decode((String) mapParams.get("redirect"), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("intent_url", url);
        intent.putExtra("need_close", needClose);
        // Started directly, so no statistics data or ActivityConfig check applies, unlike
        // launchIntent.
        context.startActivity(intent);
    }

    /************************** 配置进入weex的Intent *******************************/
    public static Intent createWeexIntent(Context context) {
        // Returns an ActWeexPage intent with intent_url set. Building it also calls
        // AppFramework.finishActivities, and openWifiPage then adds the QR-code extras.
        Intent intent = new Intent(context, ActWeexPage.class);
        intent.putExtra("intent_url", "");
        AppFramework.finishActivities("");
        return intent;
    }
}
