/*
 * Runs the client's portal tasks: detecting whether the device is on the campus portal network,
 * refreshing cached configuration, uploading logs once a day, checking whether a user needs a
 * verification code, and fetching announcements and fault-report numbers. All state passes through
 * GDPreferencesUtils keys such as "schoolid", "UID" and the server URL keys, which one method
 * writes and another reads. Background work runs as AsyncTasks on
 * GDMainUiActivity.gExecutorService or through GDHttpAsyncTask callbacks. Results reach the UI as
 * preference values, broadcasts on the ACTION_STATE action, or dialogs.
 */
package com.zalvilio.xjhui.portal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvilio.crypto.Crypto;
import com.zalvilio.http.GDHttp;
import com.zalvilio.http.GDHttpAsyncTaskUpload2;
import com.zalvilio.msgs.Shows;
import com.zalvilio.network.ResponseInfo;
import com.zalvilio.util.GDHelper;
import com.zalvilio.util.GDHttpAsyncTask;
import com.zalvilio.util.GDLogger;
import com.zalvilio.utils.GDMyTools;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.util.GDWidgetUtils;
import com.zalvilio.util.crypto.CryptoHelper;
import com.zalvilio.utils.Strings;
import com.zalvilio.xjhui.GDAnnouncementActivity;
import com.zalvilio.xjhui.GDMainUiActivity;
import com.zalvilio.xjhui.GDPreventBrokenNetworkActivity;
import com.zalvilio.xjhui.portal.other.GDEveryThingsUtils;
import com.zalvilio.xjhui.portal.other.GDPortalParams;
import com.zalvilio.xjhui.loginUtils.GDWifiDefaultUtils;
import com.example.portalgd_gd_lib.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 认证功能核心类，封装认证流程sdk和verify流程逻辑
 *
 */
@SuppressLint({"DefaultLocale", "NewApi"})
public class GDAuthCore {
    /**
     * 是否在学校网络
     * @param spName
     * @param context
     * @return true：非校园网，false：校园网
     */
    public static boolean isOnline(String spName, Context context) {
        // Cached school data for this spName is cleared first, so the school-wifi check below
        // works from freshly fetched URLs and not from stale values.
        GDWifiDefaultUtils.SchoolRemoveSPdata(spName, context);
        GDEveryThingsUtils.getWifiUsefulUrl(spName, context);
        // Inverted on purpose: true means the school wifi check failed, which matches the
        // javadoc's "true: not campus network".
        return !GDWifiDefaultUtils.isschoolwifi(spName, context);
    }

    /**
     * 获取系统参数
     * @param context
     * @param spName
     */
    public static void getConfig(final Context context, final String spName) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {
                // Useful URLs are only refreshed when the device is on the school network, because
                // that is the only case where the portal server can be reached.
                if (!isOnline(spName, context)) {
                    GDEveryThingsUtils.getUsefulUrl(context);
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        }.executeOnExecutor(GDMainUiActivity.gExecutorService);
    }

    /**
     * 检查网络状态
     * @param context
     * @param spName
     */
    public static void checkNetwork(final Context context, final String spName) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {
                // Three outcomes: on school wifi it is a portal network; otherwise, with no
                // connectivity it is not; with connectivity it depends on ishaveSpAndSsid.
                boolean isPortalNetwork = false;
                boolean isOnline = isOnline(spName, context);
                GDLogger.write("GDSDKCDCLogs", "isOnline : " + isOnline);
                if (!isOnline) {
                    isPortalNetwork = true;
                } else {
                    if (!GDEveryThingsUtils.isHaveNet(context)) {
                        isPortalNetwork = false;
                    } else {
                        if (GDEveryThingsUtils.ishaveSpAndSsid(context)) {
                            isPortalNetwork = true;
                        } else {
                            isPortalNetwork = false;
                        }
                    }
                }
                return isPortalNetwork;
            }

