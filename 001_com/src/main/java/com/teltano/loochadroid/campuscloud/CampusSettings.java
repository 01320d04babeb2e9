/*
 * Holds process-wide campus and wifi settings as static fields and static accessors. They are
 * backed by several SharedPreferences files. The QR code id, its province, the offline url and the
 * cached wifi urls are also copied to files under FileUtils.SD_CARD_PATH, which are read back when
 * the preference is empty. initialize must run first: it creates the list cache, and
 * loadPreferences restores the flags, the nav url and the saved wifi urls. Most version checks
 * reduce provinceId or currentVersion to a three-digit code (divide by 10000, add 100 when below
 * 100) and compare it with fixed codes or with currentRole.
 */
package com.teltano.loochadroid.campuscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.WifiUrl;
import com.teltano.loochadroid.model.server.WifiUrls;
import com.teltano.loochadroid.provider.processor.ActionProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.Crypto2;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.wifi.model.ShWifiRedirect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CampusSettings {
    /**
     * Both flags are read back by loadPreferences from campus_cookie_prefs, defaulting to true
     * when the key was never written.
     */
    public static boolean newYouthOlympicEnabled = true;
    public static boolean newSisterEnabled = true;
    /**
     * Loaded at start-up from loocha_preference.xml and kept in step with the stored value by
     * setHideGpsLocation.
     */
    public static boolean hideGpsLocation = false;
    /**
     * Lazily loaded copies of profile preferences; null means not loaded yet, and clearCampusCache
     * resets them so the next getter re-reads storage.
     */
    private static String schoolGroupId;
    private static String collegeServerId;
    /**
     * Built on first getSelfProfile call and dropped by clearSelfProfile.
     */
    private static CacheStudent selfProfile;

    private static String schoolShortName;
    private static String collegeName;
    private static String unusedSchoolValue;
    private static String schoolCustomizedUrl;

    /**
     * Key under which the nav web resource url is stored in campus_cookie_prefs, both by
     * setNavWebResUrl and by loadPreferences.
     */
    private static String navWebResUrlKey = "nav_web_res_url";
    /**
     * Per-key in-memory lists of ids parsed from comma-joined preference strings; created only in
     * initialize, so getCachedList and clearCampusCache need initialize to have run.
     */
    private static Map<String, List<String>> listCache;
    /**
     * Replaced with a fresh element by each startLiveRoom call.
     */
    public static VideoRoomElement liveRoomHelper;
    public static boolean optionEnabled = false;
    /** The cover shown while the first-sight lovers load; empty shows the user's avatar instead. */
    public static String loadingCoverUrl;
    public static boolean wifiLoginSuccess = false;
    public static boolean wifiRedirectSuccess = false;
    public static boolean optionShown = false;
    public static boolean optionChecked = false;
    public static boolean optionActive = false;
    public static ShWifiRedirect wifiRedirect = null;
    /** The Shanghai Wi-Fi gateway's address (its redirect, QR login, online query and logoff), a setting that runs may point elsewhere. */
    public static String shWifiServer = "https://wlan.ct10000.com";
    /**
     * currentRole, provinceId and currentVersion feed the version checks; all three start at
     * values that make isVersionOk true (provinceId 8 equals currentRole 8).
     */
    public static long currentRole = 8;
    /**
     * Overwritten by updateWifiUrls with the server's province id, or reset to 8 when the server
     * sends none.
     */
    public static long provinceId = 8;
    public static long currentVersion = 0;
    public static boolean optionAllowed = true;
    /** Whether cached videos keep downloading over mobile data; off: they wait for Wi-Fi. */
    public static boolean allowNonWifiDownload = false;

    /**
     * Loaded from campus_cookie_prefs at start-up, empty string when absent; setNavWebResUrl
     * updates field and storage together.
     */
    public static String navWebResUrl;
    public static String textValue;
    public static String textLabel;
    public static String[] textValues;
    public static String textName;
    public static String textCode;
    public static String textKey;
    public static String textTitle;
    public static String textTag;
    public static int valueCount;
    public static int valueIndex;
    /** Pair limit drawn by GetSendPairLimitTask from the server's min,max range. */
    public static int countZ;
    /** Rewarded headline-ad clicks, out of 5; AdvertView weighs its ad choice by it. */
    public static int countW;
    /** Upper bound of the number the pair-ball screen draws. */
    public static int pairNumberRange;
    /** The switch a weex page keeps through the event module's get/setPreference. */
    public static boolean preferenceValue;
    /** Set once the user agrees to cache videos over mobile data; leaving wifi clears it. */
    public static boolean mobileNetworkCacheAllowed;

    /**
     * Reduces provinceId to a three-digit code and reports whether it is one of four fixed codes.
     * For example provinceId 90012 gives 90012 / 10000 = 9, then 100 + 9 = 109, which matches;
     * provinceId 209 stays 209 and matches; provinceId 8 becomes 108 and does not.
     */
    public static boolean isRestrictedVersion() {
        long role;
        // Large ids carry the code in their upper digits, so integer division by 10000 keeps only
        // that part; 1130005 would give 113.
        if (provinceId > 10000) {
            role = provinceId / 10000;
            if (role < 100) {
                role = 100 + role;
            }
        } else {
            role = provinceId;
            if (role < 100) {
                role = 100 + role;
            }
        }
        if (role == 107 || role == 209 || role == 113 || role == 109) {
            return true;
        }
        return false;
    }

    /**
     * Same reduction as isRestrictedVersion, true only for code 209: provinceId 2090001 gives 209,
     * provinceId 9 gives 109 and fails.
     */
    public static boolean isVersion209() {
        long role;
        boolean is = false;
        if (provinceId > 10000) {
            role = provinceId / 10000;
            if (role < 100) {
                role = 100 + role;
            }
        } else {
            role = provinceId;
            if (role < 100) {
                role = 100 + role;
            }
        }
        if (role == 209) {
            is = true;
        }
        return is;
    }

    /**
     * Same reduction as isRestrictedVersion, true only for code 109: provinceId 9 or 90003 both
     * give 109.
     */
    public static boolean isVersion109() {
        long role;
        boolean is = false;
        if (provinceId > 10000) {
            role = provinceId / 10000;
            if (role < 100) {
                role = 100 + role;
            }
        } else {
            role = provinceId;
            if (role < 100) {
                role = 100 + role;
            }
        }
        if (role == 109) {
            is = true;
        }
        return is;
    }

    /**
     * Same reduction as isRestrictedVersion, true only for code 113: provinceId 13 gives 113.
     */
    public static boolean isVersion113() {
        long role;
        boolean is = false;
        if (provinceId > 10000) {
            role = provinceId / 10000;
            if (role < 100) {
                role = 100 + role;
            }
        } else {
            role = provinceId;
            if (role < 100) {
                role = 100 + role;
            }
        }
        if (role == 113) {
            is = true;
        }
        return is;
    }

    /**
     * Compares the code in currentVersion with currentRole. It always divides by 10000 first, so
     * currentVersion 70001 gives 7, then 107, which matches a currentRole of 107; a currentVersion
     * below 10000 reduces to 0 and then 100.
     */
    public static boolean isCurrentVersion() {
        long ver = currentVersion / 10000;
        if (ver < 100) {
            ver = 100 + ver;
        }
        return ver == currentRole;
    }

    /**
     * True when currentVersion and provinceId reduce to the same code. currentVersion is divided
     * by 10000, and again if still above 10000; provinceId is divided only when above 10000.
     * Example: currentVersion 1090001 gives 109, provinceId 9 gives 109, so they match.
     */
    public static boolean isVersionMatched() {
        long uv = currentVersion / 10000;
        if (uv > 10000){
            uv = uv / 10000;
        }
        if (uv < 100) {
            uv = 100 + uv;
        }
        long role = provinceId;
        if (role > 10000) {
            role = role / 10000;
        }
        if (role < 100) {
            role = 100 + role;
        }
        return uv == role;
    }

    /**
     * Unlike isCurrentVersion, currentVersion is divided only when above 10000, so a plain 8
     * becomes 108 and 80002 becomes 8 and then 108.
     */
    public static boolean isVersion108() {
        long ver = currentVersion;
        if (ver > 10000) {
            ver = ver / 10000;
        }
        if (ver < 100) {
            ver = ver + 100;
        }
        return (ver == 108);
    }

    /**
     * Same result as isVersionOk.
     */
    public static boolean isVersionValid() {
        return isVersionOk();
    }

    /**
     * Compares the provinceId code with currentRole, keeping provinceId 8 as 8 instead of 108.
     * With the defaults (provinceId 8, currentRole 8) this is true; provinceId 7 gives 107 and
     * needs currentRole 107.
     */
    public static boolean isVersionOk() {
        boolean isRole = false;
        if (provinceId > 10000) {
            long r = provinceId / 10000;
            if (r < 100) {
                r = r + 100;
            }
            isRole = r == currentRole;
        } else {
            long randomProvinceId = provinceId;
            // Below 100 the id is raised by 100, except 8, so 8 can still match the default
            // currentRole of 8.
            if ((randomProvinceId < 100) && (randomProvinceId != 8)) {
                randomProvinceId = 100 + randomProvinceId;
            }
            isRole = randomProvinceId == currentRole;
        }
        return isRole;
    }

    /**
     * The isType checks read currentRole directly, with no reduction.
     */
    public static boolean isType209() {
        if (currentRole == 209) {
            return true;
        }
        return false;
    }

    public static boolean isType107() {
        if (currentRole == 107) {
            return true;
        }
        return false;
    }

    public static boolean isType109() {
        if (currentRole == 109) {
            return true;
        }
        return false;
    }

    /**
     * True only when the stored QR province id is the string "209" and a QR code id is stored.
     * Both getters fall back to their files on external storage.
     */
    public static boolean isQrCodeActive() {

        if (TextUtils.equals(String.valueOf(209), getQrCodeProvinceId()) && !TextUtils.isEmpty(getQrCodeId())) {
            return true;
        }

        return false;
    }

    /**
     * Any of three routes counts: currentRole 209, provinceId reducing to 209, or an active QR
     * code.
     */
    public static boolean isPremiumUser() {
        return isType209() || isVersion209() || isQrCodeActive();
    }

    /**
     * Must run before getCachedList, the list toggles or clearCampusCache, since listCache is
     * created only here.
     */
    public static void initialize(Context context) {
        listCache = new HashMap<>();
        loadPreferences(context);
    }

    /**
     * Restores flags, the nav url and the wifi urls into the static fields. Location flags come
     * from loocha_preference.xml; the rest come from campus_cookie_prefs.
     */
    private static void loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("campus_cookie_prefs", Context.MODE_PRIVATE);
        newYouthOlympicEnabled = prefs.getBoolean("new_youth_olypic", true);
        newSisterEnabled = prefs.getBoolean("new_unior_sister", true);
        navWebResUrl = prefs.getString(navWebResUrlKey, "");

        hideGpsLocation = ApplicationUtil.getBoolean(context, "hide_my_gps_location", "loocha_preference.xml", false);
        hideOpenGps = ApplicationUtil.getBoolean(context, KEY_HIDE_OPEN_GPS, "loocha_preference.xml", false);
        showHideFlag = ApplicationUtil.getBoolean(context, hideFlagKey, "loocha_preference.xml", true);
        // Fills wifiUrlMap and the wifi url cache from campus_cookie_prefs, or from the file copy
        // when the preference is empty.
        restoreWifiUrls(prefs);

        // On a first install the guide index starts at 0 instead of its unset value of -1.
        if (LoochaCookie.firstInstall) {
            setGuideIndex(0);
        }

    }


    /**
     * Records a group setting only for a group with an id and a manager whose verify value equals
     * Group.LEAGUE_VERIFY_GROUP as a string. The entry is stored as "id|managerId" under
     * "group_set" against the current user id. Synchronized on the class, the same lock as the
     * wifi url persistence.
     */
    public synchronized static void saveGroupSetting(CacheGroup group) {
        if (group != null && !TextUtils.isEmpty(group.id)
                && !TextUtils.isEmpty(group.managerId)
                && TextUtils.equals(group.verify, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
            LoochaCookie.addGroupMember("group_set", group.id + "|" + group.managerId, LoochaCookie.getLoochaUserId());
        }
    }

    /**
     * Builds the profile once per process from stored preferences. The profile is not null once
     * this returns, so callers such as getPayToken can dereference it.
     */
    public static CacheStudent getSelfProfile() {
        if (selfProfile == null) {
            selfProfile = new CacheStudent();
            CacheStudent.fillSelfProfileFromPreferences(selfProfile);
            // A campus admin whose stored profile has no user id and who still needs profile
            // completion gets a profile filled from the login user. Credit and level start at 0.
            if (TextUtils.isEmpty(selfProfile.user_id) && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
                User user = LoochaCookie.getLoginUser();
                if (user != null) {
                    selfProfile.user_id = user.getId();
                    selfProfile.mobile = user.mobile;
                    selfProfile.name = user.name;
                    selfProfile.avatar = user.avatar;
                    selfProfile.savatar = user.savatar;

                    selfProfile.loginMobile = user.mobile;
                    selfProfile.setCredit_sum(0);
                    selfProfile.setLevel(0);
                }
                // The privilege is set in this branch even when there is no login user to copy
                // from.
                selfProfile.setPrivilege(String.valueOf(23));
            }
        }
        return selfProfile;
    }

    /**
     * The next getSelfProfile call rebuilds the profile from preferences.
     */
    public static void clearSelfProfile() {
        selfProfile = null;
    }

    /**
     * Read once from campus_profile_preference.xml, defaulting to "0", then served from the field
     * until clearCampusCache.
     */
    public static String getSchoolGroupId() {
        if (schoolGroupId == null) {
            SharedPreferences preferences = LoochaApplication.getInstance().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
            schoolGroupId = preferences.getString("_school_group_id", "0");
        }
        return schoolGroupId;
    }

    /**
     * Read once from campus_profile_preference.xml, defaulting to "0", then served from the field
     * until clearCampusCache.
     */
    public static String getCollegeServerId() {
        if (collegeServerId == null) {
            SharedPreferences preferences = LoochaApplication.getInstance().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
            collegeServerId = preferences.getString("college_server_id", "0");
        }
        return collegeServerId;
    }

    /**
     * @brief get short school name
     */
    public static String getSchoolShortName(Context context) {
        // The check is isBlank rather than null, so a blank or missing stored name (default null)
        // is re-read on every call.
        if (CommonTextUtils.isBlank(schoolShortName)) {
            SharedPreferences preferences = context.getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
            schoolShortName = preferences.getString("_school_short_name", null);
        }
        return schoolShortName;
    }

    /**
     * @brief get college name
     */
    public static String getCollegeName(Context context) {
        // As with the short name, a blank or missing stored value is fetched again each call.
        if (CommonTextUtils.isBlank(collegeName)) {
            SharedPreferences preferences = context.getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
            collegeName = preferences.getString("_college", null);
        }
        return collegeName;
    }

    /**
     * @brief get customized url
     */
    public static String getSchoolCustomizedUrl(Context context) {
        // A missing value returns null and is re-read on the next call.
        if (CommonTextUtils.isBlank(schoolCustomizedUrl)) {
            SharedPreferences preferences = context.getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
            schoolCustomizedUrl = preferences.getString("_school_customized_url", null);
        }
        return schoolCustomizedUrl;
    }

    /**
     * Dropping the cached list objects makes the next getCachedList re-parse them from storage; it
     * throws if initialize never ran.
     */
    public static void clearCampusCache() {
        schoolGroupId = null;
        collegeServerId = null;
        schoolShortName = null;
        collegeName = null;
        unusedSchoolValue = null;
        schoolCustomizedUrl = null;
        listCache.clear();
    }

    /**
     * Keeps the field and campus_cookie_prefs in step, so loadPreferences restores the same value
     * next start.
     */
    public static void setNavWebResUrl(String navWebResUrl) {
        CampusSettings.navWebResUrl = navWebResUrl;
        Context context = LoochaApplication.getInstance();
        ApplicationUtil.setString(context, navWebResUrlKey, navWebResUrl, "campus_cookie_prefs");
    }

    public static boolean isCollegeVersion() {
        return LoochaApplication.getInstance().getResources().getBoolean(R.bool.college_version);
    }



    /**
     * The student code, its date and the buzzing alert switches are kept in
     * campus_profile_preference.xml.
     */
    public static void setCurrentStudentCode(String currentStudentCode) {
        ApplicationUtil.setString(LoochaApplication.getInstance(), "current_student_code", currentStudentCode, "campus_profile_preference.xml");
    }

    public static void setCurrentStudentCodeDate(long currentStudentCodeDate) {
        ApplicationUtil.setLong(LoochaApplication.getInstance(), "current_student_code_date", currentStudentCodeDate, "campus_profile_preference.xml");
    }

    /**
     * These persisted switches are separate from the in-memory buzzingAlertEnabled and
     * buzzingShakeEnabled fields that setFlagByCode drives.
     */
    public static void setBuzzingAlertEnabled(boolean enabled) {
        ApplicationUtil.setBoolean(LoochaApplication.getInstance(), "buzzing_alert_checkbox_status", enabled, "campus_profile_preference.xml");
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isBuzzingAlertEnabled() {
        return ApplicationUtil.getBoolean(LoochaApplication.getInstance(), "buzzing_alert_checkbox_status", "campus_profile_preference.xml", true);
    }

    public static void setBuzzingShakeEnabled(boolean enabled) {
        ApplicationUtil.setBoolean(LoochaApplication.getInstance(), "buzzing_alert_shake_checkbox_status", enabled, "campus_profile_preference.xml");
    }

    /**
     * Stores first, then updates the field; loadPreferences reads the same key from
     * loocha_preference.xml at start-up.
     */
    public static void setHideGpsLocation(boolean isEnable) {
        ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(),"hide_my_gps_location",isEnable);
        hideGpsLocation = isEnable;
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isBuzzingShakeEnabled() {
        return ApplicationUtil.getBoolean(LoochaApplication.getInstance(), "buzzing_alert_shake_checkbox_status", "campus_profile_preference.xml", true);
    }

    /**
     * Returns the live cached list, so callers that change it change the cache too. On a miss the
     * stored comma-joined string is split and cached. "a,b" gives [a, b], while an empty stored
     * string gives a one-element list holding "".
     */
    public static List<String> getCachedList(String cacheType) {
        List<String> list = listCache.get(cacheType);
        if (list == null) {
            String strSetting = ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), cacheType);
            // Wrapped in an ArrayList because Arrays.asList is fixed-size and the toggles add and
            // remove items.
            list = new ArrayList<String>(Arrays.asList(strSetting.split(",")));
            listCache.put(cacheType, list);
        }
        return list;
    }

    /**
     * Membership tests against the cached lists; each key names its own stored list.
     */
    public static boolean isChatRoomStick(String chatRoomId) {
        List<String> list = getCachedList("chat_room_stick");
        return list.contains(chatRoomId);
    }

    public static boolean isChatRoomNoDisturb(String chatRoomId) {
        List<String> list = getCachedList("chat_room_no_disturb_v2");
        return list.contains(chatRoomId);
    }

    public static boolean isGroupMessageNoDisturb(String chatRoomId) {
        List<String> list = getCachedList("group_message_distur_v2");
        return list.contains(chatRoomId);
    }

    /**
     * Flips itemId's membership in the list under cacheType and returns the new state: true if
     * added, false if removed. The finally block still runs after either return and saves the
     * updated list.
     */
    private static boolean toggleListItem(final int code, final String cacheType, final String itemId) {
        List<String> list = getCachedList(cacheType);
        final boolean contained = list.contains(itemId);
        try {
            if (contained) {
                list.remove(itemId);
                return false;
            } else {
                list.add(itemId);
                return true;
            }
        } finally {
            // Joined after the change because finally runs after the add or remove; [a, b] with b
            // removed becomes "a".
            final String strSetting = TextUtils.join(",", list);
            // With a positive code the local write waits for a successful server call on a thread
            // pool. A ConnectException or HTTP error leaves the preference unwritten, though the
            // in-memory list has already changed.
            if (code > 0) {
                ThreadPools.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Codes 11 and 14 send a single do-not-disturb change, 0 when the item
                            // was removed and 1 when added. Other codes upload the whole joined
                            // list.
                            if (code == 11 || code == 14)
                                ProcessorFactory.getProcessor(ActionProcessor.class).setDisturb(itemId, (contained ? 0 : 1));
                            else {
                                ProcessorFactory.getProcessor(ActionProcessor.class).uploadSetting(code, strSetting);
                            }
                            ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), cacheType, strSetting);
                        } catch (ConnectException e) {
                            e.printStackTrace();
                        } catch (HttpRequestStatusException e) {
                            e.printStackTrace();
                        } catch (HttpException e) {
                            e.printStackTrace();
                        }

                    }
                });

            } else {
                // A code of zero or below only saves the list locally.
                ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), cacheType, strSetting);
            }
        }
    }

    /**
     * Sets membership to contain without any server call, and writes storage only when membership
     * actually changed. Adding an id already present or removing one absent is a no-op.
     */
    private static void updateListItem(final String cacheType, final String itemId, boolean contain) {
        boolean bUpdate = false;
        List<String> list = getCachedList(cacheType);
        boolean contained = list.contains(itemId);
        if (contained) {
            if (!contain) {
                list.remove(itemId);
                bUpdate = true;
            }
        } else {
            if (contain) {
                list.add(itemId);
                bUpdate = true;
            }
        }
        if (bUpdate) {
            String strSetting = TextUtils.join(",", list);
            ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), cacheType, strSetting);
        }
    }

    /**
     * Code 10 uploads the whole stick list. deleteChatRoom runs in finally, so it happens after
     * the toggle whether the room was stuck or unstuck, and even if the toggle throws.
     */
    public static boolean toggleChatRoomStick(String chatRoomId) {
        try {
            return toggleListItem(10, "chat_room_stick", chatRoomId);
        } finally {
            ProcessorFactory.getProcessor(ChatRoomPresenter.class).deleteChatRoom(chatRoomId);
        }
    }

    /**
     * Codes 11 and 14 make toggleListItem send a per-item do-not-disturb change rather than the
     * full list.
     */
    public static boolean toggleChatRoomNoDisturb(String chatRoomId) {
        return toggleListItem(11, "chat_room_no_disturb_v2", chatRoomId);
    }

    /**
     * Local-only setters: unlike the toggles, nothing is sent to the server.
     */
    public static void setChatRoomNoDisturb(String groupId, boolean enable) {
        updateListItem("chat_room_no_disturb_v2", groupId, enable);
    }

    public static boolean toggleGroupMessageNoDisturb(String groupId) {
        return toggleListItem(14, "group_message_distur_v2", groupId);
    }

    public static void setGroupMessageNoDisturb(String groupId, boolean enable) {
        updateListItem("group_message_distur_v2", groupId, enable);
    }

    /**
     * Stored inverted: "0" means a password is set and "1" means none.
     */
    public static void setWalletPasswordSet(boolean walletPasswordSet) {
        ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "wallet_set_password", (walletPasswordSet ? "0" : "1"));
    }

    /**
     * Only a stored "0" counts as set; any other value reads as not set.
     */
    public static boolean isWalletPasswordSet() {
        return TextUtils.equals("0", ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "wallet_set_password"));
    }

    /**
     * Writes the id to the wifi_store preferences and also overwrites a file on external storage,
     * which getQrCodeId reads when the preference is empty. Failures in the file write are only
     * logged. A null id still reaches the preference before getBytes fails in the try.
     */
    public static void saveQrCodeId(String qrCodeId) {
        ApplicationUtil.setString(LoochaApplication.getInstance(), "local_qrcode_id", qrCodeId, "wifi_store");
        FileOutputStream writeFileStream = null;
        try {
            File settingFile = new File(settingsPath);
            // A length of 0 covers both a missing and an empty file; only then is the file created
            // through FileUtils.
            if (settingFile.length() <= 0) {
                settingFile = FileUtils.createFile(settingsPath);
            }
            writeFileStream = new FileOutputStream(settingFile);
            writeFileStream.write(qrCodeId.getBytes("UTF-8"));
            writeFileStream.flush();
            writeFileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writeFileStream != null) {
                try {
                    writeFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * The preference wins when non-empty. Otherwise the file copy is read, and the empty
     * preference value is returned when the file is missing or empty or the read fails.
     */
    public static String getQrCodeId() {
        String qrCodeId = ApplicationUtil.getString(LoochaApplication.getInstance(), "local_qrcode_id", "wifi_store", "");
        if(!TextUtils.isEmpty(qrCodeId)) {
            return qrCodeId;
        }
        FileInputStream readFileStream = null;
        try {
            File settingFile = new File(settingsPath);
            if (settingFile.length() <= 0) {
                return qrCodeId;
            }
            readFileStream = new FileInputStream(settingFile);
            byte[] buffer = new byte[1024];

            int len = 0;
            // A single read of at most 1024 bytes; only what that read returns becomes the id.
            if ((len = readFileStream.read(buffer)) > 0) {
                qrCodeId = new String(buffer, 0, len, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (readFileStream != null) {
                try {
                    readFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return qrCodeId;
    }

    /**
     * Same two-place storage as saveQrCodeId, but under the province key and its own file; the
     * parameter holds the province id.
     */
    public static void saveQrCodeProvinceId(String qrCodeId) {
        ApplicationUtil.setString(LoochaApplication.getInstance(), "local_qrcode_province_id", qrCodeId, "wifi_store");
        FileOutputStream writeFileStream = null;
        try {
            File settingFile = new File(settingsIdPath);
            if (settingFile.length() <= 0) {
                settingFile = FileUtils.createFile(settingsIdPath);
            }
            writeFileStream = new FileOutputStream(settingFile);
            writeFileStream.write(qrCodeId.getBytes("UTF-8"));
            writeFileStream.flush();
            writeFileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writeFileStream != null) {
                try {
                    writeFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Preference first, then the file copy, as in getQrCodeId. isQrCodeActive compares the result
     * with "209".
     */
    public static String getQrCodeProvinceId() {
        String qrCodeId = ApplicationUtil.getString(LoochaApplication.getInstance(), "local_qrcode_province_id", "wifi_store", "");
        if(!TextUtils.isEmpty(qrCodeId)) {
            return qrCodeId;
        }
        FileInputStream readFileStream = null;
        try {
            File settingFile = new File(settingsIdPath);
            if (settingFile.length() <= 0) {
                return qrCodeId;
            }
            readFileStream = new FileInputStream(settingFile);
            byte[] buffer = new byte[1024];

            int len = 0;
            if ((len = readFileStream.read(buffer)) > 0) {
                qrCodeId = new String(buffer, 0, len, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (readFileStream != null) {
                try {
                    readFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return qrCodeId;
    }



    /**
     * Same two-place storage as saveQrCodeId, for the offline url.
     */
    public static void saveOfflineUrl(String offlineUrl) {
        ApplicationUtil.setString(LoochaApplication.getInstance(), "local_offline_url", offlineUrl, "wifi_store");
        FileOutputStream writeFileStream = null;
        try {
            File settingFile = new File(offlineSettingsPath);
            if (settingFile.length() <= 0) {
                settingFile = FileUtils.createFile(offlineSettingsPath);
            }
            writeFileStream = new FileOutputStream(settingFile);
            writeFileStream.write(offlineUrl.getBytes("UTF-8"));
            writeFileStream.flush();
            writeFileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writeFileStream != null) {
                try {
                    writeFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Preference first, then the file copy, reading at most the first 1024 bytes in one read.
     */
    public static String getOfflineUrl() {
        String offlineUrl = ApplicationUtil.getString(LoochaApplication.getInstance(), "local_offline_url", "wifi_store", "");
        if(!TextUtils.isEmpty(offlineUrl)) {
            return offlineUrl;
        }
        FileInputStream readFileStream = null;
        try {
            File settingFile = new File(offlineSettingsPath);
            if (settingFile.length() <= 0) {
                return offlineUrl;
            }
            readFileStream = new FileInputStream(settingFile);
            byte[] buffer = new byte[1024];

            int len = 0;
            if ((len = readFileStream.read(buffer)) > 0) {
                offlineUrl = new String(buffer, 0, len, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (readFileStream != null) {
                try {
                    readFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return offlineUrl;
    }


    /**
     * Defaults to 0 when never stored.
     */
    public static void setLastExperienceTime(long lastTime) {
        ApplicationUtil.setLong(LoochaApplication.getInstance(), "last_experience_time", lastTime, "wifi_store");
    }
    public static long getLastExperienceTime() {
        return ApplicationUtil.getLong(LoochaApplication.getInstance(), "last_experience_time", "wifi_store", (long)0);
    }

    /**
     * @return true unless a logged-in user is on a permitted telecom carrier
     */
    public static boolean isTelecomCarrierBlocked() {
        // Starts true and becomes false only for a logged-in user with a login user that reports a
        // permitted telecom carrier.
        boolean bFlag = true;
        if (LoochaCookie.isLoggedIn()) {
            if (LoochaCookie.getLoginUser() != null && LoochaCookie.getLoginUser() != null) {
                if (LoochaCookie.getLoginUser().isPermittedTelecomCarrier()) {
                    bFlag = false;
                }
            }
        }
        return bFlag;
    }
    /**
     * Unlike the main QR code id, the experience id lives only in wifi_store preferences, with no
     * file copy, and defaults to an empty string.
     */
    public static void saveExperienceQrCodeId(String qrCodeId) {
        ApplicationUtil.setString(LoochaApplication.getInstance(), "experience_qrcode_id", qrCodeId, "wifi_store");
    }
    public static String getExperienceQrCodeId() {
        return ApplicationUtil.getString(LoochaApplication.getInstance(), "experience_qrcode_id", "wifi_store", "");
    }



    /**
     * Written through the Loocha helpers; the getters read loocha_preference.xml, defaulting to
     * true and 0 when nothing is stored.
     */
    public static void saveTrickStatus(boolean needTrick, int trickWidth) {
        ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "trick_status", needTrick);
        ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "trick_width", trickWidth);
    }
    public static boolean getTrickStatus() {
        return ApplicationUtil.getBoolean(LoochaApplication.getInstance(), "trick_status", "loocha_preference.xml", true);
    }
    public static int getTrickWidth() {
        return ApplicationUtil.getInt(LoochaApplication.getInstance(), "trick_width", "loocha_preference.xml", 0);
    }

    private static final String settingsPath = FileUtils.SD_CARD_PATH + "/.loochaSettings";
    private static final String settingsIdPath = FileUtils.SD_CARD_PATH + "/.loochaSettingsId";
    private static final String offlineSettingsPath = FileUtils.SD_CARD_PATH + "/.loochaSettingsOffline";

    /**
     * A response code of "0" marks both redirect and login as succeeded. Null or any other code
     * clears both. The object is stored either way, null included.
     */
    public static void setWifiRedirect(ShWifiRedirect wifiRedirect) {
        if(wifiRedirect != null && TextUtils.equals(wifiRedirect.responseCode, String.valueOf(0))) {
            wifiRedirectSuccess = true;
            wifiLoginSuccess = true;
        } else {
            wifiRedirectSuccess = false;
            wifiLoginSuccess = false;
        }
        CampusSettings.wifiRedirect = wifiRedirect;
    }

    /**
     * Kept in loocha_sh.xml; the getter returns an empty string when none is saved.
     */
    public static void saveLogoffUrl(String logoffUrl) {
        ApplicationUtil.setString(LoochaApplication.getInstance(), "logoffUrl", logoffUrl, "loocha_sh.xml");
    }
    public static String getLogoffUrl() {
        return ApplicationUtil.getString(LoochaApplication.getInstance(), "logoffUrl", "loocha_sh.xml", "");
    }

    /**
     * Account and password are written together in one commit to the wifi_info preferences.
     */
    public static void saveWifiLoginCredentials(String account, String password) {
        Context context = LoochaApplication.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("wifi_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sh_wifi_login_account", account);
        editor.putString("sh_wifi_login_password", password);
        editor.commit();
    }
    public static String getWifiLoginAccount() {
        Context context = LoochaApplication.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("wifi_info", Context.MODE_PRIVATE);
        return sharedPreferences.getString("sh_wifi_login_account", "");
    }
    public static String getWifiLoginPassword() {
        Context context = LoochaApplication.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("wifi_info", Context.MODE_PRIVATE);
        return sharedPreferences.getString("sh_wifi_login_password", "");
    }
    /**
     * True only when both the account and the password are non-empty.
     */
    public static boolean hasWifiLoginCredentials() {
        Context context = LoochaApplication.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("wifi_info", Context.MODE_PRIVATE);
        String account = sharedPreferences.getString("sh_wifi_login_account", "");
        String password = sharedPreferences.getString("sh_wifi_login_password", "");
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return false;
        }
        return true;
    }


    /**
     * 4 * 60 * 1000 = 240000 ms, four minutes.
     */
    public static int cacheTimeoutMillis = 4 * 60 * 1000;
    public static boolean buzzingShakeEnabled = false;
    public static boolean buzzingAlertEnabled = false;

    /**
     * Codes 1 and 2 turn the alert flag on and off, and 3 and 4 the shake flag. Code 0 and any
     * other code change nothing. Only the in-memory fields change, not the persisted checkbox
     * values.
     */
    public static void setFlagByCode(int code) {
        switch (code) {
            case 0:
                break;
            case 1:
                buzzingAlertEnabled = true;
                break;
            case 2:
                buzzingAlertEnabled = false;
                break;
            case 3:
                buzzingShakeEnabled = true;
                break;
            case 4:
                buzzingShakeEnabled = false;
                break;
        }
    }
    /**
     * Reports the shake flag set by codes 3 and 4.
     */
    public static boolean isAlertFlagSet() {
        return buzzingShakeEnabled;
    }

    public static Integer pendingInteger = null;
    /**
     * -1 until loadCreditPayCount or saveCreditPayCount sets it for the current user.
     */
    public static int creditPayCount = -1;
    /** Gifts whose credit payment the user has already confirmed or declined in this process. */
    public static Set<String> creditConfirmedGiftIds = new HashSet<>();
    /** Whether a live room warns before playing over mobile data; the first OK turns it off. */
    public static boolean trafficRemindEnabled = true;
    public static List<String> emptyList = new ArrayList<>();

    /**
     * A null argument leaves that stored value untouched, so callers can update just one of the
     * two.
     */
    public static void saveLiveOrderStatus(Boolean orderingOrApply, String orderStatusCode) {
        if(orderingOrApply != null) {
            ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "live_ordering_or_applaying", orderingOrApply);
        }
        if(orderStatusCode != null) {
            ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "live_order_status_code", orderStatusCode);
        }
    }

    /**
     * A null account is ignored, keeping the previous one.
     */
    public static void saveCookieBindAccount(String account) {
        if(account != null) {
            ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "cookie_bind_account", account);
        }
    }
    public static String getCookieBindAccount() {
        return ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "cookie_bind_account");
    }

    /**
     * Keys carry the current user id, so each account keeps its own cover; the getters read
     * whichever user is logged in when they are called.
     */
    public static void saveLiveCover(String url, String fileId) {
        ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "live_cover_url_" + LoochaCookie.getLoochaUserId(), url);
        ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "live_cover_file_id_" + LoochaCookie.getLoochaUserId(), fileId);
    }
    public static String getLiveCoverUrl() {
        return ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "live_cover_url_" + LoochaCookie.getLoochaUserId());
    }
    public static String getLiveCoverFileId() {
        return ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "live_cover_file_id_" + LoochaCookie.getLoochaUserId());
    }

    /**
     * Each call drops the previous helper and wraps the new room.
     */
    public static void startLiveRoom(VideoRoom videoRoom) {
        liveRoomHelper = new VideoRoomElement();
        liveRoomHelper.putValues(null, videoRoom);
    }

    /**
     * wifiUrlMap holds every known url by type for lookups. wifiUrlCache holds only types 12, 13
     * and 17, the ones persisted across runs.
     */
    private static final WifiUrlCache wifiUrlCache = new WifiUrlCache();
    private static final HashMap<Integer, String> wifiUrlMap = new HashMap<>();
    /**
     * Applies a server reply: sets provinceId, then records each non-empty url by type. Empty urls
     * are skipped, so an older url of that type stays. Storage is written once after the loop, and
     * only if a persisted type arrived.
     */
    public static void updateWifiUrls(WifiUrls wifiUrls) {
        if (wifiUrls != null) {
            if (wifiUrls.provinceId != null) {
                provinceId = wifiUrls.provinceId;
            } else {
                provinceId = 8;
            }

            boolean needUpdate = false;
            List<WifiUrl> list = wifiUrls.getWifiUrls();
            for(WifiUrl item : list) {
                if(!TextUtils.isEmpty(item.getUrl())) {
                    wifiUrlMap.put(item.type, item.getUrl());
                    if(isCachedUrlType(item.type)) {
                        needUpdate = true;
                        wifiUrlCache.urls.put(item.type, item.getUrl());
                    }
                }
            }
            if(needUpdate) {
                persistWifiUrls();
            }
        }
    }

    /**
     * Adds one url. An empty url is ignored. A persisted type is saved at once on each call,
     * unlike the batched save in updateWifiUrls.
     */
    public static void putWifiUrl(Integer type, String url) {
        if(!TextUtils.isEmpty(url)) {
            wifiUrlMap.put(type, url);
            if(isCachedUrlType(type)) {
                wifiUrlCache.urls.put(type, url);
                persistWifiUrls();
            }
        }
    }

    /**
     * Only types 12, 13 and 17 are written to storage and restored on the next start.
     */
    private static boolean isCachedUrlType(int type) {
        if(type == 12 || type == 13 || type == 17) {
            return true;
        }
        return false;
    }

    /**
     * The argument is a url type key, not a url; unknown types give null.
     */
    public static String getWifiUrl(Integer url) {
        return wifiUrlMap.get(url);
    }

    /**
     * Each has-check tests whether a fixed type has a non-empty url: 9 here, then 1 and 6 below.
     */
    public static boolean hasPortalUrl() {
        if(!TextUtils.isEmpty(wifiUrlMap.get(9))) {
            return true;
        }
        return false;
    }
    public static boolean hasMainUrl() {
        if(!TextUtils.isEmpty(wifiUrlMap.get(1))) {
            return true;
        }
        return false;
    }

    /**
     * Either the type -3 entry starts with the current version and an underscore, or the versions
     * match and a type 1 url exists. With currentVersion 1090001 the first test needs a value
     * starting "1090001_".
     */
    public static boolean hasValidProvinceUrl() {
        if((!TextUtils.isEmpty(wifiUrlMap.get(-3)) && wifiUrlMap.get(-3).startsWith(currentVersion + "_")) || (isVersionMatched() && !TextUtils.isEmpty(wifiUrlMap.get(1)))) {
            return true;
        }
        return false;
    }

    public static boolean hasUrlType6() {
        if(!TextUtils.isEmpty(wifiUrlMap.get(6))) {
            return true;
        }
        return false;
    }

    /**
     * Saves the persisted url types as JSON, passed through Crypto2, both to campus_cookie_prefs
     * and to a file on external storage. A Crypto2.init failure is only logged and the save goes
     * on. restoreWifiUrls applies Crypto2.encrypt before parsing, so the two steps must change
     * together.
     */
    private synchronized static void persistWifiUrls() {
        SharedPreferences preferences = LoochaApplication.getInstance().getSharedPreferences("campus_cookie_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String encrypted = null;
        try {
            Crypto2.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        encrypted = Crypto2.decrypt(JsonUtil.getJsonString(wifiUrlCache));
        editor.putString("key_wifi_urls", encrypted);
        editor.commit();

        FileOutputStream writeFileStream = null;
        try {
            File settingFile = new File(settingsUrlPath);
            // As with the QR files, a missing or empty file is created before writing.
            if (settingFile.length() <= 0) {
                settingFile = FileUtils.createFile(settingsUrlPath);
            }
            writeFileStream = new FileOutputStream(settingFile);
            writeFileStream.write(encrypted.getBytes("UTF-8"));
            writeFileStream.flush();
            writeFileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writeFileStream != null) {
                try {
                    writeFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Serialized as JSON by persistWifiUrls and parsed back by restoreWifiUrls; only the url types
     * that isCachedUrlType accepts are put in it.
     */
    public static class WifiUrlCache implements Serializable {
        public HashMap<Integer, String> urls = new HashMap<Integer, String>();
    }

    /**
     * Runs during loadPreferences. The preference is used when present, else the file copy (first
     * 1024 bytes). The text is passed through Crypto2.encrypt and parsed. Restored urls go into
     * both the persisted cache and the lookup map, overwriting entries of the same type. Parse
     * failures are logged and leave both maps as they were.
     */
    private synchronized static void restoreWifiUrls(SharedPreferences preferences) {
        String encrypted = preferences.getString("key_wifi_urls", "");
        if(TextUtils.isEmpty(encrypted)) {
            FileInputStream readFileStream = null;
            try {
                File settingFile = new File(settingsUrlPath);
                // No preference and no usable file means nothing to restore.
                if (settingFile.length() <= 0) {
                    return;
                }
                readFileStream = new FileInputStream(settingFile);
                byte[] buffer = new byte[1024];

                int len = 0;
                if ((len = readFileStream.read(buffer)) > 0) {
                    encrypted = new String(buffer, 0, len, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (readFileStream != null) {
                    try {
                        readFileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(encrypted)) {
            try {
                Crypto2.init();
            } catch (Exception e) {
                e.printStackTrace();
            }
            encrypted = Crypto2.encrypt(encrypted);
            try {
                WifiUrlCache wifiUrlCache = JsonUtil.toObject(encrypted, WifiUrlCache.class);
                if(wifiUrlCache != null) {
                    CampusSettings.wifiUrlCache.urls.putAll(wifiUrlCache.urls);
                    wifiUrlMap.putAll(wifiUrlCache.urls);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private static final String settingsUrlPath = FileUtils.SD_CARD_PATH + "/.loochaSettingsUrl";

    public static long experienceTime = 0;
    public static boolean optionPending = false;
    public static long defaultProvinceId = 3004;
    /** The campus wifi QR code in use (its id and its content), handed to the wifi pages. */
    public static String qrcodeId;
    public static String qrcode;
    /** Whether the wifi page is the telecom portal or the GD portal instead of the campus one. */
    public static boolean openTelecomPortal = false;
    public static boolean openGdPortal = false;
    /** Whether the home tab on show is the waterfall (menu 3004). */
    public static boolean waterFallTabVisible = false;

    /**
     * getSelfProfile builds the profile on demand, so this reads the pay token from the stored or
     * freshly built profile.
     */
    public static String getPayToken() {
        return getSelfProfile().realtimeInfo.payToken;
    }

    /**
     * Loads today's remaining credit-pay count for the current user. If the last save happened
     * today the saved count is used (default 2), otherwise the count resets to 2. For example, a
     * count of 0 saved yesterday reads as 2 today.
     */
    public static void loadCreditPayCount(Context context) {
        String userId = LoochaCookie.getLoochaUserId();
        String lastCreditPayTimeKey = "LastCreditPayTime_" + userId;
        String lastCreditPayCountKey = "LastCreditPayCount_" + userId;
        // The class lock keeps a load from interleaving with saveCreditPayCount.
        synchronized (CampusSettings.class) {
            SharedPreferences preferences = context.getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
            long lastCreditPayTime = preferences.getLong(lastCreditPayTimeKey, 0);
            int lastCreditPayCount = preferences.getInt(lastCreditPayCountKey, 2);
            if (DateUtil.isToday(lastCreditPayTime)) {
                creditPayCount = lastCreditPayCount;
            } else {
                creditPayCount = 2;
            }
        }
    }

    /**
     * Stamps the count with the current time so loadCreditPayCount treats it as today's. Reaching
     * 0 posts the "event_refresh_live_gift" string on the default EventBus.
     */
    public static void saveCreditPayCount(Context context, int paycount) {
        String userId = LoochaCookie.getLoochaUserId();
        String lastCreditPayTimeKey = "LastCreditPayTime_" + userId;
        String lastCreditPayCountKey = "LastCreditPayCount_" + userId;
        synchronized (CampusSettings.class) {
            SharedPreferences.Editor editor = context.getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE).edit();
            editor.putLong(lastCreditPayTimeKey, System.currentTimeMillis());
            editor.putInt(lastCreditPayCountKey, paycount);
            editor.commit();
            creditPayCount = paycount;
            if (creditPayCount == 0) {
                org.greenrobot.eventbus.EventBus.getDefault().post("event_refresh_live_gift");
            }
        }
    }

    public static boolean optionLocked = false;

    /**
     * Feed id, sequence and publish time are committed together. The getters return null, -1 and
     * -1 when nothing was saved.
     */
    public static void saveWifiFeed(String feedId, int feedSeq, long lastPublishTime) {
        Context context = LoochaApplication.getInstance();
        SharedPreferences preferences = context.getSharedPreferences("campus_cookie_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key_wifi_feed_id", feedId);
        editor.putInt("key_wifi_feed_seq", feedSeq);
        editor.putLong("key_wifi_feed_time", lastPublishTime);
        editor.commit();
    }

    public static String getWifiFeedId() {
        return LoochaApplication.getInstance().getSharedPreferences("campus_cookie_prefs", Context.MODE_PRIVATE).getString("key_wifi_feed_id", null);
    }

    public static int getWifiFeedSeq() {
        return LoochaApplication.getInstance().getSharedPreferences("campus_cookie_prefs", Context.MODE_PRIVATE).getInt("key_wifi_feed_seq", -1);
    }

    public static long getWifiFeedTime() {
        return LoochaApplication.getInstance().getSharedPreferences("campus_cookie_prefs", Context.MODE_PRIVATE).getLong("key_wifi_feed_time", -1);
    }

    /**
     * -1 means no index was ever stored; loadPreferences stores 0 on a first install.
     */
    public static int getGuideIndex(){
        return LoochaApplication.getInstance().getSharedPreferences("loocha_guide", Context.MODE_PRIVATE).getInt("guide_index",-1);
    }

    public static void setGuideIndex(int index){
        LoochaApplication.getInstance().getSharedPreferences("loocha_guide", Context.MODE_PRIVATE).edit().putInt("guide_index", index).commit();
    }


    /** Preference keys and file of the campus settings (loocha_preference.xml for the booleans). */
    public static final String PREFS_NAME = "campus_cookie_prefs";
    /**
     * Same key literals that loadPreferences and setHideGpsLocation use.
     */
    public static final String KEY_HIDE_LOCATION = "hide_my_gps_location";
    public static final String KEY_HIDE_OPEN_GPS = "hide_open_gps";
    public static final String hideFlagKey = "show_hide_location_flag";
    /**
     * Loaded from loocha_preference.xml at start-up, false when absent.
     */
    public static boolean hideOpenGps = false;
    /** Whether the hint about hiding one's location is still to be shown. */
    public static boolean showHideFlag = true;
    /**
     * The fields from here on are plain in-memory state, lost when the process ends.
     */
    public static boolean locationAvailable = false;
    /** Bound wifi account, sent once with the next online request. */
    public static String account;
    public static String accountPassword;
    /** The description and link the wifi server sent with its addresses. */
    public static String wifiDesc;
    public static String wifiLink;
    /** The wifi state saved by saveWifiState: its QR code, province and addresses; empty when off. */
    public static String wifiPassword;
    public static String wifiAccountId;
    public static String[] wifiIps;
    public static long adverQueryTime = 0;
    public static boolean allowLocalOffline = false;
    public static boolean needRefreshOnline = false;
    /** A link to open once the device is online; the wifi page opens it after a one-key online. */
    public static String pendingAction;
    /** Set when this device was kicked off from the online devices page. */
    public static boolean selfKickedOff = false;
    /** The anchor's received money, from the anchor info that opens a live room. */
    public static Integer liveMoneyReceive = null;
    /** Set while a live order or a live apply is being submitted; resetLiveState clears them. */
    public static boolean liveOrderSubmitting = false;
    public static boolean liveApplySubmitting = false;
    /** When a screen opened from a notice or the homepage goes back, it finishes instead of the default back. */
    public static boolean finishOnBack = false;
    /**
     * Gift ids kept in a set, so adding an id twice has no effect.
     */
    public static final Set<String> creditSkippedGiftIds = new HashSet<>();

    /** Clears a submitting flag: 4 the live order, 2 the live apply. */
    public static void resetLiveState(int state) {
        if (state == 4) {
            liveOrderSubmitting = false;
        } else if (state == 2) {
            liveApplySubmitting = false;
        }
    }

    /** Test mode (debug build). */
    public static boolean isTest() {
        return LoochaApplication.IS_DEBUG;
    }

    /** ChinaNet mode: the logged-in user is on a permitted telecom carrier. */
    public static boolean isChinaNetMode() {
        return !isTelecomCarrierBlocked();
    }

    /**
     * True only when someone is logged in, the login user exists, and that user reports
     * isHunanTelecomCarrier.
     */
    public static boolean isHunanMode() {
        User user = LoochaCookie.isLoggedIn() ? LoochaCookie.getLoginUser() : null;
        return user != null && user.isHunanTelecomCarrier();
    }

}
