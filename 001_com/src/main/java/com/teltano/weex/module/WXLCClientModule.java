/*
 * Answers Weex script queries about the logged-in user, the campus Wi-Fi state and a server switch
 * bit, and can start the login page or a one-tap Wi-Fi sign-in. State is read from LoochaCookie,
 * CampusSettings and ServerSetting. Results go back through a JSCallback, except for
 * networkTimeValue and isLoginIn, which return their values directly.
 */
package com.teltano.weex.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.WifiUrl;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXLCClientModule extends WXModule {
    /**
     * The id, name and avatar keys are filled only when a login user exists, while isLogin is
     * always present, so script should check isLogin before reading the other keys.
     */
    @JSMethod(uiThread = false)
    public void userEntity(JSCallback callback) {
        Map<String, Object> userEntityMap = new HashMap<>();
        User cookieUser = LoochaCookie.getLoginUser();
        if (cookieUser != null) {
            userEntityMap.put("id", cookieUser.getId());
            userEntityMap.put("name", cookieUser.name);
            userEntityMap.put("avatar", cookieUser.avatar);
        }
        userEntityMap.put("isLogin", LoochaCookie.isLoggedIn());
        callback.invoke(userEntityMap);
    }

    @JSMethod(uiThread = false)
    public void getUserWifiEnv(JSCallback callback) {
        Map<String, Object> wifiEnvMap = new HashMap<>();
        wifiEnvMap.put("isLogin", LoochaCookie.isLoggedIn());
        wifiEnvMap.put("isInChinacnWifi", CampusSettings.wifiLoginSuccess);
        // isLoggedIn is checked first, so getLoginUser is called only when a user is logged in.
        wifiEnvMap.put("isJsTelecomUser", LoochaCookie.isLoggedIn() && LoochaCookie.getLoginUser().isJiangsuTelecomCarrier());
        wifiEnvMap.put("wifiProvince", CampusSettings.currentRole);
        callback.invoke(wifiEnvMap);
    }

    /**
     * Does nothing when a user is already logged in.
     */
    @JSMethod(uiThread = false)
    public void jumpToLogin() {
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(mWXSDKInstance.getContext());
        }
    }

    /**
     * Fetches Wi-Fi resources with page number 4. Only on status "0" with data does it store the
     * redirect as feedUrl, save the QR code id under "qrcode_id" in "wifi_store", and resolve a
     * Wi-Fi URL from the account and the returned password.
     */
    @JSMethod(uiThread = false)
    public void oneKeyOnline() {
        Context context = mWXSDKInstance.getContext();
        boolean isSuccess = false;
        try {
            Pair<String, TelecomWifiRes> presenter = MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchWifiResByPage(4);
            if (presenter != null) {
                String status = presenter.first;
                TelecomWifiRes data = presenter.second;
                if (TextUtils.equals(status, "0") && data != null) {
                    TelecomWifiServiceImpl.feedUrl = data.getRedirect();
                    ApplicationUtil.setString(LoochaApplication.getInstance(), "qrcode_id", CampusSettings.qrcodeId, "wifi_store");
                    WifiUrl wifiUrl = MvpMappingRegistry.getService(TelecomWifiPresenter.class).resolveWifiUrl(CampusSettings.account, data.password);
                    if (wifiUrl != null) {
                        if (wifiUrl.type == 19) {
                            if (!TextUtils.isEmpty(wifiUrl.url) && wifiUrl.url.startsWith("wxlc://")) {
                                LoochaNavigation.openWeexUrl(context, wifiUrl.url);
                            }
                        }
                        isSuccess = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failed step, including a thrown exception, leaves isSuccess false and shows the
        // failure toast.
        if (!isSuccess) {
            ToastHelper.showToastWithDuration(context, R.string.str_one_key_online_fail, 0, 1);
        }
    }

    /**
     * Returned synchronously as the decimal text of SntpTimeService's current time.
     */
    @JSMethod(uiThread = false)
    public String networkTimeValue() {
        return String.valueOf(SntpTimeService.getInstance().getCurrentTime());
    }

    @JSMethod(uiThread = false)
    public void allowRequestSunflowerplan(JSCallback callback) {
        // Replies "1" only when bit 0x10 of switchValue is set and the logged-in user is a Jiangsu
        // Telecom carrier user, and "0" otherwise. For example, a switchValue of 0x13 has the bit
        // set, but 0x0F does not.
        if ((ServerSetting.getServerSetting().switchValue & 0x10) > 0 &&
                LoochaCookie.isLoggedIn() && LoochaCookie.getLoginUser() != null && LoochaCookie.getLoginUser().isJiangsuTelecomCarrier()) {
            callback.invoke(String.valueOf(0x01));
        } else {
            callback.invoke(String.valueOf(0x00));
        }
    }

    @JSMethod(uiThread = false)
    public Boolean isLoginIn() {
        return LoochaCookie.isLoggedIn();
    }
}
