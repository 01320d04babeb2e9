/*
 * Sends the signed HTTP requests behind the WifiApi operations: fetching Wi-Fi account details,
 * submitting scanned codes, checking and listing online sessions, releasing bindings and
 * refreshing the endpoint table. Most methods build the same kind of parameter list, made of an
 * operation type, a time value with its source code under "ttt", the province id and a "sign"
 * digest from buildSign, and pass it with the same time string to
 * NewBaseProcessor.postCommonWifiToCloud. Endpoints come from CampusSettings.getWifiUrl slots
 * keyed by integers, and several responses write slots that later calls read, such as redirects
 * into slots 10, 11 and 13 and the prefixed slot -3. Time values move through the static
 * cachedServerTime and HttpClient2.lastServerTime, which each getTimeForRequest call consumes and
 * resets, while OnlineStateHolder and CampusSettings carry binding state from one call to the
 * next.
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
import com.teltano.loochadroid.campuscloud.mvp.model.WifiApi;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.ServerResponseTelecomPassword;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.WifiOnlines;
import com.teltano.loochadroid.model.server.WifiUrl;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.SystemUtil;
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
 * Holds no instance fields; all shared state is static or lives in CampusSettings,
 * OnlineStateHolder and HttpClient2, so every instance sees and changes the same values.
 */
public class SessionHolder implements WifiApi {
    /**
     * Server time taken from the last response that carried one (queryTelecomWifi, checkWifiByIps,
     * queryWifiInfo, queryOnlineWifis). getTimeForRequest reads it once and resets it to 0, so it
     * affects at most the next signed request.
     */
    public static long cachedServerTime = 0;
    /**
     * The builder joins its literal pieces once, at class load; bindingPath and lingPath copy its
     * text at that moment and add one more segment each.
     */
    public static final StringBuilder basePath = new StringBuilder().append("/#us").append("er_id#").append("/").append("wifi");
    /**
     * Appended to the telecom server address by queryWifiStatus.
     */
    public static final String bindingPath = new StringBuilder().append(basePath).append("/").append("binding").toString();
    public static final String lingPath = new StringBuilder().append(basePath).append("/").append("ling").toString();
    /**
     * Set from outside this class; sendQrCodeToUrl and sendQrCodeForMobileTo post to it instead of
     * using a CampusSettings slot.
     */
    public static String sendQrUrl;

    /**
     * Passing null skips the parse step in resolveTime, so the result comes from SNTP or, failing
     * that, the local clock.
     */
    private Pair<Long, Integer> getCurrentTime() {
        return resolveTime(null);
    }

    /**
     * Returns a time in epoch milliseconds plus a source code: 0 when it came from passiveTime or
     * SNTP, 1 when it fell back to the device clock. getTimeForRequest adds code 2 for cached
     * server times.
     */
    private Pair<Long, Integer> resolveTime(String passiveTime) {
        Long currentTime = null;
        // 首先取passiveTime
        if (passiveTime != null) {
            try {
                Calendar c = Calendar.getInstance();
                // The string is parsed with the Date(String) constructor; any parse failure is
                // swallowed, currentTime stays null, and the method moves on to SNTP.
                c.setTime(new Date(passiveTime));
                c.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
                currentTime = c.getTimeInMillis();
            } catch (Exception e) {

            }
        }
        // A parsed time of zero or less is treated like a failed parse and does not end the
        // search.
        if (currentTime != null && currentTime > 0) {
            return new Pair<>(currentTime, 0);
        }
        LogUtil.log("gdtest","===============================start getTime="+System.currentTimeMillis());
        // The SNTP lookup runs on the calling thread; the two timestamps logged around it show how
        // long it took.
        currentTime = SntpTimeService.getInstance().getNtpTime();
        LogUtil.log("gdtest", "=============================== getTime end="+System.currentTimeMillis());

        LogUtil.log("getTime", new Object[]{"file sntp server time = ", currentTime});
        // A non-positive SNTP result means no network time was obtained, so the device clock is
        // used and marked with source code 1 so the server can tell it apart.
        if (currentTime <= 0) {
            currentTime = System.currentTimeMillis();
            LogUtil.log("getTime", new Object[]{"lcoal time = ", currentTime});
            return new Pair<>(currentTime, 1);
        }

        return new Pair<>(currentTime, 0);
    }


    /**
     * 获取时间， 并记录时间来源
     *
     * @return Pair first 时间， second 本地时间1， 缓存的服务器时间2， 其他0
     */
    public Pair<Long, Integer> getTimeForRequest() {
        // Tries the two cached server times in order, cachedServerTime and then
        // HttpClient2.lastServerTime, and uses one only if it is positive and differs from the
        // local clock by more than five minutes; otherwise the time comes from getCurrentTime.
        if (cachedServerTime > 0 && isTimeSkewed(cachedServerTime)) {
            long mTime = cachedServerTime;
            // Both caches are reset before returning, so a cached server time is sent with one
            // request only.
            cachedServerTime = 0;
            HttpClient2.lastServerTime = 0;
            return new Pair<>(mTime, 2);
        } else {
            // A cached value that is close to the local clock is dropped here. Example: local
            // 10:00:00 and cached 10:03:00 differ by 180000 ms, which is under 300000, so the
            // cache is cleared and the request uses SNTP or local time instead.
            cachedServerTime = 0;
            if (HttpClient2.lastServerTime > 0 && isTimeSkewed(HttpClient2.lastServerTime)) {
                long mTime = HttpClient2.lastServerTime;
                HttpClient2.lastServerTime = 0;
                return new Pair<>(mTime, 2);
            }
            // Reached when neither cache was usable; lastServerTime is cleared as well so a stale
            // value cannot be picked up on a later call.
            HttpClient2.lastServerTime = 0;
            return getCurrentTime();
        }
    }

