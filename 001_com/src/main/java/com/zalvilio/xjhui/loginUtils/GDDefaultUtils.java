/*
 * Discovers a captive-portal login configuration by walking HTTP responses and caches what it
 * finds in the "GDSDKCDCLogs" shared preferences. DefaultConfig follows redirects itself: each
 * 301/302 goes through getallmsg to harvest client parameters and headers, a first 200 page goes
 * through newgetdata to find the next URL, and a later 200 page goes through gettotaldata2 and
 * getConfigInfo to store the portal URLs. The static count is shared by all these calls and only
 * returns to zero on a terminal branch. isWlanUserIpMissing and isschoolwifi read the stored
 * values back, while step5CheckNet and IsHaveNet probe fixed hosts.
 */
package com.zalvilio.xjhui.loginUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDMyTools;
import com.zalvilio.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GDDefaultUtils {

	/**
	 * Number of responses seen in the current DefaultConfig chain; it is not reset on entry, only
	 * when the chain ends, so it carries over between calls.
	 */
	static int count = 0;

	/**
	 * Logs only when both isLog and GDConstant.SeeLog are true; missing keys print as empty
	 * strings.
	 */
	public static void seeDefaultConfigSPdata(boolean isLog, Context context) {
		SharedPreferences share = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
		if (isLog) {
			if (GDConstant.SeeLog) {
				Log.i("haha", "wlanuserip : " + share.getString(GDConstant.WLANUSERIP, ""));
				Log.i("haha", "schoolid : " + share.getString(GDConstant.SCHOOLID, ""));
				Log.i("haha", "domain : " + share.getString(GDConstant.DOMAIN, ""));
				Log.i("haha", "area : " + share.getString(GDConstant.AREA, ""));
				Log.i("haha", "ticket-url : " + share.getString(GDConstant.TICKETURL, ""));
				Log.i("haha", "type : " + share.getString(GDConstant.AUTHTYPE, ""));
				Log.i("haha", "auth-url : " + share.getString(GDConstant.AUTHAUTHURL, ""));
				Log.i("haha", "state-url : " + share.getString(GDConstant.AUTHSTATEURL, ""));
				Log.i("haha", "query-url : " + share.getString(GDConstant.QueryURL, ""));
				Log.i("haha", "default : " + share.getString(GDConstant.AUTHDEFAULT, ""));
			}
		}
	}

	/**
	 * True until getallmsg has stored a non-empty wlanuserip taken from a redirect Location.
	 */
	public static boolean isWlanUserIpMissing(Context context) {
		SharedPreferences share = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
		if ("".equals(share.getString(GDConstant.WLANUSERIP, "")))
			return true;
		return false;
	}
	/**
	 * Both URLs are written only by getConfigInfo, so this is true only after a config block
	 * containing ticket-url and auth-url was committed.
	 */
	public static boolean isschoolwifi(Context context) {
		SharedPreferences share = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
		String ticketurl = share.getString(GDConstant.TICKETURL, "");
		String authurl = share.getString(GDConstant.AUTHAUTHURL, "");
		if (!"".equals(ticketurl)&&!"".equals(authurl))
			return true;
		return false;
	}
	private static void gettotaldata2(HttpURLConnection conn, Context context) {
		try {
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String readLine = "";
			try {
				while ((readLine = br.readLine()) != null)
					sb.append(readLine + "\n");
			} finally {
				is.close();
			}
			String result = sb.toString();
			String resultxml = new String(result);
			String newresult1 = "";
			// the config XML is embedded in the page between these comment markers
			String head0 = "<!--//config.campus.js.chinatelecom.com";
			String tail0 = "//config.campus.js.chinatelecom.com-->";
			// If either marker is missing, or the tail is not after the head, the method returns
			// without touching preferences.
			int num = resultxml.indexOf(head0);
			if (num >= 0) {
				num = num + head0.length();
				int num2 = resultxml.indexOf(tail0, num);
				if (num2 > 0)
					newresult1 = resultxml.substring(num, num2);
				else
					return;
			} else
				return;
			// The extracted fragment has no XML declaration of its own, so one is prepended before
			// handing it to the pull parser.
			String headinfo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			newresult1 = headinfo + newresult1;
			getConfigInfo(newresult1, context);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "DefaultUtils  Exception");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}
	}

	/**
	 * Values are staged in the editor and committed only when the closing config tag is reached;
	 * input without that tag, or a failure before it, stores nothing.
	 */
	private static void getConfigInfo(String config, Context context) {
		SharedPreferences.Editor editor1 = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE)
				.edit();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new ByteArrayInputStream(config.getBytes()), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				try {
					String nodeName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// nextText reads the element text and leaves the parser on that element's
						// end tag, so the following next call moves past it.
						if ("ticket-url".equals(nodeName))
							editor1.putString(GDConstant.TICKETURL, parser.nextText());
						else if ("query-url".equals(nodeName)) {
							editor1.putString(GDConstant.QueryURL, parser.nextText());
						} else if ("type".equals(nodeName)) {
							editor1.putString(GDConstant.AUTHTYPE, parser.nextText());
						} else if ("auth-url".equals(nodeName)) {
							editor1.putString(GDConstant.AUTHAUTHURL, parser.nextText());
						} else if ("state-url".equals(nodeName)) {
							editor1.putString(GDConstant.AUTHSTATEURL, parser.nextText());
						} else if ("default".equals(nodeName)) {
							editor1.putString(GDConstant.AUTHDEFAULT, parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if ("config".equals(nodeName))
							editor1.commit();
						break;
					case XmlPullParser.START_DOCUMENT:
						break;
					}
					eventType = parser.next();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Logger.write("GDSDKCDCLogs", "DefaultUtils  Step3 NumberFormatException");
					Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("GDSDKCDCLogs", e.toString());
					return;
				} catch (IOException e) {
					e.printStackTrace();
					Logger.write("GDSDKCDCLogs", "DefaultUtils  Step3 IOException");
					Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("GDSDKCDCLogs", e.toString());
					return;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "DefaultUtils  Step3 XmlPullParserException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}
	}

	/**
	 * Only a 200 response counts; redirects, other codes and any exception give false.
	 */
	public static boolean step5CheckNet(Context activity) {
		boolean isCanConnect = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://zsteduapp.10000.gd.cn").openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", GDLoginParams.getUserAgent(activity));
			int code = conn.getResponseCode();
			if (code == 200)
				isCanConnect = true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "DefaultUtils  步骤5 Exception");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return isCanConnect;
	}

	/**
	 * Redirects are followed by hand so each 3xx response can be inspected; for example a 302
	 * followed by a 200 gives count 1 then 2, so the 200 page is parsed as config, while a first
	 * 200 with count 1 is treated as a landing page whose next URL is fetched.
	 */
	public static void DefaultConfig(String redirectURL, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(redirectURL).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent",GDLoginParams.getTicketUserAgent(context));
			if (!GDConstant.Version)
				conn.addRequestProperty("Referer", "http://192.168.132.248/gd/");
			conn.setInstanceFollowRedirects(false);
			int code = conn.getResponseCode();
			Logger.write("GDSDKCDCLogs", "DefaultConfig Code : " + code);
			count++;
			Logger.write("GDSDKCDCLogs", "DefaultConfig count : " + count);
			if (code == 302 || code == 301) {
				getallmsg(conn, context);
				// Location may be relative, so it is resolved against the URL of the current
				// connection.
				String redirectURL2 = new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
				DefaultConfig(redirectURL2,context);
			} else if (code == 200) {
				if (count == 1) {
					String firsturl = newgetdata(conn);
					Logger.write("GDSDKCDCLogs", "DefaultUtils firsturl : " + firsturl);
					// If no URL was found, firsturl is empty and the recursive call fails in URL
					// construction, where its catch resets count.
					DefaultConfig(firsturl, context);
				} else {
					count = 0;
					gettotaldata2(conn, context);
				}
			} else
				count = 0;
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
			Logger.write("GDSDKCDCLogs", "DefaultUtils  DefaultConfig Exception");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Picks the next URL in priority order: the request URL if it already carries wlanuserip, then
	 * a page link, then the Location header, then whatever GDMyTools.getHtmlUrl extracts from the
	 * body, else an empty string.
	 */
	private static String newgetdata(HttpURLConnection conn) {
		try {
			String finalurl = "";
			String firsturl = conn.getURL().toString();
			String conhead = conn.getHeaderField("Location");
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String readLine = "";
			try {
				while ((readLine = br.readLine()) != null)
					sb.append(readLine + "\n");
			} finally {
				is.close();
			}
			String result2 = sb.toString();
			Document doc = Jsoup.parse(result2);
			Elements links = doc.select("a");
			// Overwrites finalurl with each href until one contains wlanuserip, so it ends on the
			// first such link or, failing that, on the last link; for links a.html,
			// b?wlanuserip=x, c.html the result is b?wlanuserip=x.
			for (Element link : links)
				if (!finalurl.contains("wlanuserip"))
					finalurl = link.attr("href");
			if (!"".equals(firsturl) && firsturl != null && firsturl.contains("wlanuserip"))
				return firsturl;
			if (!"".equals(finalurl) && finalurl != null && finalurl.contains("wlanuserip"))
				return finalurl;
			if (!"".equals(conhead) && conhead != null && conhead.contains("wlanuserip"))
				return conhead;
			finalurl = GDMyTools.getHtmlUrl(result2);
			if (!"".equals(finalurl) && finalurl != null)
				return finalurl;
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "DefaultUtils newgetdata Exception");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			return "";
		}
	}

	/**
	 * Reads the client parameters from the query of a Location header and the area, domain and
	 * schoolid headers, then commits them together.
	 */
	private static void getallmsg(HttpURLConnection conn, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE)
				.edit();
		Map<String, List<String>> headerFields = conn.getHeaderFields();
		Set<String> fieldKeySets = headerFields.keySet();
		Iterator<String> fieldKeys = fieldKeySets.iterator();
		while (fieldKeys.hasNext())
		{
			String key = fieldKeys.next();
			List<String> fieldValues = headerFields.get(key);
			for (String fieldValue : fieldValues) {
				// The header key match is case-sensitive, and the null check skips the status-line
				// entry whose key is null.
				if (key != null && key.equals("Location") && fieldValue.contains("wlanuserip")) {
					String value1 = fieldValue.substring(fieldValue.lastIndexOf("?") + 1);
					String[] value2 = value1.split("&");
					for (int i = 0; i < value2.length; i++) {
						if (value2[i].contains("wlanuserip")) {
							// Only the piece between the first and second equals signs is kept,
							// and a parameter with nothing after its equals sign is skipped.
							String wlanuserip = value2[i].split("=").length > 1 ? value2[i].split("=")[1] : "";
							if (!"".equals(wlanuserip) && wlanuserip != null) {
								editor.putString(GDConstant.WLANUSERIP, wlanuserip);
							}
						}
						if (value2[i].contains("wlanacip")) {
							String wlanacip = value2[i].split("=").length > 1 ? value2[i].split("=")[1] : "";
							if (!"".equals(wlanacip) && wlanacip != null) {
								editor.putString(GDConstant.WLANACIP, wlanacip);
							}
						}
					}
				}
			}
		}
		String areacode = conn.getHeaderField("area");
		String domain = conn.getHeaderField("domain");
		String schoolid = conn.getHeaderField("schoolid");
		// Absent or empty headers leave any earlier stored value in place.
		if (!"".equals(areacode) && areacode != null)
			editor.putString(GDConstant.AREA, areacode);
		if (!"".equals(schoolid) && schoolid != null)
			editor.putString(GDConstant.SCHOOLID, schoolid);
		if (!"".equals(domain) && domain != null)
			editor.putString(GDConstant.DOMAIN, domain);
		editor.commit();
	}

	/**
	 * Result is false both for a non-200 code and for any exception; the timeout covers connecting
	 * only.
	 */
	public static boolean IsHaveNet(Context activity) {
		boolean IsHaveNet = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://www.qq.com/").openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", GDLoginParams.getUserAgent(activity));
			int code = conn.getResponseCode();
			if (code == 200) {
				IsHaveNet = true;
				Logger.xjhui_write("haha", "111有网");
			} else {
				IsHaveNet = false;
				Logger.xjhui_write("haha", "222没网");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "DefaultUtils  IsHaveNet Exception");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return IsHaveNet;
	}

}
