/*
 * Keeps the app's process-wide state as static fields: who is signed in, admin rights,
 * notification and guide flags, server addresses and per-user group sets. loadSettings, init and
 * refresh copy the stored preferences into the public flags. Many getters read a preference once
 * into a private field that acts as a cache, and the matching setter writes both that field and
 * the preference. Group sets are cached per user id in myGroupMaps, and every change is written
 * back as JSON to a preference file named after the user. Several static initialisers call
 * LoochaApplication.getInstance(), so the application object must exist before this class is first
 * used.
 */
package com.teltano.loochadroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.teltano.json.ProtobufUtils;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.cachebean.MyGroupMapContainer;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.processor.ActionProcessor;
import com.teltano.loochadroid.provider.processor.BonusMessageProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserEntityProcessor;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GroupAvatarLoader;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Every member is static, so all callers in the process share one set of values. Only the methods
 * marked synchronized lock the class; the other fields are read and written without a lock.
 */
public class LoochaCookie {

	/**
	 * Stays null until getLoginUser loads it or updateLoginUser assigns it; updateLoginUser can
	 * also set it back to null.
	 */
	private static User loginUser = null;
	private static User visitorUser = null;
	private static GpMember anonymousMember = null;
	private static GpMember userAnonymousMember = null;
	/**
	 * Null means the stored id has not been read yet. getLoochaUserId reports a null value as "0".
	 */
	private static String loochaUserId;
	private static String userPhoneKey;
	/**
	 * Holds an integer bit mask as a string. isSystemAdmin tests bit 1 and isCampusAdmin tests bit
	 * 4, so "5" grants both and "2" grants neither.
	 */
	private static String adminFlag;
	private static String adminGame;
	private static String adminCampus;
	private static CacheUser campusAdminUser;
	/**
	 * These are boxed Booleans so that null can mean "not yet read from storexml"; once read, the
	 * value stays cached until its setter changes it.
	 */
	private static Boolean userRegistePass;
	private static Boolean userLoginPass;
	private static Boolean campusLoginPass;
	/**
	 * getSubscriberId stores "none" when every probe fails and treats "none" like null, so each
	 * later call probes the phone again.
	 */
	private static String subscriberId;
	private static String deviceId;
	private static String devicePassword;
	/**
	 * updateLoginUser sets this when the user's did does not start with this device's server id.
	 * Nothing in this class clears it.
	 */
	public static boolean deviceChanged;

	/**
	 * These keys are public and not final; the getters and setters below look them up under
	 * whatever value they hold when called.
	 */
	public static String microVideoStatusKey = "key_micro_video_status";
	public static String gifStatusKey = "key_gif_status";
	public static String contentHeightKey = "key_content_height";

	/**
	 * These values apply only until readSettings runs, and its defaults can differ. For example,
	 * notifyAll starts as true here but becomes false when "notification_all" has never been
	 * stored.
	 */
	public static boolean notifyAll         = true;
	public static boolean notifySound       = false;
	public static boolean notifyVibrate     = false;
	public static boolean notifyLight       = false;

	public static boolean personalNewMsg    = false;
	public static boolean uploadTracking    = false;

	// 检测新消息相关标志
	public static boolean groupNewMsg           = false;
	public static boolean notifyPersonalMsg     = true;

	// 好友联系人上传标志
	public static boolean postContacts = false;

	public static boolean pendingFlag       = false;
	public static boolean ignoredFlag       = false;
	public static boolean debugFlag         = false;

	public static String  tempTextA         = "";
	public static String  tempTextB         = "";
	public static String  tempTextC         = "";
	public static String  tempTextD         = "";

	// 是否显示新手引导图标
	public static boolean firstMeSpaceGuide = true;
	public static boolean firstMeSettingGuide = true;
	public static boolean firstFriendGuide  = true;
	public static boolean firstSlideGuide   = true;
	public static boolean firstRecordGuide  = true;
	public static boolean firstPushGuide    = true;
	public static boolean firstPushToTalk   = true;

	// 是否为新版本
	public static boolean firstNewVersion   = false;
	// 是否显示新手引导
	public static boolean firstNewVersionGuide = false;
	public static boolean firstInstall = false;
	//是否首次进入电信引导页
	public static boolean firstTelecomPage = false;
	public static boolean newVersionGuideAlias = false;
	public static boolean firstSightLover = false;
	//是否有好友请求
	public static boolean friendRequest = false;
	public static boolean newFeaturePending = false;
	public static boolean settingVersionPending = false;

	/**
	 * The mode is kept as the enum's string form; readSettings matches it with endsWith, not with
	 * equals.
	 */
	public static String onlineMode = PushToTalkPresence.LoochaOnlineMode.ONLINE.toString();
	// 是否有网络连接
	public static boolean networkConnected  = true;
	/** False after a request found the server unreachable; the data loaders set it. */
	public static boolean serverReachable   = true;
	/** Set while the floating-window permission is asked for; the dialog clears it. */
	public static boolean requestFloatPermission = false;
	public static boolean loadDynamicView   = false;
	public static int retryCount            = 0;
	public static boolean appInForeground   = true;
	/**
	 * Only records the flag. No listener is told and nothing is persisted.
	 */
	public static void setSessionOpen(boolean sessionOpen) {
		LoochaCookie.sessionOpen = sessionOpen;
	}

	/**
	 * A call with true posts serverUpdateAction only on a switch from background to foreground, so
	 * repeated calls with true post once. A call with false does not simply take the argument: it
	 * asks SystemUtil whether the app is in front, so the flag can stay true.
	 */
	public static void setAppForeground(boolean foreground) {
		if(foreground){
			boolean lastState = appInForeground;
			appInForeground = true;
			if(!lastState){
				EventBus.getDefault().post(BroadcastActions.serverUpdateAction);
			}
		}else if(appInForeground){
			appInForeground = SystemUtil.isAppInForeground(LoochaApplication.getInstance());
		}
	}
	public static int penalty               = 0;
	/**
	 * Returns the penalty negated: a penalty of 3 gives -3, and the default 0 gives 0.
	 */
	public static int getPenalty(){
		return 0-penalty;
	}

