package com.teltano.loochadroid.college;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.model.CacheProfileStudent;

/**
 * What the college screens keep for the running session: the main tab, the nearby switch, the
 * student code of the school services and the signed-in student's university. Values that outlive
 * the process are in the preference file PREFS_NAME.
 */
public class AppSession {

    public static final String PREFS_NAME = "college_session";
    public static final String KEY_CITY = "key_weather_city";
    public static final String KEY_CURRENT_WEEK = "key_current_week";
    public static final String KEY_CURRENT_WEEK_TIME = "key_current_week_time";
    public static final String KEY_PAIR_INVITE_COUNT = "key_pair_invite_count";
    public static final String KEY_PAIR_CONVERSATION_COUNT = "key_pair_conversation_count";
    public static final String KEY_PAIR_COMPLETE_COUNT = "key_pair_complete_count";
    public static final String lbsKey = "key_lbs_closed";

    private static final String KEY_CURRENT_TAB = "key_current_tab";
    private static final String KEY_SIMPLE_MODE = "key_simple_mode";
    private static final String KEY_STUDENT_CODE = "key_student_code";
    private static final String KEY_STUDENT_CODE_TIME = "key_student_code_time";

    /**
     * Set while the user has switched the nearby list off.
     */
    public static boolean lbsClosed = false;

    private static AppSession instance;

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The gender of the signed-in student; 0 when unknown.
     */
    public int getGender() {
        com.teltano.loochadroid.cachebean.CacheProfileStudent profile = CollegeConfig.getStudentProfile();
        return profile == null ? 0 : profile.gender;
    }

    public static String getUserId() {
        return AccountManager.getUserId();
    }

    /**
     * The signed-in student's profile, or null when no one is signed in.
     */
    public static CacheProfileStudent getProfile() {
        com.teltano.loochadroid.cachebean.CacheProfileStudent cache = CollegeConfig.getStudentProfile();
        if (cache == null) {
            return null;
        }
        CacheProfileStudent profile = new CacheProfileStudent();
        profile.setUserId(cache.userId);
        profile.setName(cache.name);
        profile.setAvatar(cache.avatar);
        profile.setSavatar(cache.savatar);
        profile.setMobile(cache.mobile);
        profile.setGender(cache.gender);
        profile.setSignature(cache.signature);
        profile.setCollege(cache.college);
        profile.setCollege_server_id(cache.college_server_id);
        profile.setSchoolGroupId(cache.schoolGroupId);
        profile.setSchool_short_name(cache.school_short_name);
        profile.setSchool_logo_url(cache.school_logo_url);
        return profile;
    }

    public static CacheProfileStudent getStudentProfile() {
        return getProfile();
    }

    public static String getSchoolId() {
        return CollegeConfig.getSchoolId();
    }

    public static String getCampusId() {
        return CollegeConfig.getSchoolId();
    }

    public static String getUniversityId() {
        return CollegeConfig.getSchoolId();
    }

    public static String getUniversityName(Context context) {
        return CollegeConfig.getSchoolName(context);
    }

    public static String getUniversityLogoUrl(Context context) {
        com.teltano.loochadroid.cachebean.CacheProfileStudent profile = CollegeConfig.getStudentProfile();
        return profile == null ? null : profile.school_logo_url;
    }

    /**
     * A university counts as bound once the student's school is known.
     */
    public static boolean isUniversityBound() {
        return !TextUtils.isEmpty(CollegeConfig.getSchoolId());
    }

    /**
     * The simple mode shows the main screen without the school services.
     */
    public static boolean isSimpleMode() {
        return prefs().getBoolean(KEY_SIMPLE_MODE, false);
    }

    public static int getCurrentTab() {
        return prefs().getInt(KEY_CURRENT_TAB, 0);
    }

    public static void setCurrentTab(int tab) {
        prefs().edit().putInt(KEY_CURRENT_TAB, tab).apply();
    }

    public static String getStudentCode() {
        return prefs().getString(KEY_STUDENT_CODE, null);
    }

    public static void setStudentCode(String code) {
        prefs().edit().putString(KEY_STUDENT_CODE, code).apply();
    }

    public static long getStudentCodeTime() {
        return prefs().getLong(KEY_STUDENT_CODE_TIME, 0L);
    }

    public static void setStudentCodeTime(long time) {
        prefs().edit().putLong(KEY_STUDENT_CODE_TIME, time).apply();
    }
}
