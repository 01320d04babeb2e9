/*
 * Implements the wifi presenter by calling a remote wifi service and by probing the captive portal
 * that the device lands on. Most service calls follow one pattern. A path map supplies the user id
 * (and sometimes a QR code id) under the same names as the #...# markers in the path templates. A
 * list of named parameters, often with a time value and an MD5 sign, goes through
 * NewBaseProcessor. Parts of the reply are copied into CampusSettings static fields.
 * checkTelecomWifi fetches a test URL without following redirects, follows a few portal hops, and
 * maps the landing address to a province code that picks the next action. The static feed fields
 * are written by saveFeedState and read back by resetWifi.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.cachebean.TelecomWifiChkResult;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseTelecomPassword;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.WifiOnlines;
import com.teltano.loochadroid.model.server.WifiUrl;
import com.teltano.loochadroid.model.server.WifiUrls;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.util.WifiFeedManager;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.wifi.model.ShWifiRedirect;
import com.teltano.wifi.utils.ShWifiXmlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpStatus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds no per-call state except lastWanIp. Results shared with the rest of the app go through
 * static fields here and in CampusSettings, so two instances see the same feed state.
 */
public class TelecomWifiServiceImpl implements TelecomWifiPresenter {

    /**
     * QR code id of the current feed session; resetWifi reloads it from CampusSettings when it is
     * empty.
     */
    protected static String feedQrCodeId;
    /**
     * Sequence number from the last WifiUrls reply; resetWifi reloads it from CampusSettings only
     * when it is negative, so the initial value 0 is used as is.
     */
    protected static int feedSeq;
    /**
     * Time value from the last WifiUrls reply, sent back unchanged as the "time" parameter and in
     * the resetWifi sign; reloaded from CampusSettings only when negative.
     */
    protected static long feedTime;
    /**
     * Endpoint that getWifiUrl and getWifiUrlByApCode post to; it is never assigned in this class,
     * so it must be set elsewhere before either runs.
     */
    public static String feedUrl;

    /**
     * Kept as a StringBuilder; its text "/#user_id#/wifi" is copied into each template below while
     * the class initialises, so it must stay declared above them.
     */
    public static final StringBuilder wifiPath = new StringBuilder().append("/#user_id#").append("/").append("wifi");
    /**
     * Builds "/#user_id#/wifi/telecom/pwd" directly, without reusing wifiPath; it is the endpoint
     * used by fetchWifiResByPage.
     */
    public static final String pwdPath = new StringBuilder().append("/#user_id#").append("/").append("wifi").append("/").append("telecom").append("/").append("pwd").toString();
    public static final String bindingPath = new StringBuilder().append(wifiPath).append("/").append("binding").toString();
    public static final String pcPath = new StringBuilder().append(wifiPath).append("/").append("pc").toString();
    /**
     * Resolves to "/#user_id#/wifi/qrcode/#qrCodeId#/status"; callers must put both "user_id" and
     * "qrCodeId" in the path map.
     */
    public static final String qrCodeStatusPath = new StringBuilder().append(wifiPath).append("/").append("qrcode").append("/").append("#qrCodeId#").append("/")
            .append("status").toString();
    public static final String qrCodePath = new StringBuilder().append(wifiPath).append("/").append("qrcode").toString();
    public static final String disablePath = new StringBuilder().append(wifiPath).append("/").append("disable").append("/").append("#qrCodeId#").toString();
    public static final String qrCodeIdPath = new StringBuilder().append(wifiPath).append("/").append("qrcode").append("/").append("#qrCodeId#").toString();
    public static final String expPath = new StringBuilder().append(wifiPath).append("/").append("telecom").append("/").append("exp").append("/").append("#qrCodeId#").toString();
    public static final String statusPath = new StringBuilder().append(wifiPath).append("/").append("status").toString();
    public static final String kickoffPath = new StringBuilder().append(wifiPath).append("/").append("kickoff").toString();

    /**
     * Resolves to "/#user_id#/wifi/ling".
     */
    public static final String lingPath = new StringBuilder().append(wifiPath).append("/").append("ling").toString();

    /**
     * Returns the time to send and a flag saying where it came from. A non-positive SNTP result is
     * replaced by the local clock with flag 1, so a fetch that returns 0 gives
     * (System.currentTimeMillis(), 1). Otherwise the flag is 0.
     */
    private Pair<Long, Integer> getServerTime(){
        long temp= SntpTimeService.getInstance().fetchServerTime();
        int type = 0;
        // Zero and negative values are both treated as a failed fetch.
        if(temp <= 0){
            temp = System.currentTimeMillis();
            type = 1;
        }
        return new Pair<>(temp, type);
    }

    /**
     * Requests the first page (type 1) of the password result.
     */
    @Override
    public Pair<String, TelecomWifiRes> fetchWifiResult() throws ConnectException, HttpException ,HttpRequestStatusException{
        return fetchWifiResByPage(1);
    }

    /**
     * GETs pwdPath with v=2, the given type, network flags, time and sign. It returns a pair of
     * status code and payload. The payload comes either from a normal reply or from the response
     * carried by an HttpRequestStatusException, so callers get a result for non-success statuses
     * too. It returns null only when the processor returns no response.
     */
    @Override
    public Pair<String, TelecomWifiRes> fetchWifiResByPage(int type) throws ConnectException, HttpException ,HttpRequestStatusException{
        String userId = LoochaCookie.getLoochaUserId();
        Context context = LoochaApplication.getInstance().getApplicationContext();
        Pair<String, TelecomWifiRes> result = null;

        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);

        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("v");
        paramEntity.setContenBody(String.valueOf(2));
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("type");
        paramEntity.setContenBody(String.valueOf(type));
        params.add(paramEntity);
        // wwan becomes 1 only when wifi is not connected and mobile data is; with wifi connected
        // it stays 0 and mobile is not checked.
        boolean isWwan = false;
        if (!NetworkUtils.isWifiConnected(context)) {
            isWwan = NetworkUtils.isMobileConnected(context);
        }
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("wwan");
        paramEntity.setContenBody(isWwan ? "1" : "0");
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("wanip");
        paramEntity.setContenBody(NetworkUtils.getLocalIpAddress());
        params.add(paramEntity);


