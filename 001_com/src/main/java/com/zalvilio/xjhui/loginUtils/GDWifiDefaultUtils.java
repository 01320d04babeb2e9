/*
 * Discovers a campus Wi-Fi portal's login settings and caches them in a SharedPreferences file.
 * DefaultConfig requests a URL without following redirects. On each 301/302 it has getallmsg save
 * the wlanuserip query value and the area, domain and schoolid headers, then calls itself on the
 * Location target. A 200 that answers the first request is treated as a landing page, and
 * newgetdata extracts the next URL to fetch. A later 200 goes to gettotaldata2, which cuts out an
 * XML block marked inside an HTML comment and lets getConfigInfo store its fields. isschoolwifi
 * reads the stored results back.
 */
package com.zalvilio.xjhui.loginUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDMyTools;
import com.zalvilio.utils.Logger;
import com.zalvilio.xjhui.GDMainUiActivity;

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

public class GDWifiDefaultUtils {

	/**
	 * Counts DefaultConfig calls since the last reset and is shared by the recursive calls; e.g.
	 * start URL redirects (count 1), target returns 200 (count 2) so the config is parsed, while a
	 * start URL returning 200 directly leaves count at 1 and takes the landing-page path.
	 */
	static int count=0;

	/**
	 * Missing keys read as "", so a file never filled by getConfigInfo, or one cleared by
	 * SchoolRemoveSPdata, gives false; both the ticket URL and the auth URL must be non-empty.
	 */
	public static boolean isschoolwifi(String preferencefile,
			Context mContext) {
		boolean schoolwifi;
		String ticketurl = "";
		String authurl = "";
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(
				preferencefile, Activity.MODE_PRIVATE);
		ticketurl = mySharedPreferences.getString(GDConstant.TICKETURL, "");
		authurl = mySharedPreferences.getString(GDConstant.AUTHAUTHURL, "");
		if ("".equals(ticketurl) || "".equals(authurl)) {
			schoolwifi = false;
		} else {
			schoolwifi = true;
		}
		return schoolwifi;
	}
	/**清空学校WiFi相关的配置数据*/
	public static void SchoolRemoveSPdata(String spfile, Context mContext) {
		// Keys are overwritten with "" rather than removed; this covers both keys isschoolwifi
		// tests, so it reports false afterwards.
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(spfile, Activity.MODE_PRIVATE);
		Editor editor=mySharedPreferences.edit();
		editor.putString(GDConstant.WLANUSERIP, "");
		editor.putString(GDConstant.SCHOOLID, "");
		editor.putString(GDConstant.DOMAIN, "");
		editor.putString(GDConstant.AREA, "");
		editor.putString(GDConstant.TICKETURL, "");
		editor.putString(GDConstant.AUTHTYPE, "");
		editor.putString(GDConstant.AUTHAUTHURL, "");
		editor.putString(GDConstant.AUTHSTATEURL, "");
		editor.putString(GDConstant.AUTHDEFAULT, "");
		editor.putString(GDConstant.QueryURL, "");
		editor.commit();

	}

