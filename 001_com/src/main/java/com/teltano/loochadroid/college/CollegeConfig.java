package com.teltano.loochadroid.college;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.model.server.User;

/**
 * Settings of the college flavour: the nav-page switch, the signed-in student's school, the
 * telecom online account and the per-chat-room switches. They live in the preference file
 * prefFile; the account and the profile come from AccountManager.
 */
public class CollegeConfig {

    public static final String prefFile = "college_config";
    public static final String KEY_OTHER_LOGIN_PROFILE = "key_other_login_profile";
    /**
     * The pair-ball numbers are drawn from 1 to this value.
     */
    public static final int PAIR_NUMBER_RANGE = 99;

    private static final String KEY_SHOW_NAV = "show_nav";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_PRODUCT_INFO = "product_info";
    private static final String KEY_SCHOOL_ID = "school_id";
    private static final String KEY_SCHOOL_GROUP_ID = "school_group_id";
    private static final String KEY_SCHOOL_NAME = "school_name";
    private static final String KEY_SCHOOL_SHORT_NAME = "school_short_name";
    private static final String KEY_UNIVERSITY_URL = "my_university_url";
    private static final String KEY_INTRODUCTION = "introduction";
    private static final String KEY_TELECOM_ENABLED = "telecom_enabled";
    private static final String KEY_ONLINE_ACCOUNT = "online_account";
    private static final String KEY_LAST_PASSWORD_TIME = "last_password_time";
    private static final String KEY_TOP_STICK = "top_stick_";
    private static final String KEY_NO_DISTURB = "no_disturb_";

    /**
     * The launcher shows its nav page while this is set; it clears it after the first start.
     */
    public static boolean showNav = true;
    /**
     * Set when the telecom login must be offered first in the main menu.
     */
    public static boolean forceTelecomLogin = false;
    /**
     * Set when a screen opened from another app should return there when it closes.
     */
    public static boolean returnToCaller = false;
    /**
     * The avatar of the last first-sight lover shown, for the loading card.
     */
    public static String loverAvatarUrl;

