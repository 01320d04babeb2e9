package com.teltano.loochadroid;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.GpMember;

/**
 * The signed-in account as the screens see it. The account itself is kept by LoochaCookie; what
 * only these screens keep (login credentials, chat settings) is stored in "account_preference".
 */
public class AccountManager {

	/**
	 * Set by onLoggedIn; the launcher clears it once it has acted on a fresh login.
	 */
	public static boolean justLogin = false;
	public static boolean FORCE_REFRESH = false;
	/**
	 * Whether the college main screen still shows its guide: until the user closes it with its
	 * "no more tips".
	 */
	public static boolean showGuide = true;

	private static SharedPreferences prefs() {
		return LoochaApplication.getInstance().getSharedPreferences("account_preference", Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		return prefs().getString(key, null);
	}

	private static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static String getUserId() {
		return LoochaCookie.getLoochaUserId();
	}

	public static String getCurrentUserId() {
		return LoochaCookie.getLoochaUserId();
	}

	public static void setUserId(String userId) {
		LoochaCookie.setLoochaUserId(userId);
	}

	public static boolean isCurrentUser(String userId) {
		return userId != null && userId.equals(getUserId());
	}

	public static String getQueryUserId() {
		return LoochaCookie.getLoochaUserId();
	}

	/**
	 * A visitor that is not signed in.
	 */
	public static boolean isAnonymous() {
		return !LoochaCookie.isLoggedIn();
	}

	public static boolean isLoggedIn() {
		return LoochaCookie.isLoggedIn();
	}

	public static boolean isLogin() {
		return LoochaCookie.isLoggedIn();
	}

	public static void setLoggedIn(boolean loggedIn) {
		LoochaCookie.setLoggedIn(loggedIn);
	}

	/**
	 * Marks a fresh login for the launcher.
	 */
	public static void onLoggedIn() {
		LoochaCookie.setLoggedIn(true);
		justLogin = true;
	}

	/**
	 * Reads the stored login state into LoochaCookie.
	 */
	public static void loadLoginState() {
		LoochaCookie.loadSettings(LoochaApplication.getInstance());
	}

	public static void loadUserConfig() {
		LoochaCookie.loadSettings(LoochaApplication.getInstance());
	}

	public static User getUser() {
		return LoochaCookie.getLoginUser();
	}

	public static User getCurrentUser() {
		return LoochaCookie.getLoginUser();
	}

	public static User getCurrentAccount() {
		return LoochaCookie.getLoginUser();
	}

	/**
	 * The carrier checks (isJiangsuTelecomCarrier ...) are on the login user.
	 */
	public static User getCarrierInfo() {
		return LoochaCookie.getLoginUser();
	}

	public static void setLoginUser(User user, boolean compare) {
		LoochaCookie.updateLoginUser(user, compare);
	}

	/**
	 * The profile of the signed-in user, from the login user; null when no one is signed in.
	 */
	public static CacheProfileStudent getProfile() {
		User user = LoochaCookie.getLoginUser();
		if (user == null) {
			return null;
		}
		CacheProfileStudent profile = new CacheProfileStudent();
		profile.userId = getUserId();
		profile.name = user.name;
		profile.avatar = user.avatar;
		profile.savatar = user.savatar;
		profile.mobile = user.mobile;
		return profile;
	}

	public static CacheProfileStudent getStudentProfile() {
		return getProfile();
	}

	public static GpMember getGpMember() {
		return LoochaCookie.getUserAnonymousMember();
	}

	public static boolean isSystemUser(String userId) {
		return LoochaCookie.isAdminCampus(userId);
	}

	public static boolean isSystemAccount(String userId) {
		return LoochaCookie.isAdminCampus(userId);
	}

	public static boolean isAppAccount(String userId) {
		return LoochaCookie.isCampusAdminId(userId);
	}

	public static CacheUser getAppAccount() {
		return LoochaCookie.getCampusAdminUser();
	}

	public static String getUserName() {
		User user = LoochaCookie.getLoginUser();
		return user == null ? null : user.name;
	}

	/** The signed-in user, or null. */
	public static User getUserInfo() {
		return LoochaCookie.getLoginUser();
	}

	/** A user may write a topic once signed in with a school. */
	public static boolean canWriteTopic() {
		return isLoggedIn() && !android.text.TextUtils.isEmpty(com.teltano.loochadroid.college.CollegeConfig.getSchoolId());
	}

	/** Whether an unread notice waits for the user. */
	public static boolean hasSystemMessage() {
		android.database.Cursor c = com.teltano.loochadroid.provider.processor.NoticeProcessor.getInstance().queryUnreadNotices();
		if (c == null) {
			return false;
		}
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	public static int getFlags() {
		User user = LoochaCookie.getLoginUser();
		return user == null ? 0 : user.flag;
	}

	/**
	 * Status 4 from the profile query (LoochaCookie.needsProfileCompletion) keeps the profile from being edited.
	 */
	public static boolean isProfileLocked() {
		return LoochaCookie.needsProfileCompletion();
	}

	public static String getServerUrl() {
		return LoochaCookie.getWebServerUrl();
	}

	public static String getMobile() {
		return LoochaCookie.getUserMobile();
	}

	public static void saveMobile(String mobile) {
		LoochaCookie.setUserMobile(mobile);
	}

	public static String getAccount() {
		return getString("account");
	}

	public static String getLoginName() {
		return LoochaCookie.getUserMobile();
	}

	public static String getPassword() {
		return LoochaCookie.getUserPassword();
	}

	public static String getLoginPassword() {
		return LoochaCookie.getUserPassword();
	}

	public static String[] getBindInfos() {
		return LoochaCookie.getBindAccounts();
	}

	public static void saveBoundAccount(String account) {
		LoochaCookie.addBindAccount(account);
		putString("account", account);
	}

	/**
	 * The code a third-party sign-in returned; it is the token the account is bound with.
	 */
	public static void setAuthCode(String code) {
		putString("auth_code", code);
	}

	public static String getToken() {
		return getString("auth_code");
	}

	public static String getAccessToken() {
		return getString("auth_code");
	}

	public static void setLoginResult(String result) {
		putString("login_result", result);
	}

	public static int getAccountType() {
		return prefs().getInt("account_type", 0);
	}

	public static int getRealNameState() {
		return LoochaCookie.getVerifyState();
	}

	public static Boolean getNewDeviceFlag() {
		return prefs().getBoolean("new_device", false);
	}

	public static void setNewDeviceFlag(Boolean flag) {
		prefs().edit().putBoolean("new_device", Boolean.TRUE.equals(flag)).apply();
	}

	public static boolean isContactsBound() {
		return prefs().getBoolean("contacts_sync", false);
	}

	public static void setContactsSyncEnabled(boolean enabled) {
		prefs().edit().putBoolean("contacts_sync", enabled).apply();
		LoochaCookie.setPostContacts(enabled);
	}

	public static int getKeyboardHeight() {
		return prefs().getInt("keyboard_height", 0);
	}

	public static void setKeyboardHeight(int height) {
		prefs().edit().putInt("keyboard_height", height).apply();
	}

	public static boolean isConversationOnTop(String id) {
		return LoochaCookie.isMessageStuck(id);
	}

	public static boolean toggleConversationOnTop(String id) {
		return LoochaCookie.toggleStickMessage(id);
	}

	public static boolean isInSet(String setName, String key, String userId) {
		return LoochaCookie.containsGroupMember(setName, key, userId);
	}

	public static boolean isUserInSet(String setName, String key, String userId) {
		return LoochaCookie.containsGroupMember(setName, key, userId);
	}

	/**
	 * True when key is in the signed-in user's set, as group_set for the groups the user manages.
	 */
	public static boolean hasPermission(String setName, String key) {
		return LoochaCookie.containsGroupMember(setName, key, getUserId());
	}

	public static boolean checkSetting(String setName, String key, String userId) {
		return LoochaCookie.containsGroupMember(setName, key, userId);
	}

	/**
	 * Old news is purged only for a campus login, as the campus boot receiver does.
	 */
	public static boolean needCleanNewsContent() {
		return LoochaCookie.isCampusLoggedIn();
	}

	public static boolean isNewsEnabled() {
		return LoochaCookie.featureEnabled;
	}

	public static void markGuideShown(String tag) {
		LoochaCookie.markGuideShown(tag);
		if ("firstCampusMainControlGuide".equals(tag)) {
			showGuide = false;
		}
	}
}
