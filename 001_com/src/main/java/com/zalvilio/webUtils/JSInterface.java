/*
 * Bridge object that page script calls. It forwards a date string to the host's Handler and
 * answers the page's flag request by calling its Calendar callback with an empty JSON array.
 */
package com.zalvilio.webUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import org.json.JSONArray;

public final class JSInterface {

	private Handler handler;
	private WebView webview;

	public JSInterface(Context contet, WebView web, Handler handler) {
		this.handler = handler;
		webview = web;
	}

	public void gotoDate(String gotoDate) {
		Message msg = new Message();
		// Weber's load-complete message also uses what 0, but with no obj, so the handler can tell
		// the two apart by obj.
		msg.what = 0;
		msg.obj = gotoDate;
		handler.sendMessage(msg);
	}

	public void getVoid() {// 以空数组回调页面
		JSONArray jsonArray = new JSONArray();
		webview.loadUrl("javascript:Calendar.getFalgsCallback("
				+ jsonArray.toString() + ")");
	}

}
