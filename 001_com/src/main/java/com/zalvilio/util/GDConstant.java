/*
 * Holds compile-time constants shared by the util package: the app version name and code, integer
 * codes for handler messages, string key names, log tags, an action string, online and offline
 * state values, and logging switches. Every field is a static final primitive or String set from a
 * constant expression. Because of that, javac copies the values into any code that reads them, so
 * callers must be recompiled after a value changes. LOG_WRITE is derived from two other switches
 * rather than set directly.
 */
package com.zalvilio.util;

public class GDConstant {
    /**
     * The third dot-separated part of this name, 2107, matches VERSION_CODE.
     */
    public final static String VERSION_NAME = "2.3.2107.0825";
    public final static int VERSION_CODE = 2107;
    /**
     * Message codes 2, 3 and 5 are distinct, so code that switches on them can tell each one
     * apart; a new code needs an unused value.
     */
    public final static int HANDLER_UPDATE_TIME = 2;
    public final static int HANDLER_SHOW_MESSAGE = 3;
    public static final int HANDLER_VERIFICATECODE = 5;
    /**
     * From here on each value is an exact string matched elsewhere, so editing a value, not the
     * constant's name, changes what gets looked up. Several values differ in form from their
     * names; for example, LINE is "SID" and ACCOUNT is "UID".
     */
    public static final String WLAN_IP_NAME = "wlanIpName";
    public static final String SCHOOL_ID = "schoolid";
    public static final String LINE = "SID";
    public static final String ACCOUNT = "UID";
    public static final String PASSWORD = "PID";
    public static final String RECHARGE_URL = "RechargeURL";
    public static final String GET_USERED_TIME_URL = "UsedTimeURL";
    public static final String POST_ERROR_LOG_URL = "SubErrorDataURL";
    public static final String QUERY_URL = "query-url";
    public static final String TERM_URL = "term-url";
    public static final String KEEP_URL = "keep-url";
    public static final String KEEP_RETRY = "keep-retry";
    public static final String AUTH_URL = "auth-url";
    public static final String STATE_URL = "state-url";
    public static final String POSTFIX = "postfix";
    public static final String USERID = "userid";
    public static final String NOTIFY_REGISTER = "notifyRegister";
    public static final String IS_PORTAL_NETWORK = "isPortalNetwork";//内网，外网
    //发送log开关
    public static final boolean SEE_LOG = false;// 发送日志开关
    public static final boolean LOG_WRITE_CONFIG = false;// 写日志开关
    public static final String RETRIEVE_PASSWORD_URL = "ForgotPasswordUrl";
    public static final String FEEDBACK_AND_ADVICE_URL = "FeedbackUrl";
    public static final String MY_FEEDBACK_URL = "GetMyFeedbackUrl";
    public static final String EXPERIENCE_ACCOUNT_URL = "ExperienceAccountUrl";
    public static final String QUERY_VERIFICATE_CODE_STATUS_URL = "QueryVerificateCodeStatusURL";
    public static final String PACKAGE_QUERY_URL = "PackageQueryURL";
    public static final String DOMAIN = "domain";
    public static final String LEVEL = "level";
    public static final String REPORT_FAULT_URL = "ReportPhoneUrl";
    public static final String QUERY_AUTH_CODE_URL = "QueryAuthCodeURL";
    public static final String MODIFY_PASSWORD_URL = "ModifyPasswordURL";
    public static final String QUERY_ANNOUNCEMENT_URL = "QueryAnnouncementURL";
    public static final String PREVENT_BROKEN_NETWORK_URL = "PreventBrokenNetworkUrl";
    public static final String PREVENT_BROKEN_NETWORK = "PreventBrokenNetwork";
    public static final String GET_PHONE_MARKETING_DATA_URL = "GetPhoneMarketingDataURL";
    public static final String STOP_MACHINE_URL = "toolStopMachineUrl";
    /**
     * TAG is the tag GDFileUtils passes to GDLogger.write when a zip attempt fails.
     */
    public static final String TAG = "GDSDKCDCLogs";
    public static final String CONFIG_TAG = "CDCConfigLogsGDSDK";
    public static final String FUNCFG_TAG = "funcfg";
    public static final String AUTO_RECONNECT = "iszdlj";
    public static final String USE_AUTO_RECONNECT = "iscandozdcl";
    public static final String ACTION_STATE = "com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE";
    public static final String FP_ENABLE = "ForgotPasswordEnable";
    public static final String FP_BLACK = "ForgotPasswordBlack";
    public static final String FP_WHITE = "ForgotPasswordWhite";
    public static final String SSR_ENABLE = "SelfStopReplyEnable";
    public static final String SSR_BLACK = "SelfStopReplyBlack";
    public static final String SSR_WHITE = "SelfStopReplyWhite";
    public static final String AREA = "area";
    public static final String AUTHDEFAULT = "authDefault";
    public static final String INTERVAL = "interval";
    public static final String WLANACIP = "wlanacip";
    public static final String WLANUSERIP = "wlanuserip";
    public static final String REGISTER_TIME = "registerTime";
    public static final String KEEP_WIFI = "iskeepwifi";
    public static final String AUTHTYPE = "authType";
    public static final String TICKET = "ticket";
    public static final String EXPIRE = "expire";
    public static final String TICKET_URL = "ticket-url";
    public static final String WIFI_SSID = "WifiInfo";
    public static final String FIRST_USE_APP = "firstUseApp";
    public static final String AUTO_RECONNECT_PASSWORD = "zdlj_password";
    /**
     * 是否处于在线状态
     */
    public final static String ONLINE = "1";
    /**
     * 是否处于离线状态
     */
    public final static String OFFLINE = "0";
    /**
     * VERSION feeds LOG_WRITE below, and while it is true it alone keeps debug log writing on.
     */
    public static final boolean VERSION = true;
    // 调试日志开关
    public static final boolean LOG_WRITE = VERSION | LOG_WRITE_CONFIG;
}
