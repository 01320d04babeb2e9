/*
 * Decides whether a newer build of the app is available and how urgently it should be installed.
 * checkUpdate downloads a JSON version description with fetchText, parses it into a VersionBean,
 * and when that description targets another region it looks up and downloads the build listed for
 * the device's province. The result is filtered through isSupported, which checks the logged-in
 * user's carrier bits and the code from getCarrierType, then reported to the optional callback and
 * returned as a Uri built from the version fields. An unknown host moves ServerAddressPool to its
 * next update address and retries.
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
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.ServerAddressPool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppUpdateChecker {

	public static int STATUS_NONE = 0;
	public static int STATUS_OPTIONAL = 1;
	public static int STATUS_FORCE = 2;
	public static int STATUS_SILENT = 3;

	public interface UpdateCallback {
		/**
		 * verName and unSupportSystemVer come from the description finally chosen, and apkUri is
		 * the same Uri checkUpdate returns.
		 */
		public void onResult(boolean upgrade, boolean forceUpgrade, String verName, int unSupportSystemVer, Uri apkUri, int status);
	}

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static AppUpdateChecker instance = new AppUpdateChecker();
	private final String tag = AppUpdateChecker.class.getSimpleName();
	
	public static AppUpdateChecker getInstance() {
		return instance;
	}


	/**
	 * Find the update information, report it to the callback and return the
	 * apk info Uri.
	 */
	public Uri checkUpdate(Context context, UpdateCallback callback) {
        String info = "";
        String verName = "";
        boolean needUpdate = false;
        boolean forceUpdate = false;
        int status = 0;
        int unSupportSystemVer = 0;

		try {
			// The URL is the value of getDeviceToken followed by <project_name>.json and the
			// suffix from AppConstants.
			String server = LoochaCookie.getDeviceToken() + context.getString(R.string.project_name) + ".json" + AppConstants.getUrlSuffix();
			String style = fetchText(server);
			VersionBean theNewVersionBean = JsonUtil.getObject(style, VersionBean.class);
			if (theNewVersionBean != null) {
				// info joins six fields with slashes,
				// apkname/appname/verName/verCode/updateDescription/unSupportSystemVer, and is
				// parsed into the returned Uri at the end.
				info = theNewVersionBean.apkname
						+ "/"
						+ theNewVersionBean.appname
						+ "/"
						+ theNewVersionBean.verName
						+ "/"
						+ theNewVersionBean.verCode
						+ "/"
						+ theNewVersionBean.updateDescription
						+ "/"
						+ theNewVersionBean.unSupportSystemVer;
                int currVerCode = ApplicationUtil.getVersionCode(context);
                boolean supported = isSupported(theNewVersionBean);
                // matchSDK is false when updateSdk names a province other than the device's; the
                // block below then tries the description listed for the device's own province.
                boolean matchSDK = isProvinceMatch(theNewVersionBean.updateSdk);
                if (!matchSDK) {
                    // versionName is the build listed in updateAPKS for the device's province;
                    // when it is null, matchSDK stays false, which rules out an update.
                    String versionName = ConvertUtil.getVersionName(theNewVersionBean.updateAPKS, ConvertUtil.convertProvinceCodeToUpdateSdk(ConvertUtil.getProvinceCode(null)));
                    if (versionName != null) {
                        if (!TextUtils.equals(versionName, theNewVersionBean.verName)) {
                            // Example: versionName "3.2" gives a URL ending in
                            // apks/3.2/<project_name>-3.2.json plus the suffix; an empty response
                            // keeps the first description with matchSDK false.
                            server = LoochaCookie.getDeviceToken() + "apks/" + versionName + "/" + context.getString(R.string.project_name) + "-" + versionName + ".json" + AppConstants.getUrlSuffix();
                            style = fetchText(server);
                            if(!TextUtils.isEmpty(style)) {
                                theNewVersionBean =JsonUtil.getObject(style, VersionBean.class);
                                if (theNewVersionBean != null) {
                                    info = theNewVersionBean.apkname
                                            + "/"
                                            + theNewVersionBean.appname
                                            + "/"
                                            + theNewVersionBean.verName
                                            + "/"
                                            + theNewVersionBean.verCode
                                            + "/"
                                            + theNewVersionBean.updateDescription
                                            + "/"
                                            + theNewVersionBean.unSupportSystemVer;
                                    currVerCode = ApplicationUtil.getVersionCode(context);
                                    supported = isSupported(theNewVersionBean);
                                    matchSDK = true;
                                }
                            }
                        } else {
                            // The same version name as the first description means that
                            // description already serves this province.
                            matchSDK = true;
                        }
                    }
                }
                // theNewVersionBean is null here only when the province description failed to
                // parse; every result then keeps its default of no update.
                if (theNewVersionBean != null) {
                    // Example: installed code 40 and offered 42, with the user supported and the
                    // province matched, give true; an offered 40 never does.
                    needUpdate = theNewVersionBean.verCode > currVerCode && supported && matchSDK;
                    verName = theNewVersionBean.verName;
                    unSupportSystemVer = theNewVersionBean.unSupportSystemVer;
                    // Forcing ignores matchSDK: installed 30 with minSupportVerCode 35 forces an
                    // update whenever the user is supported, even if forceUpdate is false.
                    forceUpdate = (theNewVersionBean.forceUpdate || currVerCode < theNewVersionBean.minSupportVerCode) && supported;
                    ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "app_version_latest", theNewVersionBean.verCode);
                }
				// Written whenever the first description parsed, so a later failed parse stores
				// false.
				ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "app_version_latest_force_update", forceUpdate);
			}
		} catch (Exception e) {
            if(e instanceof UnknownHostException){
                // Each unknown host advances the pool; the recursion stops once the index wraps
                // back to 0, the callback is then called only by the innermost call, and that call
                // reports no update with whatever info was built before the failure.
                ServerAddressPool.getInstance().nextUpdateAddress();
                if(ServerAddressPool.getInstance().updateAddressIndex != 0){
                    return checkUpdate(context,callback);
                }
            } else {
				if(e instanceof HttpHostConnectException || e instanceof ConnectException ){
					status = -1;
				}
                // Any other failure replaces info with a fixed default whose version name is empty
                // and whose code is 0.
                info = "LoochaDroid.apk/LoochaDroid//0/";
                e.printStackTrace();
            }
		}

		Uri apkUri = Uri.parse(info);

		if (callback != null) {
			callback.onResult(needUpdate, forceUpdate, verName, unSupportSystemVer, apkUri, status);
		}

		return apkUri;
	}

    /**
     * With no logged-in user every version counts as supported. A carrier mask of 0 allows all
     * carriers; otherwise the user's carrier, parsed as an integer, must share a bit with it, e.g.
     * user "3" and mask 2 give 3 & 2 = 2, supported. A non-numeric carrier returns false at once.
     */
    private boolean isSupported(VersionBean version) {
        boolean result = true;
        User user = LoochaCookie.getLoginUser();
        if(user != null) {
            boolean carrierSupport;
            if (version.carrier == 0) {
                carrierSupport = true;
            } else {
                try {
                    carrierSupport = (Integer.parseInt(user.carrier) & version.carrier) != 0;
                } catch (Exception e) {
                    return false;
                }
            }
            // A null province list, or one containing 0, allows every province; otherwise it must
            // contain the code from getCarrierType, which is -1 for users matching none of its
            // checks.
            boolean provinceSupport = version.provinces == null ? true : (version.provinces.contains(0) ? true : version.provinces.contains(getCarrierType()));
            result =  carrierSupport && provinceSupport;
        }
        return result;
    }

    /**
     * updateSdk 0 matches every device, 1 to 4 each require one specific province code from
     * ConvertUtil, and any other value never matches.
     */
    private boolean isProvinceMatch(int updateSdk) {
        boolean result = true;
        switch (updateSdk) {
            case 0:
                break;
            case 1:
                if(ConvertUtil.getProvinceCode(null) != 113) {
                    result = false;
                }
                break;
            case 2:
                if(ConvertUtil.getProvinceCode(null) != 12) {
                    result = false;
                }
                break;
            case 3:
                if(ConvertUtil.getProvinceCode(null) != 107) {
                    result = false;
                }
                break;
            case 4:
                if(ConvertUtil.getProvinceCode(null) != 2) {
                    result = false;
                }
                break;
            default:result = false;
                break;
        }
        return result;
    }

    /**
     * The flags are checked in this order and the first match wins, so a user with two flags gets
     * the earlier code; -1 when no user is logged in or none match.
     */
    private int getCarrierType(){
        int carrierType = -1;
        User user = LoochaCookie.getLoginUser();
        if(user != null) {
            if (user.isJiangsuUser()) {
                carrierType = 1;
            } else if (user.isHunanUser()) {
                carrierType = 2;
            } else if(user.isGuangDongCarrier()){
				carrierType = 4;
			}else if(user.isJiangxiCarrier()){
				carrierType = 3;
			}
        }
        return carrierType;
    }

	/**
	 * The connection must open within 3 seconds, and each read waits up to 5 seconds. Because i
	 * starts at 1 and must stay below limit, at most 9,999 lines are kept, each followed by a
	 * newline; a response without an entity yields an empty string.
	 */
	public static String fetchText(String url) throws Exception {
		int limit = 10000; // max lines
		StringBuilder sb = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		HttpGet getRequest = new HttpGet(url);
		HttpResponse response = client.execute(getRequest);
		final HttpEntity entity = response.getEntity();
		if (entity != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
			String line = null; int i = 1;
			while ((line = reader.readLine()) != null && i < limit) {
				sb.append(line + "\n");
				i++;
			}
			reader.close();
		}
		return sb.toString();
	}
}
