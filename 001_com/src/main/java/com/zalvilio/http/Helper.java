/*
 * Builds a usage-time URL from the stored UID and domain and opens it through a VIEW intent; a
 * private helper shows a JSON reply's duration in a toast.
 */
package com.zalvilio.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
	public void getUseredTime(ProgressDialog p, Context c) {
		String UID = GDPreferencesUtils.getString(c, "UID", "");
		String domain = GDPreferencesUtils.getString(c, "domain", "");
		String getUseredTime_url;
		// Overwrites the shared static constant, so later readers of GDConstant.GetUseredTime see
		// this URL.
		GDConstant.GetUseredTime = "http://portal.example/EsurfingClient/Other/GetUseredTime.aspx";
		// Missing preferences default to empty strings, so the query is still built.
		getUseredTime_url = GDConstant.GetUseredTime + "?"+ new GDData().useRedtimeRequestUrl(UID, domain);
		Logger.write("GDSDKCDCLogs", "var domain = " + domain);
		Logger.write("GDSDKCDCLogs", "var getUseredTime_url = " + getUseredTime_url);
		// Open the usage-time page in an external viewer
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(getUseredTime_url);
			intent.setData(content_url);
			// If no app can handle the URL, the exception is only logged and the user sees
			// nothing.
			c.startActivity(intent);
		} catch (Exception e) {
			Log.e("aaa", e.toString());
		}
	}

	private void parseJSON(String JSONData, Context c) {
		JSONObject data;
		try {
			Logger.write("GDSDKCDCLogs", "var getUseredTime_data = " + JSONData);
			// Malformed JSON throws here and skips the toast; a missing duration key shows an
			// empty value instead.
			data = new JSONObject(JSONData);
			String rescode = data.optString("rescode");
			String resinfo = data.optString("resinfo");
			String duration = data.optString("duration");
			Toast.makeText(c, "上网时长：" + duration, Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
