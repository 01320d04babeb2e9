/*
 * Builds signed requests to a campus WiFi cloud service and applies the replies to shared
 * settings. Most request methods follow one pattern: put the user id in pathParams, add their own
 * fields, take a time from getRequestTime, then add ttt, time, provinceId and a buildSign hash,
 * and send it all through NewBaseProcessor with the same time string. Endpoints are looked up in
 * CampusSettings by integer key. Several replies write new endpoints back under keys that later
 * calls read, so some calls depend on others having run first. The static lastServerTime links
 * calls: replies fill it and the next getRequestTime consumes it once.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.TelecomWifiChkResult;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.ServerResponseTelecomPassword;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.WifiOnlines;
import com.teltano.loochadroid.model.server.WifiUrl;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

/**
 * Holds no instance fields; all shared state lives in the statics below, in CampusSettings and in
 * HttpClient2, so separate instances read and change the same values.
 */
public class TelecomWifiApiImpl implements TelecomWifiUrlPresenter {
    /**
     * Endpoint used by getWifiUrlByHost and bindWifiUrlWithType. It is only read in this class, so
     * a caller must assign it before either of them runs.
     */
    public static String postUrl;
    /**
     * The appended pieces form one path template with a user_id segment, which lines up with the
     * user_id key that getWifiSsid puts in pathParams. It is a StringBuilder, so the two strings
     * below copy its text once at class load, and any later append to it does not reach them.
     */
    public static final StringBuilder basePath = new StringBuilder().append("/#us").append("er_id#").append("/").append("wifi");
    /**
     * getWifiSsid appends this to the telecom server address.
     */
    public static final String bindingPath = new StringBuilder().append(basePath).append("/").append("binding").toString();
    public static final String lingPath = new StringBuilder().append(basePath).append("/").append("ling").toString();

    // Upper-case hash of the request fields, signed with the last usable bound account or the user's mobile
    private String buildSign(String model, long provinceId, String time, String type, String dids) {
        // Starts from the user's mobile; the loop below may replace it with a bound account before
        // it is signed.
        String mobile = LoochaCookie.getUserMobile();
        String[] val = LoochaCookie.getBindAccounts();

        // Walks the bound accounts. A non-empty entry without an underscore replaces the running
        // value, and an empty or underscored entry keeps it. Example: mobile M with accounts [a,
        // "", b_c] gives a, then a, then a; with accounts [x_y] it stays M.
        for (String anVal : val) {
            String current = anVal;
            if (TextUtils.isEmpty(current) || current.contains("_")) {
                current = mobile;
            }
            mobile = current;
        }
        // Fields appear in a fixed order, so callers must pass the same time and type they send as
        // params for the hash to cover the sent values. Example: mobile A, model X, province 3,
        // device D, time 1700, type 1 gives
        // mobile=A&model=X&provinceId=3&server_did=D&time=1700&type=1, which is then hashed and
        // upper-cased.
        String sign = "mobile=" + mobile + "&model=" + model + "&provinceId=" + provinceId + "&server_did=" + dids + "&time=" + time + "&type=" + type;
        return HashUtil.digest(sign).toUpperCase();
    }

    /**
     * Skips the server-string step of resolveTime, so the result is SNTP time when SNTP answers
     * with a positive value, else the local clock with marker 1.
     */
    private Pair<Long, Integer> getNetworkTime() {
        return resolveTime(null);
    }

