/*
 * Checks a remote JSON version descriptor against the local version code and reports whether an
 * update is offered or forced. checkUpdate downloads the descriptor with downloadText and filters
 * it by the login user's carrier bitmask and by province. When the province doesn't fit, it may
 * fetch a per-province descriptor and use that instead. The outcome goes to the optional
 * VersionCheckCallback and is also returned as a Uri built from descriptor fields, and the latest
 * version code and force flag are stored in preferences. Unknown-host failures rotate
 * ServerAddressPool and retry recursively.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.VersionBean;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.SystemUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppVersionChecker {

    public static int modeNone = 0;

    public static int modeFirst = 1;

    public static int modeSecond = 2;

    public static int modeThird = 3;
    private static AppVersionChecker instance = new AppVersionChecker();
    private final String tag = AppVersionChecker.class.getSimpleName();

    public static AppVersionChecker getInstance() {
        return instance;
    }

    /**
     * Gets one onResult per top-level checkUpdate call: in a retry the nested call reports, and
     * the outer call returns its Uri without reporting again.
     */
    public interface VersionCheckCallback {

        void onResult(boolean canUpdate,
                      boolean forceUpdate,
                      String verName,
                      int unSupportSystemVer,
                      Uri downloadUri,
                      int errCode);

    }

    /**
     * Fetches on the calling thread, so it blocks for up to the downloadText timeouts per request.
     * When versionBean is null the callback gets the defaults below: no update, not forced, empty
     * name and errCode 0.
     */
    public Uri checkUpdate(Context context, VersionCheckCallback callback) {
        boolean canUpdate = false;
        int errCode = 0;
        String result = "";
        String verName = "";
        boolean forceUpdate = false;
        int unSupportSystemVer = 0;
        try {
            String testUrl = LoochaCookie.getImServerHost() + context.getString(R.string.project_name) + ".json" + AppConstants.getUrlSuffix();
            LogUtil.debug(tag, testUrl);
            VersionBean versionBean = null;

            String jsonString = downloadText(testUrl);
            versionBean = JsonUtil.getObject(jsonString, VersionBean.class);

            if (versionBean != null) {
                // The "/"-joined string becomes the Uri path, e.g. apkname A.apk, appname App,
                // verName 2.1 and verCode 42 give "A.apk/App/2.1/42/" followed by the description
                // and unSupportSystemVer.
                result = versionBean.apkname + "/" + versionBean.appname + "/"
                        + versionBean.verName + "/" + versionBean.verCode + "/"
                        + versionBean.updateDescription + "/" + versionBean.unSupportSystemVer;


                int versionCode = SystemUtil.getVersionCodeNoFlags(context);
                boolean matchCarrier = matchesCarrierAndProvince(versionBean);
                boolean matchProvince = matchesProvince(versionBean.updateSdk);
                // On a province mismatch, the province code is mapped into updateSdk terms and
                // looked up in updateAPKS. A name equal to the main verName counts as a match; any
                // other name's own descriptor under apks/<name>/ replaces the main one. If the
                // lookup gives null, or the second download is empty or doesn't parse,
                // matchProvince stays false.
                if (!matchProvince) {
                    int mappedProvinceCode = ConvertUtil.convertProvinceCodeToUpdateSdk(ConvertUtil.getProvinceCode(null));
                    String apkverName = ConvertUtil.getVersionName(versionBean.updateAPKS, mappedProvinceCode);
                    if (apkverName != null) {
                        if (TextUtils.equals(apkverName, versionBean.verName)) {
                            matchProvince = true;
                        } else {
                            testUrl = LoochaCookie.getImServerHost() + "apks/" + apkverName
                                    + "/" + context.getString(R.string.project_name) + "-" + apkverName + ".json" + AppConstants.getUrlSuffix();
                            LogUtil.debug(tag, testUrl);
                            String apkJsonString = downloadText(testUrl);
                            if (!TextUtils.isEmpty(apkJsonString)) {
                                versionBean = JsonUtil.getObject(apkJsonString, VersionBean.class);
                                if (versionBean != null) {
                                    result = versionBean.apkname + "/" + versionBean.appname + "/"
                                            + versionBean.verName + "/" + versionBean.verCode + "/"
                                            + versionBean.updateDescription + "/" + versionBean.unSupportSystemVer;
                                    versionCode = SystemUtil.getVersionCodeNoFlags(context);
                                    matchCarrier = matchesCarrierAndProvince(versionBean);
                                    matchProvince = true;
                                }
                            }

                        }
                    }
                }
                // Example: local code 40 and verCode 42 with both matches true give canUpdate
                // true; verCode 40 gives false whatever the matches are.
                canUpdate = versionBean.verCode > versionCode
                        && matchCarrier
                        && matchProvince;
                verName = versionBean.verName;
                unSupportSystemVer = versionBean.unSupportSystemVer;
                // Ignores the province match and version order: the forceUpdate flag or a local
                // code below minSupportVerCode (e.g. 40 < 41) is enough once the carrier matches,
                // so forceUpdate can be true while canUpdate is false.
                forceUpdate = (versionBean.forceUpdate || versionCode < versionBean.minSupportVerCode)
                        && matchCarrier;
                SystemUtil.setIntPreference(LoochaApplication.getInstance(), "app_version_latest", versionBean.verCode);
                SystemUtil.setBooleanPreference(LoochaApplication.getInstance(), "app_version_latest_force_update", forceUpdate);
            }

        } catch (Exception e) {
            // Each unknown-host failure moves the pool to its next update address and retries.
            // When the index comes back to 0 the call falls through and reports the defaults with
            // an empty Uri.
            if (e instanceof UnknownHostException) {
                ServerAddressPool.getInstance().nextUpdateAddress();
                if (ServerAddressPool.getInstance().updateAddressIndex != 0) {
                    return checkUpdate(context, callback);
                }
            } else {
                // Only connection failures set errCode to -1; other failures keep 0, but both
                // report the fixed fallback path instead of descriptor fields.
                if ((e instanceof HttpHostConnectException) || (e instanceof ConnectException)) {
                    errCode = -1;
                }
                e.printStackTrace();
                result = "LoochaDroid.apk/LoochaDroid//0/";
            }
        }
        Uri u = Uri.parse(result);
        if (callback != null) {
            callback.onResult(canUpdate, forceUpdate, verName, unSupportSystemVer, u, errCode);
        }
        return u;
    }

    /**
     * With no login user both checks pass. carrier 0 accepts any carrier; otherwise the user's
     * carrier string is parsed as an int and ANDed with the bitmask. For example, user "2" against
     * 6 matches (2&6=2), but against 5 it does not. An unparsable user carrier returns false. A
     * null provinces list, or one containing 0, accepts all; otherwise the list must contain
     * getCurrentCarrierType.
     */
    private boolean matchesCarrierAndProvince(VersionBean versionBean) {
        boolean matchCarrier = true;
        boolean matchProvince = true;
        User user = LoochaCookie.getLoginUser();
        if (user != null) {
            try {
                if (versionBean.carrier == 0) {
                    matchCarrier = true;
                } else {
                    matchCarrier = (Integer.parseInt(user.carrier) & versionBean.carrier) != 0;
                }
            } catch (Exception e) {
                return false;
            }

            matchProvince = versionBean.provinces == null || versionBean.provinces.contains(0) ||
                    versionBean.provinces.contains(getCurrentCarrierType());
        }
        return matchCarrier && matchProvince;
    }

    /**
     * updateSdk 0 accepts any province; 1 to 4 each require one specific code from
     * ConvertUtil.getProvinceCode(null); any other value rejects.
     */
    private boolean matchesProvince(int updateSdk) {
        boolean match = true;
        switch (updateSdk) {
            case 0://全国
                break;
            case 1:
                if (ConvertUtil.getProvinceCode(null) != 113)
                    match = false;
                break;
            case 2:
                if (ConvertUtil.getProvinceCode(null) != 12)
                    match = false;
                break;
            case 3:
                if (ConvertUtil.getProvinceCode(null) != 107)
                    match = false;
                break;
            case 4:
                if (ConvertUtil.getProvinceCode(null) != 2)
                    match = false;
                break;
            default:
                match = false;
                break;
        }
        return match;
    }

    /**
     * Returns the value for the first user check that passes, in the order shown (the fourth check
     * gives 3, the third gives 4). It returns -1 with no login user or when none pass.
     */
    private int getCurrentCarrierType() {
        int carrier = -1;
        User user = LoochaCookie.getLoginUser();
        if (user != null) {
            if (user.isJiangsuUser()) {
                carrier = 1;
            } else if (user.isHunanUser()) {
                carrier = 2;
            } else if (user.isGuangDongCarrier()) {
                carrier = 4;
            } else if (user.isJiangxiCarrier()) {
                carrier = 3;
            }
        }
        return carrier;
    }

    /**
     * Uses a new DefaultHttpClient per call with 3000 ms connect and 5000 ms read timeouts. It
     * returns the body decoded as UTF-8 with "\n" after each line, or an empty string for a null
     * entity; network errors propagate to checkUpdate.
     */
    public static String downloadText(String url) throws Exception {
        // enforce the max limitation.
        int limit = 10000;
        // enforce the timeout setting.
        int timeout = 3000;

        StringBuilder sb = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, 5000);
        HttpEntity httpEntity = client.execute(new HttpGet(url)).getEntity();
        if (httpEntity != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF-8"), 8192);
            String line;
            int count = 1;
            // count is tested after each readLine, so at most 9999 lines are kept: at count 10000
            // the line just read is dropped and reading stops.
            while ((line = br.readLine()) != null && (count++ < limit)) {
                sb.append(line + "\n");
            }
            br.close();
        }
        return sb.toString();
    }

}