	public static boolean sessionOpen = true;
	/**
	 * A login chest that could not be shown when it came waits here; the main screen shows it when it
	 * starts again.
	 */
	public static boolean canShowLoginChest = true;
	public static boolean hasPendingLoginChest = false;
	public static String pendingChestCredit;
	public static String pendingChestLoginTimes;
	public static String pendingChestType;
	public static String pendingChestId;
	/** The main screen's lifecycle, as HomePresenter2 reports it. */
	public static boolean homeCreated = false;
	public static boolean homeDestroyed = false;
	/** Set when a login found the push connection down, so that it logs in once connected. */
	public static boolean needXmppLogin = false;
	/** The user's feature bits from the server (bit 1: the new features); -1 until asked. */
	public static int featureFlag = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE)
			.getInt("user_feature_flag", -1);

	/**
	 * Updates the field at once and persists the value with apply(), which writes in the
	 * background. The field initialiser above reads it back on the next process start.
	 */
	public static void setFeatureFlag(int flag) {
		featureFlag = flag;
		LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE).edit()
				.putInt("user_feature_flag", flag).apply();
	}
	public static boolean needsRefresh = false;

	/**
	 * readSettings sets this to -1 when "cookie_wuxi_user" is absent; setWuxiUser writes it to the
	 * same file.
	 */
	public static int wuxiUser;
	/**
	 * Created on the first addDuration. Both methods that touch it are synchronized on the class.
	 */
	private static Map<String, Long> durations;

	/**
	 * Adds to the running total for the key. For example, ("a", 100) and then ("a", 50) leave a =
	 * 150. A new key starts at the given value.
	 */
	public static synchronized void addDuration(String key, long value) {
		if (null == durations) {
			durations = new HashMap<>();
		}
		if(durations.containsKey(key)) {
			long v = durations.get(key);
			durations.put(key, v + value);
		} else {
			durations.put(key, value);
		}
	}

	/**
	 * Empties the map but keeps it, and does nothing if no duration was ever added.
	 */
	public static synchronized void clearDurations() {
		if (null != durations) {
			durations.clear();
		}
	}

	/**
	 * Kept as the public entry point; init and refresh both come through here.
	 */
	public static void loadSettings(Context context) {
		readSettings(context);
	}

	/**
	 * Reads two preference files: "loocha_preference.xml" for user settings and
	 * "store_first_login" for first-run markers. Every public flag it sets overwrites the value
	 * held before, so a second call discards any in-memory change that was never persisted.
	 */
	private static void readSettings(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
		notifyAll = sharedPreferences.getBoolean("notification_all", false);
		notifySound = sharedPreferences.getBoolean("notification_sound", true);
		notifyVibrate = sharedPreferences.getBoolean("notification_vibrate", true);
		notifyLight = sharedPreferences.getBoolean("notification_light", true);
		// A stored mode that ends with none of the three enum names leaves the presence service
		// untouched, but onlineMode still keeps the stored string.
		onlineMode = sharedPreferences.getString("loochaonlinemode", PushToTalkPresence.LoochaOnlineMode.ONLINE.toString());
		if (onlineMode.endsWith(PushToTalkPresence.LoochaOnlineMode.ONLINE.toString())) {
			PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.ONLINE);
		} else if (onlineMode.endsWith(PushToTalkPresence.LoochaOnlineMode.DND.toString())) {
			PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.DND);
		} else if (onlineMode.endsWith(PushToTalkPresence.LoochaOnlineMode.INVISIBLE.toString())) {
			PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.INVISIBLE);
		}
		uploadTracking = sharedPreferences.getBoolean("key_upload_trac", false);
		groupNewMsg = sharedPreferences.getBoolean("notification_group_new_msg", false);
		notifyPersonalMsg = sharedPreferences.getBoolean("notification_personal_new_msg", true);
		firstMeSpaceGuide = sharedPreferences.getBoolean("firstCampusMeSpaceGuide", true);
		firstMeSettingGuide = sharedPreferences.getBoolean("firstCampusMeSettingGuide", true);
		firstFriendGuide = sharedPreferences.getBoolean("firstCampusFriendGuide", true);
		firstSlideGuide = sharedPreferences.getBoolean("firstCampusSlideGuide", true);
		firstRecordGuide = sharedPreferences.getBoolean("firstCampusRecordGuide", true);
		firstPushGuide = sharedPreferences.getBoolean("firstPushGuide", true);
		firstPushToTalk = sharedPreferences.getBoolean("firstCampusPushToTalk", true);
		// With no stored value, the first start counts as a new version, and needClearWebViewCache
		// reports true.
		firstNewVersion = sharedPreferences.getBoolean("cookie_first_new_version", true);
		SharedPreferences firstLoginPreferences = context.getSharedPreferences("store_first_login", Context.MODE_PRIVATE);
		// The key carries the version code, so each new version code starts with the guide pending
		// again. For version code 120 the key is "cookie_first_new_version_guide_120". The
		// sight-lover key below appends the code with no separator.
		firstNewVersionGuide = firstLoginPreferences.getBoolean("cookie_first_new_version_guide_"
				+ ApplicationUtil.getVersionCode(LoochaApplication.getInstance()), true);
		firstInstall = firstLoginPreferences.getBoolean("cookie_first_install", true);
		firstTelecomPage = firstLoginPreferences.getBoolean("cookie_first_enter_telecom_page", true);
		newVersionGuideAlias = firstNewVersionGuide;
		firstSightLover = firstLoginPreferences.getBoolean("cookie_first_enter_sight_lover"
				+ ApplicationUtil.getVersionCode(LoochaApplication.getInstance()), true);
		friendRequest = sharedPreferences.getBoolean("key_friend_request", false);
		// This is a snapshot taken now. Later network changes have to update the field elsewhere.
		if (NetworkUtils.isNetworkConnected(context)) {
			networkConnected = true;
		} else {
			networkConnected = false;
		}
		// A stored version code of 0 (never saved) is lower than any positive resource value, so
		// on a fresh install the new-feature marker is pending.
		newFeaturePending = sharedPreferences.getInt("key_last_version_code", 0)
				< context.getResources().getInteger(R.integer.new_feature_version);
		// Same comparison against the installed version code: stored 118 with an installed 120
		// gives true until the stored value is raised.
		settingVersionPending = sharedPreferences.getInt("key_last_version_code_for_setting", 0)
				< ApplicationUtil.getVersionCode(LoochaApplication.getInstance());
		loadDynamicView = sharedPreferences.getBoolean("key_load_dynamic_view", true);
		wuxiUser = sharedPreferences.getInt("cookie_wuxi_user", -1);
		postContacts = sharedPreferences.getBoolean("key_post_contacts", true);
		friendSyncFinished = sharedPreferences.getBoolean("key_sync_friend_finish", false);
		// Loads the current user's group sets into the cache now. getLoochaUserId may first read
		// the logged-in flag to choose the id.
		getMyGroupMap(getLoochaUserId());
	}

	/**
	 * 按用户缓存的分组集合
	 */
	private static Map<String, Map> myGroupMaps = new HashMap<String, Map>();
	public static boolean friendSyncFinished = false;
	public static Map<String, GroupAvatarLoader> groupAvatarLoaders = new HashMap<>();
	/**
	 * Drops only the in-memory cache; the stored JSON stays, and the next getMyGroupMap reloads
	 * it.
	 */
	public static void clearGroupMaps(){
		myGroupMaps.clear();
	}

	/**
	 * Looks only in the in-memory cache, unlike the other group accessors. It returns false when
	 * the user's map has not been loaded yet, and also when the named set does not exist. On
	 * success the emptied set is saved at once.
	 */
	public static synchronized boolean clearGroupSet(String setName,String userId) {
		Map<String, Set<String>> myGroupMap = myGroupMaps.get(userId);
		if (null == myGroupMap) {
			return false;
		}
		Set set = myGroupMap.get(setName);
		if(set == null){
			return false;
		}
		set.clear();
		saveMyGroupMap(userId, myGroupMap);
		return true;
	}

	/**
	 * Loads and caches a user's map on first use. loadMyGroupMap always builds a map, so the
	 * result is never null, and the null checks in its callers are never taken.
	 */
	public static synchronized Map<String, Set<String>> getMyGroupMap(String userId) {
		Map<String, Set<String>> map = myGroupMaps.get(userId);
		if(null == map){
			map = loadMyGroupMap(userId);
			myGroupMaps.put(userId, map);
		}
		return map;
	}

	/**
	 * The preference file is named per user: "my_group_map_42" for user 42, or "my_group_map" for
	 * an empty id. The map's JSON is kept under key "my_group_set". Any parse failure, including
	 * an empty string, gives a fresh ConcurrentHashMap.
	 */
	private static Map<String, Set<String>> loadMyGroupMap(String userId) {
		String startId = !TextUtils.isEmpty(userId) ? "my_group_map_" + userId : "my_group_map";
		Map<String, Set<String>> map;
		String data = ApplicationUtil.getString(LoochaApplication.getInstance(), "my_group_set", startId, "");
		try {
			map = JsonUtil.toObject(data, MyGroupMapContainer.class).myGroupMap;
		} catch (Exception e) {
			map = null;
			e.printStackTrace();
		}
		if (null == map) {
			map = new ConcurrentHashMap<>();
		}
		// Makes sure the three sets the rest of the app expects exist. A missing group_set is
		// created as a CopyOnWriteArraySet, the other two as HashSet. Sets read from stored JSON
		// keep whatever type the parser built.
		if(!map.containsKey("admin_set")){
			map.put("admin_set", new HashSet<String>());
		}
		if(!map.containsKey("group_set")) {
			map.put("group_set", new CopyOnWriteArraySet<String>());
		}
		if(!map.containsKey("anony_block_user_set")) {
			map.put("anony_block_user_set", new HashSet<String>());
		}
		return map;
	}

	/**
	 * Serialises the whole map on every change, so one add or remove rewrites all of the user's
	 * sets. The file name follows the same rule as loadMyGroupMap, so the two must stay in step.
	 */
	public static void saveMyGroupMap(String userId, Map<String, Set<String>> map) {
		String data = JsonUtil.getJsonString(new MyGroupMapContainer(map));
		String startId = !TextUtils.isEmpty(userId) ? "my_group_map_" + userId : "my_group_map";
		ApplicationUtil.setString(LoochaApplication.getInstance(),"my_group_set", data, startId);
	}

	/**
	 * 判断群列表中是否包含某个成员
	 */
	public static synchronized boolean containsGroupMember(String setName,String key,String userId){
		// Goes through getMyGroupMap, so a map that was not cached yet is loaded from storage
		// first.
		Map<String, Set<String>> myGroupMap = getMyGroupMap(userId);
		if (null == myGroupMap) {
			return false;
		}
		Set<String> set = myGroupMap.get(setName);
		if(set == null)
			return false;
		// In group_set the separator is part of the prefix test: key "7" matches "7|42" but not
		// "70|42".
		if (TextUtils.equals("group_set", setName)) {
			// group_set 的条目格式为 key|userId
			for (String item : set) {
				if (item.startsWith(key + "|")) {
					return true;
				}
			}
			return false;
		}
		// Every other set matches the whole string exactly.
		return set.contains(key);
	}

	/**
	 * 移除群列表中的某个成员
	 */
    public static synchronized void removeGroupMember(String setName,String key,String userId){
        // Removes the exact string. For group_set the caller must pass the full "key|userId"
        // entry, because no prefix matching happens here. The map is saved even when nothing was
        // removed.
        Map<String, Set<String>> myGroupMap = getMyGroupMap(userId);
		if (null == myGroupMap) {
			return;
		}
        Set<String> set = myGroupMap.get(setName);
		if(set == null)
			return;
		set.remove(key);
		saveMyGroupMap(userId, myGroupMap);
	}

	/**
	 * 向群列表中添加某个成员
	 */
	public static synchronized void addGroupMember(String setName,String key,String userId){
		// Adding a string that is already present leaves the set unchanged, but the map is still
		// rewritten to storage.
		Map<String, Set<String>> myGroupMap = getMyGroupMap(userId);
		if (null == myGroupMap) {
			return;
		}
		Set<String> set = myGroupMap.get(setName);
		if(set == null)
			return;
		set.add(key);
		saveMyGroupMap(userId, myGroupMap);
	}

	/**
	 * 统计 group_set 中属于该用户的条目数
	 */
	public static int getGroupCount(String userId) {
		// Counts group_set entries that end with "|" plus the id. For example, {"7|42", "8|42",
		// "9|5"} with user 42 gives 2. This method is not synchronized and iterates the set as it
		// is.
		int count = 0;
		Map<String, Set<String>> myGroupMap = getMyGroupMap(userId);
		if (myGroupMap != null) {
			Set<String> set = myGroupMap.get("group_set");
			if (set != null) {
				String suffix = "|" + userId;
				for (String item : set) {
					count = item.endsWith(suffix) ? count + 1 : count;
				}
			}
		}
		return count;
	}

	public static boolean pendingUpdate = false;

	/**
	 * 目录设置
	 */
	public static final String hiddenRootDir        = FileUtils.SD_CARD_PATH + "/.Loocha";
	/**
	 * All these paths are fixed at class load from SD_CARD_PATH. Some end with a slash and some do
	 * not, so code that joins a file name must follow the form of the path it uses.
	 */
	public static final String photoCacheDir        = hiddenRootDir + "/.photoCache/";
	public static final String photoThumbCacheDir   = hiddenRootDir + "/.photoThumbCache/";
	public static final String cameraPhotoCacheDir  = hiddenRootDir + "/.CameraPhotoCache";
	public static final String tmpDir               = hiddenRootDir + "/.tmp/";

	public static final String appDir             = FileUtils.SD_CARD_PATH + "/Loocha";
	public static final String htmlDir            = appDir + "/Html/";
	public static final String photoDir             = appDir + "/Photo";
	public static final String videoDir             = appDir + "/Video";
	public static final String audioDir             = appDir + "/Audio";
	public static final String fileDir              = appDir + "/File/";
	public static final String cacheDir             = appDir + "/Cache";
	public static final String pluginDir             = appDir + "/plugin";
	public static final String assetsDir             = appDir + "/assets";
	public static final String outerZipDir          = appDir + "/outer_zip";
	public static final String cacheVideoDir             = appDir + "/CacheVideo";

	/**
	 * Computed once at class load, which requires the application instance to exist by then.
	 */
	public static final String appFilesPath = LoochaApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();


	public static final String msgDir               = appDir + "/Msg";
	public static final String animDir              = appDir + "/Anim";
	public static final String campusErrorLogPath = FileUtils.SD_CARD_PATH + "/Loocha/log/_campus_error.log";
	/** Recorded voice files are kept here; a voice path that starts with it is the user's own recording. */
	public static final String V                    = audioDir;
	public static final String CACHE_PATH           = cacheDir;
	public static final String TEMP_PATH            = tmpDir;
	public static final String PACKAGES_PATH        = appDir + "/Packages";
	public static final String MODELS_PATH          = appDir + "/Models";
	/** Downloaded apks and patches. */
	public static final String downloadDir          = appDir + "/Download";
	/** The live room's animation frames, one hidden folder each. */
	public static final String LIVE_ANIM_PATH       = animDir + "/Live";
	/** The app's private files folder, with a trailing slash. */
	public static final String appDataPath          = appFilesPath + "/";
	public static final String sensitiveWordsDir    = appFilesPath + "/sensitive_words";
	/**
	 * Kept in memory only and unsynchronized; getIntValue returns 0 for any key never put.
	 */
	private static final Map<String, Integer> intValues = new HashMap<>();

	/**
	 * Filled once by getEmojiDir from the user id at that moment. After a change of user it keeps
	 * the first path until something assigns this public field.
	 */
	public static String emojiDir;

	/**
	 * 已知的 id
	 */
	private static Set<String> knownIds = Collections.synchronizedSet(new HashSet<String>());

	public static boolean hasPendingTask = false;

	/*
	 *  开关量
	 */
	public static boolean featureEnabled = true;
	