    // Second value: 0 for server or SNTP time, 1 when falling back to the local clock
    private Pair<Long, Integer> resolveTime(String serverTime) {
        Pair<Long, Integer> ret;
        long tmp = 0;
        // A null serverTime goes straight to SNTP. A string that Date cannot parse throws, the
        // exception is swallowed, and tmp stays 0, so the same fallback runs.
        if(serverTime != null) {
            try{
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(serverTime));
                TimeZone timezone = TimeZone.getTimeZone("GMT+0800");
                calendar.setTimeZone(timezone);
                tmp = calendar.getTimeInMillis();
            }catch (Exception e){

            }
        }
        // Only a positive value counts, so a parsed time of zero or before 1970 also falls through
        // to SNTP.
        if (tmp > 0) {
            ret = new Pair<>(tmp, 0);
        } else {
            // SNTP time also carries marker 0, so ttt is 0 both for a parsed server time and for
            // an SNTP time.
            tmp = SntpTimeService.getInstance().fetchServerTime();
            if (tmp > 0) {
                ret = new Pair<>(tmp, 0);
            } else {
                // Last resort when both sources fail; marker 1 is what the ttt param carries in
                // this case.
                ret = new Pair<>(System.currentTimeMillis(), 1);
            }
        }
        return ret;
    }

    /**
     * Server time taken from the last reply that carried one (fetchWifiPairWithKey,
     * checkWifiBatch, fetchWifiResByName, fetchWifiOnlineList). getRequestTime resets it to 0 on
     * every path, so each stored value serves at most one request.
     */
    public static long lastServerTime = 0;

    // Prefers a recently cached server time (marked 2), otherwise resolves a fresh one
    public Pair<Long, Integer> getRequestTime() {
        Pair<Long, Integer> result;
        // Copied into a local first, so the check and the returned value agree even though the
        // field is cleared right after.
        long cacheTime = lastServerTime;
        // This cache is checked against the time value itself through isRecentTime. On a hit both
        // caches are cleared, so neither can be reused by the next call.
        if (cacheTime > 0 && isRecentTime(cacheTime)) {
            lastServerTime = 0;
            HttpClient2.lastServerTime = 0;
            return new Pair<>(cacheTime, 2);
        }
        // Cleared on a miss as well, so a stale value cannot linger for a later call.
        lastServerTime = 0;
        // HttpClient2's cache is judged by how long ago its request was made, not by the time
        // value. Example: a last request 100000 ms ago passes; one 400000 ms ago fails, and a
        // network time is fetched instead.
        if (HttpClient2.lastServerTime > 0 && isCachedTimeValid()) {
            cacheTime = HttpClient2.lastServerTime;
            HttpClient2.lastServerTime = 0;
            return new Pair<>(cacheTime, 2);
        }
        HttpClient2.lastServerTime = 0;
        // Neither cache hit, so the result comes from resolveTime without a server string: marker
        // 0 for SNTP, or 1 for the local clock.
        result = getNetworkTime();
        return result;
    }

    /**
     * True only when the last HttpClient2 request lies strictly in the past and less than 300000
     * ms (five minutes) ago; a zero or future lastRequestTime fails. Example: now 1000000 and last
     * request 900000 give a gap of 100000, which passes.
     */
    private boolean isCachedTimeValid() {
        long current = System.currentTimeMillis();
        if (current <= 0 || HttpClient2.lastRequestTime <= 0) {
            return false;
        }
        return current - HttpClient2.lastRequestTime > 0 && current - HttpClient2.lastRequestTime < 300000;
    }

    // True when the time lies within five minutes of now, in either direction
    private boolean isRecentTime(long requestTime) {
        long current = System.currentTimeMillis();
        if (current <= 0 || requestTime <= 0) {
            return false;
        }
        // Example: with now at 1000000, a time of 800000 or 1200000 passes (200000 apart), 600000
        // fails, and an equal time also fails because both strict differences are 0.
        return (current - requestTime > 0 && current - requestTime < 300000) ||
                (requestTime - current > 0 && requestTime - current < 300000);
    }

    /**
     * Type 1 with a null URL hint, so the url part of the &con= check in fetchWifiPairWithKey is
     * always satisfied.
     */
    @Override
    public Pair<String, TelecomWifiRes> fetchWifiPairByState(boolean rec) throws ConnectException, HttpException, HttpRequestStatusException {
        return fetchWifiPairWithKey(1, rec, null);
    }

    /**
     * Same as fetchWifiPairWithKey with a null URL hint; the caller picks the type, which is both
     * sent and signed.
     */
    @Override
    public Pair<String, TelecomWifiRes> fetchWifiPairForced(int type, boolean rec) throws ConnectException, HttpException, HttpRequestStatusException {
        return fetchWifiPairWithKey(type, rec, null);
    }

    /**
     * Returns the status and payload for the chosen type. rec selects the version flow:
     * currentVersion replaces provinceId in both the provinceId param and the sign, and the
     * endpoint may come from the -3 entry that getWifiProfile fills. url is only tested for &con=
     * and is never used as the endpoint. A HttpRequestStatusException becomes a pair with its
     * status code instead of being thrown; other failures propagate.
     */
    @Override
    public Pair<String, TelecomWifiRes> fetchWifiPairWithKey(int type, boolean rec, String url) throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();
        Context context = LoochaApplication.getInstance().getApplicationContext();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);

        List<ParamEntity> postParams = new ArrayList<>();
        Pair<Long, Integer> timeResult;
        ParamSendEntity param_v = new ParamSendEntity();
        param_v.setParaName("v");
        param_v.setContenBody("2");
        postParams.add(param_v);

        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(String.valueOf(type));
        postParams.add(param_type);

        // wwan is 1 only when WiFi is not connected and mobile data is; with WiFi connected it
        // stays 0 even if mobile data is also up.
        boolean use4g = false;
        if (!NetworkUtils.isWifiConnected(context)) {
            use4g = NetworkUtils.isMobileConnected(context);
        }
        ParamSendEntity entity_wwan = new ParamSendEntity();
        entity_wwan.setParaName("wwan");
        entity_wwan.setContenBody(use4g ? "1" : "0");
        postParams.add(entity_wwan);

        ParamSendEntity param_wanip = new ParamSendEntity();
        param_wanip.setParaName("wanip");
        param_wanip.setContenBody(NetworkUtils.getPublicIpAddress());
        postParams.add(param_wanip);
        // Fetched after the fields above and before the sign, so the same time goes into the time
        // param, the sign and the request call.
        timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = null;
        // The string chosen here and the long passed to buildSign below follow the same rec test,
        // so the signed province matches the sent one.
        if (rec) {
            provinceId = String.valueOf(CampusSettings.currentVersion);
        } else {
            provinceId = String.valueOf(CampusSettings.provinceId);
        }
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);

        // DeviceUtils' url field is signed as model and ServerSetting's device id as server_did;
        // the time string is the exact text of the time param.
        String sign = buildSign(DeviceUtils.getDeviceInfo().url, rec ? CampusSettings.currentVersion : CampusSettings.provinceId, String.valueOf(time), String.valueOf(type), ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);

        Pair<String, TelecomWifiRes> ret = null;
        try {
            UrlConstant urlConstant = null;
            // Endpoint choice with rec: key 1 when the version matches, the hint lacks &con= and
            // key 1 is non-empty. Otherwise, if the -3 entry holds the version prefix, that entry
            // is used with the prefix removed. In every other case key 1 is used, and without rec
            // key 1 is always used.
            if (rec) {
                String tmp = CampusSettings.getWifiUrl(-3);
                if (CampusSettings.isVersionMatched() && (url == null || !url.contains("&con="))) {
                    String current = CampusSettings.getWifiUrl(1);
                    if (current != null && !TextUtils.isEmpty(current)) {
                        urlConstant = new UrlConstant(CampusSettings.getWifiUrl(1), HttpMethod.GET);
                        tmp = null;
                    }
                }

                if (tmp != null) {
                    if (CampusSettings.getWifiUrl(-3).indexOf(CampusSettings.currentVersion + "_") >= 0) {
                        String replacedUrl = CampusSettings.getWifiUrl(-3)
                                .substring((CampusSettings.currentVersion + "_").length());
                        urlConstant = new UrlConstant(replacedUrl, HttpMethod.GET);
                    } else {
                        urlConstant = new UrlConstant(CampusSettings.getWifiUrl(1), HttpMethod.GET);
                    }
                } else {
                    urlConstant = new UrlConstant(CampusSettings.getWifiUrl(1), HttpMethod.GET);
                }
            } else {
                urlConstant = new UrlConstant(CampusSettings.getWifiUrl(1), HttpMethod.GET);
            }

            // The time string passed here is the same one that was signed and sent as the time
            // param.
            ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);

            if (rsp != null) {
                if (rsp.telecomWifiRes != null) {
                    // A time in the payload is kept in lastServerTime for the next getRequestTime
                    // call.
                    lastServerTime = ConvertUtil.stringToLong(rsp.telecomWifiRes.time);
                }
                ret = new Pair<>(rsp.getStatus(), rsp.telecomWifiRes);
            }
        } catch (HttpRequestStatusException e) {
            if (TextUtils.equals(e.getStatusCode(), "1")) {
                ret = new Pair<>(e.getStatusCode(), ((ServerResponseTelecomPassword) e.getServerResponse()).telecomWifiRes);
            } else {
                ret = new Pair<>(e.getStatusCode(), ((ServerResponseTelecomPassword) e.getServerResponse()).telecomWifiRes);
            }
        }
        return ret;
    }

    /**
     * Never takes the rec path, so CampusSettings.provinceId and the key 1 endpoint are used.
     */
    @Override
    public Pair<String, TelecomWifiRes> fetchWifiPairByType(int type) throws ConnectException, HttpException, HttpRequestStatusException {
        return fetchWifiPairForced(type, false);
    }

    /**
     * Returns the status string of a plain GET on bindingPath under the telecom server address,
     * with no signed fields, or null when no reply object comes back.
     */
    @Override
    public String getWifiSsid() throws ConnectException, HttpException, HttpRequestStatusException {

        String uid = LoochaCookie.getLoochaUserId();

        String url = ServerAddressPool.getInstance().getTelecomServerAddress() + bindingPath;
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);
        UrlConstant urlConstant = new UrlConstant(url, HttpMethod.GET);

        ServerResponseTelecomPassword rsp = NewBaseProcessor.queryFromCloud(pathParams, urlConstant, null, ServerResponseTelecomPassword.class);

        return rsp != null ? rsp.getStatus() : null;
    }

    /**
     * Type 2 POST to the key 2 endpoint that sends the scanned code as qrcode and selectId as
     * code. Returns the reply's WifiUrl or null.
     */
    @Override
    public WifiUrl getWifiUrlPair(String pc, String selectId) throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);
        List<ParamEntity> postParams = new ArrayList<>();
        ParamSendEntity param_qrcode = new ParamSendEntity();
        param_qrcode.setParaName("qrcode");
        param_qrcode.setContenBody(pc);
        postParams.add(param_qrcode);
        ParamSendEntity param_code = new ParamSendEntity();
        param_code.setParaName("code");
        param_code.setContenBody(selectId);
        postParams.add(param_code);
        // The bound account is one-shot. It is sent once, and it and its password are cleared
        // before the request, so a failed request does not resend it.
        if (!TextUtils.isEmpty(CampusSettings.account)) {
            ParamSendEntity param_account = new ParamSendEntity();
            param_account.setParaName("account");
            param_account.setContenBody(CampusSettings.account);
            postParams.add(param_account);
            CampusSettings.account = null;
            CampusSettings.accountPassword = null;
        }

        // The same type string is sent as a param and passed to buildSign, so both stay 2.
        String type = String.valueOf(2);
        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(type);
        postParams.add(param_type);
        Pair<Long, Integer> timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = String.valueOf(CampusSettings.provinceId);
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);

        String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);
        UrlConstant urlConstant = new UrlConstant(CampusSettings.getWifiUrl(2), HttpMethod.POST);
        ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
        return rsp != null ? rsp.wifiUrl : null;
    }


    /**
     * type is sent and signed as given and also picks the endpoint: 0 goes to key 3, anything else
     * to key 4. With type 1 and status 0 the connection is probed. If the probe passes, the qr
     * code id, province and endpoints are saved for a later getWifiHost call; a failed probe
     * raises HttpRequestStatusException with code 1.
     */
    @Override
    public WifiUrl getWifiUrlTriple(String pc, String selectId, String type) throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);

        List<ParamEntity> postParams = new ArrayList<>();
        ParamSendEntity param_qrcode = new ParamSendEntity();
        param_qrcode.setParaName("qrcode");
        // An empty pc falls back to CampusSettings.qrcode.
        param_qrcode.setContenBody(TextUtils.isEmpty(pc) ? CampusSettings.qrcode : pc);
        postParams.add(param_qrcode);

        ParamSendEntity param_code = new ParamSendEntity();
        param_code.setParaName("code");
        param_code.setContenBody(selectId);
        postParams.add(param_code);
        // Same one-shot account rule as getWifiUrlPair: the account and its password are cleared
        // before the request is sent.
        if (!TextUtils.isEmpty(CampusSettings.account)) {
            ParamSendEntity param_account = new ParamSendEntity();
            param_account.setParaName("account");
            param_account.setContenBody(CampusSettings.account);
            postParams.add(param_account);
            CampusSettings.account = null;
            CampusSettings.accountPassword = null;
        }

        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(type);
        postParams.add(param_type);
        Pair<Long, Integer> timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = String.valueOf(CampusSettings.provinceId);
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);

        String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);
        String url = CampusSettings.getWifiUrl(TextUtils.equals(String.valueOf(0), type) ? 3 : 4);
        UrlConstant urlConstant = new UrlConstant(url, HttpMethod.POST);
        ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
        if (rsp != null) {
            boolean networkServer = false;
            // Only status 0 together with type 1 triggers the probe and the saving below; any
            // other case returns the WifiUrl with no further changes.
            if (TextUtils.equals(rsp.getStatus(), "0") && TextUtils.equals(type, String.valueOf(1))) {
                networkServer = true;
            }
            // For other roles, or when networkServer is false, checkNetworkAccess returns true at
            // once, so this only throws after a failed probe for role 107.
            if (!checkNetworkAccess(networkServer)) {
                throw new HttpRequestStatusException(String.valueOf(1));
            }
            if (networkServer) {
                // The id is read from the wifi_store preferences under qrcode_id, with an empty
                // default, and copied into CampusSettings.
                String id = ApplicationUtil.getString(LoochaApplication.getInstance(), "qrcode_id", "wifi_store", "");
                CampusSettings.saveQrCodeId(id);
                // currentRole, not provinceId, is saved as the qr code province; getWifiHost later
                // reads it back and signs with it.
                CampusSettings.saveQrCodeProvinceId(String.valueOf(CampusSettings.currentRole));
                if (rsp.wifiUrl != null) {
                    // The returned URL is stored under its own type before key 12 is read below,
                    // so a returned type 12 URL becomes the saved offline URL.
                    CampusSettings.putWifiUrl(rsp.wifiUrl.type, rsp.wifiUrl.getUrl());
                }
                // getWifiHost falls back to this offline URL when key 12 is empty.
                CampusSettings.saveOfflineUrl(CampusSettings.getWifiUrl(12));
            }

            return rsp.wifiUrl;
        }
        return null;
    }

    // For role 107, polls the test URL up to six times, one second apart, until it answers 200
    private boolean checkNetworkAccess(boolean networkServer) {
        // An empty key 14 URL falls back to a fixed default address. Each pass sleeps before it
        // probes, so even a success costs at least one second. With six passes and 10 s connect
        // and read limits, the worst case is about 6 x 21 = 126 s on the calling thread.
        if (networkServer && CampusSettings.currentRole == 107L) {
            try {
                String testUrl = CampusSettings.getWifiUrl(14);
                URL url = null;
                if (TextUtils.isEmpty(testUrl)) {
                    url = new URL("http://www.baidu.com");
                } else {
                    url = new URL(testUrl);
                }

                int totalWait = 0;
                do {
                    Thread.sleep(1000);
                    totalWait++;
                    int codeFlag = -1;
                    try {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Redirects are not followed, so a 3xx answer counts as a failed attempt
                        // rather than reaching 200.
                        conn.setInstanceFollowRedirects(false);
                        conn.setConnectTimeout(10 * 1000);
                        conn.setReadTimeout(10 * 1000);
                        try {
                            conn.connect();
                            codeFlag = conn.getResponseCode();
                        } finally {
                            conn.disconnect();
                        }
                    } catch (Exception ex) {
                        // continue in a do-while jumps to the loop condition, so a connection that
                        // throws still uses up one of the six attempts.
                        continue;
                    }
                    if (codeFlag == 200) {
                        return true;
                    }
                } while (totalWait < 6);
                return false;
            } catch (Exception ex) {
                return false;
            }

        }
        return true;
    }

    /**
     * Type 7 check with three IPs and the SSID. ips must hold at least three entries, read as
     * brasip, ulanip and wlanip, and every entry is validated first. Codes set here: 45 for an
     * invalid IP, 410 when key 7 has no URL, 46 when the reply has no payload, 0 on success. A
     * reply without a payload also copies its status into serverStatus.
     */
    @Override
    public TelecomWifiChkResult checkWifiBatch(String[] ips, String ssid, String timeServer) throws ConnectException, HttpException, HttpRequestStatusException {
        TelecomWifiChkResult ret = new TelecomWifiChkResult();
        String uid = LoochaCookie.getLoochaUserId();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);

        // Validation runs before anything is sent; the first invalid entry clears the saved WiFi
        // state and returns 45.
        for (String ipAddress : ips) {
            if (!TelecomWifiServiceImpl.isValidIpv4(ipAddress)) {
                TelecomWifiServiceImpl.saveWifiState(false, null, null, null);
                ret.code = 45;
                return ret;
            }
        }
        List<ParamEntity> postParams = new ArrayList<>();
        ParamSendEntity param_brasip = new ParamSendEntity();
        param_brasip.setParaName("brasip");
        param_brasip.setContenBody(ips[0]);
        postParams.add(param_brasip);
        ParamSendEntity param_ulanip = new ParamSendEntity();
        param_ulanip.setParaName("ulanip");
        param_ulanip.setContenBody(ips[1]);
        postParams.add(param_ulanip);
        ParamSendEntity param_wlanip = new ParamSendEntity();
        param_wlanip.setParaName("wlanip");
        param_wlanip.setContenBody(ips[2]);
        postParams.add(param_wlanip);
        ParamSendEntity param_ssid = new ParamSendEntity();
        param_ssid.setParaName("ssid");
        param_ssid.setContenBody(ssid);
        postParams.add(param_ssid);

        String type = String.valueOf(7);
        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(type);
        postParams.add(param_type);
        // Uses resolveTime with the caller's server time string instead of getRequestTime, so the
        // cached times are neither used nor cleared here, and ttt is 0 unless both the string and
        // SNTP fail.
        Pair<Long, Integer> timeResult = resolveTime(timeServer);

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = String.valueOf(CampusSettings.provinceId);
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);

        String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);
        String url = null;
        // The endpoint check comes after the params and sign are built, so a missing key 7 only
        // skips the request itself.
        if (!TextUtils.isEmpty(CampusSettings.getWifiUrl(7))) {
            url = CampusSettings.getWifiUrl(7);
        } else {
            ret.code = 410;
            return ret;
        }
        UrlConstant urlConstant = new UrlConstant(url, HttpMethod.GET);
        // The saved WiFi state is cleared before the request, so a failed or empty reply leaves it
        // cleared.
        TelecomWifiServiceImpl.saveWifiState(false, null, null, null);
        ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
        // 46 is the default for a reply without a payload; an exception leaves the method before
        // any code is returned.
        ret.code = 46;
        if (rsp != null) {
            if (rsp.telecomWifiRes != null) {
                // On success the saved qr code id and province are reset, and the new id, password
                // and IPs become the stored WiFi state.
                CampusSettings.saveQrCodeId("");
                CampusSettings.saveQrCodeProvinceId("");
                TelecomWifiServiceImpl.saveWifiState(true, String.valueOf(rsp.telecomWifiRes.id), rsp.telecomWifiRes.password, ips);
                ret.code = 0;
                lastServerTime = ConvertUtil.stringToLong(rsp.telecomWifiRes.time);
                // The redirect goes under key 11, which disconnectWifi uses as its endpoint.
                CampusSettings.putWifiUrl(11, rsp.telecomWifiRes.getRedirect());
                System.out.println(rsp.telecomWifiRes.toString());
            } else {
                ret.serverStatus = rsp.getStatus();
            }
        }
        return ret;
    }

    /**
     * Type 9 lookup by qr code id, sent as the qrCodeId path value together with version 1. Status
     * 60018 is treated as a result: the payload from the error body is returned with statusCode
     * set to 60018. Any other status error is rethrown unchanged.
     */
    @Override
    public TelecomWifiRes fetchWifiResByName(String name) throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);
        pathParams.put("qrCodeId", name);

        List<ParamEntity> postParams = new ArrayList<>();
        ParamSendEntity param_v = new ParamSendEntity();
        param_v.setParaName("version");
        param_v.setContenBody("1");
        postParams.add(param_v);

        String type = String.valueOf(9);
        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(type);
        postParams.add(param_type);
        Pair<Long, Integer> timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = String.valueOf(CampusSettings.provinceId);
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);
        String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());

        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);

        UrlConstant urlConstant = new UrlConstant(CampusSettings.getWifiUrl(9), HttpMethod.GET);
        ServerResponseTelecomPassword rsp = null;

        try {
            rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
            if (rsp == null) {
                return null;
            }
        } catch (HttpRequestStatusException e) {
            // The cast and field access here expect the error body to carry a payload.
            if (TextUtils.equals(e.getStatusCode(), "60018")) {
                TelecomWifiRes ret = ((ServerResponseTelecomPassword) e.getServerResponse()).telecomWifiRes;
                ret.statusCode = "60018";
                return ret;
            } else {
                throw e;
            }
        }
        if (rsp.telecomWifiRes != null) {
            lastServerTime = ConvertUtil.stringToLong(rsp.telecomWifiRes.time);
            // The redirect goes under key 13, which fetchWifiResByKey uses as its endpoint.
            CampusSettings.putWifiUrl(13, rsp.telecomWifiRes.getRedirect());
        }
        // rsp is non-null by this point, so null is returned only when the reply had no payload.
        return rsp != null ? rsp.telecomWifiRes : null;
    }

    /**
     * Shortcut for getWifiUrlTriple with type 1, so it posts to the key 4 endpoint and, on status
     * 0, runs the role probe and saving.
     */
    @Override
    public WifiUrl getWifiUrlByAccount(String pc, String selectId) throws ConnectException, HttpException, HttpRequestStatusException {
        return getWifiUrlTriple(pc, selectId, String.valueOf(1));
    }

    /**
     * Type 11 request to the key 11 endpoint that checkWifiBatch stores. A WifiUrl in the reply is
     * stored under its own type. Nothing is returned, so callers only see failures as exceptions.
     */
    @Override
    public void disconnectWifi(String wifiNo) throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);
        pathParams.put("qrCodeId", wifiNo);

        List<ParamEntity> postParams = new ArrayList<>();

        String type = String.valueOf(11);
        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(type);
        postParams.add(param_type);
        Pair<Long, Integer> timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = String.valueOf(CampusSettings.provinceId);
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);

        String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);
        UrlConstant urlConstant = new UrlConstant(CampusSettings.getWifiUrl(11), HttpMethod.GET);
        ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
        if (rsp != null && rsp.wifiUrl != null) {
            CampusSettings.putWifiUrl(rsp.wifiUrl.type, rsp.wifiUrl.getUrl());
        }
    }

    /**
     * Type 13 request that sends the current SSID and WiFi IP to the key 13 endpoint stored by
     * fetchWifiResByName. If either value is empty, which includes WiFi being off, no request is
     * made and null is returned.
     */
    @Override
    public TelecomWifiRes fetchWifiResByKey(String wifiNo) throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);
        pathParams.put("qrCodeId", wifiNo);
        // Both helpers clear the saved WiFi state when WiFi is disabled, so this call has that
        // effect even when it returns null.
        String currentSsid = getCurrentSsid();
        String currentIp = getWifiIpAddress();
        TelecomWifiRes res = null;
        if (!TextUtils.isEmpty(currentSsid) && !TextUtils.isEmpty(currentIp)) {
            List<ParamEntity> postParams = new ArrayList<>();
            ParamSendEntity param_ssid = new ParamSendEntity();
            param_ssid.setParaName("ssid");
            param_ssid.setContenBody(currentSsid);
            postParams.add(param_ssid);

            ParamSendEntity param_ulanIp = new ParamSendEntity();
            param_ulanIp.setParaName("ulanIp");
            param_ulanIp.setContenBody(currentIp);
            postParams.add(param_ulanIp);

            String type = String.valueOf(13);
            ParamSendEntity param_type = new ParamSendEntity();
            param_type.setParaName("type");
            param_type.setContenBody(type);
            postParams.add(param_type);
            Pair<Long, Integer> timeResult = getRequestTime();

            long time = timeResult.first;
            int timeType = timeResult.second;
            ParamSendEntity param_ttt = new ParamSendEntity();
            param_ttt.setParaName("ttt");
            param_ttt.setContenBody(String.valueOf(timeType));
            postParams.add(param_ttt);
            ParamSendEntity param_time = new ParamSendEntity();
            param_time.setParaName("time");
            param_time.setContenBody(String.valueOf(time));
            postParams.add(param_time);
            String provinceId = String.valueOf(CampusSettings.provinceId);
            ParamSendEntity param_pid = new ParamSendEntity();
            param_pid.setParaName("provinceId");
            param_pid.setContenBody(provinceId);
            postParams.add(param_pid);

            String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());
            ParamSendEntity param_sign = new ParamSendEntity();
            param_sign.setParaName("sign");
            param_sign.setContenBody(sign);
            postParams.add(param_sign);
            UrlConstant urlConstant = new UrlConstant(CampusSettings.getWifiUrl(13), HttpMethod.GET);
            ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);


            if (rsp != null && rsp.telecomWifiRes != null) {
                if (TextUtils.equals(rsp.getStatus(), "0")) {

                }
                res = rsp.telecomWifiRes;
            }

        }
        return res;

    }

    /**
     * Returns an empty string when WiFi is disabled, else the connected SSID with one pair of
     * surrounding double quotes removed. Example: "Campus" in quotes becomes Campus; an unquoted
     * name is returned unchanged.
     */
    private String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String ssid = "";
        if (!wifiManager.isWifiEnabled()) {
            TelecomWifiServiceImpl.saveWifiState(false, null, null, null);
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    private String getWifiIpAddress() {
        String ip = null;
        WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            TelecomWifiServiceImpl.saveWifiState(false, null, null, null);
        } else {
            // 获取Wifi信息
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // 获取DHCP信息
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            int ipAddress = wifiInfo.getIpAddress();

            int si = ipAddress != 0 ? ipAddress : dhcpInfo.ipAddress;
            // The int holds the first octet in its lowest byte, so bytes are read from low to
            // high, and each mask keeps a sign-extended top byte within 0 to 255. Example:
            // 0x0100A8C0 gives 192.168.0.1.
            ip = (si & 0xFF) + "." + ((si >> 8) & 0xFF) + "." + ((si >> 16) & 0xFF) + "." + ((si >> 24) & 0xFF);
        }
        return ip;
    }

    /**
     * Type 12 DELETE for the saved qr code id. Unlike getWifiIpAddress, it leaves the saved state
     * alone when WiFi is off and then sends a null ulanIp. On any reply object it clears the saved
     * qr code id, province, offline URL and WiFi state, and returns the reply's response text.
     */
    @Override
    public String getWifiHost(String id) throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);
        pathParams.put("qrCodeId", id);
        String ip = null;
        WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
        } else {
            // 获取Wifi信息
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // 获取DHCP信息
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            int ipAddress = wifiInfo.getIpAddress();

            int si = ipAddress != 0 ? ipAddress : dhcpInfo.ipAddress;
            ip = (si & 0xFF) + "." + ((si >> 8) & 0xFF) + "." + ((si >> 16) & 0xFF) + "." + ((si >> 24) & 0xFF);
        }
        List<ParamEntity> postParams = new ArrayList<>();
        ParamSendEntity param_ulanIp = new ParamSendEntity();
        param_ulanIp.setParaName("ulanIp");
        param_ulanIp.setContenBody(ip);
        postParams.add(param_ulanIp);

        String type = String.valueOf(12);
        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(type);
        postParams.add(param_type);
        Pair<Long, Integer> timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);

        // Prefers the province saved by getWifiUrlTriple or bindWifiUrlWithType (currentRole at
        // that time), else provinceId. The sign parses this same string, so the param and the sign
        // agree.
        String provinceId = CampusSettings.getQrCodeProvinceId();
        if (TextUtils.isEmpty(provinceId)) {
            provinceId = String.valueOf(CampusSettings.provinceId);
        }
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);

        String sign = buildSign(DeviceUtils.getDeviceInfo().url, ConvertUtil.stringToLong(provinceId), String.valueOf(time), type, ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);
        // Key 12 first, else the offline URL that getWifiUrlTriple copied from key 12.
        String disconnUrl = CampusSettings.getWifiUrl(12);
        if (TextUtils.isEmpty(disconnUrl)) {
            disconnUrl = CampusSettings.getOfflineUrl();
        }
        UrlConstant urlConstant = new UrlConstant(disconnUrl, HttpMethod.DELETE, false);
        ServerResponseTelecomPassword rsp;

        // A ConnectException or SSLException gets exactly one retry with the same params and time.
        // A second failure, or any other exception, propagates to the caller.
        try {
            rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
        } catch (Exception e) {
            if (e instanceof ConnectException || e instanceof SSLException) {
                rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
            } else {
                throw e;
            }
        }
        String ret = null;
        if (rsp != null) {
            // State is cleared only when a reply object comes back; a null reply leaves it intact,
            // and the method returns null.
            CampusSettings.saveQrCodeId("");
            CampusSettings.saveQrCodeProvinceId("");
            CampusSettings.saveOfflineUrl("");
            TelecomWifiServiceImpl.saveWifiState(false, null, null, null);
            ret = rsp.response;
        }
        return ret;
    }

    /**
     * Type 6 GET to the key 6 endpoint that sends the one-shot account like getWifiUrlPair. The
     * reply's time is already numeric and goes straight into lastServerTime. Its redirect goes
     * under key 10, which buildWifiSignature uses.
     */
    @Override
    public WifiOnlines fetchWifiOnlineList() throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();

        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);
        List<ParamEntity> postParams = new ArrayList<>();
        String type = String.valueOf(6);
        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(type);
        postParams.add(param_type);
        if (!TextUtils.isEmpty(CampusSettings.account)) {
            ParamSendEntity param_account = new ParamSendEntity();
            param_account.setParaName("account");
            param_account.setContenBody(CampusSettings.account);
            postParams.add(param_account);
            CampusSettings.account = null;
            CampusSettings.accountPassword = null;
        }
        Pair<Long, Integer> timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = String.valueOf(CampusSettings.provinceId);
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);
        String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);

        UrlConstant urlConstant = new UrlConstant(CampusSettings.getWifiUrl(6), HttpMethod.GET);
        ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
        WifiOnlines ret = null;
        if (rsp != null) {
            if (rsp.wifiOnlines != null) {
                lastServerTime = rsp.wifiOnlines.time;
                CampusSettings.putWifiUrl(10, rsp.wifiOnlines.getRedirect());
            }
            ret = rsp.wifiOnlines;
        }
        return ret;
    }

    /**
     * Type 10 DELETE to the key 10 endpoint stored by fetchWifiOnlineList; returns only the
     * reply's status. ip is sent as wanip and certCode as brasip.
     */
    @Override
    public String buildWifiSignature(String qrcode, String ip, String certCode) throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();

        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);

        List<ParamEntity> postParams = new ArrayList<>();
        // An empty qrcode is sent as 0, so the qrCodeId field is never empty.
        if (TextUtils.isEmpty(qrcode)) {
            qrcode = "0";
        }
        ParamSendEntity param_qrcode = new ParamSendEntity();
        param_qrcode.setParaName("qrCodeId");
        param_qrcode.setContenBody(qrcode);
        postParams.add(param_qrcode);

        ParamSendEntity param_ip = new ParamSendEntity();
        param_ip.setParaName("wanip");
        param_ip.setContenBody(ip);
        postParams.add(param_ip);

        ParamSendEntity param_brasip = new ParamSendEntity();
        param_brasip.setParaName("brasip");
        param_brasip.setContenBody(certCode);
        postParams.add(param_brasip);

        String type = String.valueOf(10);
        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(type);
        postParams.add(param_type);
        Pair<Long, Integer> timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = String.valueOf(CampusSettings.provinceId);
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);
        String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);
        UrlConstant urlConstant = new UrlConstant(CampusSettings.getWifiUrl(10), HttpMethod.DELETE);
        ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
        return rsp != null ? rsp.getStatus() : null;
    }

    /**
     * Refreshes the endpoint table from a URL the caller gives. Only ttt and time are sent, with
     * no sign. A reply's endpoints go to updateWifiUrls; when the reply carries a privilege,
     * provinceId (if present) and the profile's WiFi privilege are updated as well. A request that
     * throws gets one retry with the same params, and all failures are printed or dropped, never
     * thrown.
     */
    @Override
    public void enableWifi(String urlVal) {
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", LoochaCookie.getLoochaUserId());
        UrlConstant urlConstant = new UrlConstant(urlVal, HttpMethod.GET);
        List<ParamEntity> postParams = new ArrayList<>();
        Pair<Long, Integer> timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        // If adding the params throws, the catch fetches a network time and adds time and ttt
        // again, and that new time is the one passed to the request below.
        try {

            ParamSendEntity param_ttt = new ParamSendEntity();
            param_ttt.setParaName("ttt");
            param_ttt.setContenBody(String.valueOf(timeType));
            postParams.add(param_ttt);
            ParamSendEntity param_time = new ParamSendEntity();
            param_time.setParaName("time");
            param_time.setContenBody(String.valueOf(time));
            postParams.add(param_time);


        } catch (Exception e) {
            e.printStackTrace();
            try {
                Pair<Long, Integer> networkTime = getNetworkTime();
                time = networkTime.first;
                timeType = networkTime.second;


                ParamSendEntity param_time_again = new ParamSendEntity();
                param_time_again.setParaName("time");
                param_time_again.setContenBody(String.valueOf(time));
                postParams.add(param_time_again);


                ParamSendEntity param_ttt_again = new ParamSendEntity();
                param_ttt_again.setParaName("ttt");
                param_ttt_again.setContenBody(String.valueOf(timeType));
                postParams.add(param_ttt_again);

            } catch (Exception ex) {

            }
        }
        boolean syncSuccess = false;
        try {
            ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
            // Set as soon as the call returns, so a null reply still counts as synced, and only an
            // exception leads to the retry.
            syncSuccess = true;
            if (rsp != null) {
                CampusSettings.updateWifiUrls(rsp.wifiUrls);
                // provinceId is only taken over when a privilege is present too; a reply with a
                // provinceId but no privilege leaves it unchanged.
                if (rsp.wifiUrls != null && rsp.wifiUrls.privilege != null) {
                    if (rsp.wifiUrls.provinceId != null) {
                        CampusSettings.provinceId = rsp.wifiUrls.provinceId;
                    }
                    CacheStudent student = CampusSettings.getSelfProfile();
                    student.setWifiApiPrivilege(rsp.wifiUrls.privilege);
                    CacheStudent.updatePreferences(student);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!syncSuccess) {
            retrySyncWifiUrls(pathParams, urlConstant, postParams, String.valueOf(time));
        }
    }

    /**
     * The single retry used by enableWifi. It reuses the same params and time string, so the
     * request time is not refreshed, applies the reply the same way enableWifi does, and swallows
     * any exception.
     */
    private void retrySyncWifiUrls(HashMap<String, String> pathParams, UrlConstant urlConstant, List<ParamEntity> postParams, String time) {
        try {
            ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
            if (rsp != null) {
                CampusSettings.updateWifiUrls(rsp.wifiUrls);
                if (rsp.wifiUrls != null && rsp.wifiUrls.privilege != null) {
                    if (rsp.wifiUrls.provinceId != null) {
                        CampusSettings.provinceId = rsp.wifiUrls.provinceId;
                    }
                    CacheStudent student = CampusSettings.getSelfProfile();
                    student.setWifiApiPrivilege(rsp.wifiUrls.privilege);
                    CacheStudent.updatePreferences(student);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * GET without a body through queryFromCloud. It hands the reply's endpoints to updateWifiUrls
     * and takes any provinceId. When a privilege is present it is stored as the profile's exp
     * privilege, not the WiFi privilege that enableWifi sets. Any exception is printed and
     * swallowed.
     */
    @Override
    public void disableWifi(String url) {
        try {
            String uid = LoochaCookie.getLoochaUserId();

            HashMap<String, String> pathParams = new HashMap<>();
            pathParams.put("user_id", uid);

            UrlConstant urlConstant = new UrlConstant(url, HttpMethod.GET);
            ServerResponseTelecomPassword rsp = NewBaseProcessor.queryFromCloud(pathParams, urlConstant, null, ServerResponseTelecomPassword.class);
            if (rsp != null) {
                CampusSettings.updateWifiUrls(rsp.wifiUrls);
                if (rsp.wifiUrls.provinceId != null) {
                    CampusSettings.provinceId = rsp.wifiUrls.provinceId;
                }
                if (rsp.wifiUrls != null && rsp.wifiUrls.privilege != null) {
                    CacheStudent student = CampusSettings.getSelfProfile();
                    student.setExpApiPrivilege(rsp.wifiUrls.privilege);
                    CacheStudent.updatePreferences(student);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * POSTs the mac as password with a sign to a caller-given URL, switched from http to https.
     * The mobile is picked by the same bound-account walk as buildSign, but this sign hashes the
     * URL plus password and mobile and is not upper-cased. No user path params are sent.
     */
    @Override
    public WifiUrl getWifiUrlByMac(String urlVal, String mac) throws ConnectException, HttpException, HttpRequestStatusException {
        String mobile = LoochaCookie.getUserMobile();
        String[] val = LoochaCookie.getBindAccounts();

        for (String anVal : val) {
            String current = anVal;
            if (TextUtils.isEmpty(current) || current.contains("_")) {
                current = mobile;
            }
            mobile = current;
        }
        String convertUrl = urlVal + "&password=" + mac + "&mobile=" + mobile;
        String sign = HashUtil.digest(convertUrl);
        UrlConstant urlConstant = new UrlConstant(urlVal.replace("http://", "https://"), HttpMethod.POST);
        List<ParamEntity> postParams = new ArrayList<>();
        ParamSendEntity param_mac = new ParamSendEntity();
        param_mac.setParaName("password");
        param_mac.setContenBody(mac);
        postParams.add(param_mac);
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);
        // The greedy regex keeps what follows the last time=, and the call below cuts that at the
        // first &. Example: ...&time=123&x=2 gives 123&x=2, then 123. Without time= the regex does
        // not match, and the URL up to its first & is passed instead.
        String time = urlVal.replaceAll(".*time=(.*)", "$1");

        ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(null, urlConstant, postParams, time.indexOf("&") != -1 ? time.substring(0, time.indexOf("&")) : time, ServerResponseTelecomPassword.class);
        return rsp != null ? rsp.wifiUrl : null;
    }

    /**
     * Same flow as getWifiUrlByMac with an extra account field; the account is sent but is not
     * part of the signed string.
     */
    @Override
    public WifiUrl getWifiUrlByDevice(String urlVal, String mac, String account) throws ConnectException, HttpException, HttpRequestStatusException {
        String mobile = LoochaCookie.getUserMobile();
        String[] val = LoochaCookie.getBindAccounts();

        for (String anVal : val) {
            String current = anVal;
            if (TextUtils.isEmpty(current) || current.contains("_")) {
                current = mobile;
            }
            mobile = current;
        }
        // Signs the same text as getWifiUrlByMac, so two calls that differ only in account carry
        // the same sign.
        String convertUrl = urlVal + "&password=" + mac + "&mobile=" + mobile;
        String sign = HashUtil.digest(convertUrl);
        UrlConstant urlConstant = new UrlConstant(urlVal.replace("http://", "https://"), HttpMethod.POST);
        List<ParamEntity> postParams = new ArrayList<>();
        ParamSendEntity param_device = new ParamSendEntity();
        param_device.setParaName("password");
        param_device.setContenBody(mac);
        postParams.add(param_device);
        ParamSendEntity param_account = new ParamSendEntity();
        param_account.setParaName("account");
        param_account.setContenBody(account);
        postParams.add(param_account);
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);
        String time = urlVal.replaceAll(".*time=(.*)", "$1");

        ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(null, urlConstant, postParams, time.indexOf("&") != -1 ? time.substring(0, time.indexOf("&")) : time, ServerResponseTelecomPassword.class);
        return rsp != null ? rsp.wifiUrl : null;
    }

    /**
     * GET on a caller-given URL switched to https. Each type 1 entry in the reply is stored under
     * key -3 with a currentVersion_ prefix, so when there are several, the last one wins;
     * fetchWifiPairWithKey strips that prefix on its rec path. Returns the reply's response text.
     */
    @Override
    public String getWifiProfile(String url) throws ConnectException, HttpException, HttpRequestStatusException {
        UrlConstant urlConstant = new UrlConstant(url.replace("http://", "https://"), HttpMethod.GET);
        ServerResponseTelecomPassword rsp = NewBaseProcessor.queryFromCloud(null, urlConstant, null, ServerResponseTelecomPassword.class);
        String ret = null;
        if (rsp != null) {
            if (rsp.wifiUrls != null) {
                List<WifiUrl> wifiUrls = rsp.wifiUrls.getWifiUrls();
                for (WifiUrl wifiUrl : wifiUrls) {
                    if (wifiUrl.type == 1) {
                        CampusSettings.putWifiUrl(-3, CampusSettings.currentVersion + "_" + wifiUrl.getUrl());
                    }
                }
                // provinceId is updated whenever wifiUrls carries one, with no privilege
                // condition, unlike enableWifi.
                if (rsp.wifiUrls.provinceId != null) {
                    CampusSettings.provinceId = rsp.wifiUrls.provinceId;
                }
            }
            ret = rsp.response;
        }

        return ret;
    }

    /**
     * Signed DELETE to the key 16 endpoint with no type field: 16 goes into sstype and is signed
     * as the type. Returns true only on status 0. A status error gives false, while connection and
     * HTTP errors propagate.
     */
    @Override
    public boolean isWifiReady() throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);

        List<ParamEntity> postParams = new ArrayList<>();
        Pair<Long, Integer> timeResult = getRequestTime();


        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = String.valueOf(CampusSettings.provinceId);
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);
        ParamSendEntity param_sstype = new ParamSendEntity();
        param_sstype.setParaName("sstype");
        param_sstype.setContenBody(String.valueOf(16));
        postParams.add(param_sstype);

        String type = String.valueOf(16);
        String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);

        UrlConstant urlConstant = new UrlConstant(CampusSettings.getWifiUrl(16), HttpMethod.DELETE);
        ServerResponseTelecomPassword rsp;
        try {
            rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
            if (rsp != null && rsp.getStatus() != null && TextUtils.equals(rsp.getStatus(), "0")) {
                return true;
            }
        } catch (HttpRequestStatusException e) {
            return false;
        }
        return false;
    }

    /**
     * Same body as getWifiUrlPair, type 2 with the one-shot account, but it POSTs to postUrl
     * instead of the key 2 endpoint.
     */
    @Override
    public WifiUrl getWifiUrlByHost(String pc, String selectId) throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);

        List<ParamEntity> postParams = new ArrayList<>();
        ParamSendEntity param_qrcode = new ParamSendEntity();
        param_qrcode.setParaName("qrcode");
        param_qrcode.setContenBody(pc);
        postParams.add(param_qrcode);
        ParamSendEntity param_code = new ParamSendEntity();
        param_code.setParaName("code");
        param_code.setContenBody(selectId);
        postParams.add(param_code);
        if (!TextUtils.isEmpty(CampusSettings.account)) {
            ParamSendEntity param_account = new ParamSendEntity();
            param_account.setParaName("account");
            param_account.setContenBody(CampusSettings.account);
            postParams.add(param_account);
            CampusSettings.account = null;
            CampusSettings.accountPassword = null;
        }

        String type = String.valueOf(2);
        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(type);
        postParams.add(param_type);
        Pair<Long, Integer> timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = String.valueOf(CampusSettings.provinceId);
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);

        String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);
        UrlConstant urlConstant = new UrlConstant(postUrl, HttpMethod.POST);
        ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);

        return rsp != null ? rsp.wifiUrl : null;
    }

    /**
     * Same as getWifiUrlTriple, but it POSTs to postUrl whatever the type. On type 1 with status 0
     * it runs the same role probe and saves the qr code id, province and returned URL, but does
     * not copy key 12 into the offline URL.
     */
    public WifiUrl bindWifiUrlWithType(String pc, String selectId, String type) throws ConnectException, HttpException, HttpRequestStatusException {
        String uid = LoochaCookie.getLoochaUserId();
        HashMap<String, String> pathParams = new HashMap<>();
        pathParams.put("user_id", uid);

        List<ParamEntity> postParams = new ArrayList<>();
        ParamSendEntity param_qrcode = new ParamSendEntity();
        param_qrcode.setParaName("qrcode");
        param_qrcode.setContenBody(TextUtils.isEmpty(pc) ? CampusSettings.qrcode : pc);
        postParams.add(param_qrcode);

        ParamSendEntity param_code = new ParamSendEntity();
        param_code.setParaName("code");
        param_code.setContenBody(selectId);
        postParams.add(param_code);
        if (!TextUtils.isEmpty(CampusSettings.account)) {
            ParamSendEntity param_account = new ParamSendEntity();
            param_account.setParaName("account");
            param_account.setContenBody(CampusSettings.account);
            postParams.add(param_account);
            CampusSettings.account = null;
            CampusSettings.accountPassword = null;
        }

        ParamSendEntity param_type = new ParamSendEntity();
        param_type.setParaName("type");
        param_type.setContenBody(type);
        postParams.add(param_type);
        Pair<Long, Integer> timeResult = getRequestTime();

        long time = timeResult.first;
        int timeType = timeResult.second;
        ParamSendEntity param_ttt = new ParamSendEntity();
        param_ttt.setParaName("ttt");
        param_ttt.setContenBody(String.valueOf(timeType));
        postParams.add(param_ttt);
        ParamSendEntity param_time = new ParamSendEntity();
        param_time.setParaName("time");
        param_time.setContenBody(String.valueOf(time));
        postParams.add(param_time);
        String provinceId = String.valueOf(CampusSettings.provinceId);
        ParamSendEntity param_pid = new ParamSendEntity();
        param_pid.setParaName("provinceId");
        param_pid.setContenBody(provinceId);
        postParams.add(param_pid);

        String sign = buildSign(DeviceUtils.getDeviceInfo().url, CampusSettings.provinceId, String.valueOf(time), type, ServerSetting.getServerDeviceId());
        ParamSendEntity param_sign = new ParamSendEntity();
        param_sign.setParaName("sign");
        param_sign.setContenBody(sign);
        postParams.add(param_sign);
        String url = postUrl;
        UrlConstant urlConstant = new UrlConstant(url, HttpMethod.POST);
        ServerResponseTelecomPassword rsp = NewBaseProcessor.postCommonWifiToCloud(pathParams, urlConstant, postParams, String.valueOf(time), ServerResponseTelecomPassword.class);
        if (rsp != null) {
            boolean networkServer = false;
            if (TextUtils.equals(rsp.getStatus(), "0") && TextUtils.equals(type, String.valueOf(1))) {
                networkServer = true;
            }
            if(!checkNetworkAccess(networkServer)){
                throw new HttpRequestStatusException(String.valueOf(1));
            }
            if (networkServer) {
                String id = ApplicationUtil.getString(LoochaApplication.getInstance(), "qrcode_id", "wifi_store", "");
                CampusSettings.saveQrCodeId(id);
                // As in getWifiUrlTriple, currentRole is saved as the province that getWifiHost
                // later signs with.
                CampusSettings.saveQrCodeProvinceId(String.valueOf(CampusSettings.currentRole));
                if (rsp.wifiUrl != null) {
                    CampusSettings.putWifiUrl(rsp.wifiUrl.type, rsp.wifiUrl.getUrl());
                }
            }

            return rsp.wifiUrl;
        }
        return null;
    }

    /**
     * Type 1 shortcut for bindWifiUrlWithType, so a status 0 reply runs the network probe and the
     * saving.
     */
    @Override
    public WifiUrl getWifiUrlByWifiCode(String pc, String selectId) throws ConnectException, HttpException, HttpRequestStatusException {
        return bindWifiUrlWithType(pc, selectId, String.valueOf(1));
    }
}