    private static SharedPreferences prefs(Context context) {
        if (context == null) {
            context = AppContext.getContext();
        }
        return context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(null);
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Reads the stored switches; called once from the application.
     */
    public static void init(Context context) {
        SharedPreferences preferences = prefs(context);
        showNav = preferences.getBoolean(KEY_SHOW_NAV, true);
    }

    public static void setShowNav(boolean show) {
        showNav = show;
        prefs().edit().putBoolean(KEY_SHOW_NAV, show).apply();
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public static boolean isLoggedIn() {
        return prefs().getBoolean(KEY_LOGGED_IN, false);
    }

    /**
     * The product page address the server gives after login ("android_empty" when it gave none).
     */
    public static void setProductInfo(String info) {
        putString(KEY_PRODUCT_INFO, info);
    }

    public static String getProductInfo() {
        return getString(null, KEY_PRODUCT_INFO);
    }

    public static User getUser() {
        return AccountManager.getUser();
    }

    public static User getCurrentUser() {
        return AccountManager.getUser();
    }

    public static CacheProfileStudent getStudentProfile() {
        CacheProfileStudent profile = AccountManager.getProfile();
        if (profile != null) {
            SharedPreferences preferences = prefs();
            if (profile.college == null) {
                profile.college = preferences.getString(KEY_SCHOOL_NAME, null);
            }
            if (profile.college_server_id == null) {
                profile.college_server_id = preferences.getString(KEY_SCHOOL_ID, null);
            }
            if (profile.schoolGroupId == null) {
                profile.schoolGroupId = preferences.getString(KEY_SCHOOL_GROUP_ID, null);
            }
            if (profile.school_short_name == null) {
                profile.school_short_name = preferences.getString(KEY_SCHOOL_SHORT_NAME, null);
            }
        }
        return profile;
    }

    public static CacheProfileStudent getProfileStudent() {
        return getStudentProfile();
    }

    public static CacheProfileStudent getCurrentProfile() {
        CacheProfileStudent profile = getStudentProfile();
        return profile != null ? profile : new CacheProfileStudent();
    }

    public static CacheProfileStudent getCollegeStudent() {
        return getStudentProfile();
    }

    /**
     * Keeps the school of the signed-in student for the school screens.
     */
    public static void setSchool(String id, String groupId, String name, String shortName) {
        prefs().edit().putString(KEY_SCHOOL_ID, id).putString(KEY_SCHOOL_GROUP_ID, groupId)
                .putString(KEY_SCHOOL_NAME, name).putString(KEY_SCHOOL_SHORT_NAME, shortName).apply();
    }

    public static String getSchoolId() {
        return getSchoolId(null);
    }

    public static String getSchoolId(Context context) {
        CacheProfileStudent profile = getStudentProfile();
        if (profile != null && !TextUtils.isEmpty(profile.college_server_id)) {
            return profile.college_server_id;
        }
        return getString(context, KEY_SCHOOL_ID);
    }

    public static String getSchoolGroupId() {
        CacheProfileStudent profile = getStudentProfile();
        if (profile != null && !TextUtils.isEmpty(profile.schoolGroupId)) {
            return profile.schoolGroupId;
        }
        return getString(null, KEY_SCHOOL_GROUP_ID);
    }

    public static String getSchoolName(Context context) {
        CacheProfileStudent profile = getStudentProfile();
        if (profile != null && !TextUtils.isEmpty(profile.college)) {
            return profile.college;
        }
        return getString(context, KEY_SCHOOL_NAME);
    }

    public static String getSchoolShortName(Context context) {
        CacheProfileStudent profile = getStudentProfile();
        if (profile != null && !TextUtils.isEmpty(profile.school_short_name)) {
            return profile.school_short_name;
        }
        return getString(context, KEY_SCHOOL_SHORT_NAME);
    }

    /**
     * The school's own page: the school's customized address, else the one stored for it.
     */
    public static String getMyUniversityUrl(Context context) {
        CacheProfileStudent profile = getStudentProfile();
        if (profile != null && !TextUtils.isEmpty(profile.school_customized_url)) {
            return profile.school_customized_url;
        }
        return getString(context, KEY_UNIVERSITY_URL);
    }

    public static void setMyUniversityUrl(String url) {
        putString(KEY_UNIVERSITY_URL, url);
    }

    /**
     * The signature shown under the QR code: the profile's signature, else the stored text.
     */
    public static String getIntroduction(Context context) {
        CacheProfileStudent profile = getStudentProfile();
        if (profile != null && !TextUtils.isEmpty(profile.signature)) {
            return profile.signature;
        }
        String text = getString(context, KEY_INTRODUCTION);
        return text == null ? "" : text;
    }

    public static boolean isTelecomEnabled() {
        return prefs().getBoolean(KEY_TELECOM_ENABLED, true);
    }

    public static void setTelecomEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_TELECOM_ENABLED, enabled).apply();
    }

    public static boolean isTelecomUser() {
        User user = AccountManager.getUser();
        return user != null && user.isTelecomUser();
    }

    /**
     * The telecom broadband account last used to go online, or null.
     */
    public static String getOnlineAccount() {
        return getString(null, KEY_ONLINE_ACCOUNT);
    }

    /**
     * Keeps the online account and stamps the time its password was fetched.
     */
    public static void setOnlineAccount(String account) {
        prefs().edit().putString(KEY_ONLINE_ACCOUNT, account)
                .putLong(KEY_LAST_PASSWORD_TIME, System.currentTimeMillis()).apply();
    }

    public static long getLastPasswordTime() {
        return prefs().getLong(KEY_LAST_PASSWORD_TIME, 0L);
    }

    public static boolean isTopStick(String chatRoomId) {
        return prefs().getBoolean(KEY_TOP_STICK + chatRoomId, false);
    }

    public static void setTopStick(String chatRoomId, boolean top) {
        prefs().edit().putBoolean(KEY_TOP_STICK + chatRoomId, top).apply();
    }

    public static boolean isNoDisturb(String chatRoomId) {
        return prefs().getBoolean(KEY_NO_DISTURB + chatRoomId, false);
    }

    public static void setNoDisturb(String chatRoomId, boolean noDisturb) {
        prefs().edit().putBoolean(KEY_NO_DISTURB + chatRoomId, noDisturb).apply();
    }
}