/**
* 
 *	服务器的host，port设置
* 
*/
	/** The cache folder of the app's private storage. */
	public static String getCacheDirPath() {
		return LoochaApplication.getInstance().getCacheDir().getAbsolutePath();
	}

	/**
	 * The height of the status bar, which window coordinates count and content coordinates do not.
	 */
	public static int getTopOffset() {
		android.content.res.Resources res = LoochaApplication.getInstance().getResources();
		// getIdentifier returns 0 when the system has no such dimension. In that case the offset
		// is 0 instead of a failed lookup.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static String getAppCacheDir(){
		// Forms SD_CARD_PATH + "/Android/data/" + package name + "/cache/", ending with a slash.
		return FileUtils.SD_CARD_PATH + "/Android/data/"+LoochaApplication.getInstance().getPackageName()+"/cache/";
	}

	public static String getCoreServerHost() {
		// Takes its value from the address pool's file-server entry, so it follows that pool's
		// current choice on every call.
		return ServerAddressPool.getInstance().getFileServerAddress();
	}

	public static String getNtpSyncAddress() {
		return LoochaApplication.getInstance().getString(R.string.ntp_time_sync_address);
	}

	public static String getImServerHost() {
		return ServerAddressPool.getInstance().getUpdateAddress();
	}

	/**
	 * Returns the same pool value as getImServerHost.
	 */
	public static String getDeviceToken(){
		return ServerAddressPool.getInstance().getUpdateAddress();
	}
            
	public static String getWebServerHost() {
		return ServerAddressPool.getInstance().getWebServerIp();
	}

	public static String getWebServerPort() {
		return LoochaApplication.getInstance().getString(R.string.web_server_port);
	}

	public static String getWebServerSuffix() {
		return LoochaApplication.getInstance().getString(R.string.web_server_suffix);
	}

	public static String getWebServerScheme() {
		return LoochaApplication.getInstance().getString(R.string.web_server_scheme);
	}

	public static String getWebServerUrl(){
		return getWebServerScheme()+"://"+getWebServerHost()+":"+getWebServerPort()+getWebServerSuffix();
	}

	public static String getUploadServerHost() {
		return ServerAddressPool.getInstance().getUploadServerIp();
	}

	public static String getUploadServerPort() {
		return LoochaApplication.getInstance().getString(R.string.upload_server_port);
	}

	public static String getUploadServerSuffix() {
		return LoochaApplication.getInstance().getString(R.string.upload_server_suffix);
	}

	public static String getUploadServerScheme() {
		return LoochaApplication.getInstance().getString(R.string.upload_server_scheme);
	}

	public static String getUploadServerUrl(){
		return getUploadServerScheme()+"://"+getUploadServerHost()+":"+getUploadServerPort()+getUploadServerSuffix();
	}

	public static String getStoreServerHost() {
        return ServerAddressPool.getInstance().getStoreServerIp();
	}

	public static String getStoreServerPort() {
		return LoochaApplication.getInstance().getString(R.string.store_server_port);
	}

	public static String getStoreServerSuffix() {
		return LoochaApplication.getInstance().getString(R.string.store_server_suffix);
	}

	public static String getStoreServerScheme() {
		return LoochaApplication.getInstance().getString(R.string.store_server_scheme);
	}

	public static String getStoreServerUrl(){
		return getStoreServerScheme()+"://"+getStoreServerHost()+":"+getStoreServerPort()+getStoreServerSuffix();
	}

	public static String getXmppServerHost() {
		return ServerAddressPool.getInstance().getXmppServerIp();
	}

	public static String getXmppServerPort() {
		return LoochaApplication.getInstance().getString(R.string.xmpp_server_port);
	}

	public static String getXmppServiceName(){
		return LoochaApplication.getInstance().getString(R.string.xmpp_service_name);
	}

	public static String getCircleServerScheme() {
		return LoochaApplication.getInstance().getString(R.string.circle_server_scheme);
	}

	public static String getCircleServerHost() {
		return ServerAddressPool.getInstance().getCircleServerIp();
	}

	public static String getCircleServerPort() {
		return LoochaApplication.getInstance().getString(R.string.circle_server_port);
	}

	public static String getCircleServerSuffix() {
		return LoochaApplication.getInstance().getString(R.string.circle_server_suffix);
	}
	
	public static String getCircleServerUrl(){
		return getCircleServerScheme()+"://"+getCircleServerHost()+":"+getCircleServerPort()+getCircleServerSuffix();
	}

	public static String getLiveServerScheme() {
		return LoochaApplication.getInstance().getString(R.string.live_server_scheme);
	}

	public static String getLiveServerHost() {
		return ServerAddressPool.getInstance().getLiveServerIp();
	}

	public static String getLiveServerPort() {
		return LoochaApplication.getInstance().getString(R.string.live_server_port);
	}

	public static String getLiveServerSuffix() {
		return LoochaApplication.getInstance().getString(R.string.live_server_suffix);
	}
	
	public static String getLiveServerUrl(){
		if(TextUtils.isEmpty(getLiveServerPort())){
			return getLiveServerScheme()+"://"+getLiveServerHost();
		}
		return getLiveServerScheme()+"://"+getLiveServerHost()+":"+getLiveServerPort()+getLiveServerSuffix();
	}

	public static String getSocialServerHost(){
		// The social host is read from the pool's telecom address on each call.
		return ServerAddressPool.getInstance().getTelecomServerAddress();
	}

	public static String getShareServerAddress(){
		return LoochaApplication.getInstance().getString(R.string.share_server_address);
	}

	public static String getLivePushServerAddress(){
		return LoochaApplication.getInstance().getString(R.string.live_push_server_address);
	}

	public static String getLivePullServerAddress(){
		return LoochaApplication.getInstance().getString(R.string.live_pull_server_address);
	}
    public static String getAdminServerAddress(){
		return LoochaApplication.getInstance().getString(R.string.admin_server_address);
	}

	public static String getReportPushAddress(){
		return LoochaApplication.getInstance().getString(R.string.report_push_address);
	}

	public static String getReportAdvertServerAddress(){
		return LoochaApplication.getInstance().getString(R.string.report_advert_server_address);
    }

	public static GpMember getAnonymousMember() {
		// readGpMember always returns an object, so an empty or absent stored name is what marks
		// "no anonymous member". In that case null is returned and the next call reads the
		// preferences again.
		if (null == anonymousMember) {
			anonymousMember = readGpMember("anonyous_user");
			if (TextUtils.isEmpty(anonymousMember.name)) {
				anonymousMember = null;
			}
		}
		return anonymousMember;
	}

	public static void setAnonymousMember(GpMember anonymousMember) {
		LoochaCookie.anonymousMember = anonymousMember;
		// When the member is null, only "user_name" is removed. That is enough, because the
		// getters test nothing but the name.
		saveGpMember(anonymousMember, "anonyous_user");
	}

	public static GpMember getUserAnonymousMember() {
		if (null == userAnonymousMember) {
			// The file name carries the current user id, but the result is cached in the field.
			// After a change of user, clearAnonymousMembers must run, or the old user's member is
			// returned.
			userAnonymousMember = readGpMember("anonyous_user_" + getLoochaUserId());
			if (TextUtils.isEmpty(userAnonymousMember.name)) {
				userAnonymousMember = null;
			}
		}
		return userAnonymousMember;
	}

	public static void setUserAnonymousMember(GpMember userAnonymousMember) {
		LoochaCookie.userAnonymousMember = userAnonymousMember;
		saveGpMember(userAnonymousMember, "anonyous_user_" + getLoochaUserId());
	}

	/**
	 * Missing values fall back to defaults: the anonymous flag is true, gender 0, disabled false,
	 * and the strings null.
	 */
	private static GpMember readGpMember(String preferenceName) {
		GpMember gpMember = new GpMember();
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		gpMember.userId = sharedPreferences.getString("user_id", null);
		gpMember.name = sharedPreferences.getString("user_name", null);
		gpMember.avatar = sharedPreferences.getString("user_avatar", null);
		gpMember.anonymous = sharedPreferences.getBoolean("user_is_anony", true);
		gpMember.gender = sharedPreferences.getInt("user_gender",0);
		gpMember.disabled = sharedPreferences.getBoolean("user_disabled",false);
		return  gpMember;
	}

	private static void saveGpMember(GpMember gpMember, String preferenceName) {
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (null != gpMember) {
			editor.putString("user_id", gpMember.userId);
			editor.putString("user_name", gpMember.name);
			editor.putString("user_avatar", gpMember.avatar);
			editor.putBoolean("user_is_anony", gpMember.anonymous);
			editor.putInt("user_gender",gpMember.gender);
			editor.putBoolean("user_disabled",gpMember.disabled);
		} else {
			editor.remove("user_name");
		}
		editor.apply();
	}

	/**
	 * Built once per process: the mobile is "10_" plus the server device id and the password is
	 * the device password. Later changes to either are not picked up.
	 */
	public static User getVisitorUser() {
		if (null == visitorUser) {
			visitorUser = new User();
			visitorUser.mobile = "10_" + ServerSetting.getServerDeviceId();
			visitorUser.password = getDevicePassword();
		}
		return visitorUser;
	}

	/**
	 * Reads the stored settings of the signed-in user at start.
	 */
	public static void init(Context context) {
		loadSettings(context);
	}

	/**
	 * Reads the stored settings again, as the launcher does on each start.
	 */
	public static void refresh() {
		loadSettings(LoochaApplication.getInstance());
	}

	public static void setServerReachable(boolean reachable) {
		serverReachable = reachable;
	}

	/** Debug log output shows in a debug build only. */
	public static boolean shouldShowLog() {
		return LoochaApplication.IS_DEBUG;
	}

	/**
	 * The user whose chat database is used: the signed-in user, or else the visitor.
	 */
	public static String getChatUserId() {
		// Chooses between the signed-in id and the visitor's anonymous id from ServerSetting on
		// each call, using the cached login flag.
		return isLoggedIn() ? getLoochaUserId() : getVisitorAnonymousId();
	}

	public static String getVisitorAnonymousId(){
		return ServerSetting.getServerSetting().visitorAnonymousId;
	}

	public static String getLoochaUserId() {
		// readLoochaUserId returns "0" while logged out, and that "0" is then cached here. A later
		// login therefore has to call setLoochaUserId, or the id stays "0".
		if (null == loochaUserId) {
			loochaUserId = readLoochaUserId();
		}
		return null == loochaUserId ? "0" : loochaUserId;
	}

	public static void setLoochaUserId(String loochaUserId) {
		// Setting "0" first runs the logout path, including its event, before the id is stored.
		// Any value, null included, is cached and persisted as given.
		if ("0".equals(loochaUserId))
			LoochaCookie.setLoggedIn(false);
		LoochaCookie.loochaUserId = loochaUserId;
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("loginLoochaUserId", loochaUserId);
		editor.apply();
	}

	/**
	 * Reads the stored id only while logged in; otherwise it reports "0" without touching storage.
	 */
	private static synchronized String readLoochaUserId() {
		if (LoochaCookie.isLoggedIn()) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			return sharedPreferences.getString("loginLoochaUserId", null);
		} else {
			return "0";
		}
	}

	public static void saveLoginUser(User loginUser) {
		// Stores the user protobuf-encoded as Base64 under "login_user". The in-memory loginUser
		// is not changed here; updateLoginUser sets it.
		String str = ProtobufUtils.toBase64(loginUser);
		ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "login_user", str);
	}

	public static void setTokenSaved(boolean tokenSaved) {
		// The key includes the current user id, so each account keeps its own flag.
		ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "save_token_" + getLoochaUserId(), tokenSaved);
	}

	public static boolean isTokenSaved() {
		// With nothing stored, the token counts as already saved.
		return ApplicationUtil.getBoolean(LoochaApplication.getInstance(), "save_token_" + getLoochaUserId(), "loocha_preference.xml",true);
	}

	/** The signed-in user's account names (phone numbers and third-party accounts); empty when none. */
	public static String[] getMobiles() {
		User user = getLoginUser();
		// Returns an empty array, never null, when no one is signed in or the user has no account
		// names.
		return user == null || user.account_names == null ? new String[0] : user.account_names.toArray(new String[0]);
	}

	public static User getLoginUser() {
		// Loads only when the logged-in flag is set or a non-"0" id is held. An empty stored
		// value, or one that fails to decode, gives a User with only the stored mobile and
		// password. Otherwise the field stays null and null is returned.
		if (null == loginUser && (isLoggedIn() || !getLoochaUserId().equals("0"))) {
			try {
				String userJson = ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "login_user");
				if(!TextUtils.isEmpty(userJson)) {
					loginUser = ProtobufUtils.fromBase64(userJson, User.class);
				} else {
					loginUser = new User();
					loginUser.mobile = LoochaCookie.getUserMobile();
					loginUser.password = LoochaCookie.getUserPassword();
				}
			} catch (Exception e) {
				loginUser = new User();
				loginUser.mobile = LoochaCookie.getUserMobile();
				loginUser.password = LoochaCookie.getUserPassword();
			}
		}
		return loginUser;
	}

	public static Boolean isSystemAdmin() {
		if (adminFlag == null) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			adminFlag = sharedPreferences.getString("loginLoochaAdminFlag", "0");
		}
		// Tests bit 1 of the mask: "1" or "5" gives true. The flag is read from storexml once and
		// shared with isCampusAdmin.
		return (ConvertUtil.stringToInt(adminFlag) & 1) != 0;
	}

	public static Boolean isCampusAdmin() {
		if (adminFlag == null) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			adminFlag = sharedPreferences.getString("loginLoochaAdminFlag", "0");
		}
		// Tests bit 4 of the mask: "4" or "5" gives true, while "1" gives false.
		return (ConvertUtil.stringToInt(adminFlag) & 4) != 0;
	}

	public static void setQueryProfileStatus(int status) {
		// Stored for needsProfileCompletion, which treats only the value 4 as needing completion.
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("queryProfileStatus", status);
		editor.apply();
	}

	public static boolean needsProfileCompletion() {
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("queryProfileStatus", 0) == 4;
	}

	public static void setAdminFlag(String adminFlag) {
		LoochaCookie.adminFlag = adminFlag;
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("loginLoochaAdminFlag", adminFlag);
		editor.apply();
	}

	/**
	 * Reads the stored game id once. A null id, or no stored id, gives false.
	 */
	public static boolean isAdminGame(String id) {
		if (adminGame == null) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			adminGame = sharedPreferences.getString("loginLoochaAdminGame", null);
		}
		return (adminGame != null && adminGame.equals(id));
	}

	public static void setAdminGame(String adminGame) {
		// An empty id is ignored, so this method cannot clear a stored game id.
		if (!TextUtils.isEmpty(adminGame)) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("loginLoochaAdminGame", adminGame);
			editor.apply();
			LoochaCookie.adminGame = adminGame;
		}
	}

	public static void setAdminCampus(String adminCampus) {
		if (!TextUtils.isEmpty(adminCampus)) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("loginLoochaAdminCampus", adminCampus);
			editor.apply();
			LoochaCookie.adminCampus = adminCampus;
			// After a new campus id is stored, the bonus message processor is reset, so its state
			// matches the new campus.
			ProcessorFactory.getProcessor(BonusMessageProcessor.class).reset();
		}
	}



	public static boolean isAdminCampus(String id) {
		if (adminCampus == null) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			adminCampus = sharedPreferences.getString("loginLoochaAdminCampus", null);
		}
		return (adminCampus != null && adminCampus.equals(id));
	}

	public static CacheUser getCampusAdminUser() {
		// Rebuilt on every call while its userId is empty. The id comes from the adminCampus
		// field, which setAdminCampus or isAdminCampus fills.
		if (campusAdminUser == null || TextUtils.isEmpty(campusAdminUser.userId)) {
			campusAdminUser = new CacheUser(adminCampus, LoochaApplication.getInstance().getString(R.string.campus_admin), null);
			campusAdminUser.isOfficial = true;
		}
		return campusAdminUser;
	}

	public static String getCampusAdminId(){
		// Returns the string "-100"; isCampusAdminId compares against the same value.
		return String.valueOf(-100);
	}

	public static boolean isCampusAdminId(String userId) {
		return TextUtils.equals(userId,String.valueOf(-100));
	}

	/**
	 * Overwrites any earlier value for the key.
	 */
	public static void putIntValue(String key, int value) {
		intValues.put(key, value);
	}

	public static int getIntValue(String key) {
		Integer value = intValues.get(key);
		return value != null ? value : 0;
	}

	public static void updateLoginUser(User user, boolean compare) {
		// The field is replaced first, even with null; the rest runs only for a non-null user.
		loginUser = user;
		if (null != user) {
			// An empty did makes the app bind the device. A did that does not start with this
			// device's server id marks the device as changed and turns contact upload off.
			if (compare) {
				if (TextUtils.isEmpty(loginUser.did)) {
					if (AppDelegate.getInstance() != null) {
						AppDelegate.getInstance().bindDevice();
					}
				} else if (!loginUser.did.startsWith(ServerSetting.getServerDeviceId())) {
					LoochaCookie.deviceChanged = true;
					setPostContacts(false);
				}
			}
			// Joins the account names with a trailing comma: ["a", "b"] is stored as "a,b,". An
			// empty list leaves the earlier stored value in place.
			if (user.account_names != null) {
				List<String> accounts = user.account_names;
				if (accounts != null && accounts.size() > 0) {
					StringBuffer stringBuffer = new StringBuffer();
					for (String account : accounts) {
						stringBuffer.append(account);
						stringBuffer.append(",");
					}
					ApplicationUtil.setLoochaString(LoochaApplication.getInstance(),"bind_accounts",stringBuffer.toString());
				}
			}
		}
	}

	public static String[] getBindAccounts() {
		// String.split drops trailing empty parts, so "a,b," gives ["a", "b"]. A null stored value
		// gives null.
		String accounts = ApplicationUtil.getLoochaString(LoochaApplication.getInstance(),"bind_accounts");
		if(accounts != null) {
            return accounts.split(",");
        }
		return null;
	}

	public static void  addBindAccount(String account) {
		// Appends without a duplicate check: "a," plus "b" becomes "a,b,".
		String oldAccounts = ApplicationUtil.getLoochaString(LoochaApplication.getInstance(),"bind_accounts");
		String newString =  (oldAccounts == null ? "" : oldAccounts) + account +",";
		ApplicationUtil.setLoochaString(LoochaApplication.getInstance(),"bind_accounts",newString);
	}


	public static String getUserMobile() {
		// Returns "" when no mobile was ever stored.
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		return sharedPreferences.getString("userMobile", "");
	}

	public static void setUserMobile(String userMobile) {
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userMobile", userMobile);
		editor.apply();
	}

	public static String getUserPhoneKey() {
		// An empty stored key is cached as "" and not null, so later calls skip storage but fall
		// back to the device id each time.
		if (null == userPhoneKey) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			userPhoneKey = sharedPreferences.getString("userPhonekey", "");
		}
		if (CommonTextUtils.isEmpty(userPhoneKey)) {
			return LoochaCookie.getDeviceId();
		}
		return userPhoneKey;
	}

	public static String getDeviceId() {
		// A null from DeviceUtils is cached as "", so the device id is asked for only once per
		// process.
		if (null == deviceId) {
			deviceId = DeviceUtils.getDeviceId(LoochaApplication.getInstance());
			if(deviceId == null)
				deviceId = "";
		}
		return deviceId;
	}

	public static String getUserPassword() {
		// Returns "" when no password was stored. getLoginUser uses this value when it rebuilds a
		// user.
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		return sharedPreferences.getString("userPassword", "");
	}
 
	public static void setUserPassword(String userPassword) {
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userPassword", userPassword);
		editor.apply();
	}

	public static boolean isRegistered() {
		// Defaults to false and is read once. Nothing in this class changes it after that.
		if (null == userRegistePass) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			userRegistePass = sharedPreferences.getBoolean("userRegistePass", false);
		}
		return userRegistePass;
	}

	public static boolean isLoggedIn() {
		// Read once from storexml. setLoggedIn changes the cache and the stored value together.
		if (null == userLoginPass) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			userLoginPass = sharedPreferences.getBoolean("userLoginPass", false);
		}
		return userLoginPass;
	}

	/**
	 * Schoolmates and townsfolk can be recommended only to a signed-in user whose profile is held.
	 */
	public static boolean isStudentRecommendEnabled() {
		return isLoggedIn() && CampusSettings.getSelfProfile() != null;
	}

	public static void setLoggedIn(boolean isLoggedIn) {
		// The cached flag is set before the event is dispatched, so listeners already see the new
		// state. Only a login, and not a logout, tells ServerSetting the stored mobile.
		userLoginPass = isLoggedIn;
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("userLoginPass", isLoggedIn);
		editor.apply();
		AppFramework.dispatchEvent(7, new Object[0]);
		if (isLoggedIn) {
			ServerSetting.getServerSetting().loginPass(getUserMobile());
		}
	}

	public static boolean isCampusLoggedIn() {
		// Kept apart from the main login flag; it defaults to false and is cached after the first
		// read.
		if (null == campusLoginPass) {
			SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			campusLoginPass = sharedPreferences.getBoolean("campusLoginPass", false);
		}
		return campusLoginPass;
	}

	public static void setCampusLoggedIn(boolean campusLoggedIn) {
		campusLoginPass = campusLoggedIn;
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("campusLoginPass", campusLoggedIn);
		editor.apply();
	}

	public static void clearAnonymousMembers(){
		// Clears only the cached members; the next getters read the preference files again.
		anonymousMember = null;
		userAnonymousMember = null;
	}

	public static void markGuideShown(String tag) {
		// The tag must be one of the keys readSettings reads, such as "firstPushGuide". Any other
		// tag is stored as false, but no field changes.
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(tag, false);
		editor.apply();
		clearGuideFlag(tag);
	}

	private static void clearGuideFlag(String tag) {
		if (tag.equals("firstCampusMeSpaceGuide"))
			firstMeSpaceGuide = false;
		else if (tag.equals("firstCampusMeSettingGuide"))
			firstMeSettingGuide = false;
		else if (tag.equals("firstCampusFriendGuide"))
			firstFriendGuide = false;
		else if (tag.equals("firstPushGuide"))
			firstPushGuide = false;
		else if (tag.equals("firstCampusPushToTalk"))
			firstPushToTalk = false;
		else if (tag.equals("firstCampusSlideGuide"))
			firstSlideGuide = false;
		else if (tag.equals("firstCampusRecordGuide"))
			firstRecordGuide = false;
	}

	public static void saveInviteSms(String content, long timestamp) {
		// Stores the invite text that formatInviteSms uses when it is given no text.
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("invite_sms_content", content);
		editor.apply();
	}

	public static String getInviteSmsContent() {
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		return sharedPreferences.getString("invite_sms_content", null);
	}

	public static void setPostContacts(boolean post) {
		// Persists the choice and updates the field that readSettings loads from
		// "key_post_contacts".
		ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "key_post_contacts", post);
		postContacts = post;
	}

	public static int getMicroVideoStatus(){
		// With no stored value, the micro-video status defaults to 1 and the gif status to 2.
		return ApplicationUtil.getInt(LoochaApplication.getInstance(), microVideoStatusKey, "local_application", 1);
	}

	public static int getGifStatus(){
		return ApplicationUtil.getInt(LoochaApplication.getInstance(), gifStatusKey, "local_application", 2);
	}

	public static void setMicroVideoStatus(int status){
		ApplicationUtil.setInt(LoochaApplication.getInstance(), microVideoStatusKey, status, "local_application");
	}

	public static void setGifStatus(int status){
		ApplicationUtil.setInt(LoochaApplication.getInstance(), gifStatusKey, status, "local_application");
	}

	public static int getContentHeight(){
		// Returns 0 until a height has been stored.
		return ApplicationUtil.getInt(LoochaApplication.getInstance(), contentHeightKey, "campus_profile_preference.xml", 0);
	}

	public static void setContentHeight(int height){
		ApplicationUtil.setInt(LoochaApplication.getInstance(), contentHeightKey, height, "campus_profile_preference.xml");
	}

	public static String getDevicePassword() {
		// Cached after the first call; getVisitorUser uses it as the visitor's password.
		if (devicePassword == null) {
			devicePassword = DeviceUtils.getDevicePassword(LoochaApplication.getInstance());
		}
		return devicePassword;
	}

	public static boolean isVerified() {
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
		// Only the state value 2 counts as verified; an absent value reads as 0.
		return sharedPreferences.getInt("_verify_state", 0) == 2;
	}

	public static int getVerifyState() {
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("_verify_state", 0);
	}

	/**
	 * A new account: the server knows no earlier login of the signed-in user.
	 */
	public static boolean isNewUser() {
		// A user with an empty last_login_time counts as new. When logged out, or when no user can
		// be loaded, the result is false.
		User user = isLoggedIn() ? getLoginUser() : null;
		return user != null && TextUtils.isEmpty(user.last_login_time);
	}

	/**
	 * The profile still lacks its school (the same test as the launcher's profile check).
	 */
	public static boolean isProfileIncomplete() {
		// Compares with the string "0" only, so a null group id does not count as incomplete.
		return "0".equals(CampusSettings.getSchoolGroupId());
	}

	/**
	 * The user's school as the circle pages take it: its group id and its name.
	 */
	public static String[] getSchoolPageInfo() {
		CacheStudent self = CampusSettings.getSelfProfile();
		// Assumes a stored self profile exists; without one this throws when the profile is
		// dereferenced.
		return new String[]{self.school_group_id, self.school};
	}

	/**
	 * The stored profile already holds the student's level progress (the credit the next level needs).
	 */
	public static boolean hasStudentConfig() {
		// Needs both a self profile and its realtimeInfo; either one missing makes this throw
		// instead of returning false.
		return !TextUtils.isEmpty(CampusSettings.getSelfProfile().realtimeInfo.next_level_credit);
	}

	/**
	 * The stored profile already holds the student's gift and title counts.
	 */
	public static boolean hasStudentSettings() {
		// Both counts must be non-empty; the same profile precondition applies as in
		// hasStudentConfig.
		CacheStudent.RealtimeInfo info = CampusSettings.getSelfProfile().realtimeInfo;
		return !TextUtils.isEmpty(info.gift_count) && !TextUtils.isEmpty(info.honorary_title_count);
	}

	/**
	 * Toasts of background results are shown only while the app is in front.
	 */
	public static boolean isToastAllowed() {
		return appInForeground;
	}

	/**
	 * The web views' cache is cleared on the first start of a new version.
	 */
	public static boolean needClearWebViewCache() {
		return firstNewVersion;
	}

	public static void setWuxiUser(int wuxi) {
		// Writes to loocha_preference.xml, the file readSettings reads the value back from.
		LoochaCookie.wuxiUser = wuxi;
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("cookie_wuxi_user", wuxi);
		editor.apply();
	}

	public static String formatInviteSms(String smsContent) {
		// The text is chosen in order: the argument, then the saved invite text, then a resource
		// built from the app name, the download address and the user's name. Only this last step
		// needs a signed-in user.
		if (CommonTextUtils.isEmpty(smsContent)) {
			smsContent = getInviteSmsContent();
			if (CommonTextUtils.isEmpty(smsContent)) {
				String app = LoochaApplication.getInstance().getString(R.string.app_name);
				String address = LoochaApplication.getInstance().getString(R.string.str_short_download_address);
				smsContent = LoochaApplication.getInstance().getString(R.string.invite_sms_content, app, address, getLoginUser().name);
			}
		}
		// Placeholders are then filled in: "{name} joined {app}" becomes the user's name and the
		// app name. A text without placeholders is returned unchanged.
		if (smsContent.contains("{name}")) {
			smsContent = smsContent.replace("{name}", LoochaCookie.getLoginUser().name);
		}
		if (smsContent.contains("{app}")) {
			smsContent = smsContent.replace("{app}", LoochaApplication.getInstance().getString(R.string.app_name));
		}
		return smsContent;
	}

	public synchronized static String getSubscriberId() {
		// Probes in order: the standard subscriber id, then a reflective getSubscriberIdGemini(1),
		// then a reflective getSimSerialNumber with an int argument of 1. An empty or null result
		// moves on to the next probe. Any failure ends in "none".
		if (subscriberId == null || "none".equals(subscriberId)) {
			Context context = LoochaApplication.getInstance();
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				subscriberId = telephonyManager.getSubscriberId();
				Class<?>[] arrayOfClass = { Integer.TYPE };
				Object[] objects = { Integer.valueOf(1) };
				Method localMethod;
				if ((subscriberId == null) || ("".equals(subscriberId))) {
					try {
						localMethod = telephonyManager.getClass().getDeclaredMethod("getSubscriberIdGemini", arrayOfClass);
						localMethod.setAccessible(true);
						subscriberId = ((String) localMethod.invoke(telephonyManager, objects));
					} catch (Throwable e) {
						subscriberId = null;
					}
				}
				if ((subscriberId == null) || ("".equals(subscriberId))) {
					try {
						localMethod = telephonyManager.getClass().getDeclaredMethod("getSimSerialNumber", arrayOfClass);
						localMethod.setAccessible(true);
						subscriberId = ((String) localMethod.invoke(telephonyManager, objects));
					} catch (Throwable e) {
						subscriberId = null;
					}
				}
				if (subscriberId == null || "".equals(subscriberId)) {
					subscriberId = "none";
				}
			} catch (Throwable e) {
				subscriberId = "none";
			} finally {
				// Runs even after an exception, so the method never returns null or an empty
				// string.
				if (TextUtils.isEmpty(subscriberId)) {
					subscriberId = "none";
				}
			}
		}
		return subscriberId;
	}

	public static boolean isChinaMobileNetwork() {
		String subscriberId = LoochaCookie.getSubscriberId();
		// Returns true only when the id starts with none of the three prefixes. The fallback value
		// "none" therefore gives true.
		return !subscriberId.startsWith("46000") && !subscriberId.startsWith("46002") && !subscriberId.startsWith("46001");
	}

	public static void clearGroupMapsCache(){
		// Same effect as clearGroupMaps: only the in-memory cache is dropped.
		myGroupMaps.clear();
	}

	//当前用户的表情目录
	public static String getEmojiDir(){
		if (emojiDir == null) {
			// The folder is named by a hash of the user id at first call, for example msgDir + "/"
			// + hash + "/.Emoji".
			emojiDir = msgDir + File.separator + HashUtil.hash(getLoochaUserId()) + "/.Emoji";
		}
		return emojiDir;
	}

	public static void loadKnownIds() {
		// Loads only into an empty set, and does so in the background. Until the task finishes,
		// isKnownId returns false for ids that are in the database. Two quick calls can both queue
		// a load, which the set makes harmless.
		if (knownIds.isEmpty()) {
			DatabaseTasks.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					List<String> ids = ProcessorFactory.getProcessor(UserEntityProcessor.class).getAllIds();
					knownIds.addAll(ids);
				}
			});
		}
	}

	public static boolean addKnownId(String id) {
		// Returns true only when the id was not known before.
		return knownIds.add(id);
	}

	public static boolean isKnownId(String id) {
		return id != null && knownIds.contains(id);
	}

	private static boolean toggleSetItem(final int action, final String key, String id) {
		// Flips the id's membership in the named set and returns the new state: true if it was
		// added, false if removed. The in-memory set changes at once, on the caller's thread.
		Set<String> set = getStringSet(key);
		try {
			if (set.contains(id)) {
				set.remove(id);
				return false;
			} else {
				set.add(id);
				return true;
			}
		}finally {
			// The finally block runs for both branches. It takes a comma-joined snapshot, such as
			// "a,b" (order not fixed). That snapshot is posted to the server and stored locally
			// only if the post does not throw; if it throws, the local copy is not written and the
			// in-memory change stays.
			final String sets = TextUtils.join(",", set);
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						ProcessorFactory.getProcessor(ActionProcessor.class).postAction(action, sets);
						ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), key, sets);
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
	}

	public static Set<String> getStringSet(String type) {
		// The set is kept in the current user's group map. It is built from the stored
		// comma-separated string only when the map lacks it, and saveMyGroupMap later writes it
		// along with the group sets.
		Map<String, Set<String>> myGroupMap = getMyGroupMap(getLoochaUserId());
		Set<String> set = myGroupMap.get(type);
		if (set == null) {
			String data = ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), type);
			// Java's split returns one empty string for an empty input, so an empty stored value
			// yields a set holding "".
			set = new HashSet<>(Arrays.asList(data.split(",")));
			myGroupMap.put(type, set);
		}
		return set;
	}

	public static boolean isMessageStuck(String id) {
		// Looks in the set that toggleStickMessage keeps, loading it from storage if needed.
		return getStringSet("personal_message_stick").contains(id);
	}

	public static boolean toggleStickMessage(String id) {
		try {
			// The finally block removes the friend record after the toggle, whether it returns or
			// throws.
			return toggleSetItem(13, "personal_message_stick", id);
		}finally {
			ProcessorFactory.getProcessor(FriendProcessor.class).removeFriend(id);
		}
	}

	/**
	 * 历史账号相关数据
	 */

	public static void saveHistoryAccount(CacheUser up) {
		// A stored username containing "_", such as "10_abc", is not recorded. Otherwise the
		// account's avatar and display name are stored with the current time.
		String username =getUserMobile();
		if(username.contains("_"))
			return;
		LoochaCookie.HistoryAccounts accounts = getHistoryAccounts();
		accounts.put(username,up.avatar,up.getDisplayName());
		String data = JsonUtil.getJsonString(accounts);
		ApplicationUtil.setString(LoochaApplication.getInstance(),"history_accounts",data,"user_setting_");
	}

	public static HistoryAccounts getHistoryAccounts(){
		HistoryAccounts accounts;
		try {
			// Any read or parse failure gives an empty list of accounts.
			String data = ApplicationUtil.getString(LoochaApplication.getInstance(), "history_accounts", "user_setting_", "");
			accounts = JsonUtil.toObject(data,HistoryAccounts.class);
		} catch (Exception e) {
			accounts = new HistoryAccounts();
		}
		return accounts;
	}

	/**
	 * A set of HistoryAccount stored as JSON; because equality is by account name, each name
	 * appears at most once.
	 */
	public static class HistoryAccounts{
		public Set<HistoryAccount> accounts = new HashSet<>();
		public void put(String account,String headUrl, String nickName) {
			HistoryAccount historyAccount = new HistoryAccount();
			historyAccount.account = account;
			historyAccount.avatar = headUrl;
			historyAccount.displayName = nickName;
			historyAccount.timestamp = System.currentTimeMillis();
			// Removing first is what updates the record: HashSet.add keeps an equal element that
			// is already there, so without this remove the old avatar, name and time would stay.
			accounts.remove(historyAccount);
			accounts.add(historyAccount);
		}
		public HistoryAccount findAccount(String account) {
			HistoryAccount target = null;
			// A linear search. target is set back to null after each miss, so an unmatched name
			// returns null.
			for(Iterator<HistoryAccount> iterator = accounts.iterator(); iterator.hasNext();) {
				target = iterator.next();
				if (TextUtils.equals(target.account,account))
					break;
				target = null;
			}
			return target;
		}

		/**
		 * get most recently used account
		 */
		public HistoryAccount getLatest() {
			HistoryAccount result = null;
			HistoryAccount account;
			// Keeps the entry with the largest timestamp; on a tie the one met first in iteration
			// wins. Times 5, 9 and 7 give the entry with 9; an empty set gives null.
			for(Iterator<HistoryAccount> iterator = accounts.iterator(); iterator.hasNext();) {
				account = iterator.next();
				if (result != null) {
					if (result.timestamp >= account.timestamp) {
						account = result;
					}
				}
				result = account;
			}
			return result;
		}
	}

	/**
	 * Two entries are equal when their account strings are equal. Equal accounts also give equal
	 * hash codes, so HashSet finds them.
	 */
	public static class HistoryAccount {
		public String account;
		public String avatar;
		public String displayName;
		public long timestamp;
		@Override
		public int hashCode() {
			return ConvertUtil.stringToInt(account);
		}
		@Override
		public boolean equals(Object o) {
			return o instanceof HistoryAccount && TextUtils.equals(((HistoryAccount) o).account, account);
		}
	}

	public static long getLastBackgroundTime() {
		// Returns 0 when no time has been stored.
		return ApplicationUtil.getLong(LoochaApplication.getInstance(), "key_last_on_background_time", "loocha_preference.xml", 0l);
	}

	public static void setLastBackgroundTime() {
		// Records the current wall-clock time in milliseconds.
		ApplicationUtil.setLong(LoochaApplication.getInstance(), "key_last_on_background_time", System.currentTimeMillis(), "loocha_preference.xml");
	}

	public static boolean isTuSdkPackage() {
		// On API levels below 11 this is always false. Otherwise it is true when the package name
		// appears in the resource array.
		if (Build.VERSION.SDK_INT >= 11) {
			String packageName = LoochaApplication.getInstance().getPackageName();
			String[] arrays = LoochaApplication.getInstance().getResources().getStringArray(R.array.use_tu_sdk_package);
			for (String str : arrays) {
				if (TextUtils.equals(packageName, str)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean shouldSuppressNotification() {
		// Notifications are held back only when personal-message alerts are off and the app is in
		// the background.
		return !LoochaCookie.notifyPersonalMsg && LoochaApplication.isBackground();
	}

	public static void markFriendSyncFinished(){
		// Persists before it sets the field. This class sets the flag only to true; readSettings
		// loads it back on the next start.
		SharedPreferences sharedPreferences = LoochaApplication.getInstance().getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("key_sync_friend_finish", true);
		editor.apply();
		LoochaCookie.friendSyncFinished = true;
	}

}
