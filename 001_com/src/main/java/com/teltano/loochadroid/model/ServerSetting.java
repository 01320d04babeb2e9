/*
 * Server-provided configuration deserialized by Jackson, which ignores unknown JSON properties,
 * plus client-side login bookkeeping persisted through ServerSettingManager. loginAccount records
 * an account as unverified, loginPass marks it passed, and loginSize counts only passed accounts
 * whose loginTime falls within validTime milliseconds. Once that count reaches maxAccounts,
 * loginAccount refuses a new account and opens the settings activity with details. The static
 * getServerSetting returns the manager's current instance, and only its first call in the process
 * asks the manager to refresh an expired setting.
 */
package com.teltano.loochadroid.model;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.exception.LoginException;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.utils.ServerSettingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class ServerSetting {

    public static final String LOG_TAG = ServerSetting.class.getSimpleName();
    public String sensitiveWordsVersion;
    /**
     * Default used when the server sends no value; it caps how many passed, unexpired accounts may
     * exist at once.
     */
    public int maxAccounts = 5;
    public String reportRegx;
    public String reportDesc;
    public String filterMessage;
    public String wifiExpPhoneNumber;
    public long queryTime = 0;
    public String inviteSmsCenterNumber;
    public String inviteSmsContent;
    public String invideSms;
    public int chinaTelecomPswBottomAdShow = 0;// 天翼WiFi是否显示广告
    public int switchValue;
    public int mainPageWaterfallType;
    public String mainPageWebUrl;
    public String homeSetting;
    public long serverSyncTime;
    public String deviceId;
    public String visitorAnonymousId;
    public String localDid;
    /**
     * Stays null until the first loginAccount call. Accounts match by name alone, so indexOf finds
     * an entry whatever its loginTime or pass state.
     */
    public List<Account> loginAccounts;
    private String wifiTestingUrl; // wifi检测的URL
    /**
     * Length of the login window in milliseconds. At 0, loginSize always returns 0, because
     * loginTime + 0 is never after the current time, so no limit applies.
     */
    public long validTime;
    public long wifiTimeOut = 60000L;// 电信wifi登录超时时间
    /**
     * Filled by savePasswordPhoneNumber from a comma-separated string.
     */
    public List<String> passwordPhoneNumber = new ArrayList<String>();// 忘记密码发短信的手机号
    public List<String> passwordRePhoneNumber = new ArrayList<String>();// 忘记密码收短信的手机号
    public String getFixFlowId;
    public boolean hasHeartDistance; // 是否有心动圈
    public String qrcodeScanerUserPre;
    /**
     * 5 * 60 * 1000 = 300000 ms, that is five minutes.
     */
    public long groupPickupDelay = 5 * 60 * 1000;
    public long groupPickupCountLimit = 3;
    public int telecomWifiDelayTime = 0;// 增加电信wifi连接后延时登录
    public long hotgroupQueryTimeGap;// 第一次推荐小组刷新的时间间隔
    public int bitmapRatio = 4;// 图片缩放比例

    public int signFeeSwitch = 0;// 打卡开关选项
    public String appAdsStr = null;// 外置链接集合
    public float advertRatio = 1f;
    public int alibabaPosition = 0;// 阿里妈妈广告位
    /**
     * Static, so Jackson neither reads nor writes it; volatile, and changed only inside the
     * synchronized getServerSetting.
     */
    public static volatile boolean firstQuery = true;

    public String getWifiTestingUrl() {
        // Falls back to the fixed URL when the field is null or empty.
        return !TextUtils.isEmpty(wifiTestingUrl) ? wifiTestingUrl : "http://www.189.cn";
    }

    public void setWifiTestingUrl(String wifiTestingUrl) {
        this.wifiTestingUrl = wifiTestingUrl;
    }

    public List<String> getPasswordPhoneNumber() {
        return passwordPhoneNumber;
    }

    public boolean isLoginAccountsOut() {
        // Uses the same passed-and-unexpired count that loginAccount checks.
        return loginSize() >= maxAccounts;
    }

    public void loginAccount(String account) throws LoginException {
        // A null or empty account is ignored and nothing is saved.
        if (!TextUtils.isEmpty(account)) {
            if (loginAccounts == null) {
                loginAccounts = new ArrayList<Account>();
            }
            Account temp = new Account(account);
            // indexOf matches through Account.equals on the name; when an entry is found, temp and
            // its fresh loginTime are discarded.
            int index = loginAccounts.indexOf(temp);
            if (index != -1) {
                Account savedAccount = loginAccounts.get(index);
                // Only an account that has already passed gets its time refreshed, which restarts
                // its validTime window; an existing unpassed entry is left untouched.
                if (savedAccount.isPass()) {
                    // 此处认为用户已经验证通过，属于用户重复登录的情况
                    // 所以开放登录
                    savedAccount.loginTime = System.currentTimeMillis();
                }
            } else {
                // 服务器配置控制当前账户是否可登录
                if (loginSize() >= maxAccounts) {
                    // With maxAccounts 5 and five passed accounts inside the window, the dialog
                    // opens and LoginException is thrown; the new account is neither stored nor
                    // saved.
                    jumpToMaxAccountDialog();
                    throw new LoginException();
                }
                // Added unpassed, so it counts toward the limit only after loginPass.
                loginAccounts.add(temp);
            }
            // Saves after both paths: the refresh of a known account and the addition of a new
            // one.
            ServerSettingManager.getInstance().saveSettingAsync();
        }
    }

    public void jumpToMaxAccountDialog() {
        Intent intent = new Intent(LoochaApplication.getInstance(), AppDelegate.getInstance().getSettingsActivity());
        // Required because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("number", maxAccounts);
        ArrayList<String> maxAccount = new ArrayList<String>();
        long currentTime = System.currentTimeMillis();
        long nextInputTime = 0;
        // Precondition: loginAccounts is non-null, which holds when this is reached from
        // loginAccount.
        for (Account account : loginAccounts) {
            if (account.isPass()) {
                // Accounts with prefix 01_, 02_ or 03_ collapse into one localized label each,
                // listed once. Any other passed account is listed by its raw name, and this loop
                // does not check validTime.
                if (account.account.startsWith("01_")) {
                    if (!maxAccount.contains(LoochaApplication.getInstance().getString(R.string.str_tecent_account)))
                        maxAccount.add(LoochaApplication.getInstance().getString(R.string.str_tecent_account));
                } else if (account.account.startsWith("02_")) {
                    if (!maxAccount.contains(LoochaApplication.getInstance().getString(R.string.str_sina_account)))
                        maxAccount.add(LoochaApplication.getInstance().getString(R.string.str_sina_account));
                } else if (account.account.startsWith("03_")) {
                    if (!maxAccount.contains(LoochaApplication.getInstance().getString(R.string.str_renren_account)))
                        maxAccount.add(LoochaApplication.getInstance().getString(R.string.str_renren_account));
                } else {
                    maxAccount.add(account.account);
                }
                long account_time = currentTime - account.loginTime;
                // Keeps the largest elapsed time since login among passed accounts, that is the
                // oldest login.
                nextInputTime = nextInputTime < account_time ? account_time : nextInputTime;
            }
        }

        // Remaining wait, clamped at 0: with validTime 3600000 and the oldest login 1000000 ms
        // ago, 2600000 is sent under extra "1".
        nextInputTime = validTime - nextInputTime > 0 ? validTime - nextInputTime : 0;
        intent.putStringArrayListExtra("userMobile", maxAccount);
        intent.putExtra("1", nextInputTime);
        LoochaApplication.getInstance().startActivity(intent);
    }

    public void loginPass(String account) {
        // 标识账户登录成功
        Account temp = new Account(account);
        // A null list means no account was ever recorded, so nothing is marked and nothing is
        // saved.
        int index = loginAccounts == null ? -1 : loginAccounts.indexOf(temp);
        if (index != -1) {
            loginAccounts.get(index).loginPass();
            ServerSettingManager.getInstance().saveSettingAsync();
        }
    }

    public void updateVisitorAnonymousId(String visitorAnonymousId) {
        this.visitorAnonymousId = visitorAnonymousId;
        ServerSettingManager.getInstance().saveSettingAsync();
    }

    public int loginSize() {
        int size = 0;
        long currentTime = System.currentTimeMillis();
        if (loginAccounts != null) {
            for (Account account : loginAccounts) {
                // With validTime 3600000, a passed account logged in 10 minutes ago counts and one
                // logged in 2 hours ago does not.
                if (account.isPass() && account.loginTime + validTime > currentTime) {
                    size++;
                }
            }
        }
        return size;
    }

    public void savePasswordPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // The list is replaced only for non-empty input, so an empty string keeps the previous
            // numbers; "a,b" gives [a, b].
            passwordPhoneNumber.clear();
            String[] phoneNumbers = phoneNumber.split(",");
            Collections.addAll(passwordPhoneNumber, phoneNumbers);
        }
    }

    public void savePasswordRePhoneNumber(String rePhoneNumber) {
        if (!TextUtils.isEmpty(rePhoneNumber)) {
            passwordRePhoneNumber.clear();
            String[] rePhoneNumbers = rePhoneNumber.split(",");
            Collections.addAll(passwordRePhoneNumber, rePhoneNumbers);
        }
    }

    public void saveMainPageWebUrl(String mainPageWebUrl) {
        this.mainPageWebUrl = mainPageWebUrl;
        // Notifies observers of URI_MAIN_PAGE_WEB; this method does not persist the setting.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_MAIN_PAGE_WEB, null);
    }

    public synchronized static String getServerDeviceId() {
        return getServerSetting().deviceId;
    }

    public static int getHomePageType() {
        return getServerSetting().mainPageWaterfallType;
    }

    public synchronized static ServerSetting getServerSetting() {
        // The flag is cleared only after the refresh returns, so if refreshSettingIfExpired
        // throws, the next call tries again.
        if (firstQuery) {
            ServerSettingManager.getInstance().refreshSettingIfExpired();
            firstQuery = false;
        }
        return ServerSettingManager.getInstance().getSetting();
    }

    /**
     * Login record keyed by account name, with a no-argument constructor available for
     * deserialization.
     */
    public static class Account {
        public String account;
        public long loginTime;
        private boolean pass;

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Account:{").append("account:").append(account).append(",loginTime:").append(loginTime).append(",pass:").append(pass)
                    .append("}");
            return sb.toString();
        }

        public Account() {
        }

        public Account(String account) {
            this.account = account;
            // loginTime starts at construction and is reset when a passed account logs in again.
            this.loginTime = System.currentTimeMillis();
        }

        public void loginPass() {
            pass = true;
        }

        public boolean isPass() {
            return pass;
        }

        public boolean equals(Object o) {
            if (o instanceof Account) {
                Account account = (Account) o;
                // A null name never equals anything, not even another account with a null name.
                return this.account != null && this.account.equals(account.account);
            }
            return false;
        }
    }
}