        // The same time is used for the "time" parameter and inside the sign, so both must come
        // from this single call.
        Pair<Long, Integer> timePair = getServerTime();
        long curTime = timePair.first;
        int ttt = timePair.second;

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("ttt");
        paramEntity.setContenBody(String.valueOf(ttt));
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("time");
        paramEntity.setContenBody(String.valueOf(curTime));
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("sign");
        // The sign is built from the same type and time strings sent above; changing one without
        // the other makes the sign differ from the sent values.
        paramEntity.setContenBody(buildSign(DeviceUtils.getDeviceInfo().url, String.valueOf(curTime), String.valueOf(type), ServerSetting.getServerDeviceId()));
        params.add(paramEntity);
        try {
            ServerResponseTelecomPassword response = NewBaseProcessor.queryFromCloud(path, new UrlConstant(ServerAddressPool.getInstance().getTelecomServerAddress()+ pwdPath, HttpMethod.GET), params, ServerResponseTelecomPassword.class);
            if (response != null) {
                result = new Pair<String, TelecomWifiRes>(response.getStatus(),response.telecomWifiRes);
            }
        }catch (HttpRequestStatusException exp){
            if (TextUtils.equals(exp.getStatusCode(), "1")) {
                ServerResponseTelecomPassword response = ((ServerResponseTelecomPassword)exp.getServerResponse());
                result = new Pair<String, TelecomWifiRes>(exp.getStatusCode(),response.telecomWifiRes);
            }else {
                ServerResponseTelecomPassword response = ((ServerResponseTelecomPassword)exp.getServerResponse());
                result = new Pair<String, TelecomWifiRes>(exp.getStatusCode(),response.telecomWifiRes);
            }
        }
        return result;
    }

    /**
     * Builds the query string "mobile=..&model=..&server_did=..&time=..&type=.." and returns its
     * MD5 in upper case. The mobile value starts as the cookie's user mobile, and each bound
     * account that is non-empty and has no underscore replaces it, so the last such account wins.
     */
    private String buildSign(String model,String time,String type,String server_did) {
        String mobile = LoochaCookie.getUserMobile();
        String[] numbers = LoochaCookie.getBindAccounts();
        // Example: accounts {"x_1", "555", ""} skip "x_1" (underscore) and "" (empty), leaving
        // mobile = "555".
        for (String num:numbers){
            if(!TextUtils.isEmpty(num)&&!num.contains("_")){
                mobile = num;
            }
        }
        // Key order is fixed (mobile, model, server_did, time, type); the receiving side has to
        // concatenate in the same order for the hash to match.
        String org = "mobile=" + mobile + "&model=" + model + "&server_did=" + server_did + "&time=" + time + "&type=" + type;
        return HashUtil.md5(org).toUpperCase();
    }

    /**
     * GETs bindingPath with no parameters and returns the reply's status string, or null when
     * there is no reply.
     */
    @Override
    public String getWifiToken() throws ConnectException, HttpException ,HttpRequestStatusException{
        String userId = LoochaCookie.getLoochaUserId();
        String password = null;

        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);

        ServerResponseTelecomPassword response = NewBaseProcessor.queryFromCloud(path,new UrlConstant(ServerAddressPool.getInstance().getTelecomServerAddress()+ bindingPath, HttpMethod.GET), null, ServerResponseTelecomPassword.class);
        if (response != null) {
            password = response.getStatus();
        }
        return password;
    }

    /**
     * Posts the QR code id and code to feedUrl with type 0 and a sign, and returns the WifiUrl
     * from the reply or null.
     */
    @Override
    public WifiUrl getWifiUrl(String qrCodeId, String code) throws ConnectException, HttpException ,HttpRequestStatusException{
        String userId = LoochaCookie.getLoochaUserId();
        WifiUrl result = null;

        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);

        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("qrcode");
        paramEntity.setContenBody(qrCodeId);
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("code");
        paramEntity.setContenBody(code);
        params.add(paramEntity);
        // The type string is kept in one variable so the "type" parameter and the sign use the
        // same value.
        String type = String.valueOf(0);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("type");
        paramEntity.setContenBody(type);
        params.add(paramEntity);
        Pair<Long, Integer> timePair = getServerTime();
        long curTime = timePair.first;
        int ttt = timePair.second;
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("ttt");
        paramEntity.setContenBody(String.valueOf(ttt));
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("time");
        paramEntity.setContenBody(String.valueOf(curTime));
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("sign");
        paramEntity.setContenBody(buildSign(DeviceUtils.getDeviceInfo().url, String.valueOf(curTime), type, ServerSetting.getServerDeviceId()));
        params.add(paramEntity);

        // Posts to feedUrl as is; the path map is still passed so any #user_id# marker in that URL
        // can be filled.
        ServerResponseTelecomPassword response = NewBaseProcessor.queryFromCloud(path, new UrlConstant(feedUrl, HttpMethod.POST), params, ServerResponseTelecomPassword.class);
        if (response != null) {
            result = response.wifiUrl;
        }
        return result;
    }

    /**
     * Posts to a caller-supplied URL with type 2, the code, time, provinceId from CampusSettings
     * and a sign, and returns the reply's WifiUrl or null.
     */
    @Override
    public WifiUrl getWifiUrlByUser(String url, String code)throws ConnectException,HttpException,HttpRequestStatusException {
        String userId = LoochaCookie.getLoochaUserId();
        WifiUrl result = null;

        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);

        List<ParamEntity> params = new ArrayList<ParamEntity>();

        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("code");
        paramEntity.setContenBody(code);
        params.add(paramEntity);
        // Type 2 here both in the parameter and in the sign.
        String type = String.valueOf(2);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("type");
        paramEntity.setContenBody(type);
        params.add(paramEntity);
        Pair<Long, Integer> timePair = getServerTime();
        long curTime = timePair.first;
        int ttt = timePair.second;
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("ttt");
        paramEntity.setContenBody(String.valueOf(ttt));
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("time");
        paramEntity.setContenBody(String.valueOf(curTime));
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("provinceId");
        paramEntity.setContenBody(String.valueOf(CampusSettings.provinceId));
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("sign");
        paramEntity.setContenBody(buildSign(DeviceUtils.getDeviceInfo().url, String.valueOf(curTime), type, ServerSetting.getServerDeviceId()));
        params.add(paramEntity);

        url = url.replace("http://", "https://");
        url = url.replaceAll("\\{", "#");
        url = url.replaceAll("\\}", "#");
        ServerResponseTelecomPassword response = NewBaseProcessor.queryFromCloud(path,new UrlConstant(url, HttpMethod.POST), params, ServerResponseTelecomPassword.class);
        if (response != null) {
            result = response.wifiUrl;
        }
        return result;
    }

    /**
     * Posts the QR code, code and type to feedUrl with v=1. On status "0" with type "1" it also
     * starts a feed session from the reply. It returns the reply's WifiUrl whatever the status.
     */
    @Override
    public WifiUrl getWifiUrlByApCode(String qrCodeId, String code, String type) throws ConnectException, HttpException ,HttpRequestStatusException {
        // Cleared first so a failed call or a reply without WifiUrls does not leave the previous
        // description and link in place.
        CampusSettings.wifiDesc = null;
        CampusSettings.wifiLink = null;
        String userId = LoochaCookie.getLoochaUserId();
        WifiUrl result = null;

        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);

        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("qrcode");
        paramEntity.setContenBody(qrCodeId);
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("code");
        paramEntity.setContenBody(code);
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("type");
        paramEntity.setContenBody(type);
        params.add(paramEntity);
        Pair<Long, Integer> timePair = getServerTime();
        long curTime = timePair.first;
        int ttt = timePair.second;

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("ttt");
        paramEntity.setContenBody(String.valueOf(ttt));
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("time");
        paramEntity.setContenBody(String.valueOf(curTime));
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("sign");
        paramEntity.setContenBody(buildSign(DeviceUtils.getDeviceInfo().url, String.valueOf(curTime), type, ServerSetting.getServerDeviceId()));
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("v");
        paramEntity.setContenBody(String.valueOf(1));
        params.add(paramEntity);

        // Uses postToCloud, unlike getWifiUrl which sends to the same URL through queryFromCloud.
        ServerResponseTelecomPassword response = NewBaseProcessor.postToCloud(path, new UrlConstant(feedUrl, HttpMethod.POST), params, ServerResponseTelecomPassword.class);
        if (response != null) {
            // Only the success status with type "1" (the value resolveWifiUrl passes) sets up the
            // feed; other types just return the URL.
            if (TextUtils.equals(response.getStatus(),"0") && TextUtils.equals(type, String.valueOf(1))) {
                // The saved and fed QR code id is read from the "wifi_store" storage key, not
                // taken from the qrCodeId argument.
                String qrId=ApplicationUtil.getString(LoochaApplication.getInstance(), "qrcode_id","wifi_store","");
                CampusSettings.saveQrCodeId(qrId);
                if (response.wifiUrls != null) {
                    WifiUrls wifiUrls = response.wifiUrls;
                    CampusSettings.updateWifiUrls(wifiUrls);
                    // Stores seq and time before startFeed so the first resetWifi of the new feed
                    // has values to send.
                    saveFeedState(qrId, wifiUrls.getSeq(), wifiUrls.getTime());
                    WifiFeedManager.getInstance().startFeed(wifiUrls.getFeedTime());
                    CampusSettings.wifiDesc = wifiUrls.desc;
                    CampusSettings.wifiLink = wifiUrls.link;
                }
                // Marks the login as not yet done even when no WifiUrls came back, as long as the
                // status and type matched.
                CampusSettings.wifiLoginSuccess = false;
            }
            result = response.wifiUrl;
        }
        return result;
    }

    /**
     * Sends a DELETE to disablePath for the given QR code id, with the current wifi IP as ulanIp.
     * On any reply it clears the saved QR code id and the local login state, and returns the
     * reply's response text.
     */
    @Override
    public String getWifiMessage(String qrCodeId) throws ConnectException, HttpException ,HttpRequestStatusException{
        String userId = LoochaCookie.getLoochaUserId();
        String response = null;
        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);
        path.put("qrCodeId", qrCodeId);
        String ip = null;
        WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()){
            WifiInfo info = wifiManager.getConnectionInfo();
            DhcpInfo dhpcinfo = wifiManager.getDhcpInfo();
            // getIpAddress can report 0 while the link is still coming up; the DHCP address is
            // used then.
            int ipAddress = info.getIpAddress();
            if (ipAddress == 0) {
                ipAddress = dhpcinfo.ipAddress;
            }
            // The int holds the address with its first octet in the lowest byte: 0x0100A8C0 gives
            // 192.168.0.1. With wifi disabled ip stays null and is sent as such.
            ip = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        }
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("ulanIp");
        paramEntity.setContenBody(ip);
        params.add(paramEntity);
        // The extra false argument to UrlConstant is also used by resetWifi; its meaning lives in
        // UrlConstant.
        ServerResponseTelecomPassword result= NewBaseProcessor.postToCloud(path, new UrlConstant(ServerAddressPool.getInstance().getTelecomServerAddress()+ disablePath, HttpMethod.DELETE,false), params, ServerResponseTelecomPassword.class);
        if (result != null) {
            CampusSettings.saveQrCodeId("");
            saveWifiState(false,null,null,null);
            response = result.response;
        }
        return response;
    }

    /**
     * True only when checkTelecomWifi ends with an ok code; it carries all of that method's side
     * effects on CampusSettings.
     */
    @Override
    public boolean isWifiOnline() throws ConnectException, HttpException,HttpRequestStatusException {
        return checkTelecomWifi().isOk();
    }

    /**
     * Probes the wifi testing URL and classifies the portal. Codes set here: 41 start, 42 no
     * testing URL, 43 wifi off, 44 no gateway or user IP found, 48 redirect without a user IP key,
     * 49 unknown portal. Codes 45 and 46 come from verifyWifiBinding and the 41x codes from
     * fetchShWifiRedirect. It also writes currentRole, wifi_env and the login flags, and notifies
     * wifiEnvChangeUri for some portals.
     */
    @Override
    public TelecomWifiChkResult checkTelecomWifi() throws ConnectException, HttpException,HttpRequestStatusException {
        // Cleared before probing so a redirect from an earlier check does not survive this one.
        CampusSettings.setWifiRedirect(null);
        TelecomWifiChkResult result= new TelecomWifiChkResult(41);
        ServerSetting setting=ServerSetting.getServerSetting();
        String url=setting.getWifiTestingUrl();
        // Without a testing URL the login state is cleared and code 42 returned.
        if (TextUtils.isEmpty(url)){
            saveWifiState(false,null,null,null);
            result.code=42;
        }else {
            WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()){
                saveWifiState(false, null, null, null);
                result.code = 43;
            }else {
                // A failed first fetch is swallowed, leaving the code-41 result, and the checks
                // below then run on its fields.
                try {
                    result = parseWifiCheck(url);
                }catch (Exception e){
                    e.printStackTrace();
                }
                int status = result.httpStatus;
                String location = result.location;
                boolean checkServer = false;
                int checkLoop = 0;
                // A redirect to the configured redirect server is handled by fetchShWifiRedirect
                // and returned at once. On success it clears the logoff URL, sets wifi_env 4,
                // notifies listeners and sets role 2.
                if(isCt10000Url(location)){
                    result = fetchShWifiRedirect(location);
                    if(CampusSettings.wifiRedirectSuccess){
                        CampusSettings.saveLogoffUrl("");
                        ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "wifi_env", 4);
                        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.wifiEnvChangeUri,null);
                        CampusSettings.currentRole = 2;
                    }
                    return result;
                 }
                String mscgip= null;
                String userip=null;
                // Gateway and user IPs are taken only from this first redirect; later hops in the
                // loop below change location but not these two values.
                if (status == HttpStatus.SC_MOVED_PERMANENTLY || status == HttpStatus.SC_MOVED_TEMPORARILY) {
                    if (location != null) {
                        mscgip = location.replaceAll(".*mscgip=(.*)","$1");
                        userip = location.replaceAll(".*wlanuserip=(.*)","$1");
                        if(location.contains("mscgip")){
                            if(mscgip.indexOf("&")!=-1){
                                mscgip = mscgip.substring(0, mscgip.indexOf("&"));
                            }
                        }else {
                            // Without an mscgip key the gateway address is read from basip
                            // instead.
                            mscgip = location.replaceAll(".*basip=(.*)","$1");
                            if(mscgip.indexOf("&")!=-1){
                                mscgip = mscgip.substring(0, mscgip.indexOf("&"));
                            }
                        }
                        // When the wlanuserip key is absent the plain "userip=" key is used. If
                        // neither key is present the whole location is left in userip, which
                        // verifyWifiBinding then rejects with code 45.
                        if(userip.indexOf("&")!=-1&&location.contains("wlanuserip")){
                            userip = userip.substring(0, userip.indexOf("&"));
                        }else {
                            userip = location.replaceAll(".*userip=(.*)","$1");
                            if(userip.indexOf("&")!=-1){
                                userip = userip.substring(0, userip.indexOf("&"));
                            }
                        }
                    }
                }
                Log.d("check location","location="+location);
                // Enters the portal-follow loop only for a 301/302 whose Location names a user IP.
                if ((status == HttpStatus.SC_MOVED_PERMANENTLY
                        || status == HttpStatus.SC_MOVED_TEMPORARILY) && location != null&&(location.contains("wlanuserip")||location.contains("userip"))) {
                    // Province 8 is the default when no rule below matches.
                    int province=8;
                    while (true){
                        // This match sets 113 without leaving the loop, so later hops may still
                        // change the value; if none does, 113 stays.
                        if(isPortalIpUrl(location)){
                            province = 113;
                        }
                        // Each iteration checks the current location first: the listed portals fix
                        // the province and stop, then an explicit "province=" query value does.
                        if(isGdPortalUrl(location)){
                            province = 12;
                            break;
                        }
                        if(isPortal202Url(location)){
                            province = 8;
                            break;
                        }


                        // Example: "...&province=107&..." matches "province=107", which parses to
                        // 107; text that fails to parse falls back to 8.
                        if (location != null) {
                            Matcher matcher = Pattern.compile("province=([0-9]+)").matcher(location);
                            if (matcher.find()) {
                                province = ConvertUtil.stringToInt(matcher.group().replace("province=", ""), 8);
                                break;
                            }
                        }
                        // On a 200 page the body is scanned instead of the header. The listed
                        // portal in the body stops the loop with 12; otherwise a redirect URL
                        // carrying a user IP key is extracted from the HTML for the next hop.
                        if(status == HttpStatus.SC_OK&&result.response != null){
                            if(isGdPortalUrl(result.response)){
                                province = 12;
                                break;
                            }

                            if (result.response.contains("wlanuserip") || result.response.contains("userip")) {
                                location = parseRedirectUrl(result.response);
                                // Relative redirects are resolved against the URL that was just
                                // fetched.
                                if(!TextUtils.isEmpty(location)&&!location.startsWith("http")){
                                    String url2 = result.url;
                                    if(!TextUtils.isEmpty(url2)) {
                                        try {
                                            if (url2.endsWith("/")) {
                                                url2 = url2.substring(0, url2.length() - 1);
                                            }
                                            if (location.startsWith("/")) {
                                                int index = url2.indexOf("/", 8);
                                                if (index != -1) {
                                                    url2 = url2.substring(0, index);
                                                    location = url2 + location;
                                                }
                                            } else {
                                                int index = url2.lastIndexOf("/");
                                                if (index != -1) {
                                                    url2 = url2.substring(0, index + 1);
                                                    location = url2 + location;
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        // The counter is checked before each fetch, so at most three follow-up
                        // requests are made and the fourth pass only runs the checks.
                        checkLoop++;
                        if(checkLoop > 3){
                            break;
                        }

                        try {
                            // An empty or very short location (under 10 characters) cannot be
                            // fetched and ends the loop.
                            if(TextUtils.isEmpty(location)||location.length()<10) {
                                break;
                            }
                            result = parseWifiCheck(location);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        status = result.httpStatus;
                        location = result.location;
                    }

                    // For province 8 the binding is verified with this service using the gateway
                    // IP, the user IP and the device's own wifi IP.
                    if(province == 8) {
                        //获取信息
                        WifiInfo info = wifiManager.getConnectionInfo();
                        DhcpInfo dhpcinfo = wifiManager.getDhcpInfo();

                        int ipAddress = info.getIpAddress();
                        if (ipAddress == 0) {
                            ipAddress = dhpcinfo.ipAddress;
                        }
                        String wlanip = (ipAddress & 0xFF) + "." +
                                ((ipAddress >> 8) & 0xFF) + "." +
                                ((ipAddress >> 16) & 0xFF) + "." +
                                (ipAddress >> 24 & 0xFF);



                        // Android reports SSIDs that decode as text wrapped in double quotes; the
                        // quotes are removed before sending.
                        String ssid = info.getSSID();
                        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                        // Code 44 is returned only when both values are empty; one empty value
                        // still goes on to verifyWifiBinding, which then fails on the IPv4 check.
                        if(TextUtils.isEmpty(mscgip) && TextUtils.isEmpty(userip)){
                            result.code= 44;
                            return result;
                        }

                        // Only code and serverStatus are copied, so httpStatus, location and date
                        // keep the values from the last portal fetch.
                        TelecomWifiChkResult temp = verifyWifiBinding(new String[]{mscgip, userip, wlanip}, ssid);
                        result.code = temp.code;
                        result.serverStatus = temp.serverStatus;
                        if(result.isOk()){
                            CampusSettings.currentRole = province;
                        }
                        return result;

                    }else if(province == 107 || province == 209 || province == 113
                            ||province== 109) {
                        // These provinces hand over to the TelecomWifiUrlPresenter processor; only
                        // 113 also sets wifi_env to 2, but all of them notify listeners.
                        CampusSettings.currentRole = province;

                        Application application = LoochaApplication.getInstance();

                        if(province == 113){
                            ApplicationUtil.setLoochaInt(application, "wifi_env", 2);
                        }
                        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.wifiEnvChangeUri,null);

                        WifiInfo info = wifiManager.getConnectionInfo();
                        DhcpInfo dhpcinfo = wifiManager.getDhcpInfo();

                        int ipAddress = info.getIpAddress();
                        if (ipAddress == 0) {
                            ipAddress = dhpcinfo.ipAddress;
                        }
                        String wlanip = (ipAddress & 0xFF) + "." +
                                ((ipAddress >> 8) & 0xFF) + "." +
                                ((ipAddress >> 16) & 0xFF) + "." +
                                (ipAddress >> 24 & 0xFF);

                        String ssid = info.getSSID();
                        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }

                        if(TextUtils.isEmpty(mscgip) && TextUtils.isEmpty(userip)){
                            result.code= 44;
                            return result;
                        }

                        // Uses the final location after the loop, unlike the IPs, which came from
                        // the first redirect. It is stored under key -1 and passed to disableWifi
                        // before the batch check.
                        String tempStr=ConvertUtil.processServerResponseUrl(location);
                        CampusSettings.putWifiUrl(-1, tempStr);
                        ProcessorFactory.getProcessor(TelecomWifiUrlPresenter.class).disableWifi(tempStr);

                        // The Date header of the last fetch is passed along with the IPs and SSID.
                        String[] obj = {mscgip,userip,wlanip};
                        TelecomWifiChkResult temp=ProcessorFactory.getProcessor(TelecomWifiUrlPresenter.class).checkWifiBatch(obj,ssid,result.date);

                        result.code=temp.code;
                        result.serverStatus=temp.serverStatus;
                        return result;

                    }else if (province == 12){
                        // The province-12 portal needs no server check: the login is marked done,
                        // the portal is flagged open and wifi_env becomes 3, and the result keeps
                        // its current code.
                        CampusSettings.currentRole = province;
                        CampusSettings.openGdPortal=true;
                        CampusSettings.wifiLoginSuccess=true;
                        ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "wifi_env", 3);
                        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.wifiEnvChangeUri,null);
                        return result;
                    }else{
                        // Any other province clears the login state and returns 49.
                        saveWifiState(false,null,null,null);
                        result.code= 49;
                        return result;
                    }
                } else if((status == HttpStatus.SC_MOVED_PERMANENTLY
                        || status == HttpStatus.SC_MOVED_TEMPORARILY)){
                    // A redirect whose Location has no user IP key is code 48.
                    saveWifiState(false,null,null,null);
                    result.code= 48;
                    return result;
                } else {
                     // Any other status, usually 200 from a portal page, is classified by the
                     // body. The province-12 portal is taken directly; a page naming a user IP
                     // starts a second follow loop.
                     int province = 8;
                     if(result.response != null){
                         if(isGdPortalUrl(result.response)){
                             checkServer = false;
                             province = 12;
                         }else if (result.response.contains("wlanuserip") || result.response.contains("userip")) {
                             checkServer = true;
                             location = parseRedirectUrl(result.response);
                         }
                     }
                     // This loop resets province to 8 on each pass, so only a hop that matches the
                     // province-12 portal keeps 12.
                     if(checkServer){
                         while (true){
                             checkLoop++;
                             province = 8;
                             try {
                                 // Unlike the first loop, the counter check comes after the fetch,
                                 // so at most three requests are made here.
                                 if(TextUtils.isEmpty(location)||location.length()<10){
                                     break;
                                 }
                                 result = parseWifiCheck(location);
                             }catch (Exception e){
                                 e.printStackTrace();
                             }
                             status = result.httpStatus;
                             location = result.location;
                             // Here only the province-12 portal is recognised; no path in this
                             // branch calls verifyWifiBinding.
                             if(isGdPortalUrl(location)){
                                 province = 12;
                                 break;
                             }
                             if(status == HttpStatus.SC_OK&&result.response != null){
                                 if(isGdPortalUrl(result.response)){
                                     province = 12;
                                     break;
                                 }else if (result.response.contains("wlanuserip") || result.response.contains("userip")) {
                                     location = parseRedirectUrl(result.response);
                                     if(!TextUtils.isEmpty(location)&&!location.startsWith("http")){
                                         String url2 = result.url;
                                         if(!TextUtils.isEmpty(url2)) {
                                             try {
                                                 if (url2.endsWith("/")) {
                                                     url2 = url2.substring(0, url2.length() - 1);
                                                 }
                                                 if (location.startsWith("/")) {
                                                     int index = url2.indexOf("/", 8);
                                                     if (index != -1) {
                                                         url2 = url2.substring(0, index);
                                                         location = url2 + location;
                                                     }
                                                 } else {
                                                     int index = url2.lastIndexOf("/");
                                                     if (index != -1) {
                                                         url2 = url2.substring(0, index + 1);
                                                         location = url2 + location;
                                                     }
                                                 }
                                             }catch (Exception e){
                                                 e.printStackTrace();
                                             }
                                         }
                                     }
                                 }
                             }
                             if(checkLoop>=3){
                                 break;
                             }
                         }
                     }
                     // Ending on 12 sets the same flags as the province-12 branch above; otherwise
                     // the state is cleared and 49 returned.
                     if(province == 12){
                         CampusSettings.currentRole = province;
                         CampusSettings.openGdPortal=true;
                         CampusSettings.wifiLoginSuccess=true;
                         ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "wifi_env", 3);
                         LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.wifiEnvChangeUri,null);
                     }else{
                         saveWifiState(false,null,null,null);
                         result.code= 49;
                     }



                }
            }
        }
        return result;
    }

    /**
     * Looks for a redirect URL containing "wlanuserip" in four steps and returns the first hit:
     * meta content, anchor href, a JavaScript location assignment, then a scan of all attributes.
     * It returns "" when nothing is found.
     */
    private String parseRedirectUrl(String html){
        String url="";
        Document doc=Jsoup.parse(html);
        Elements elements = doc.select("meta");
        Iterator<Element> iterator=elements.iterator();
        Element element = null;
        while(iterator.hasNext()){
            element=iterator.next();
            url=element.attr("content");
            if(!"".equals(url)&&url!=null&&url.contains("wlanuserip")){
                url = url.replaceAll("^.*url=", "");
                url=url.trim();
                return url;
            }
        }
        // Anchor hrefs are returned as written, possibly relative; checkTelecomWifi resolves
        // those.
        elements = doc.select("a");
        iterator=elements.iterator();
        while(iterator.hasNext()){
            element=iterator.next();
            url=element.attr("href");
            if(!"".equals(url)&&url!=null&&url.contains("wlanuserip")){
                return url;
            }
        }
        // Matches forms like location.href = "..." or window.location='...'. Group 3 is the quoted
        // target; the quote class also accepts "|".
        Pattern pattern = Pattern.compile("(window\\.|document\\.)?location(\\.href)?\\s*=\\s*[\"|']\\s*(.*)\\s*[\"|'];?");
        Matcher matcher = pattern.matcher(html);
        int index = 0;
        // Searching restarts at the end of each match, so every assignment in the page is tried in
        // order.
        while (matcher.find(index)){
            if(matcher.groupCount()>=3){
                url = matcher.group(3);
                if(url.contains("wlanuserip")){
                    return url;
                }
            }
            index = matcher.end();
        }
        // The attribute scan is the last fallback; it returns "" rather than null, and the null
        // check keeps the empty-string contract either way.
        url = scanRedirectUrl(html);
        if(url == null){
            url = "";
        }
        return url;
    }

    /**
     * Walks every element in document order and, for each, tests meta content, then url, href,
     * src, action and location attributes for "wlanuserip". It returns the first hit or "".
     */
    private String scanRedirectUrl(String html){
        String url="";
        // The whole page is lower-cased before parsing, so a URL found here comes back
        // lower-cased, including any query values.
        Document doc=Jsoup.parse(html.toLowerCase());
        Elements elements = doc.getAllElements();
        Element element;
        for(int i = 0;i<elements.size();i++){
            element = elements.get(i);
            if(element != null&& element.hasAttr("content")&&element.nodeName().equalsIgnoreCase("meta")){
                url = element.attr("content");
                if(url != null&&url.contains("wlanuserip")){
                    return url;
                }
            }
            if(element != null&& element.hasAttr("url")){
                url = element.attr("url");
                if(url != null&&url.contains("wlanuserip")){
                    return url;
                }
            }
            if(element != null&& element.hasAttr("href")){
                url = element.attr("href");
                if(url != null&&url.contains("wlanuserip")){
                    return url;
                }
            }
            if(element != null&& element.hasAttr("src")){
                url = element.attr("src");
                if(url != null&&url.contains("wlanuserip")){
                    return url;
                }
            }

            if(element != null&& element.hasAttr("action")){
                url = element.attr("action");
                if(url != null&&url.contains("wlanuserip")){
                    return url;
                }
            }
            if(element != null&& element.hasAttr("location")){
                url = element.attr("location");
                if(url != null&&url.contains("wlanuserip")){
                    return url;
                }
            }
        }

        return "";
    }


    /**
     * True when the URL contains either listed origin anywhere in the string, not only at the
     * start; empty or null input gives false.
     */
    public boolean isPortal202Url(String url){
        if(!TextUtils.isEmpty(url)){
            String[]prefix_urls2={"http://202.102.13.97","https://202.102.13.97"};
            for(String str:prefix_urls2){
                if(url.contains(str))
                    return true;
            }
        }
        return false;
    }

    public boolean isCt10000Url(String url){
        if(!TextUtils.isEmpty(url)){
            // its address over http or https
            return url.contains(CampusSettings.shWifiServer.substring(CampusSettings.shWifiServer.indexOf("://")));
        }
        return false;
    }

    /**
     * Containment test against the listed origins; checkTelecomWifi applies it both to Location
     * values and to whole page bodies.
     */
    public boolean isGdPortalUrl(String url){
        if(!TextUtils.isEmpty(url)){
            String[]prefix_urls={"http://zsteduapp.10000.gd.cn","http://125.88.59.129:20001","http://enet.10000.gd.cn:10001","http://125.88.59.131:10001","http://61.140.12.23:10001"};
            for(String str:prefix_urls){
                if(url.contains(str))
                    return true;
            }
        }
        return false;
    }

    /**
     * Containment test like the ones above; a match makes checkTelecomWifi use province 113 unless
     * a later hop decides otherwise.
     */
    public boolean isPortalIpUrl(String url){
        if(!TextUtils.isEmpty(url)){
            String[]prefix_urls2={"http://218.77.121.110","http://218.77.121.111","http://222.246.132.39","http://222.246.132.37"};
            for(String str:prefix_urls2){
                if(url.contains(str))
                    return true;
            }
        }
        return false;
    }

    /**
     * Fetches the redirect page with OkHttp, which follows redirects by default, parses it as XML,
     * and stores the parsed redirect in CampusSettings. Codes: 411 on success, 412 request failed,
     * 413 no body stream, 414 parse failed. Only on success are httpStatus and serverStatus (the
     * parsed responseCode) filled.
     */
    public TelecomWifiChkResult fetchShWifiRedirect(String url){
        TelecomWifiChkResult result = new TelecomWifiChkResult();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        Response response = null;
        InputStream ins=null;
        // 411 is the success code here; the later steps change it only on failure.
        result.code=411;
        try {
            response = client.newCall(request).execute();
        }catch (Exception e){
            e.printStackTrace();
            result.code=412;
            return result;
        }
        try {
            ins = response.body().byteStream();
        }catch (Exception e){
            e.printStackTrace();
            result.code=413;
            return result;
        }

        ShWifiRedirect shWifiRedirect = null;
        try {
            // The redirect is stored in CampusSettings before the status fields are read, so
            // readers of CampusSettings see it even while this method is still returning.
            shWifiRedirect = ShWifiXmlParser.getShWifiRedirect(ins);
            CampusSettings.setWifiRedirect(shWifiRedirect);
        }catch (Exception e){
            e.printStackTrace();
            result.code=414;
            return result;
        }

        result.httpStatus=response.code();
        result.serverStatus = shWifiRedirect.responseCode;

        return result;
    }

    /**
     * Does one GET without following redirects and records status, final URL, Location ("" when
     * absent) and Date header. The body is read only on 200. Connection errors propagate as
     * IOException, while errors reading the body leave response null.
     */
    @Override
    public TelecomWifiChkResult parseWifiCheck(String url) throws IOException {
        int index = url.indexOf("http");
        if(index > 0){
            url = url.substring(index);
        }
        URL url2 = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)url2.openConnection();

        // Redirects must not be followed, otherwise the portal's Location header, which carries
        // the IPs, would never be seen.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("User-Agent", AppConstants.USER_AGENT);
        // Ten-second connect and read limits bound each hop; checkTelecomWifi can chain up to four
        // such requests.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        TelecomWifiChkResult result=new TelecomWifiChkResult();
        try {
            conn.connect();

            int status = conn.getResponseCode();
            result.httpStatus = status;
            result.url = url;
            String location=conn.getHeaderField("Location");
            result.date = conn.getHeaderField("Date");
            result.location = location == null ? "" : location;
            if(status == HttpStatus.SC_OK){
                InputStream ins = null;
                try {
                    ins = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                    StringBuffer bit = new StringBuffer();
                    String line = null;
                    // readLine drops line endings, so "\n" is added back to keep the page's line
                    // structure for the line-bound JavaScript pattern in parseRedirectUrl.
                    while ((line = reader.readLine()) != null) {
                        bit.append(line + "\n");
                    }
                    result.response = bit.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(ins != null){
                        try {
                            ins.close();
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        } finally {
            // Runs whether or not connect or reading failed.
            conn.disconnect();
        }
        return result;
    }

    /**
     * With status false every field is reset (password and account id to "", IPs to null) and the
     * other arguments are ignored. With true, the second argument is stored as the account id, the
     * third as the password and the array as the IPs.
     */
    public static void  saveWifiState(boolean status, String province, String qrCode, String[]maps){
        CampusSettings.wifiLoginSuccess = status;
        CampusSettings.wifiPassword = status?qrCode: "";
        CampusSettings.wifiAccountId = status?province: "";
        CampusSettings.wifiIps = status?maps:null;
    }

    /**
     * Checks that all three addresses are dotted IPv4 values, then GETs qrCodePath with brasip,
     * ulanip, wlanip and ssid. Code 45 means an address failed the check, 46 a missing or empty
     * reply, 0 a reply with a payload; for a reply without payload serverStatus holds the server
     * status.
     */
    public TelecomWifiChkResult verifyWifiBinding(String[] obj, String ssid) throws ConnectException, HttpException ,HttpRequestStatusException{
        TelecomWifiChkResult result = new TelecomWifiChkResult();
        String userId = LoochaCookie.getLoochaUserId();

        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);

        // The array order is brasip, ulanip, wlanip; index positions below depend on it.
        for(String str : obj){
            if(!isValidIpv4(str)){
                saveWifiState(false,null,null,null);
                result.code=45;
                return result;
            }
        }

        List<ParamEntity> params = new ArrayList<ParamEntity>();

        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("brasip");
        paramEntity.setContenBody(obj[0]);
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("ulanip");
        paramEntity.setContenBody(obj[1]);
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("wlanip");
        paramEntity.setContenBody(obj[2]);
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("ssid");
        paramEntity.setContenBody(ssid);
        params.add(paramEntity);

        UrlConstant urlparam = new UrlConstant(ServerAddressPool.getInstance().getTelecomServerAddress()+ qrCodePath, HttpMethod.GET);
        // State is cleared before the request so an exception from the call leaves the device
        // marked as not logged in.
        saveWifiState(false,null,null,null);
        ServerResponseTelecomPassword response = NewBaseProcessor.queryFromCloud(path, urlparam, params, ServerResponseTelecomPassword.class);
        result.code=46;
        if (response != null) {
            if (response.telecomWifiRes != null) {
                // The stored IPs are the same array passed in, so callers should not reuse it for
                // other values.
                saveWifiState(true,String.valueOf(response.telecomWifiRes.id),response.telecomWifiRes.password,obj);
                result.code=0;
            } else {
                result.serverStatus = response.getStatus();
            }
        }
        return result;
    }

    /**
     * Same as getWifiUrlByApCode with type "1", the one type that starts a feed session on
     * success.
     */
    @Override
    public WifiUrl resolveWifiUrl(String qrCodeId, String code) throws ConnectException, HttpException ,HttpRequestStatusException{
        return getWifiUrlByApCode(qrCodeId, code, String.valueOf(1));
    }

    /**
     * GETs qrCodeIdPath with v=1 and, on any reply, marks the login not done. When WifiUrls are
     * present it starts a feed keyed by the given qrCodeId. It returns the reply's WifiUrl or
     * null.
     */
    @Override
    public WifiUrl getWifiUrlByName(String qrCodeId) throws ConnectException, HttpException ,HttpRequestStatusException{
        // Cleared up front for the same reason as in getWifiUrlByApCode.
        CampusSettings.wifiDesc = null;
        CampusSettings.wifiLink = null;
        String userId = LoochaCookie.getLoochaUserId();
        WifiUrl result = null;

        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);
        path.put("qrCodeId", qrCodeId);

        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("v");
        paramEntity.setContenBody(String.valueOf(1));
        params.add(paramEntity);
        ServerResponseTelecomPassword response = NewBaseProcessor.queryFromCloud(path, new UrlConstant(ServerAddressPool.getInstance().getTelecomServerAddress()+ qrCodeIdPath, HttpMethod.GET), params, ServerResponseTelecomPassword.class);
        if (response != null) {
            CampusSettings.wifiLoginSuccess = false;
            result = response.wifiUrl;
            if(response.wifiUrls != null){
                WifiUrls wifiUrls = response.wifiUrls;
                CampusSettings.updateWifiUrls(wifiUrls);
                // Unlike getWifiUrlByApCode, the feed id here is the qrCodeId argument itself.
                saveFeedState(qrCodeId, wifiUrls.getSeq(), wifiUrls.getTime());
                WifiFeedManager.getInstance().startFeed(wifiUrls.getFeedTime());
                CampusSettings.wifiDesc = wifiUrls.desc;
                CampusSettings.wifiLink = wifiUrls.link;
            }
        }
        return result;
    }

    /**
     * GETs expPath with version=1, type 0 and a sign. A reply resets the login flag and returns
     * its payload. A status exception with code "60018" returns the exception's payload tagged
     * with that code; any other status exception is rethrown.
     */
    @Override
    public TelecomWifiRes fetchTelecomWifi(String qrCodeId) throws ConnectException, HttpException ,HttpRequestStatusException{
        String userId = LoochaCookie.getLoochaUserId();

        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);
        path.put("qrCodeId", qrCodeId);


        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("version");
        paramEntity.setContenBody("1");
        params.add(paramEntity);

        String type = String.valueOf(0);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("type");
        paramEntity.setContenBody(type);
        params.add(paramEntity);

        Pair<Long, Integer> timePair = getServerTime();
        long curTime = timePair.first;
        int ttt = timePair.second;
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("ttt");
        paramEntity.setContenBody(String.valueOf(ttt));
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("time");
        paramEntity.setContenBody(String.valueOf(curTime));
        params.add(paramEntity);


        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("sign");
        paramEntity.setContenBody(buildSign(DeviceUtils.getDeviceInfo().url, String.valueOf(curTime), type, ServerSetting.getServerDeviceId()));
        params.add(paramEntity);

        // Both "user_id" and "qrCodeId" fill expPath's markers.
        UrlConstant urlparam = new UrlConstant(ServerAddressPool.getInstance().getTelecomServerAddress()+ expPath, HttpMethod.GET);
        try {
            ServerResponseTelecomPassword response = NewBaseProcessor.queryFromCloud(path, urlparam, params, ServerResponseTelecomPassword.class);
            if (response != null) {
                CampusSettings.wifiLoginSuccess = false;
                return response.telecomWifiRes;
            } else {
                return null;
            }
        }catch (HttpRequestStatusException exp){
            // The payload is taken from the exception's response; its statusCode field is set so
            // callers can tell this case from a normal reply.
            if(TextUtils.equals(exp.getStatusCode(), "60018")){
                ServerResponseTelecomPassword response = ((ServerResponseTelecomPassword)exp.getServerResponse());
                TelecomWifiRes res = response.telecomWifiRes;
                res.statusCode = "60018";
                return res;
            }else {
                throw exp;
            }
        }
    }

    public static boolean isValidIpv4(String ip){
        boolean ip_result = true;
        try {
            String str_check1=new String("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
            // The regex fixes the count at four, so the split below always has indexes 0 to 3.
            if(ip.matches(str_check1)){
                String [] ipStrArray = ip.split("\\.");
                for(int i = 0; i < 4; i++){
                    if(Integer.parseInt(ipStrArray[i])>=256){//如果ip的某一位大于或等于256则不合法
                        ip_result = false;
                        break;
                    }
                }
            }else{

                ip_result =false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ip_result =false;
        }
        return ip_result;
    }

    /**
     * Sends the current SSID and wifi IP to qrCodeStatusPath and returns the payload, or null.
     * When wifi is off getCurrentSsid and getCurrentIp return "" and null, so no request is made
     * and the local login state is cleared.
     */
    @Override
    public TelecomWifiRes fetchTelecomWifiById(String qrCodeId) throws ConnectException, HttpException ,HttpRequestStatusException{
        String userId = LoochaCookie.getLoochaUserId();
        TelecomWifiRes result = null;
        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);
        path.put("qrCodeId", qrCodeId);

        String ssid = getCurrentSsid();
        String ip = getCurrentIp();

        // Either value missing skips the network call entirely.
        if(TextUtils.isEmpty(ssid) || TextUtils.isEmpty(ip)){
            return result;
        }

        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("ssid");
        paramEntity.setContenBody(ssid);
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("ulanIp");
        paramEntity.setContenBody(ip);
        params.add(paramEntity);

        ServerResponseTelecomPassword response = NewBaseProcessor.queryFromCloud(path, new UrlConstant(ServerAddressPool.getInstance().getTelecomServerAddress()+ qrCodeStatusPath, HttpMethod.GET), params, ServerResponseTelecomPassword.class);
        if (response != null) {
            if(response.telecomWifiRes != null){
                if (TextUtils.equals(response.getStatus(),"0")) {
                }
                result = response.telecomWifiRes;
            }
        }
        return result;
    }

    /**
     * Returns the connected SSID without quotes, or "" with wifi disabled, in which case it also
     * clears the login state.
     */
    private String getCurrentSsid(){
        WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String ssid = "";
        if (!wifiManager.isWifiEnabled()){
            saveWifiState(false, null, null, null);
        }else {
            //获取信息
            WifiInfo info = wifiManager.getConnectionInfo();

            ssid = info.getSSID();
            if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * Returns the wifi IP in dotted form using the same little-endian byte order as
     * getWifiMessage. It gives null with wifi disabled, after clearing the login state.
     */
    private String getCurrentIp(){
        WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String wlanip = null;
        if (!wifiManager.isWifiEnabled()){
            saveWifiState(false, null, null, null);
        }else {
            //获取信息
            WifiInfo info = wifiManager.getConnectionInfo();
            DhcpInfo dhpcinfo = wifiManager.getDhcpInfo();

            int ipAddress = info.getIpAddress();
            // A 0 address from WifiInfo falls back to the DHCP lease.
            if (ipAddress == 0) {
                ipAddress = dhpcinfo.ipAddress;
            }
            wlanip = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        }
        return wlanip;
    }

    /**
     * GETs statusPath with no parameters and returns the online-devices part of the reply, or
     * null.
     */
    @Override
    public WifiOnlines fetchWifiOnlines() throws ConnectException, HttpException ,HttpRequestStatusException{
        String userId = LoochaCookie.getLoochaUserId();
        WifiOnlines result = null;

        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);

        ServerResponseTelecomPassword response = NewBaseProcessor.queryFromCloud(path, new UrlConstant(ServerAddressPool.getInstance().getTelecomServerAddress()+ statusPath, HttpMethod.GET), null, ServerResponseTelecomPassword.class);
        if (response != null) {
            result = response.wifiOnlines;
        }
        return result;
    }

    /**
     * Sends a DELETE to kickoffPath with the QR code id, wanip and brasip and returns the reply
     * status. The wlanIp argument is sent as "wanip" and ulanIp as "brasip".
     */
    @Override
    public String buildWifiRequest(String qrCodeId, String wlanIp, String ulanIp)throws ConnectException, HttpException ,HttpRequestStatusException {
        String userId = LoochaCookie.getLoochaUserId();
        String response = null;
        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);
        // An empty or null id is sent as "0".
        if(TextUtils.isEmpty(qrCodeId)){
            qrCodeId = "0";
        }
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("qrCodeId");
        paramEntity.setContenBody(qrCodeId);
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("wanip");
        paramEntity.setContenBody(wlanIp);
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("brasip");
        paramEntity.setContenBody(ulanIp);
        params.add(paramEntity);
        ServerResponseTelecomPassword result= NewBaseProcessor.postToCloud(path, new UrlConstant(ServerAddressPool.getInstance().getTelecomServerAddress()+ kickoffPath, HttpMethod.DELETE), params, ServerResponseTelecomPassword.class);
        if (result != null) {
            response = result.getStatus();
        }
        return response;
    }

    /**
     * Posts the file id and account to the broadband apply endpoint and returns the reply's
     * response text, or null.
     */
    @Override
    public String getWifiKey(long id, String cmral) throws ConnectException, HttpException,HttpRequestStatusException {
        String userId = LoochaCookie.getLoochaUserId();
        String response=null;
        List<ParamEntity> params;
        Map<String, String> path = new HashMap<String, String>();
        path.put("user_id", userId);
        params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("fileId");
        paramEntity.setContenBody(String.valueOf(id));
        params.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("account");
        paramEntity.setContenBody(cmral);
        params.add(paramEntity);
        BaseServerResponse baseServerResponse = NewBaseProcessor.postToCloud(path, ApiUrlConstants.telecomBroadbandApply, params, BaseServerResponse.class);
        if (baseServerResponse != null) {
            response = baseServerResponse.response;
        }
        return response;
    }

    /**
     * A side-effect-free probe: true only when the testing URL answers 301 or 302 with a Location
     * containing "wlanuserip". False with no testing URL or with wifi off, and a failed fetch is
     * swallowed.
     */
    @Override
    public boolean isWifiConnected() throws ConnectException, HttpException, HttpRequestStatusException {
        TelecomWifiChkResult result = new TelecomWifiChkResult(41);
        ServerSetting setting = ServerSetting.getServerSetting();
        String url = setting.getWifiTestingUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            WifiManager wifiManager = (WifiManager) LoochaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                return false;
            } else {
                try {
                    result = parseWifiCheck(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int status = result.httpStatus;
                String location = result.location;
                // Only "wlanuserip" counts here, while checkTelecomWifi also accepts plain
                // "userip".
                return (status == HttpStatus.SC_MOVED_PERMANENTLY || status == HttpStatus.SC_MOVED_TEMPORARILY) && (location != null&&location.contains("wlanuserip"));
            }
        }
    }
    /**
     * Writes the static feed fields, so the values are shared by every instance and read by the
     * next resetWifi.
     */
    protected void saveFeedState(String feedQrCodeId,int feedSeq,long feedTime){
        TelecomWifiServiceImpl.feedQrCodeId = feedQrCodeId;
        TelecomWifiServiceImpl.feedSeq = feedSeq;
        TelecomWifiServiceImpl.feedTime = feedTime;
    }

    /**
     * IP seen on the first resetWifi call for this instance; a later call on a different IP stops
     * the feed instead of sending.
     */
    private String lastWanIp;
    /**
     * Sends one feed update. It restores missing feed id, seq or time from CampusSettings and
     * stops the feed when any is still unusable. It sends only while the local IP matches the one
     * first seen, signs with type 4, and on a WifiUrls reply rolls seq and time forward for the
     * next call.
     */
    @Override
    public void resetWifi() throws ConnectException, HttpException ,HttpRequestStatusException{
        //1.检验数据状态
        String userId = LoochaCookie.getLoochaUserId();
        Map<String, String> path = new HashMap<String, String>();
        path.put("userId", userId);

        // Each check tries the in-memory value first, then CampusSettings, and only stops the feed
        // if both are unusable.
        if(TextUtils.isEmpty(feedQrCodeId)){
            feedQrCodeId = CampusSettings.getWifiFeedId();
            if(TextUtils.isEmpty(feedQrCodeId)){
                WifiFeedManager.getInstance().stopFeed("mWifiFeedQrCodeId is null");
                return;
            }
        }
        // Negative marks an unset sequence here; the initial static value 0 passes without a
        // reload.
        if(feedSeq<0){
            feedSeq = CampusSettings.getWifiFeedSeq();
            if(feedSeq<0){
                WifiFeedManager.getInstance().stopFeed("mWifiFeedSeq < 0");
                return;
            }
        }
        if(feedTime<0){
            feedTime = CampusSettings.getWifiFeedTime();
            if(feedTime<0){
                WifiFeedManager.getInstance().stopFeed("mWifiFeedSeq < 0 2");
                return;
            }
        }
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("qrcode_id");
        paramEntity.setContenBody(feedQrCodeId);
        params.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("time");
        paramEntity.setContenBody(String.valueOf(feedTime));
        params.add(paramEntity);

        String type = String.valueOf(4);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("type");
        paramEntity.setContenBody(type);
        params.add(paramEntity);
        String ip = NetworkUtils.getLocalIpAddress();
        // The first call records the current IP, so it always takes the sending branch below.
        if(TextUtils.isEmpty(lastWanIp)){
            lastWanIp = ip;
        }
        // lastWanIp is not updated on change, so every later call on the new IP also stops the
        // feed and sends nothing.
        if(!TextUtils.equals(ip, lastWanIp)) {
            WifiFeedManager.getInstance().stopFeed("ip change ");
        }else {
            //2.补充网络数据状态
            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("wlanIp");
            paramEntity.setContenBody(ip);
            params.add(paramEntity);
            //3.获取签名
            String clear = type + DeviceUtils.getDeviceInfo().url + ServerSetting.getServerDeviceId() + feedSeq + feedTime;
            String md5 = HashUtil.md5(clear);
            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("sign");
            paramEntity.setContenBody(md5);
            params.add(paramEntity);

            // The feed endpoint comes from the URL table stored by updateWifiUrls; without it the
            // feed is stopped.
            String url = CampusSettings.getWifiUrl(17);
            if(!TextUtils.isEmpty(url)){
                //4.请求服务器数据
                ServerResponseTelecomPassword response = NewBaseProcessor.postToCloud(path, new UrlConstant(url, HttpMethod.POST,false), params, ServerResponseTelecomPassword.class);
                // Only a reply carrying WifiUrls moves seq and time forward; otherwise the next
                // call resends the same values.
                if (response != null && response.wifiUrls!=null) {
                    WifiUrls wifiUrls = response.wifiUrls;
                    CampusSettings.updateWifiUrls(wifiUrls);
                    saveFeedState(feedQrCodeId, wifiUrls.getSeq(), wifiUrls.getTime());
                }
            }else {
                WifiFeedManager.getInstance().stopFeed(" wifi url null");
            }

        }


    }

}