    // true when the given time differs from the local clock by more than five minutes
    private boolean isTimeSkewed(long mTime) {
        long currentTime = System.currentTimeMillis();
        if (currentTime > 0 && mTime > 0) {
            // Checks both directions separately. Example: local 1000000 and mTime 1400000 differ
            // by 400000 ms, over 300000, so the result is true; a gap of exactly 300000 ms gives
            // false.
            if ((currentTime - mTime > 0) && (currentTime - mTime) > 300000L
                    || (mTime - currentTime > 0) && (mTime - currentTime) > 300000L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed type 1 with the caller's isSend flag; see queryTelecomWifi.
     */
    @Override
    public Pair<String, TelecomWifiRes> queryTelecomWifiDefault(boolean isSend) throws ConnectException, HttpException, HttpRequestStatusException {
    return queryTelecomWifi(1,isSend);
    }

    /**
     * Builds the signed GET for one request type and returns the response status with its
     * TelecomWifiRes, or null when the processor returns nothing. A server status error does not
     * propagate: its status code and the body's TelecomWifiRes are returned instead.
     */
    @Override
    public Pair<String, TelecomWifiRes> queryTelecomWifi(int type,boolean isSend) throws ConnectException, HttpException, HttpRequestStatusException {
        String user_id = LoochaCookie.getLoochaUserId();
        Context context = LoochaApplication.getInstance().getApplicationContext();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        Pair<String, TelecomWifiRes> pair = null;
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        ParamEntity p = new ParamSendEntity();
        p.setParaName("v");
        p.setContenBody("2");
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("type");
        p.setContenBody(String.valueOf(type));
        urlParas.add(p);
        // Sent as "1" only when Wi-Fi is not connected and mobile data is; with Wi-Fi connected it
        // is always "0".
        boolean isWWan = !NetworkUtils.isWifiConnected(context) ? NetworkUtils.isMobileConnected(context):false;

        p = new ParamSendEntity();
        p.setParaName("wwan");
        p.setContenBody(isWWan?"1":"0");
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("wanip");
        p.setContenBody(NetworkUtils.getPublicIpAddress());
        urlParas.add(p);

        LogUtil.log("zack", "gettime---start=" + System.currentTimeMillis());
        // The same curruntTime is sent as "time", included in the sign and passed to
        // postCommonWifiToCloud, so the three must stay in step if this call is moved or repeated.
        Pair<Long, Integer> times = getTimeForRequest();
        LogUtil.log("zack", "gettime---end=" + System.currentTimeMillis());

        long curruntTime = times.first;
        int timeFrom = times.second;
        p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);
        // isSend switches both the sent provinceId and the signed one to currentVersion.
        long provinceId = isSend? CampusSettings.currentVersion:CampusSettings.provinceId;

        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(String.valueOf(provinceId));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        // buildSign receives the same province value and type string that are sent as parameters,
        // so changing either parameter without changing the sign arguments makes them disagree.
        p.setContenBody(buildSign(android.os.Build.MODEL, isSend? CampusSettings.currentVersion:CampusSettings.provinceId, String.valueOf(curruntTime), String.valueOf(type), ServerSetting.getServerDeviceId()));
        urlParas.add(p);
        try {
            UrlConstant uc;
            // URL choice: without isSend always slot 1. With isSend the slot -3 value is used
            // after removing its version prefix, but slot 1 is used when test mode is on and slot
            // 1 is set, or when slot -3 lacks the current version prefix.
            if ( isSend ){
                // Slot -3 is written by queryExpUrl as currentVersion + "_" + url.
                String wifi_code = CampusSettings.getWifiUrl(Integer.valueOf(-3));
                boolean isTest = CampusSettings.isTest();
                // In test mode a non-empty slot 1 clears wifi_code, which sends control to the
                // slot 1 branch below.
                if ( isTest){
                    String mWifiCode = CampusSettings.getWifiUrl(Integer.valueOf(1));
                    if ( !TextUtils.isEmpty( mWifiCode)){
                        new UrlConstant(CampusSettings.getWifiUrl(Integer.valueOf(1)), HttpMethod.GET);
                        wifi_code = null;
                    }
                }
                if(wifi_code != null){
                    // Example: with currentVersion 3 and slot -3 holding "3_U", the first two
                    // characters are cut off and the request goes to U; a value stored under an
                    // older version has no matching prefix and slot 1 is used.
                    if ( CampusSettings.getWifiUrl(Integer.valueOf(-3)).indexOf(CampusSettings.currentVersion+"_")>=0){
                        wifi_code = wifi_code.substring((CampusSettings.currentVersion+"_").length());
                        uc = new UrlConstant(wifi_code, HttpMethod.GET);
                    }else {
                        uc = new UrlConstant(CampusSettings.getWifiUrl(Integer.valueOf(1)), HttpMethod.GET);
                    }
                }else {
                    uc = new UrlConstant(CampusSettings.getWifiUrl(Integer.valueOf(1)), HttpMethod.GET);
                }
            }else {
                uc = new UrlConstant( CampusSettings.getWifiUrl(Integer.valueOf(1)), HttpMethod.GET);
            }



            LogUtil.log("gdtest","===============================provinceId="+provinceId);

            LogUtil.log("gdtest","===============================GETPASSWORD="+uc.getUrl());
            LogUtil.log("zack", "getpassword---start=" + System.currentTimeMillis());
            ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);

            LogUtil.log("zack", "getpassword---end=" + System.currentTimeMillis());
            if (sp != null) {
                if (sp.telecomWifiRes != null) {
                    // Remembers the server's time so the next getTimeForRequest can use it if the
                    // local clock is more than five minutes off.
                    SessionHolder.cachedServerTime = ConvertUtil.stringToLong(sp.telecomWifiRes.time);
                }
                pair = new Pair(sp.getStatus(), sp.telecomWifiRes);
            }
        } catch (HttpRequestStatusException e) {
            if (TextUtils.equals(e.getStatusCode(), "1")){
                ServerResponseTelecomPassword serverResponseTelecomPassword = (ServerResponseTelecomPassword) e.getServerResponse();
                pair = new Pair(e.getStatusCode(), serverResponseTelecomPassword.telecomWifiRes);
            }else {
                ServerResponseTelecomPassword serverResponseTelecomPassword = (ServerResponseTelecomPassword) e.getServerResponse();
                pair = new Pair(e.getStatusCode(), serverResponseTelecomPassword.telecomWifiRes);
            }

        }
        return pair;
    }


    /**
     * Same request as queryTelecomWifi with the given type and isSend false, so the URL is always
     * slot 1.
     */
    @Override
    public Pair<String, TelecomWifiRes> queryWifiByType(int type) throws ConnectException, HttpException, HttpRequestStatusException {
        return queryTelecomWifi(type,false);
    }

    /**
     * Unsigned GET to the telecom server's binding path with only the user_id header; returns the
     * response status or null.
     */
    @Override
    public String queryWifiStatus() throws ConnectException, HttpException, HttpRequestStatusException {
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        UrlConstant uc = new UrlConstant(ServerAddressPool.getInstance().getTelecomServerAddress() + bindingPath, HttpMethod.GET);
        ServerResponseTelecomPassword sp = NewBaseProcessor.queryFromCloud(heads, uc, null, ServerResponseTelecomPassword.class);
        if (sp != null) {
            return sp.getStatus();
        }
        return null;
    }

    /**
     * Posts a scanned code with its password to slot 2 as type 2, and returns the response text or
     * null.
     */
    @Override
    public String submitQrCode(String imageUUID,String password) throws ConnectException, HttpException, HttpRequestStatusException {
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        ParamEntity p = new ParamSendEntity();
        p.setParaName("qrcode");
        p.setContenBody(imageUUID);
        urlParas.add(p);
        p = new ParamSendEntity();
        p.setParaName("code");
        p.setContenBody(password);
        urlParas.add(p);
        // A pending account is sent once: it is added here and then both the account and its
        // password are cleared, so later requests do not resend it.
        if (!TextUtils.isEmpty(CampusSettings.account)){
            p = new ParamSendEntity();
            p.setParaName("account");
            p.setContenBody(CampusSettings.account);
            urlParas.add(p);
            CampusSettings.account = null;
            CampusSettings.accountPassword = null;
        }
        // The same "2" string is sent as "type" and signed by buildSign.
        int type = 2;
        p = new ParamSendEntity();
        p.setParaName("type");
        String typeStr = String.valueOf(type);
        p.setContenBody(typeStr);
        urlParas.add(p);


        Pair<Long, Integer> times = getTimeForRequest();
        long curruntTime = times.first;
        int timeFrom = times.second;
        p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);

        long provinceId = CampusSettings.provinceId;

        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(String.valueOf(provinceId));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), typeStr, ServerSetting.getServerDeviceId()));
        urlParas.add(p);

        UrlConstant uc = new UrlConstant(  CampusSettings.getWifiUrl(Integer.valueOf(2)), HttpMethod.POST);
        ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);

        if (sp != null) {
            return sp.response;
        }
        return null;
    }

    /**
     * Posts a code to slot 3 or 4 depending on the type value, then, for a successful type "1"
     * request, checks reachability and stores the binding. The third argument, named password, is
     * sent under "type" and signed as the type; imageUUID is sent as "code".
     */
    @Override
    public String sendQrCodeForMobile(String qrCodeId,String imageUUID,String password) throws ConnectException, HttpException, HttpRequestStatusException {
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        ParamEntity p = new ParamSendEntity();
        p.setParaName("qrcode");
        // Falls back to CampusSettings.qrcodeId when no id is given.
        p.setContenBody(TextUtils.isEmpty(qrCodeId) ? CampusSettings.qrcodeId:qrCodeId);
        urlParas.add(p);
        p = new ParamSendEntity();
        p.setParaName("code");
        p.setContenBody(imageUUID);
        urlParas.add(p);
        if (!TextUtils.isEmpty(CampusSettings.account)){
            p = new ParamSendEntity();
            p.setParaName("account");
            p.setContenBody(CampusSettings.account);
            urlParas.add(p);
            CampusSettings.account = null;
            CampusSettings.accountPassword = null;
        }
        p = new ParamSendEntity();
        p.setParaName("type");
        p.setContenBody(password);
        urlParas.add(p);

        LogUtil.log("zack", "sendQRCodeForMobile--time---start=" + System.currentTimeMillis());
        Pair<Long, Integer> times = getTimeForRequest();
        LogUtil.log("zack", "sendQRCodeForMobile--time---end=" + System.currentTimeMillis());
        long curruntTime = times.first;
        int timeFrom = times.second;
        p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);

        long provinceId = CampusSettings.provinceId;

        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(String.valueOf(provinceId));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), password, ServerSetting.getServerDeviceId()));
        urlParas.add(p);

        // Example: a type value of "0" selects slot 3; "1" or any other value selects slot 4.
        String url = CampusSettings.getWifiUrl(Integer.valueOf(TextUtils.equals(String.valueOf(0), password)?3:4));
        UrlConstant uc = new UrlConstant(url, HttpMethod.POST);
        LogUtil.log("zack", "sendQRCodeForMobile-----start=" + System.currentTimeMillis());
        ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);
        LogUtil.log("zack", "sendQRCodeForMobile-----end=" + System.currentTimeMillis());

        if (sp != null) {
            // The extra check and the saving below run only when the server answered status "0"
            // and the type value was "1".
            boolean needCheckProvince = false;
            if (TextUtils.equals(sp.getStatus(), "0") && TextUtils.equals(password,String.valueOf(1))) {
                needCheckProvince = true;
            }

            // An unreachable result turns the successful response into HttpRequestStatusException
            // with status "1", and nothing is saved.
            boolean isNameReachable = checkProvinceReachable(needCheckProvince);

            if (!isNameReachable) {
                throw new HttpRequestStatusException(String.valueOf(1));
            }

            if (needCheckProvince) {
                // The id saved here is read back from the "wifi_store" preferences under key
                // "qrcode_id", not taken from the qrCodeId argument.
                CampusSettings.saveQrCodeId(SystemUtil.getString2(LoochaApplication.getInstance(), "qrcode_id", "wifi_store",""));
                // currentRole is stored as the binding's province id; offline sends and signs this
                // value in preference to CampusSettings.provinceId.
                CampusSettings.saveQrCodeProvinceId(String.valueOf(CampusSettings.currentRole));
                if (sp.wifiUrl!=null) {
                    // The response may carry a new endpoint, which is stored under the slot number
                    // given by its own type.
                    CampusSettings.putWifiUrl(Integer.valueOf(sp.wifiUrl.type), sp.wifiUrl.getUrl());
                }
            }

            return sp.response;
        }
        return null;
    }

    /**
     * Returns true without any network access unless the check is requested and currentRole is
     * 107. In that case it returns true only if the probe page answers HTTP 200 within six
     * attempts, and false on any other outcome or exception.
     */
    private boolean checkProvinceReachable(boolean needCheckProvince) {

        boolean isNameReachable = true;
        if (needCheckProvince) {
            if (CampusSettings.currentRole == 107) {
                try {
                    URL realUrl ;
                    // Slot 14 names the probe page; when it is empty a fixed public address is
                    // probed instead.
                    String qrBaidu = CampusSettings.getWifiUrl(Integer.valueOf(14));
                    if (TextUtils.isEmpty(qrBaidu)){
                        realUrl = new URL("http://www.baidu.com");
                    }else {
                        realUrl = new URL(qrBaidu);

                    }


                    LogUtil.log("zack", "checkOkByProvince-----start=" + System.currentTimeMillis());
                    int responseCode = -1;
                    int i = 0;
                    // poll up to six times, one second apart, until the page answers with 200
                    do {
                        // Each attempt waits one second first and may then spend up to 10 s
                        // connecting and 10 s reading, so the calling thread can be blocked for
                        // about two minutes in the worst case.
                        Thread.sleep(1000);
                        i++;
                        HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
                        // Redirects are not followed, so a 3xx answer counts as a failed attempt
                        // rather than being resolved to its target page.
                        connection.setInstanceFollowRedirects(false);
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        try {
                            connection.connect();
                            responseCode = connection.getResponseCode();
                        } finally {
                            connection.disconnect();
                        }
                        if (responseCode == 200) {
                            isNameReachable = true;
                            return isNameReachable;
                        }
                    } while (i < 6);
                    // Six attempts ended without a 200; the last response code is logged.
                    isNameReachable = false;
                    LogUtil.log("gdtest","responseCode=ping="+responseCode);
                    LogUtil.log("zack", "checkOkByProvince-----end=" + System.currentTimeMillis());
                } catch (Exception e) {
                    LogUtil.log("gdtest","responseCode=pingexcetp="+e.getMessage());
                    isNameReachable = false;
                }

            }
        }
        return isNameReachable;
    }

    /**
     * Produces the uppercase digest of a fixed "key=value&..." string whose keys run mobile,
     * model, provinceId, server_did, time, type. Every argument must equal the value actually
     * sent, because the digest is computed over these values.
     */
    private String buildSign(String model, long provinceId, String time, String type, String deviceId) {
        String mobile = LoochaCookie.getUserMobile();
        String[] mobiles = LoochaCookie.getMobiles();
        // Starts from getUserMobile and replaces it with each later entry that is non-empty and
        // has no underscore, so the last such entry wins. Example: ["m1", "m_2", ""] gives "m1";
        // ["m1", "m2"] gives "m2".
        for (String my : mobiles) {
            mobile = ((TextUtils.isEmpty(my) || (my != null && my.contains("_"))) ? mobile : my);
        }

        // The resulting uppercase digest is what the request sends under "sign".
        return HashUtil.digest("mobile=" + mobile + "&model=" + model + "&provinceId=" + provinceId + "&server_did=" + deviceId + "&time=" + time + "&type=" + type).toUpperCase();
    }

    /**
     * Reports whether the given addresses map to a known session: code 45 for an invalid address,
     * 410 when slot 7 is empty, 46 when the server returns no session, and 0 on success, with
     * OnlineStateHolder updated to match.
     */
    @Override
    public TelecomWifiChkResult checkWifiByIps(String[] ips, String mSsid, String timeFromServer) throws ConnectException, HttpException, HttpRequestStatusException {
        TelecomWifiChkResult telecomWifiChkResult = new TelecomWifiChkResult();
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        // One invalid entry is enough to mark the state offline and stop before any request is
        // built.
        for (String ip : ips) {
            if (!OnlineStateHolder.isValidIp(ip)) {
                OnlineStateHolder.updateState(false, null, null, null);
                telecomWifiChkResult.code = 45;
                return telecomWifiChkResult;
            }
        }

        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        ParamEntity p = new ParamSendEntity();
        // Expects at least three entries, used in this order: bras address, user-side LAN address,
        // wireless LAN address.
        p.setParaName("brasip");
        p.setContenBody(ips[0]);
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("ulanip");
        p.setContenBody(ips[1]);
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("wlanip");
        p.setContenBody(ips[2]);
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("ssid");
        p.setContenBody(mSsid);
        urlParas.add(p);

        int type = 7;
        p = new ParamSendEntity();
        p.setParaName("type");
        String typeStr = String.valueOf(type);
        p.setContenBody(typeStr);
        urlParas.add(p);

        // A time string from the server is preferred over the cached times; if it cannot be
        // parsed, SNTP or the local clock is used.
        Pair<Long, Integer> times = resolveTime(timeFromServer);
        long curruntTime = times.first;
        int timeFrom = times.second;
        p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);

        long provinceId = CampusSettings.provinceId;

        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(String.valueOf(provinceId));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), typeStr, ServerSetting.getServerDeviceId()));
        urlParas.add(p);

        UrlConstant uc ;
        String qrcodeUrl = CampusSettings.getWifiUrl(Integer.valueOf(7));
        LogUtil.log("gdtest","check----queryQRCodeByIps----qrcodeUrl="+qrcodeUrl);
        if ( !TextUtils.isEmpty( qrcodeUrl)){
            uc = new UrlConstant(CampusSettings.getWifiUrl(Integer.valueOf(7)), HttpMethod.GET);
            // The state is set offline before the request, so it stays offline whenever the server
            // returns no session or the request throws.
            OnlineStateHolder.updateState(false, null, null, null);
            LogUtil.log("gdtest","check----queryQRCodeByIps----url="+uc.getUrl());
            ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);
            // Default result when the processor returns null or the response has no
            // TelecomWifiRes; in the latter case the server status is also copied.
            telecomWifiChkResult.code = 46;
            if (sp != null) {
                if (sp.telecomWifiRes != null) {
                    // Marks the state online with the session id, password and the addresses that
                    // were checked.
                    OnlineStateHolder.updateState(true, String.valueOf(sp.telecomWifiRes.id), sp.telecomWifiRes.password, ips);
                    telecomWifiChkResult.code = 0;
                    SessionHolder.cachedServerTime = ConvertUtil.stringToLong(sp.telecomWifiRes.time);
                    // The redirect stored in slot 11 is the endpoint refreshWifiUrl calls.
                    CampusSettings.putWifiUrl(Integer.valueOf(11), sp.telecomWifiRes.getRedirect());
                    System.out.println(sp.telecomWifiRes.toString());
                } else {
                    telecomWifiChkResult.serverStatus = sp.getStatus();
                }
            }
        }else {
            // No slot 7 endpoint is configured, so no request is sent and the online state is left
            // unchanged.
            telecomWifiChkResult.code = 410;
        }
        LogUtil.log("gdtest",CampusSettings.qrcodeId," , chinaWifiQRCode : ",CampusSettings.qrcode);
        LogUtil.log("chinaWifiQRCodeId : ",new Object[]{CampusSettings.qrcodeId," , chinaWifiQRCode : ",CampusSettings.qrcode});
        return telecomWifiChkResult;
    }

    /**
     * Signed GET of type 9 to slot 9 with the code id as a header; returns the response's
     * TelecomWifiRes, which may be null, or null when there is no response.
     */
    @Override
    public TelecomWifiRes queryWifiInfo(String qrcode) throws ConnectException, HttpException, HttpRequestStatusException {

        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        heads.put("qrCodeId", qrcode);
        TelecomWifiRes sp = null;
        try {
            List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
            ParamEntity p = new ParamSendEntity();
            p.setParaName("version");
            p.setContenBody("1");
            urlParas.add(p);

            int type = 9;
            p = new ParamSendEntity();
            p.setParaName("type");
            String typeStr = String.valueOf(type);
            p.setContenBody(typeStr);
            urlParas.add(p);

            Pair<Long, Integer> times = getTimeForRequest();
            long curruntTime = times.first;
            int timeFrom = times.second;
            p = new ParamSendEntity();
            p.setParaName("ttt");
            p.setContenBody(String.valueOf(timeFrom));
            urlParas.add(p);

            p = new ParamSendEntity();
            p.setParaName("time");
            p.setContenBody(String.valueOf(curruntTime));
            urlParas.add(p);

            long provinceId = CampusSettings.provinceId;

            p = new ParamSendEntity();
            p.setParaName("provinceId");
            p.setContenBody(String.valueOf(provinceId));
            urlParas.add(p);

            p = new ParamSendEntity();
            p.setParaName("sign");
            p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), typeStr, ServerSetting.getServerDeviceId()));
            urlParas.add(p);
            UrlConstant uc = new UrlConstant(CampusSettings.getWifiUrl(Integer.valueOf(9)), HttpMethod.GET);

            ServerResponseTelecomPassword serverResponseTelecomPassword = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);
            if (serverResponseTelecomPassword == null) return null;


            if (serverResponseTelecomPassword.telecomWifiRes!=null) {
                // Besides caching the server time, the redirect goes into slot 13, which
                // queryWifiBySsid uses as its endpoint.
                SessionHolder.cachedServerTime = ConvertUtil.stringToLong(serverResponseTelecomPassword.telecomWifiRes.time);
                CampusSettings.putWifiUrl(Integer.valueOf(13), serverResponseTelecomPassword.telecomWifiRes.getRedirect());
            }
            sp = serverResponseTelecomPassword.telecomWifiRes;
        } catch (HttpRequestStatusException e) {
            // Status 60018 is returned as data: the error body's TelecomWifiRes is returned with
            // statusCode set to "60018".
            if (TextUtils.equals(e.getStatusCode(), "60018")) {
                sp = ((ServerResponseTelecomPassword)e.getServerResponse()).telecomWifiRes;
                sp.statusCode = "60018";
                return sp;
            }
            // Any other status error reaches the caller unchanged.
            throw e;
        }

        return sp;
    }

    /**
     * Forwards to sendQrCodeForMobile with type "1", so password is sent as "code" and a
     * successful answer triggers the reachability check and binding save.
     */
    @Override
    public String sendQrCodeForMobileDefault(String qrCodId, String password) throws ConnectException, HttpException, HttpRequestStatusException {

        String response = sendQrCodeForMobile(qrCodId, password,String.valueOf(1));
        return response;
    }

    /**
     * Signed GET of type 11 to slot 11, which is filled from the redirect in checkWifiByIps; a
     * returned wifiUrl replaces the slot named by its own type.
     */
    @Override
    public void refreshWifiUrl(String abc) throws ConnectException, HttpException, HttpRequestStatusException {
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        heads.put("qrCodeId",abc);
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();

        int type = 11;
        ParamEntity  p = new ParamSendEntity();
        p.setParaName("type");
        String typeStr = String.valueOf(type);
        p.setContenBody(typeStr);
        urlParas.add(p);

        Pair<Long, Integer> times = getTimeForRequest();
        long curruntTime = times.first;
        int timeFrom = times.second;
        p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);

        long provinceId = CampusSettings.provinceId;

        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(String.valueOf(provinceId));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), typeStr, ServerSetting.getServerDeviceId()));
        urlParas.add(p);
        UrlConstant uc = new UrlConstant(  CampusSettings.getWifiUrl(Integer.valueOf(11)), HttpMethod.GET);

        ServerResponseTelecomPassword serverResponseTelecomPassword = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);

        if (serverResponseTelecomPassword!=null && serverResponseTelecomPassword.wifiUrl!=null) {
            CampusSettings.putWifiUrl(Integer.valueOf(serverResponseTelecomPassword.wifiUrl.type), serverResponseTelecomPassword.wifiUrl.getUrl());
        }
    }

    /**
     * Looks up session details for the current Wi-Fi network by SSID and LAN address with a signed
     * GET of type 13 to slot 13. Returns the response's TelecomWifiRes whatever its status, or
     * null.
     */
    @Override
    public TelecomWifiRes queryWifiBySsid(String qrCodeId) throws ConnectException, HttpException, HttpRequestStatusException {
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        heads.put("qrCodeId", qrCodeId);
        String ssid = getWifiSsid();
        String ulanIp = getWifiIp();
        TelecomWifiRes wifiRes = null;
        // With Wi-Fi disabled or no SSID or address available, null is returned and no request is
        // sent.
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(ulanIp)) {
            List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
            ParamEntity p = new ParamSendEntity();
            p.setParaName("ssid");
            p.setContenBody(ssid);
            urlParas.add(p);

            p = new ParamSendEntity();
            p.setParaName("ulanIp");
            p.setContenBody(ulanIp);
            urlParas.add(p);

            int type = 13;
            p = new ParamSendEntity();
            p.setParaName("type");
            String typeStr = String.valueOf(type);
            p.setContenBody(typeStr);
            urlParas.add(p);

            Pair<Long, Integer> times = getTimeForRequest();
            long curruntTime = times.first;
            int timeFrom = times.second;
            p = new ParamSendEntity();
            p.setParaName("ttt");
            p.setContenBody(String.valueOf(timeFrom));
            urlParas.add(p);

            p = new ParamSendEntity();
            p.setParaName("time");
            p.setContenBody(String.valueOf(curruntTime));
            urlParas.add(p);

            long provinceId = CampusSettings.provinceId;

            p = new ParamSendEntity();
            p.setParaName("provinceId");
            p.setContenBody(String.valueOf(provinceId));
            urlParas.add(p);

            p = new ParamSendEntity();
            p.setParaName("sign");
            p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), typeStr, ServerSetting.getServerDeviceId()));
            urlParas.add(p);
            UrlConstant uc = new UrlConstant(CampusSettings.getWifiUrl(Integer.valueOf(13)), HttpMethod.GET);

            ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);
            if (sp != null && sp.telecomWifiRes != null) {
                if (TextUtils.equals(sp.getStatus(), "0")) {}
                wifiRes = sp.telecomWifiRes;
            }
        }
        return wifiRes;
    }

    /**
     * Besides reading the SSID, a disabled Wi-Fi radio marks OnlineStateHolder offline, and "" is
     * returned.
     */
    private String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService("wifi");
        String ssid;
        if (!wifiManager.isWifiEnabled()) {
            OnlineStateHolder.updateState(false, null, null, null);
            ssid = "";
        } else {
            ssid = wifiManager.getConnectionInfo().getSSID();
            // the system reports the SSID wrapped in quotes
            if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * Returns the device's Wi-Fi IPv4 address in dotted form, or null with the state marked
     * offline when Wi-Fi is disabled.
     */
    private String getWifiIp() {
        WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService("wifi");
        String ip;
        if (!wifiManager.isWifiEnabled()) {
            OnlineStateHolder.updateState(false, null, null, null);
            ip = null;
        } else {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            int connectionIp = connectionInfo.getIpAddress();
            int ipAddress = dhcpInfo.ipAddress;
            // The connection's address is preferred; the DHCP address is used only when the
            // connection reports 0.
            if (connectionIp != 0) {
                ipAddress = connectionIp;
            }
            // little-endian int to dotted form
            ip = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "."
                    + (ipAddress >> 24 & 0xff);
        }
        return ip;
    }

    /**
     * Releases the current binding with a signed DELETE of type 12 to slot 12. On any response it
     * clears the saved code id and province id and marks the state offline, then returns the
     * response text.
     */
    @Override
    public String offline(String qrCodeId) throws ConnectException, HttpException, HttpRequestStatusException {
        LogUtil.info("gdtest", "**********************************offline---qrCodeId=" + qrCodeId);
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        heads.put("qrCodeId", qrCodeId);
        LogUtil.info("gdtest", "**********************************offline");
        WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService("wifi");
        String ulanIp;
        // Same address derivation as getWifiIp, done inline without touching the online state;
        // ulanIp stays null when Wi-Fi is off.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            int connectionIp = connectionInfo.getIpAddress();
            int ipAddress = dhcpInfo.ipAddress;
            if (connectionIp != 0) {
                ipAddress = connectionIp;
            }
            ulanIp = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "."
                    + (ipAddress >> 24 & 0xff);
        } else {
            ulanIp = null;
        }
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        ParamEntity p = new ParamSendEntity();
        p.setParaName("ulanIp");
        p.setContenBody(ulanIp);
        urlParas.add(p);

        int type = 12;
        p = new ParamSendEntity();
        p.setParaName("type");
        String typeStr = String.valueOf(type);
        p.setContenBody(typeStr);
        urlParas.add(p);

        LogUtil.info("gdtest", "**********************************offline ---timestart=" + System.currentTimeMillis());
        Pair<Long, Integer> times = getTimeForRequest();
        long curruntTime = times.first;
        int timeFrom = times.second;
        LogUtil.info("gdtest", "**********************************offline ---timeend=" + System.currentTimeMillis());
        p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);

        // prefer the province saved when the binding was made
        String provinceId = CampusSettings.getQrCodeProvinceId();
        if (TextUtils.isEmpty(provinceId)) {
            provinceId = String.valueOf(CampusSettings.provinceId);
        }
        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(provinceId);
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        // The province string chosen above is parsed back to a long, so the signed and sent
        // province values are the same.
        p.setContenBody(buildSign(android.os.Build.MODEL, ConvertUtil.stringToLong(provinceId), String.valueOf(curruntTime), typeStr, ServerSetting.getServerDeviceId()));
        urlParas.add(p);
        UrlConstant uc = new UrlConstant(CampusSettings.getWifiUrl(Integer.valueOf(12)), HttpMethod.DELETE, false);
        ServerResponseTelecomPassword sp;
        try {
            sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);
        } catch (Exception e) {
            // retry once on connection or SSL failures
            if (!(e instanceof ConnectException) && !(e instanceof SSLException)) {
                // Rethrowing e compiles because Java's precise rethrow limits it to the checked
                // exceptions the try block can throw.
                throw e;
            }
            LogUtil.log("zack", "==============offLine=================SSLException");
            // The retry reuses the same parameters, time and sign; if it fails too, that exception
            // reaches the caller.
            sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);
        }
        LogUtil.log("gdtest", "==============offLine=================resp=");
        if (sp != null) {
            LogUtil.log("gdtest", "==============offLine=================resp=" + sp.getStatus());
            LogUtil.log("gdtest", "==============offLine=================resp=" + sp.response);
            // Saved binding data is cleared only when a response arrived; a thrown error or a null
            // response leaves it in place.
            CampusSettings.saveQrCodeId("");
            CampusSettings.saveQrCodeProvinceId("");
            LogUtil.info("gdtest", "**********************************offline-----end" + CampusSettings.getQrCodeId());
            OnlineStateHolder.updateState(false, null, null, null);
            return sp.response;
        }
        return null;
    }

    /**
     * Signed GET of type 6 to slot 6 returning the list of online sessions, or null. Like the
     * other posting methods, it consumes any pending account.
     */
    @Override
    public WifiOnlines queryOnlineWifis() throws HttpRequestStatusException, ConnectException, HttpException {
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();

        int type = 6;
        ParamEntity p = new ParamSendEntity();
        p.setParaName("type");
        String typeStr = String.valueOf(type);
        p.setContenBody(typeStr);
        urlParas.add(p);
        if (!TextUtils.isEmpty(CampusSettings.account)){
            p = new ParamSendEntity();
            p.setParaName("account");
            p.setContenBody(CampusSettings.account);
            urlParas.add(p);
            CampusSettings.account = null;
            CampusSettings.accountPassword = null;
        }

        Pair<Long, Integer> times = getTimeForRequest();
        long curruntTime = times.first;
        int timeFrom = times.second;
        p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);

        long provinceId = CampusSettings.provinceId;

        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(String.valueOf(provinceId));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), String.valueOf(typeStr), ServerSetting.getServerDeviceId()));
        urlParas.add(p);
        UrlConstant uc = new UrlConstant(  CampusSettings.getWifiUrl(Integer.valueOf(6)), HttpMethod.GET);

        ServerResponseTelecomPassword serverResponseTelecomPassword = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);
        WifiOnlines wifiOnlines = null;
        if ( serverResponseTelecomPassword!=null){
            if ( serverResponseTelecomPassword.wifiOnlines!=null){
                // This response time is already a number and goes straight into cachedServerTime;
                // the redirect in slot 10 is the endpoint deleteWifiBinding uses.
                cachedServerTime = serverResponseTelecomPassword.wifiOnlines.time;
                CampusSettings.putWifiUrl(Integer.valueOf(10),serverResponseTelecomPassword.wifiOnlines.getRedirect());
            }
            wifiOnlines = serverResponseTelecomPassword.wifiOnlines;
        }
        return wifiOnlines;
    }

    /**
     * Signed DELETE of type 10 to slot 10 for the given code id, WAN address and bras address;
     * returns the response status or null.
     */
    @Override
    public String deleteWifiBinding(String qrcodeId,String wanIP, String brasIP) throws HttpRequestStatusException, ConnectException, HttpException {
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        // An empty or null id is sent as "0".
        qrcodeId = TextUtils.isEmpty(qrcodeId) ? "0" : qrcodeId;
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();

        ParamEntity p = new ParamSendEntity();
        p.setParaName("qrCodeId");
        p.setContenBody(qrcodeId);
        urlParas.add(p);
        p = new ParamSendEntity();
        p.setParaName("wanip");
        p.setContenBody(wanIP);
        urlParas.add(p);
        p = new ParamSendEntity();
        p.setParaName("brasip");
        p.setContenBody(brasIP);
        urlParas.add(p);


        int type = 10;
        p = new ParamSendEntity();
        p.setParaName("type");
        String typeStr = String.valueOf(type);
        p.setContenBody(typeStr);
        urlParas.add(p);

        Pair<Long, Integer> times = getTimeForRequest();
        long curruntTime = times.first;
        int timeFrom = times.second;
        p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);

        long provinceId = CampusSettings.provinceId;

        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(String.valueOf(provinceId));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), typeStr, ServerSetting.getServerDeviceId()));
        urlParas.add(p);


        UrlConstant uc = new UrlConstant(  CampusSettings.getWifiUrl(Integer.valueOf(10)), HttpMethod.DELETE);

        ServerResponseTelecomPassword serverResponseTelecomPassword = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);

        return serverResponseTelecomPassword!=null?serverResponseTelecomPassword.getStatus():null;
    }

    /**
     * Fetches the endpoint table from the given URL and stores it, together with the province id
     * and privilege, in CampusSettings. All errors are swallowed; only a thrown request error
     * leads to one retry.
     */
    @Override
    public void queryWifiUrls(String uRL) {
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", LoochaCookie.getLoochaUserId());
        UrlConstant uc = new UrlConstant(uRL, HttpMethod.GET);
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        Pair<Long, Integer> times = getTimeForRequest();
        long curruntTime = times.first;
        int timeFrom = times.second;
        try {
            ParamEntity p = new ParamSendEntity();
            p.setParaName("ttt");
            p.setContenBody(String.valueOf(timeFrom));
            urlParas.add(p);

            p = new ParamSendEntity();
            p.setParaName("time");
            p.setContenBody(String.valueOf(curruntTime));
            urlParas.add(p);

        } catch (Exception e) {
            e.printStackTrace();

            // If adding the time parameters fails, the time is read again with getCurrentTime,
            // which skips the cached server times, and added in the opposite order; errors at this
            // point are ignored.
            try {
                times = getCurrentTime();
                curruntTime = times.first;
                timeFrom = times.second;
                ParamEntity p = new ParamSendEntity();
                p.setParaName("time");
                p.setContenBody(String.valueOf(curruntTime));
                urlParas.add(p);

                p = new ParamSendEntity();
                p.setParaName("ttt");
                p.setContenBody(String.valueOf(timeFrom));
                urlParas.add(p);
            } catch (Exception e1) {
            }
        }
        LogUtil.info("gdtest","***************************************query--wifi=");
        LogUtil.info("gdtest","***************************************query--wifi=");
        boolean isSuccess = false;
        try {
            ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);
            if (sp != null) {
                isSuccess = true;
                // updateWifiUrls runs for every response; provinceId and the profile privilege
                // change only when the table has a privilege.
                CampusSettings.updateWifiUrls(sp.wifiUrls);
                if (sp.wifiUrls != null && sp.wifiUrls.privilege != null) {

                    if (sp.wifiUrls.provinceId != null) {
                        CampusSettings.provinceId = sp.wifiUrls.provinceId;

                    }
                    CacheStudent cs = CampusSettings.getSelfProfile();
                    // This path writes the Wi-Fi API privilege; queryQrCodeUrl writes the
                    // experience API privilege instead.
                    cs.setWifiApiPrivilege(sp.wifiUrls.privilege);
                    CacheStudent.updatePreferences(cs);
                }
            }
            // Set after the try as well, so a null response still counts as success and is not
            // retried; only an exception leaves isSuccess false.
            isSuccess = true;
        } catch (Exception e) {
            LogUtil.info("gdtest","***************************************query--wifi=exception"+e.getMessage());
            LogUtil.info("gdtest","***************************************query--wifi=exception"+e.getMessage());
            e.printStackTrace();
        }

        if (!isSuccess) {
            LogUtil.info("gdtest","***************************************reTryQueryWifiUrl--wifi=start");
            LogUtil.info("gdtest","***************************************reTryQueryWifiUrl--start");
            // One retry with the same headers, parameters and time string as the failed attempt.
            reTryQueryWifiUrl(heads, uc, urlParas, String.valueOf(curruntTime));
        }
        LogUtil.info("gdtest","***************************************query--wifi=end");
        LogUtil.info("gdtest","***************************************query--wifi=end");
    }

    /**
     * Second attempt for queryWifiUrls with the same response handling; a failure here is only
     * logged.
     */
    private void reTryQueryWifiUrl(HashMap<String, String> heads, UrlConstant uc, List<ParamEntity> urlParas, String currentTime) {
        try {
            ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(currentTime), ServerResponseTelecomPassword.class);
            if (sp != null) {
                CampusSettings.updateWifiUrls(sp.wifiUrls);
                if (sp.wifiUrls != null && sp.wifiUrls.privilege != null) {
                    if (sp.wifiUrls.provinceId != null) {
                        CampusSettings.provinceId = sp.wifiUrls.provinceId;

                    }
                    CacheStudent cs = CampusSettings.getSelfProfile();
                    cs.setWifiApiPrivilege(sp.wifiUrls.privilege);
                    CacheStudent.updatePreferences(cs);
                }
            }
        } catch (Exception e) {
            LogUtil.info("gdtest","***************************************reTryQueryWifiUrl--wifi=exception"+e.getMessage());
        }
    }

    /**
     * Unsigned GET of the given URL that refreshes the endpoint table, the province id and the
     * experience API privilege; every exception is caught and logged.
     */
    @Override
    public void queryQrCodeUrl(String madeURl) {
        LogUtil.log("gdtest","===============================start1="+System.currentTimeMillis());
        try {
            String user_id = LoochaCookie.getLoochaUserId();
            HashMap<String, String> heads = new HashMap<>();
            heads.put("user_id", user_id);
            UrlConstant uc = new UrlConstant(madeURl, HttpMethod.GET);
            LogUtil.debug("gdtest", "check----queryQrcodeUrl--url=" + uc.getUrl());
            ServerResponseTelecomPassword sp = NewBaseProcessor.queryFromCloud(heads, uc, null, ServerResponseTelecomPassword.class);
            LogUtil.log("gdtest", "check----queryQrcodeUrl=" + "sucess");
            if (sp != null) {
                CampusSettings.updateWifiUrls(sp.wifiUrls);
                LogUtil.log("gdtest", "check----queryQrcodeUrl=" + "sucess");
                if ( sp.wifiUrls.provinceId!=null) {
                    CampusSettings.provinceId = sp.wifiUrls.provinceId;
                    LogUtil.log("gdtest", "check----queryQrcodeUrl=" + CampusSettings.provinceId);
                }
                if ( sp.wifiUrls!=null && sp.wifiUrls.privilege!=null){
                    CacheStudent cs = CampusSettings.getSelfProfile();
                    cs.setExpApiPrivilege(sp.wifiUrls.privilege);
                    CacheStudent.updatePreferences(cs);
                }
            }

        }catch (Exception e){
            LogUtil.log("gdtest","===============queryQrcodeUrl================exception="+e.getMessage());
            e.printStackTrace();

        }
        LogUtil.log("gdtest","===============================end1="+System.currentTimeMillis());
    }

    /**
     * Posts a code to a URL taken from a scanned code, signing it with the URL itself rather than
     * with buildSign. Returns the response text or null.
     */
    @Override
    public String sendCommonQrCode(String url, String code) throws ConnectException, HttpException, HttpRequestStatusException {
        String mobile = LoochaCookie.getUserMobile();
        String[] mobiles = LoochaCookie.getMobiles();
        for (String my : mobiles) {
            mobile = ((TextUtils.isEmpty(my) || (my != null && my.contains("_"))) ? mobile : my);
        }
        // Unlike buildSign, this digest is not uppercased and covers the URL as given, before the
        // scheme rewrite below.
        String sign =HashUtil.digest(url+"&password="+code+"&mobile="+mobile);
        LogUtil.log("gdtest","==================sendCommonQRCode============="+"signORIGINAL="+url+"&password=***"+"&moble="+mobile);
        LogUtil.log("gdtest","==================sendCommonQRCode============="+"sign="+sign);
        // The request goes over https even when the given URL, and so the signed text, uses http.
        UrlConstant uc = new UrlConstant(url.replace("http://","https://"), HttpMethod.POST);

        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        ParamEntity p = new ParamSendEntity();
        p.setParaName("password");
        p.setContenBody(code);
        urlParas.add(p);
        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(sign);
        urlParas.add(p);
        // The time is taken from the URL after the last "time=" and cut at the next "&". Example:
        // "…?a=1&time=123&b=2" gives "123". Without "time=" the regex does not match and the URL
        // up to its first "&" is used.
        String timeStr = url.replaceAll(".*time=(.*)","$1");
        if ( timeStr.indexOf("&")!=-1){
            timeStr = timeStr.substring(0,timeStr.indexOf("&"));
        }
        LogUtil.log("zack", "==================sendCommonQRCode=============start=" + System.currentTimeMillis());
        String time = timeStr;
        // No headers are sent, so user_id is not included in this request.
        ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(null, uc, urlParas, time, ServerResponseTelecomPassword.class);
        LogUtil.log("zack", "==================sendCommonQRCode=============end=" + System.currentTimeMillis());
        return sp!=null?sp.response:null;
    }

    /**
     * Same as sendCommonQrCode with an extra "account" parameter; the account is sent but not
     * covered by the sign.
     */
    @Override
    public String sendQrCodeWithAccount(String url, String code, String account) throws ConnectException, HttpException, HttpRequestStatusException {
        String mobile = LoochaCookie.getUserMobile();
        String[] mobiles = LoochaCookie.getMobiles();
        for (String my : mobiles) {
            mobile = ((TextUtils.isEmpty(my) || (my != null && my.contains("_"))) ? mobile : my);
        }
        String sign =HashUtil.digest(url+"&password="+code+"&mobile="+mobile);
        UrlConstant uc = new UrlConstant(url.replace("http://","https://"), HttpMethod.POST);
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        ParamEntity p = new ParamSendEntity();
        p.setParaName("password");
        p.setContenBody(code);
        urlParas.add(p);
        p = new ParamSendEntity();
        p.setParaName("account");
        p.setContenBody(account);
        urlParas.add(p);
        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(sign);
        urlParas.add(p);
        String timeStr = url.replaceAll(".*time=(.*)","$1");
        if ( timeStr.indexOf("&")!=-1){
            timeStr = timeStr.substring(0,timeStr.indexOf("&"));
        }
        LogUtil.log("zack", "==================sendCommonQRCode=============start=" + System.currentTimeMillis());
        String time = timeStr;
        ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(null, uc, urlParas, time, ServerResponseTelecomPassword.class);
        LogUtil.log("zack", "==================sendCommonQRCode=============end=" + System.currentTimeMillis());
        return sp!=null?sp.response:null;
    }

    /**
     * Unsigned GET over https that stores each type 1 endpoint in slot -3 with a version prefix
     * and updates the province id; returns the response text or null.
     */
    @Override
    public String queryExpUrl(String madeURl) throws ConnectException, HttpException, HttpRequestStatusException {
        UrlConstant uc;
        uc = new UrlConstant(madeURl.replace("http://","https://"), HttpMethod.GET);
        ServerResponseTelecomPassword sp = NewBaseProcessor.queryFromCloud(null, uc, null, ServerResponseTelecomPassword.class);
        if ( sp!=null){
            if ( sp.wifiUrls!=null){
                List<WifiUrl> uriList = sp.wifiUrls.getWifiUrls();
                for (WifiUrl wu:uriList){
                    if ( wu.type == 1){
                        // Example: currentVersion 3 and URL U are stored as "3_U";
                        // queryTelecomWifi uses the entry only while currentVersion still gives
                        // that prefix.
                        CampusSettings.putWifiUrl(Integer.valueOf(-3),CampusSettings.currentVersion+"_"+wu.getUrl());
                    }
                    LogUtil.log("gdtest","===============================getExpUrl="+wu.type+","+wu.getUrl());
                }
                if ( sp.wifiUrls.provinceId!=null) {
                    CampusSettings.provinceId = sp.wifiUrls.provinceId;
                    LogUtil.log("gdtest","===============================getExpUrl--serverResponse.wifiUrls.provinceId="+sp.wifiUrls.provinceId);
                }
            }
        }
        return sp!=null?sp.response:null;
    }

    /**
     * Signed DELETE to slot 16; true only when the server answers status "0". A status error gives
     * false, while connection and HTTP errors propagate.
     */
    @Override
    public boolean clearBinding() throws ConnectException, HttpException, HttpRequestStatusException {
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        LogUtil.log("zack", "gettime---start=" + System.currentTimeMillis());
        Pair<Long, Integer> times = getTimeForRequest();
        LogUtil.log("zack", "gettime---end=" + System.currentTimeMillis());
        long curruntTime = times.first;
        int timeFrom = times.second;
        ParamEntity p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);

        long provinceId = CampusSettings.provinceId;

        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(String.valueOf(provinceId));
        urlParas.add(p);

        p = new ParamSendEntity();
        // Unlike the other requests the type goes under "sstype", though the sign still receives
        // "16" as its type.
        p.setParaName("sstype");
        p.setContenBody(String.valueOf(16));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), String.valueOf(16), ServerSetting.getServerDeviceId()));
        urlParas.add(p);
        UrlConstant uc = new UrlConstant(  CampusSettings.getWifiUrl(Integer.valueOf(16)), HttpMethod.DELETE);
        ServerResponseTelecomPassword sp ;
        try {
            sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);
            LogUtil.log("gdtest","clearBind---end="+System.currentTimeMillis());
            return sp!=null&&sp.getStatus()!=null&& TextUtils.equals(sp.getStatus(),"0");
        } catch (HttpRequestStatusException e) {

        }

        return false;
    }

    /**
     * Forwards to sendQrCodeForMobileTo with type "1", so imageUUID is sent as the code id and
     * password as "code".
     */
    @Override
    public String sendQrCodeWithType(String imageUUID,String password) throws ConnectException, HttpException, HttpRequestStatusException {
        return sendQrCodeForMobileTo(imageUUID,password,String.valueOf(1));
    }

    /**
     * Same parameters as submitQrCode, including the one-time account, but posted to sendQrUrl
     * instead of slot 2.
     */
    @Override
    public String sendQrCodeToUrl(String imageUUID,String password) throws ConnectException, HttpException, HttpRequestStatusException {
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        ParamEntity p = new ParamSendEntity();
        p.setParaName("qrcode");
        p.setContenBody(imageUUID);
        urlParas.add(p);
        p = new ParamSendEntity();
        p.setParaName("code");
        p.setContenBody(password);
        urlParas.add(p);
        if (!TextUtils.isEmpty(CampusSettings.account)){
            p = new ParamSendEntity();
            p.setParaName("account");
            p.setContenBody(CampusSettings.account);
            urlParas.add(p);
            CampusSettings.account = null;
            CampusSettings.accountPassword = null;
        }
        int type = 2;
        p = new ParamSendEntity();
        p.setParaName("type");
        String typeStr = String.valueOf(type);
        p.setContenBody(typeStr);
        urlParas.add(p);


        Pair<Long, Integer> times = getTimeForRequest();
        long curruntTime = times.first;
        int timeFrom = times.second;
        p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);

        long provinceId = CampusSettings.provinceId;

        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(String.valueOf(provinceId));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), typeStr, ServerSetting.getServerDeviceId()));
        urlParas.add(p);

        UrlConstant uc = new UrlConstant( sendQrUrl, HttpMethod.POST);

        ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);

        if (sp != null) {
            return sp.response;
        }
        return null;
    }

    /**
     * Same flow as sendQrCodeForMobile, including the type "1" reachability check and binding
     * save, but the request always goes to sendQrUrl whatever the type value.
     */
    public String sendQrCodeForMobileTo(String qrCodeId,String imageUUID,String password) throws ConnectException, HttpException, HttpRequestStatusException {
        String user_id = LoochaCookie.getLoochaUserId();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("user_id", user_id);
        List<ParamEntity> urlParas = new ArrayList<ParamEntity>();
        ParamEntity p = new ParamSendEntity();
        p.setParaName("qrcode");
        p.setContenBody(TextUtils.isEmpty(qrCodeId) ? CampusSettings.qrcodeId:qrCodeId);
        urlParas.add(p);
        p = new ParamSendEntity();
        p.setParaName("code");
        p.setContenBody(imageUUID);
        urlParas.add(p);
        if (!TextUtils.isEmpty(CampusSettings.account)){
            p = new ParamSendEntity();
            p.setParaName("account");
            p.setContenBody(CampusSettings.account);
            urlParas.add(p);
            CampusSettings.account = null;
            CampusSettings.accountPassword = null;
        }
        p = new ParamSendEntity();
        p.setParaName("type");
        p.setContenBody(password);
        urlParas.add(p);

        LogUtil.log("zack", "sendQRCodeForMobile--time---start=" + System.currentTimeMillis());
        Pair<Long, Integer> times = getTimeForRequest();
        LogUtil.log("zack", "sendQRCodeForMobile--time---end=" + System.currentTimeMillis());
        long curruntTime = times.first;
        int timeFrom = times.second;
        p = new ParamSendEntity();
        p.setParaName("ttt");
        p.setContenBody(String.valueOf(timeFrom));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("time");
        p.setContenBody(String.valueOf(curruntTime));
        urlParas.add(p);

        long provinceId = CampusSettings.provinceId;

        p = new ParamSendEntity();
        p.setParaName("provinceId");
        p.setContenBody(String.valueOf(provinceId));
        urlParas.add(p);

        p = new ParamSendEntity();
        p.setParaName("sign");
        p.setContenBody(buildSign(android.os.Build.MODEL, CampusSettings.provinceId, String.valueOf(curruntTime), password, ServerSetting.getServerDeviceId()));
        urlParas.add(p);

        // Unlike sendQrCodeForMobile, the type value does not choose the endpoint here.
        String url = sendQrUrl;
        UrlConstant uc = new UrlConstant(url, HttpMethod.POST);
        LogUtil.log("zack", "sendQRCodeForMobile-----start=" + System.currentTimeMillis());
        ServerResponseTelecomPassword sp = NewBaseProcessor.postCommonWifiToCloud(heads, uc, urlParas, String.valueOf(curruntTime), ServerResponseTelecomPassword.class);
        LogUtil.log("zack", "sendQRCodeForMobile-----end=" + System.currentTimeMillis());

        if (sp != null) {
            boolean needCheckProvince = false;
            // As in sendQrCodeForMobile, only status "0" with type "1" triggers the reachability
            // check and the saving below.
            if (TextUtils.equals(sp.getStatus(), "0") && TextUtils.equals(password,String.valueOf(1))) {
                needCheckProvince = true;
            }

            boolean isNameReachable = checkProvinceReachable(needCheckProvince);

            if (!isNameReachable) {
                throw new HttpRequestStatusException(String.valueOf(1));
            }

            if (needCheckProvince) {
                CampusSettings.saveQrCodeId(SystemUtil.getString2(LoochaApplication.getInstance(), "qrcode_id", "wifi_store",""));
                CampusSettings.saveQrCodeProvinceId(String.valueOf(CampusSettings.currentRole));
                if (sp.wifiUrl!=null) {
                    CampusSettings.putWifiUrl(Integer.valueOf(sp.wifiUrl.type), sp.wifiUrl.getUrl());
                }
            }

            return sp.response;
        }
        return null;
    }
}
