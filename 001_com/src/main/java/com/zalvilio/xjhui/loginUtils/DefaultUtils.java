/*
 * Discovers a campus Wi-Fi portal's login settings by walking HTTP redirects, and saves what it
 * finds in the "HNSDKCDCLogs" shared preferences. It also offers simple reachability probes.
 * DefaultConfig drives the walk. For each 301/302 response, getallmsg first saves the Location
 * query parameters and the area/domain/schoolid headers, and then the redirect is requested. A 200
 * on the first request goes to newgetdata, which picks the next URL. A later 200 goes to
 * gettotaldata2, which cuts an XML block out of the page so that getConfigInfo can store it.
 * isWlanUserIpMissing and isschoolwifi read those stored values back.
 */
package com.zalvilio.xjhui.loginUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvilio.utils.Constant;
import com.zalvilio.utils.Logger;
import com.zalvilio.utils.MyTools;
import com.zalvilio.utils.PreferencesUtils;
import com.zalvilio.xjhui.MainUiActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DefaultUtils {
	/**
	 * Counts requests in the current DefaultConfig walk. A value of 1 marks the first response, so
	 * a 200 there is treated as a landing page to scan rather than as the config page. It is
	 * static, so every caller shares it across the recursive calls.
	 */
	static int count = 0;

	public static void seeDefaultConfigSPdata(boolean isshowdownload,
			Context context) {
		context.getSharedPreferences("HNSDKCDCLogs", Context.MODE_PRIVATE);
	}

	/**
	 * True when the wlanuserip key is absent or empty. In this class, only getallmsg writes that
	 * key, from a redirect's Location query.
	 */
	public static boolean isWlanUserIpMissing(Context context) {
		SharedPreferences sharedata = context.getSharedPreferences(
				"HNSDKCDCLogs", Context.MODE_PRIVATE);
		String ticketurl = sharedata.getString(Constant.WLANUSERIP, "");
		if ("".equals(ticketurl)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when both the ticket URL and the auth URL are stored, and getConfigInfo writes
	 * both. Either one being empty means no config page has been parsed and committed.
	 */
	public static boolean isschoolwifi(Context context) {
		SharedPreferences sharedata = context.getSharedPreferences(
				"HNSDKCDCLogs", Context.MODE_PRIVATE);
		String ticketurl = sharedata.getString(Constant.TICKETURL, "");
		String weburl = sharedata.getString(Constant.AUTHAUTHURL, "");
		if (!"".equals(ticketurl) && !"".equals(weburl)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取 login.xml得到 auth ticketauthpostfix
	 * 
	 * @param conn
	 * @param context
	 */
	private static void gettotaldata2(HttpURLConnection conn, Context context) {
		InputStream is;
		try {
			is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line = "";
			// Each line is rebuilt with a trailing newline, so the text between the markers keeps
			// its line breaks.
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			String res = sb.toString();
			String newres = new String(res);
			// The config XML sits inside an HTML comment bounded by these two marker strings. If
			// either marker is missing, nothing is parsed or stored.
			String startString = "<!--//config.campus.js.chinatelecom.com";
			String endString = "//config.campus.js.chinatelecom.com-->";
			int startTag = newres.indexOf(startString);
			if (startTag >= 0) {
				// The search for the end marker starts after the start marker, so any match lies
				// after it and is never at index 0. That is why the check below uses > 0.
				int endTag = newres.indexOf(
						endString,
						startTag + startString.length());
				if (endTag > 0) {
					// An XML declaration is prepended so the pull parser receives a standalone
					// document instead of a bare fragment.
					newres = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
							+ newres.substring(startTag
									+ startString.length(), endTag);
					// 拿到配置信息 直接从xml当中读取保存信息
					getConfigInfo(newres, context);
				}
			}
		} catch (IOException e) {
			// A read failure is only logged, and the preferences are left untouched.
			e.printStackTrace();
			Logger.write("HNSDKCDCLogs",
					"DefaultUtils  Exception");
			Logger.write("HNSDKCDCLogs",
					Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs",
					e.toString());
		}

	}

	private static void getConfigInfo(String res, Context mContext) {
		// Known element texts are collected in this editor and committed only when the closing
		// config tag is reached. A document with no such tag, or one cut short by an error, leaves
		// the earlier values in place. The value element is the exception: it is written through
		// PreferencesUtils with MainUiActivity.mContext instead of this editor.
		SharedPreferences sp = mContext.getSharedPreferences(
				"HNSDKCDCLogs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser pullParser = parserFactory.newPullParser();
			pullParser.setInput(new ByteArrayInputStream(res.getBytes()),
					"UTF-8");
			int eventcode = pullParser.getEventType();
			while (eventcode != XmlPullParser.END_DOCUMENT) {
				try {
					// getName is null for text and document events, and each comparison is made
					// from the literal side, so a null name simply matches nothing.
					String localName = pullParser.getName();
					switch (eventcode) {
					case XmlPullParser.START_TAG:
						if ("ticket-url".equals(localName)) {
							// nextText consumes the element's text and leaves the parser on its
							// end tag, so the next() call at the bottom moves on past that
							// element.
							editor.putString(Constant.TICKETURL,
									pullParser.nextText());
						} else if ("query-url".equals(localName)) {
							editor.putString(Constant.QueryURL,
									pullParser.nextText());
						} else if ("type".equals(localName)) {
							editor.putString(Constant.AUTHTYPE,
									pullParser.nextText());
						} else if ("auth-url".equals(localName)) {
							editor.putString(Constant.AUTHAUTHURL,
									pullParser.nextText());
						} else if ("state-url".equals(localName)) {
							editor.putString(Constant.AUTHSTATEURL,
									pullParser.nextText());
						} else if ("default".equals(localName)) {
							editor.putString(Constant.AUTHDEFAULT,
									pullParser.nextText());
						} else if ("value".equals(localName)) {
							PreferencesUtils.putString(
									MainUiActivity.mContext,
									Constant.AUTHPOSTFIX,
									pullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if ("config".equals(localName)) {
							editor.commit();
						}
						break;
					}
					// The advance happens inside the inner try, so a read error ends the loop
					// through break instead of handling the same event again.
					eventcode = pullParser.next();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Logger.write("HNSDKCDCLogs",
							"DefaultUtils  Step3 NumberFormatException");
					Logger.write("HNSDKCDCLogs",
							Logger.getStackElement(e));
					Logger.write("HNSDKCDCLogs",
							e.toString());
					break;
				} catch (IOException e) {
					e.printStackTrace();
					Logger.write("HNSDKCDCLogs",
							"DefaultUtils  Step3 IOException");
					Logger.write("HNSDKCDCLogs",
							Logger.getStackElement(e));
					Logger.write("HNSDKCDCLogs",
							e.toString());
					break;
				}
			}
		} catch (XmlPullParserException e) {
			// Malformed XML ends the parse, and only an already-reached config end tag has
			// committed anything.
			e.printStackTrace();
			Logger.write("HNSDKCDCLogs",
					"DefaultUtils  Step3 XmlPullParserException");
			Logger.write("HNSDKCDCLogs",
					Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs",
					e.toString());
		}
	}

	public static boolean step5CheckNet(Context context) {
		// True only when the request returns exactly 200. Any other code, a failure to connect
		// within 10 s, or any other exception gives false.
		boolean flag = false;
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://edu-app.example");

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", LoginParams.getUserAgent(context));

			int urlcode = conn.getResponseCode();
			if (urlcode == 200) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("HNSDKCDCLogs",
					"DefaultUtils  步骤5 Exception");
			Logger.write("HNSDKCDCLogs",
					Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs",
					e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return flag;
	}

	public static void DefaultConfig(String firsturl, Context context) {
		// Redirects are requested one hop at a time. Example: start URL returns 302 (count 1,
		// getallmsg saves params), then the Location URL returns 200 (count 2), so gettotaldata2
		// parses it and count resets. If the first response is already 200, newgetdata supplies
		// the next URL and the walk continues from there.
		HttpURLConnection conn = null;
		try {
			URL url = new URL(firsturl);

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", LoginParams.getTicketUserAgent(context));
			Logger.write("HNSDKCDCLogs", "DefaultConfig url : " + conn.getURL().toString());
			// Automatic following is turned off before getResponseCode so that each 3xx reaches
			// this code, where its headers can be saved.
			conn.setInstanceFollowRedirects(false);

			int urlcode = conn.getResponseCode();
			count++;
			if (urlcode == 302 || urlcode == 301) {
				// step2
				getallmsg(conn, context);
				// The Location header is resolved against the current URL, so a relative redirect
				// also works.
				DefaultConfig(new URL(conn.getURL(), conn.getHeaderField("Location")).toString(), context);
			} else if (urlcode == 200) {
				if (count == 1) {
					String firsturl2 = newgetdata(conn);
					Logger.write("HNSDKCDCLogs",
							"DefaultUtils firsturl : " + firsturl2);
					// If no next URL was found, this is called with an empty string, and the
					// nested call fails inside its own catch, which resets count.
					DefaultConfig(firsturl2, context);
				} else {
					// 步骤3
					count = 0;
					gettotaldata2(conn, context);
				}
			} else {
				// Any other status ends the walk without storing config.
				count = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
			Logger.write("HNSDKCDCLogs",
					"DefaultUtils  DefaultConfig Exception");
			Logger.write("HNSDKCDCLogs",
					Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs",
					e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 从当前页面获取下一步的链接
	 * 
	 * @param conn
	 * @return
	 */
	private static String newgetdata(HttpURLConnection conn) {
		InputStream is;
		try {
			// The next URL is chosen in order of priority: the current URL if it contains
			// wlanuserip, then the first matching anchor href, then the Location header, then
			// whatever MyTools.getHtmlUrl extracts. It returns an empty string when none is found
			// or on error.
			String connURL = conn.getURL().toString();
			String loginURL = conn.getHeaderField("Location");
			String res = "";
			is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			res = sb.toString();
			Document doc = Jsoup.parse(res);
			Elements elements = doc.select("a");
			String jsoupurlpre = "";
			// The loop stops at the first href containing wlanuserip. If none matches, the
			// variable holds the last href, which the check below rejects.
			for (Element element : elements) {
				jsoupurlpre = element.attr("href");
				if (jsoupurlpre.contains("wlanuserip")) {
					break;
				}
			}

			if (!"".equals(connURL) && connURL != null
					&& connURL.contains("wlanuserip")) {
				return connURL;
			} else if (!"".equals(jsoupurlpre) && jsoupurlpre != null
					&& jsoupurlpre.contains("wlanuserip")) {
				return jsoupurlpre;
			} else if (!"".equals(loginURL) && loginURL != null
					&& loginURL.contains("wlanuserip")) {
				return loginURL;
			} else {
				// 获取链接
				String newurl = MyTools.getHtmlUrl(res);
				if (!"".equals(newurl) && newurl != null) {
					return newurl;
				} else {
					return "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("HNSDKCDCLogs",
					"DefaultUtils newgetdata Exception");
			Logger.write("HNSDKCDCLogs",
					Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs",
					e.toString());
		}
		return "";
	}

	/**
	 * 获取步骤2得到的信息
	 */
	private static void getallmsg(HttpURLConnection conn, Context mContext) {
		// Everything is collected in one editor and committed at the end, so the Location
		// parameters and the headers are saved together.
		SharedPreferences sp = mContext.getSharedPreferences(
				"HNSDKCDCLogs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Map<String, List<String>> headers = conn.getHeaderFields();
		// HttpURLConnection reports the status line with a null key, which is why the key is
		// checked for null before comparing it.
		for (String key : headers.keySet()) {
			for (String alue : headers.get(key)) {
				if (key != null && key.equals("Location")
						&& alue.contains("wlanuserip")) {
					String map = alue.substring(alue.lastIndexOf("?") + 1);
					String[] paramsString = map.split("&");
					String wlanuserip = "";
					String wlanacip = "";
					for (int i = 0; i < paramsString.length; i++) {
						String ss = paramsString[i];
						if (ss.contains("wlanuserip")) {
							// A pair with no value, such as "wlanuserip=", splits into one piece,
							// giving an empty string, so the previously stored value is kept.
							wlanuserip = ss.split("=").length > 1 ? ss.split("=")[1] : "";
							if (!"".equals(wlanuserip) && wlanuserip != null) {
								editor.putString(Constant.WLANUSERIP,
										wlanuserip);
							}
						}
						if (ss.contains("wlanacip")) {
							wlanacip = ss.split("=").length > 1 ? ss.split("=")[1] : "";
							if (!"".equals(wlanacip) && wlanacip != null) {
								editor.putString(Constant.WLANACIP, wlanacip);
							}
						}
					}
				}
			}
		}
		// Each header is stored only when present and non-empty, so a redirect without it does not
		// erase an earlier value.
		String area = conn.getHeaderField("area");
		String domain = conn.getHeaderField("domain");
		String schoolid = conn.getHeaderField("schoolid");
		if (!"".equals(area) && area != null) {
			editor.putString(Constant.AREA, area);
		}
		if (!"".equals(schoolid) && schoolid != null) {
			editor.putString(Constant.SCHOOLID, schoolid);
		}
		if (!"".equals(domain) && domain != null) {
			editor.putString(Constant.DOMAIN, domain);
		}
		editor.commit();
	}

	/**
	 * 判断是否有网络连接
	 */

	public static boolean IsHaveNet(Context context) {
		// Works like step5CheckNet against a different fixed site: true only on an exact 200, and
		// false on any other code or exception.
		boolean flag = false;
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://www.qq.com/");

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", LoginParams.getUserAgent(context));

			int urlcode = conn.getResponseCode();
			if (urlcode == 200) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("HNSDKCDCLogs",
					"DefaultUtils  IsHaveNet Exception");
			Logger.write("HNSDKCDCLogs",
					Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs",
					e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return flag;
	}

}