	/**
	 * Reads the whole body line by line, then keeps only the text between the opening and closing
	 * config comment markers; if either marker is absent it returns without touching the
	 * preferences.
	 */
	private static void gettotaldata2(String spfile,HttpURLConnection c,Context mContext) {
		try {
			InputStream is = c.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer buff = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				buff.append(line + "\n");
			}
			is.close();
			String funresult = buff.toString();
			String tempstr = new String(funresult);
			int configstart = tempstr
					.indexOf("<!--//config.campus.js.chinatelecom.com");
			int configend = -1;
			String configresult = "";
			if (configstart >= 0) {

				// The search for the closing marker begins just past the opening one, so the block
				// taken is the one that follows it.
				configend = tempstr.indexOf(
						"//config.campus.js.chinatelecom.com-->",
						configstart
								+ "<!--//config.campus.js.chinatelecom.com"
										.length());
			}

			if (configend > 0) {
				// An XML declaration is prepended so the pull parser reads the extracted fragment
				// as a UTF-8 document.
				configresult = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ tempstr
								.substring(
										configstart
												+ "<!--//config.campus.js.chinatelecom.com"
														.length(), configend);
			} else {
				return;
			}
			getConfigInfo(configresult,spfile,mContext);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "WifiDefaultUtils gettotaldata2 Exception");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}

	}

	/**
	 * Each recognised start tag stores its text under the matching key; nextText leaves the parser
	 * on that element's end tag, so the following next() moves past it. Edits are committed only
	 * when an end tag named config is reached, so a block without it writes nothing.
	 */
	private static void getConfigInfo(String result, String spfile, Context mContext) {

		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(spfile, Activity.MODE_PRIVATE);
		Editor mEditor = mySharedPreferences.edit();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				try {
					// getName is null for text and document events; the comparisons put the
					// literal first, so null simply matches no tag.
					String Ctag = parser.getName();

					switch (type) {
					case XmlPullParser.START_TAG:
						if ("ticket-url".equals(Ctag)) {
							mEditor.putString(GDConstant.TICKETURL,
									parser.nextText());
						} else if ("query-url".equals(Ctag)) {
							mEditor.putString(GDConstant.QueryURL,
									parser.nextText());
						} else if ("type".equals(Ctag)) {
							mEditor.putString(GDConstant.AUTHTYPE,
									parser.nextText());
						} else if ("auth-url".equals(Ctag)) {
							mEditor.putString(GDConstant.AUTHAUTHURL,
									parser.nextText());
						} else if ("state-url".equals(Ctag)) {
							mEditor.putString(GDConstant.AUTHSTATEURL,
									parser.nextText());
						} else if ("default".equals(Ctag)) {
							mEditor.putString(GDConstant.AUTHDEFAULT,
									parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						if ("config".equals(Ctag)) {
							mEditor.commit();
						}
						break;
					}
					type = parser.next();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Logger.write("GDSDKCDCLogs", "WifiDefaultUtils  Step3 NumberFormatException");
					Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("GDSDKCDCLogs", e.toString());
					// This break leaves the while loop, not the switch, so parsing stops at the
					// first failing event.
					break;
				} catch (IOException e) {
					e.printStackTrace();
					Logger.write("GDSDKCDCLogs", "WifiDefaultUtils  Step3 IOException");
					Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("GDSDKCDCLogs", e.toString());
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "WifiDefaultUtils  Step3 XmlPullParserException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}
	}

	
	/**
	 * Redirects are handled by hand so that each hop's headers can be inspected before the next
	 * request; connect and read timeouts are 10 seconds each.
	 */
	public static synchronized void DefaultConfig(String strurl,String spfile, Context mContext)
	{
		HttpURLConnection c = null;
		try {
			URL url = new URL(strurl);
			c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setRequestMethod("GET");
			c.addRequestProperty("User-Agent", GDLoginParams.getTicketUserAgent(mContext));
			// The Referer header is sent only when GDConstant.Version is false.
			if(!GDConstant.Version)
			{
			c.addRequestProperty("Referer", "http://192.168.132.248/gd/");
			}
			c.setInstanceFollowRedirects(false);

			int respCode = c.getResponseCode();
			Logger.write("GDSDKCDCLogs", "WifiDefaultUtils DefaultConfig strurl : " + strurl);
			Logger.write("GDSDKCDCLogs", "WifiDefaultUtils DefaultConfig Code : " + respCode);
			count++;
			Logger.write("GDSDKCDCLogs", "WifiDefaultUtils DefaultConfig count : " + count);
			if (respCode == 302 || respCode == 301) {
				getallmsg(spfile, c, mContext);
				DefaultConfig(new URL(c.getURL(), c.getHeaderField("Location")).toString(),spfile, mContext);
			} else if (respCode == 200) {
				// An empty string from newgetdata makes the recursive call fail in the URL
				// constructor, which lands in the catch and resets count.
				if(count==1)
				{
					String strtemp = newgetdata(c);
					Logger.write("GDSDKCDCLogs", "WifiDefaultUtils firsturl : " + strtemp);
					DefaultConfig(strtemp,spfile, mContext);
				}else{
				count=0;
				gettotaldata2(spfile, c, mContext);
				}
			} else {
				count=0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			count=0;
			Logger.write("GDSDKCDCLogs", "WifiDefaultUtils  DefaultConfig Exception");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		} finally {
			// Runs after any recursive call returns, so each outer connection stays open until the
			// chain unwinds.
			if (c != null) {
				c.disconnect();
			}
		}	
	}
	
	
	/**
	 * Candidates are tried in a fixed order: the connection's own URL, the first anchor href
	 * containing wlanuserip, the Location header, then GDMyTools.getHtmlUrl on the body; "" comes
	 * back when none applies or an exception occurs.
	 */
	private static String newgetdata(HttpURLConnection c) {
		String totaltemp = "";
		String tempa="";
		String firsturl="";
		try {
			firsturl= c.getURL().toString();
			InputStream is = c.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer buff = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				buff.append(line + "\n");
			}
			is.close();
			totaltemp = buff.toString();
			Document doc = Jsoup.parse(totaltemp);
			Elements links = doc.select("a");
			
			String locationstr = c.getHeaderField("Location");
			
			// If no anchor matches, tempa ends as the last href seen; the contains test below
			// stops that value from being returned.
			for (Element link : links) {
				tempa = link.attr("href");
				if (tempa.contains("wlanuserip")) {
					break;
				}
			}
			
			if(!"".equals(firsturl)&&firsturl!=null&&firsturl.contains("wlanuserip"))
			{
				return firsturl;
			}else if(!"".equals(tempa)&&tempa!=null&&tempa.contains("wlanuserip"))
			{
				return tempa;
			}else if(!"".equals(locationstr)&&locationstr!=null&&locationstr.contains("wlanuserip"))
			{
				return locationstr;
			}else{
				tempa = GDMyTools.getHtmlUrl(totaltemp);
				if(!"".equals(tempa)&&tempa!=null)
				{
				return tempa;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "WifiDefaultUtils newgetdata Exception");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}
		return "";
	}
	

	/**
	 * Collects values from a redirect response into one editor and commits them together at the
	 * end.
	 */
	private static void getallmsg(String spfile, HttpURLConnection c, Context mContext) {
		String area = "";
		String schoolid = "";
		String domain = "";
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(spfile, Activity.MODE_PRIVATE);
		Editor editor=mySharedPreferences.edit();
		for (Map.Entry<String, List<String>> entry : c.getHeaderFields()
				.entrySet()) {
			for (String val : entry.getValue()) {
				// The header map can hold a null key, so the key is checked before comparing.
				if (entry.getKey() != null
						&& entry.getKey().equals("Location")
						&& val.contains("wlanuserip")) {
					//如果Location字段包含wlanuserip,则获取
					String ip = "";
					String lacstr = "";
					// Takes text after the last '?', splits on '&' and, for each parameter
					// containing wlanuserip, keeps the part after the first '='; e.g.
					// "...?wlanuserip=v1&x=2" gives "v1".
					int uid=val.lastIndexOf("?") ;
					String tem=val.substring(uid+1);
					String[] arraytem=tem.split("&");
					for (int i = 0; i < arraytem.length; i++) {
						String strtem = arraytem[i];
						if (strtem.contains("wlanuserip")) {
							lacstr = strtem;
							String[] arraylacstr = lacstr.split("=");
							// 参数值为空时 split 结果只有一项
							if (arraylacstr.length > 1) {
								ip = arraylacstr[1];
							}
							if (!"".equals(ip) && ip != null) {
								Logger.write("GDSDKCDCLogs", "WifiDefaultUtils  wlanuserip : " + ip);
								editor.putString(GDConstant.WLANUSERIP, ip);
							}
						}
					}
					
				}

			}

		}

		// These come from response headers; a missing or empty header is skipped, so a value
		// stored earlier in the chain is kept.
		area = c.getHeaderField("area");
		domain = c.getHeaderField("domain");
		schoolid = c.getHeaderField("schoolid");
		
		Logger.write("GDSDKCDCLogs", "WifiDefaultUtils  area : " + area);
		Logger.write("GDSDKCDCLogs", "WifiDefaultUtils  domain : " + domain);
		Logger.write("GDSDKCDCLogs", "WifiDefaultUtils  schoolid : " + schoolid);
		if (!"".equals(area) && area != null) {
			editor.putString(GDConstant.AREA, area);
		}
		if (!"".equals(schoolid) && schoolid != null) {
			editor.putString(GDConstant.SCHOOLID, schoolid);
		}
		if (!"".equals(domain) && domain != null) {
			editor.putString(GDConstant.DOMAIN, domain);
		}
		editor.commit();
	}
	
	/**判断是否进入wifi后不用登录就有网了*/
	public static boolean ishaveNet(Context mContext) {
		HttpURLConnection c =null;
		boolean isnet=false;
		try {
			// Fetches a fixed public page without following redirects: 200 counts as direct
			// internet access, 301/302 as an intercepted request, and any other code or an
			// exception gives false.
			String strurl = "http://www.qq.com/";
			
			URL url = new URL(strurl);
			c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setRequestMethod("GET");
			c.addRequestProperty("User-Agent", GDLoginParams.getTicketUserAgent(mContext));
			if(!GDConstant.Version)
			{
			c.addRequestProperty("Referer", "http://192.168.132.248/gd/");
			}
			c.setInstanceFollowRedirects(false);

			int respCode = c.getResponseCode();
			Logger.write("GDSDKCDCLogs", "WifiDefaultUtils ishaveNet strurl : " + strurl);
			Logger.write("GDSDKCDCLogs", "WifiDefaultUtils ishaveNet Code : " + respCode);
			
			if (respCode == 302 || respCode == 301) {
				isnet=false;
			} else if (respCode == 200) {
				isnet=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isnet=false;
			Logger.write("GDSDKCDCLogs", "WifiDefaultUtils  ishaveNet Exception");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	
		return isnet;
	}
	
	public static boolean ishaveSpAndSsid(Context mContext)
	{
		// The && stops before the SSID comparison when the login check fails.
		return GDLoginUtils.isloginSuccess(mContext)&&GDMainUiActivity.comparessid();
	}

}