            @Override
            protected void onPostExecute(Object result) {
                // doInBackground always returns a Boolean, so parsing its toString() gives back
                // the same value.
                boolean isPortalNetwork = Boolean.parseBoolean(result.toString());
                GDLogger.write("GDSDKCDCLogs", "isPortalNetwork : " + isPortalNetwork);
                if (isPortalNetwork) {
                    // Stored so other code can read the latest result without waiting on this
                    // task.
                    GDPreferencesUtils.putBoolean(context, "isPortalNetwork", true);
                } else {
                    GDPreferencesUtils.putBoolean(context, "isPortalNetwork", false);
                    // Only the negative result is broadcast as CHECK_CHANGED; a positive result is
                    // only stored.
                    Shows.setBroadcasts(context, "com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE", "CHECK_CHANGED");
                }
            }
        }.executeOnExecutor(GDMainUiActivity.gExecutorService);
    }

    /**
     * 发送手机营销信息
     * @param context
     */
    public static void sendPhoneMarketingData(Context context){
        try{
            String schoolId = GDPreferencesUtils.getString(context, "schoolid", "");
            String sid = GDPreferencesUtils.getString(context, "UID", "");

            GDHttp.sendPhoneMarketingData(context, schoolId, sid);

        }catch (Exception e){
            // Any failure is logged and dropped, so callers never see an exception from this call.
            GDLogger.write("GDSDKCDCLogs",e,"sendPhoneMarketingData Exception");
        }
    }

    /**
     * 上传错误日志
     * @param context
     */
    public static void uploadLog(Context context){
        String subErrorDataURL = GDPreferencesUtils.getString(context, "SubErrorDataURL","");

        if(TextUtils.isEmpty(subErrorDataURL)){
            GDLogger.write("GDSDKCDCLogs","uploadLog url == null");
            // A fixed fallback endpoint is used when configuration has not yet supplied
            // SubErrorDataURL.
            subErrorDataURL = "http://errorlog.example/client/PostErrorLog.ashx";
        }


        //判断手机上是否还存放着一天前的记录
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);		//日期格式
        final String sdt = dateFormat.format(new Date());
        // "isUpload" holds the date of the last successful upload; "none" is the default when
        // nothing has been uploaded yet.
        String recordStr = GDPreferencesUtils.getString(context,"isUpload", "none");
        // An upload runs at most once per calendar day. Example: if "isUpload" is "2000-01-01" and
        // today formats to a different string, the upload runs; once onSuccess stores today's
        // string, later calls that day log "has done".
        if(!sdt.equals(recordStr)){
            GDLogger.write("GDSDKCDCLogs","uploadLog do");
            final Map<String,String> headermap = new HashMap<String, String>();
            final Map<String,String> bodymap = new HashMap<String, String>();
            bodymap.put("ErrType", "android");
            bodymap.put("ErrCode", "10086");
            try {
                // Only Account and IPAddr are URL-encoded; the other values are appended as they
                // are.
                String account=URLEncoder.encode(GDPreferencesUtils.getString(context, "UID", ""),"UTF-8");
                String ipname= URLEncoder.encode(GDPortalParams.getIpv4(context),"UTF-8");
                bodymap.put("Account", account);
                bodymap.put("IPAddr", ipname);
            } catch (UnsupportedEncodingException e) {
                GDLogger.write("GDSDKCDCLogs",e,"uploadLog UnsupportedEncodingException");
            }
            bodymap.put("CID", GDPreferencesUtils.getString(context,"schoolid", "361"));
            bodymap.put("ClientID", android.os.Build.SERIAL);
            bodymap.put("Version", GDEveryThingsUtils.getAppVersionName(context));

            StringBuffer buff=new StringBuffer();


            // HashMap iteration order is unspecified, so the order of parameters in the query
            // string can change between runs.
            Iterator<String> it=bodymap.keySet().iterator();
            while (it.hasNext()) {
                String key=it.next();
                String value=bodymap.get(key);
                buff.append("&"+key+"="+value);
            }
            // Every pair was written with a leading "&", so removing the first one gives
            // "k1=v1&k2=v2...".
            final String param= buff.toString().replaceFirst("&", "");


            //日志目录
            String logUrl;
            //压缩包所在目录
            String zipDirUrl;
            // Without mounted external storage, the placeholder paths make the log directory check
            // in onSuccess find nothing to delete.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                logUrl = Environment.getExternalStorageDirectory().getPath()+File.separator+"GDSDKCDCLogs"+File.separator;
                zipDirUrl= Environment.getExternalStorageDirectory().getPath()+File.separator;
            } else{
                zipDirUrl= "zip";
                logUrl = "not_exists";
            }
            final String zipPath = zipDirUrl+"GDSDKCDCLogs"+".zip";
            final String logDirPath = logUrl;
            // The log directory, the zip location and the full URL are passed in the execute array
            // below; bodymap is also handed to the task.
            GDHttpAsyncTaskUpload2 mya = new GDHttpAsyncTaskUpload2(context, new GDHttpAsyncTaskUpload2.CallBack() {
                @Override
                public void uploading(int progress) {
                }
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess(String result) {
                    //记录日期
                    GDPreferencesUtils.putString(context,"isUpload", sdt);

                    //是否进行删除 日志等操作
                    File logFile= new File(logDirPath);
                    if(logFile.exists()){
                        //删除日志
                        File file =new File(logDirPath);
                        File[] flist =file.listFiles();
                        // Only files directly inside the log directory are deleted; the directory
                        // itself is kept.
                        for(int i=0;i<flist.length;i++){
                            if(flist[i].exists()){
                                flist[i].delete();
                            }
                        }
                    }
                    File zipFile =new File(zipPath);
                    // The zip built for the upload is removed so it does not pile up on storage.
                    if(zipFile.exists()){
                        zipFile.delete();
                    }
                }

                @Override
                public void onError(String error) {
                }
            },headermap,bodymap,true);

            mya.execute(new String[]{subErrorDataURL+"?"+param,logUrl,zipDirUrl});

        }else{
            GDLogger.write("GDSDKCDCLogs","uploadLog has done");
        }
    }

    /**
     * 判断任意用户是否进行认证码认证
     * @param needAuthCode
     * @param context
     * @return true：需要认证，false：不需要认证
     */
    public static boolean needAuthCode(String needAuthCode, Context context) {
    	// The stored "UID" is the last account that passed verification; the argument is compared
    	// with it.
    	String oldUid = GDPreferencesUtils.getString(context, "UID", "");
        if (TextUtils.isEmpty(oldUid)) {	// 第一次认证
        	return true;
        } else if(!oldUid.equals(needAuthCode)){
	        // A different account from the stored one also needs a verification code.
	        return true;
        }
        return false;
    }

    /**
     * 查询是否需要进行认证码认证
     * @param context
     * @param userName
     * @param schoolid
     * @return
     */
    public static int queryAuthCode(Context context, String userName,
			String schoolid) {
    	String queryAuthCodeURL = GDPreferencesUtils.getString(context, "QueryVerificateCodeStatusURL", "");
        if (TextUtils.isEmpty(queryAuthCodeURL)) {
			GDLogger.write("GDSDKCDCLogs","queryAuthCode url == null");
			queryAuthCodeURL = "http://portal.example:10001/client/queryauthcode";
		}
		GDLogger.write("GDSDKCDCLogs", "queryAuthCode do");
    	// 300 is the result for every case other than an HTTP 200 or 303 response, including
    	// exceptions; callers must treat it as "status unknown".
    	int status = 300;
    	String strUTF8;
    	JSONObject jsonObject = new JSONObject();
        
    	long timestamp = System.currentTimeMillis();
        
        try {
        	// The authenticator is the upper-case MD5 hex of schoolid, then the millisecond
        	// timestamp, then a fixed salt. The same timestamp is sent as a string so the server
        	// can rebuild the hash.
        	String authenticator = Crypto.getMD5(new StringBuilder().append(schoolid).append(timestamp).append("AUTH_SALT_PLACEHOLDER").toString().getBytes()).toUpperCase();
        	jsonObject.put("schoolid", schoolid);
			jsonObject.put("username", userName);
			jsonObject.put("timestamp", timestamp + "");
			jsonObject.put("authenticator", authenticator);
			
			// postString hands back its ResponseInfo directly, so this method waits for the
			// network reply and should be called from a background thread.
			ResponseInfo res = GDHttp.postString(queryAuthCodeURL, null, null, jsonObject.toString());
			
        	GDLogger.write("GDSDKCDCLogs","queryauthcode post body : " + jsonObject.toString());

			if(res.getStatusCode() == 200){
				strUTF8 = res.getResponseContent();
				
				jsonObject = Strings.stringToJson(strUTF8);

				GDLogger.write("GDSDKCDCLogs","queryauthcode Response body : " + strUTF8);

				strUTF8 = jsonObject.getString("rescode");
				
				// The body's "rescode" field becomes the return value; a missing field or one that
				// is not a number throws and leaves 300.
				status = Integer.parseInt(strUTF8);
			}else if(res.getStatusCode() == 303){

                // An HTTP 303 is passed back as the status itself, separate from any rescode.
                status = 303;
            }
        } catch (Exception e) {
            GDLogger.write("GDSDKCDCLogs",e,"queryAuthCode Exception");
        }
        return status;
	}

    /**
     * 防断网提示Dialog
     * @param context
     */
    public static void showPreventBrokenNetworkDialog(final Context context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The custom layout is inflated with no parent and set as the window content after show().
		View subView = LayoutInflater.from(context).inflate(R.layout.xjhui_gd_dialog_prevent_broken_network, null);
		subView.findViewById(R.id.tv_prevent_broken_network_link).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, GDPreventBrokenNetworkActivity.class));
				dialog.dismiss();
			}});
		subView.findViewById(R.id.btn_prevent_broken_network_left).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The left button turns the prevent-broken-network preference off; the right
				// button only closes the dialog.
				GDPreferencesUtils.putBoolean(context, "PreventBrokenNetwork", false);
				dialog.dismiss();
			}});
		subView.findViewById(R.id.btn_prevent_broken_network_right).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		// Touching outside does not close the dialog, so the user must pick one of the three
		// controls.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Content is replaced only after show(), once the dialog's window has been created.
		dialog.getWindow().setContentView(subView);
	}

    /**
     * 拨打报障热线
     * @param context
     * @param gdHelper
     */
	public static void toReportFault(final Context context,final GDHelper gdHelper) {
		// Five of these values are required to query the hotline; account ("UID") is sent but not
		// checked for emptiness.
		String schoolid = GDPreferencesUtils.getString(context, "schoolid");
		String area = GDPreferencesUtils.getString(context, "area");
		String domain = GDPreferencesUtils.getString(context, "domain");
		String account = GDPreferencesUtils.getString(context, "UID");
		String wlanuserip = GDPreferencesUtils.getString(context, "wlanuserip");
		String reportPhoneUrl = GDPreferencesUtils.getString(context, "ReportPhoneUrl");

		// The loading indicator shown here is hidden on every ending path: the missing-values
		// error below, and both callbacks in getReportFaultPhone.
		gdHelper.showLoading("通讯中，请稍后...");

		if (TextUtils.isEmpty(schoolid) || TextUtils.isEmpty(area) || TextUtils.isEmpty(domain) ||
				TextUtils.isEmpty(wlanuserip) || TextUtils.isEmpty(reportPhoneUrl)) {
			AsyncTask<Object,Object,Object> gdFindActivityTask = new AsyncTask<Object, Object, Object>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Object doInBackground(Object... params) {
					// "ReportFaultActivity" is passed as the spName for the network check, so it
					// clears and refills that name's cached data.
					if (!isOnline("ReportFaultActivity", context)) {
						GDEveryThingsUtils.getUsefulUrl(context);
					}
					return 0;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);

					// The values are read again because the background refresh may have stored
					// them.
					String schoolid = GDPreferencesUtils.getString(context, "schoolid");
					String area = GDPreferencesUtils.getString(context, "area");
					String domain = GDPreferencesUtils.getString(context, "domain");
					String account = GDPreferencesUtils.getString(context, "UID");
					String wlanuserip = GDPreferencesUtils.getString(context, "wlanuserip");
					String reportPhoneUrl = GDPreferencesUtils.getString(context, "ReportPhoneUrl");

					if (TextUtils.isEmpty(schoolid) || TextUtils.isEmpty(area) || TextUtils.isEmpty(domain) ||
							TextUtils.isEmpty(wlanuserip) || TextUtils.isEmpty(reportPhoneUrl)) {

						gdHelper.hideLoading();
						// Error code 201 describes the case where the needed configuration is
						// still missing after the refresh.
						GDWidgetUtils.showAlertDialog(context, "温馨提示",
								GDAuthCode.getErrorDesc(201));
						return;
					} else {
						getReportFaultPhone(context, gdHelper, reportPhoneUrl, schoolid, area, domain, account, wlanuserip);
					}
				}
			};

			// On newer API levels the task shares the app-wide executor; otherwise the default
			// execute() is used.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
				gdFindActivityTask.executeOnExecutor(GDMainUiActivity.gExecutorService);
			}else{
				gdFindActivityTask.execute();
			}
		} else {
			getReportFaultPhone(context, gdHelper, reportPhoneUrl, schoolid, area, domain, account, wlanuserip);
		}
	}
	
	// Posts the cached identity values as form fields and shows the returned phone numbers as a
	// list dialog. The caller must already have shown gdHelper's loading indicator, because both
	// callbacks hide it.
	private static void getReportFaultPhone(final Context context, final GDHelper gdHelper, String reportPhoneUrl, String schoolid, String area,
			String domain, String account, String wlanuserip) {
		Map<String,String> map=new HashMap<>();
		map.put("cid",schoolid);
		map.put("area", area);
		map.put("domain", domain);
		map.put("account", account);
		map.put("wlanuserip", wlanuserip);
		map.put("ostype","android");
		
		GDHttpAsyncTask.post(reportPhoneUrl, map, new GDHttpAsyncTask.CallBack() {
			
			@Override
			public void onSuccess(String result) {
				GDLogger.write("GDSDKCDCLogs","getReportFaultPhone success : " + result);
				try {
					JSONObject json = new JSONObject(result);
					int rescode = json.getInt("rescode");

					// rescode 0 means success; any other code shows the generic "query failed"
					// message.
					if (rescode == 0) {
						JSONArray array = json.getJSONArray("result");
						final int length = array.length();
						
						if (length > 0) {
							final String[] items = new String[length];
							for (int i = 0; i < length; i++) {
								// optString returns an empty string for entries that are not
								// strings, so the list keeps its full length.
								items[i] = array.optString(i);
							}
							
							AlertDialog.Builder builder=new AlertDialog.Builder(context);
							builder.setTitle("报障热线");
							builder.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_DIAL opens the dialer with the number filled in; the
									// user still has to start the call.
									Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+items[which]));
									// NEW_TASK lets the dialer start even when context is not an
									// Activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}
							});
							builder.show();
							
						} else {
							GDWidgetUtils.showAlertDialog(context, "温馨提示", "未查询到您所在学校的报障热线。");
						}
					} else {
						GDWidgetUtils.showAlertDialog(context, "温馨提示", "查询失败，请稍后重试。");
					}
				} catch (Exception e) {
					GDLogger.write("GDSDKCDCLogs",e,"getReportFaultPhone parse Exception");
				}
				// Placed after the try/catch so the indicator is hidden even when parsing fails.
				gdHelper.hideLoading();				
			}
			
			@Override
			public void onError(String error) {
				GDLogger.write("GDSDKCDCLogs","getReportFaultPhone error : " + error);
				gdHelper.hideLoading();				
			}
		});
	}

	/**
	 * 打开公告详情，并传递参数：公告Url，更多Url
	 * @param context
	 * @param gongGaoUrl
	 */
	public static void toAnnouncement(Context context, String gongGaoUrl) {
		String[] splits = gongGaoUrl.split("\\*");
		String returnUrl = splits[0];
		// "GGmoreurl" is written by parseJSON from the latest announcement response.
		String moreUrl = GDPreferencesUtils.getString(context, "GGmoreurl", "");
		Bundle bundle=new Bundle();
		bundle.putString("url", returnUrl+"");
		bundle.putString("moreurl", moreUrl+"");
		Intent intent = new Intent(context, GDAnnouncementActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 查询公告
	 * @param context
	 */
	public static void getAnnouncement(Context context) {
		// Announcements are fetched only when getNetWorkType returns 4; for any other value
		// nothing happens.
		if (GDMyTools.getNetWorkType(context) != 4) {
			return;
		}
		String schoolid = GDPreferencesUtils.getString(context, "schoolid", null);
		if (schoolid != null)
			queryAnnouncement(context, schoolid);
		else
			getConfig(context, "Nwfdc");
	}

	/**
	 * 获取宣传公告，需要传递schoolid
	 *
	 */
	private static void queryAnnouncement(final Context context, String schoolid) {
		String queryAnnouncementURL = GDPreferencesUtils.getString(context, "QueryAnnouncementURL","");
		if (TextUtils.isEmpty(queryAnnouncementURL)) {
			GDLogger.write("GDSDKCDCLogs","queryAnnouncement url == null");
			queryAnnouncementURL = "http://portal.example:10001/client/queryannouncement";
		}
		GDLogger.write("GDSDKCDCLogs","queryAnnouncement do");
		long timestamp = System.currentTimeMillis();
		JSONObject jsonObject=new JSONObject();
		try {
			// Same authenticator scheme as queryAuthCode: upper-case MD5 of schoolid, timestamp
			// and the fixed salt.
			String authenticator=CryptoHelper.encryptMD5((schoolid+timestamp+"AUTH_SALT_PLACEHOLDER").getBytes()).toUpperCase();
			jsonObject.put("schoolid", schoolid);
			jsonObject.put("authenticator", authenticator);
			jsonObject.put("timestamp", timestamp+"");
		} catch (JSONException e) {
			// On a JSON error the body is still posted with whatever fields were added before the
			// failure.
			GDLogger.write("GDSDKCDCLogs",e,"queryAnnouncement Exception");
		}
		GDHttpAsyncTask.post(queryAnnouncementURL, jsonObject.toString(), new GDHttpAsyncTask.CallBack() {

			@Override
			public void onSuccess(String result) {
				GDLogger.write("GDSDKCDCLogs","queryAnnouncement result : " + result);
				// Parsing and storing happen in parseJSON; the error path below only logs.
				parseJSON(result, context);
			}

			@Override
			public void onError(String error) {
				GDLogger.write("GDSDKCDCLogs","queryAnnouncement result : " + error);
			}
		},false);
	}
	/**
	 * 解析公告JSON文件
	 * @param result
	 */
	private static void parseJSON(String result, Context context){
		try {
			List<Map<String, String>> listData=new ArrayList<Map<String,String>>();
			JSONObject jsObject=new JSONObject(result);
			//返回0为请求成功
			if (jsObject.optString("rescode").equals("0")) {
				JSONArray jsonArray=jsObject.optJSONArray("content");
				// An empty or missing content array leaves the previously cached announcements and
				// "more" URL untouched and sends no broadcast.
				if (jsonArray!=null && jsonArray.length()>0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// optJSONObject returns null for entries that are not objects, and the
						// optString call on it would throw into the outer catch, stopping the
						// whole update.
						String title=jsonArray.optJSONObject(i).optString("title");
						String url=jsonArray.optJSONObject(i).optString("url");
						Map<String, String> map=new HashMap<String, String>();
						map.put("title", title);
						map.put("url", url);
						listData.add(map);
					}
					// Both keys are written before the broadcast so listeners read the new data
					// when they react to GONGGAO_CHANGED.
					GDPreferencesUtils.putString(context, "GGmoreurl", jsObject.optString("moreurl"));
					// The list is stored as a JSON array of {"title","url"} objects.
					GDPreferencesUtils.putString(context, "GGdata", new Gson().toJson(listData));
					
					//发送广播
	                Shows.setBroadcasts(context, "com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE", "GONGGAO_CHANGED");
				}
			}
		} catch (Exception e) {
			GDLogger.write("GDSDKCDCLogs",e,"queryAnnouncement parseJSON Exception");
		}

	}

	/**
	 * 打开QQ
	 */
	public static void toCustomerService(final Context context) {
		// 软件无网络，拒绝启动QQ
		if (GDMyTools.getNetWorkType(context) == 0) {
			GDWidgetUtils.showAlertDialog(context, "温馨提示", "网络不可用，请检查网络设置。",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent("android.settings.SETTINGS"));
						}
					});
			return;
		}
		// 已安装QQ的判断
		PackageInfo pi = null;
		// Every installed package is scanned for one of five package names.
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);	// 获取所有应该程序
		if (pinfo != null) {
			int i = 0;
			for (; i < pinfo.size(); i++) {
				pi = pinfo.get(i);
				String pname = pi.packageName;
				if (pname.equals("com.tencent.mobileqq")	// 手机QQ、MiniQQ、QQ复合版
						|| pname.equals("com.tencent.qqlite")
						|| pname.equals("com.tencent.minihd.qq")
						|| pname.equals("com.tencent.mobileqqi")
						|| pname.equals("com.tencent.tim")) {
					// The first matching package shows a confirmation dialog, and its button opens
					// the fixed chat URI; the method returns right after, so the check below is
					// skipped.
					GDWidgetUtils.showAlertDialog(context, "温馨提示",
							"即将离开校园宽带，前往QQ。",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
									Intent intent = new Intent("android.intent.action.VIEW", Uri
											.parse(url));
									context.startActivity(intent);
								}
							});
					return;
				}
			}
			// This is reached only when the loop ran to the end without a match, so i equals the
			// list size.
			if (i >= pinfo.size()) {
				GDWidgetUtils.showAlertDialog(context, "温馨提示",
						"请先安装QQ后，再使用“在线客服”。");
			}
		}
	}
}
