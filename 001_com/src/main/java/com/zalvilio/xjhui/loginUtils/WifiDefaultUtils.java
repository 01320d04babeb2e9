/*
 * Discovers and caches a network's login configuration in the SharedPreferences file named by
 * authType. DefaultConfig fetches a URL without following redirects and recurses through the
 * chain. On each 301/302 it saves wlanuserip, area, domain and schoolid via getallmsg. On the
 * first 200 it pulls a follow-up URL from the page with newgetdata. On a later 200 it cuts an XML
 * block out of the page and stores its URLs via gettotaldata2 and getConfigInfo. The static count,
 * shared by every call, tells those two 200 cases apart. isschoolwifi and SchoolRemoveSPdata read
 * and clear the stored result.
 */
package com.zalvilio.xjhui.loginUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvilio.utils.Constant;
import com.zalvilio.utils.Logger;
import com.zalvilio.utils.MyTools;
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

public class WifiDefaultUtils {
	
	/**
	 * Counts DefaultConfig calls since the last reset. It is reset to 0 on a second-stage 200, on
	 * any other status, and on an exception.
	 */
	static int count = 0;
	/**
	 * Returns true only when both the ticket URL and the auth URL stored for authType are
	 * non-empty, as getConfigInfo writes them.
	 */
	public static boolean isschoolwifi(String authType,Context mContext) {
		SharedPreferences mPreferences = mContext.getSharedPreferences(authType, Context.MODE_PRIVATE);		
		String swtichstring = mPreferences.getString(Constant.TICKETURL, "");
		String swtichstring2 = mPreferences.getString(Constant.AUTHAUTHURL, "");
		if("".equals(swtichstring) || "".equals(swtichstring2)  ){
			return false;
		}else {
			return true;
		}			
	}	
	/**
	 * Blanks every key the discovery code writes, so isschoolwifi returns false afterwards.
	 * commit() writes synchronously before returning.
	 */
	public static void SchoolRemoveSPdata(String authType,Context mContext) {		
		SharedPreferences mPreferences = mContext.getSharedPreferences(authType, Context.MODE_PRIVATE);
		SharedPreferences.Editor Sp_Editor = mPreferences.edit();
		Sp_Editor.putString(Constant.WLANUSERIP, "");
		Sp_Editor.putString(Constant.SCHOOLID, "");
		Sp_Editor.putString(Constant.DOMAIN, "");
		Sp_Editor.putString(Constant.AREA, "");
		Sp_Editor.putString(Constant.TICKETURL, "");
		Sp_Editor.putString(Constant.AUTHTYPE, "");
		Sp_Editor.putString(Constant.AUTHAUTHURL, "");
		Sp_Editor.putString(Constant.AUTHSTATEURL, "");
		Sp_Editor.putString(Constant.AUTHDEFAULT, "");
		Sp_Editor.putString(Constant.QueryURL, "");
		Sp_Editor.commit();		
	}
		
    /**
     * Reads the whole body line by line, re-adding a newline after each line. It then passes the
     * text between the start and end markers, with an XML declaration prepended, to getConfigInfo.
     */
    private static void gettotaldata2(String authType,HttpURLConnection conn,Context mContext){
		InputStream inStream;
		try {
			String tempLine = null;				
			inStream = conn.getInputStream();	
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
			StringBuffer buffer = new StringBuffer();
			while ((tempLine = reader.readLine()) != null)
			{
				buffer.append(tempLine + "\n");
			}
			inStream.close();
			String tempString = buffer.toString();	
			String htmlString = new String(tempString);	
			// The config XML is embedded in the page between these two comment markers
			int final_start =htmlString.indexOf("<!--//config.campus.js.chinatelecom.com");
			if(final_start >= 0){
				int final_end = htmlString.indexOf("//config.campus.js.chinatelecom.com-->", final_start + "<!--//config.campus.js.chinatelecom.com".length());
				// For example, with the start marker at index 10 and the end marker at 500, this
				// is 500 plus the end marker's length. Subtracting that length again gives 500, so
				// the substring runs from just after the start marker up to index 500.
				int int_final_end = final_end + "//config.campus.js.chinatelecom.com-->".length();
				final_start = final_start + "<!--//config.campus.js.chinatelecom.com".length();
				int endtailde = int_final_end - "//config.campus.js.chinatelecom.com-->".length();
				if(endtailde > 0 ){
				String htmlString2 = htmlString.substring(final_start, endtailde);
				htmlString2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + htmlString2;
				getConfigInfo(htmlString2,authType,mContext);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.write("HNSDK", "WifiDefaultUtils gettotaldata2 Exception");
			Logger.write("HNSDK", Logger.getStackElement(e));
			Logger.write("HNSDK", e.toString());
		}
	}
	/**
	 * Walks the XML with a pull parser and stages each recognised element's text under its
	 * preference key. A later duplicate element overwrites an earlier one. The staged values are
	 * committed only when a config end tag is reached.
	 */
	private static void getConfigInfo(String xmlData,String authType,Context mContext){		
		SharedPreferences mPreferences = mContext.getSharedPreferences(authType, Context.MODE_PRIVATE);
		SharedPreferences.Editor Sp_Editor = mPreferences.edit();
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(new ByteArrayInputStream(xmlData.getBytes()), "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String name = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {				
				try {
					// getName() is read before the switch, so on END_TAG it holds the closing
					// element's name.
					name = xmlPullParser.getName();
					switch (eventType) {					
					case XmlPullParser.START_TAG:						
						if ("ticket-url".equals(name)) {								
							// nextText() consumes the text and the matching end tag, so that end
							// tag never reaches the END_TAG case.
							Sp_Editor.putString(Constant.TICKETURL, xmlPullParser.nextText());		
						} else if ("query-url".equals(name)) {								
							Sp_Editor.putString(Constant.QueryURL, xmlPullParser.nextText());	
						}else if ("type".equals(name)) {								
							Sp_Editor.putString(Constant.AUTHTYPE, xmlPullParser.nextText());	
						}else if ("auth-url".equals(name)) {								
							Sp_Editor.putString(Constant.AUTHAUTHURL, xmlPullParser.nextText());	
						}else if ("state-url".equals(name)) {								
							Sp_Editor.putString(Constant.AUTHSTATEURL, xmlPullParser.nextText());	
						}else if ("default".equals(name)) {								
							Sp_Editor.putString(Constant.AUTHDEFAULT, xmlPullParser.nextText());	
						}
						break;
					case XmlPullParser.END_TAG:
						if ("config".equals(name)) {
							Sp_Editor.commit();
						}		
						break;
					default:
						break;
					}
					eventType = xmlPullParser.next();
				} catch (NumberFormatException e) {
					e.printStackTrace();  
					Logger.write("HNSDK", "WifiDefaultUtils  Step3 NumberFormatException");
					Logger.write("HNSDK", Logger.getStackElement(e));	
					Logger.write("HNSDK", e.toString());	
					// The break leaves the while loop, so any values staged but not yet committed
					// are dropped.
					break;
				}  catch (IOException e) {
					e.printStackTrace();	
					Logger.write("HNSDK", "WifiDefaultUtils  Step3 IOException");
					Logger.write("HNSDK", Logger.getStackElement(e));	
					Logger.write("HNSDK", e.toString());	
					break;
				}
			}					
		} catch (XmlPullParserException e) {			
			e.printStackTrace();	
			Logger.write("HNSDK", "WifiDefaultUtils  Step3 XmlPullParserException");
			Logger.write("HNSDK", Logger.getStackElement(e));	
			Logger.write("HNSDK", e.toString());	
		}		
	}	
	
	/**
	 * Resolves one step of the discovery chain and recurses on the next URL. Only the connect
	 * timeout is set, to 10 seconds.
	 */
	public static void DefaultConfig(String strurl,String authType,Context mContext){
		HttpURLConnection conn = null;
		try 
		{				
			URL url = new URL(strurl);
			conn = (HttpURLConnection) url.openConnection();		
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", LoginParams.getTicketUserAgent(mContext));
			// Redirects are handled manually so getallmsg can read the redirect's own headers.
			conn.setInstanceFollowRedirects(false);
			int code = conn.getResponseCode();
			Logger.write("HNSDK", "WifiDefaultUtils DefaultConfig strurl : "+strurl);
			Logger.write("HNSDK", "WifiDefaultUtils DefaultConfig Code : "+code);
			count=count + 1;
			Logger.write("HNSDK", "WifiDefaultUtils DefaultConfig count : "+count);
			if(code == 302 || code == 301){
			// Headers are saved before the redirect is resolved and followed.
			getallmsg(authType,conn,mContext);
			// Location is resolved against the current URL, so a relative path such as "/a?x=1"
			// keeps the current scheme and host.
			String location = new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
			DefaultConfig(location, authType, mContext);
			}else if(code == 200){
				// count is 1 only when this is the first call of a chain and it returned 200. That
				// page is treated as a pointer to the real start URL rather than as the config
				// page.
				if(count != 1){
				    count = 0;
					gettotaldata2(authType,conn,mContext);
				}else{
					// If no URL is found, firsturl is "". new URL("") then throws, which is caught
					// below and resets count.
					String firsturl = newgetdata(conn);
					Logger.write("HNSDK", "WifiDefaultUtils firsturl : "+firsturl);
					DefaultConfig(firsturl, authType, mContext);
				}
			}else{
				count = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
			Logger.write("HNSDK", "WifiDefaultUtils  DefaultConfig Exception");
			Logger.write("HNSDK", Logger.getStackElement(e));	
			Logger.write("HNSDK", e.toString());	
		} finally {
			if (conn != null) {
				// Runs after any recursive call returns, so each connection in the chain stays
				// open until the deepest call finishes.
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns the first candidate that matches, in this order: the connection's final URL if it
	 * contains wlanuserip, then the first anchor href containing it, then a Location header
	 * containing it, then any non-empty result of MyTools.getHtmlUrl. Otherwise it returns "".
	 */
	private static String newgetdata(HttpURLConnection conn) {

		try {
			String tempLine = null;
			String hrefString = "";
			String geturlaawd = conn.getURL().toString();
			InputStream inStream = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
			StringBuffer buffer = new StringBuffer();
			while ((tempLine = reader.readLine()) != null)
			{
				buffer.append(tempLine + "\n");
			}

			inStream.close();
			String tempString = buffer.toString();
			Document doc = Jsoup.parse(tempString);
			Elements links = doc.select("a");
			String locationurl = conn.getHeaderField("Location");
			for (Element link : links) {
				// If no anchor matches, hrefString keeps the last anchor's href, and the contains
				// check below rejects it.
				hrefString = link.attr("href");
				if (hrefString.contains("wlanuserip")) {
					break;
				}
			}
			if(!"".equals(geturlaawd) && geturlaawd != null && geturlaawd.contains("wlanuserip")){
				return geturlaawd;
			}
			if(!"".equals(hrefString) && hrefString != null && hrefString.contains("wlanuserip")){
				return hrefString;
			}			
			if(!"".equals(locationurl) && locationurl != null && locationurl.contains("wlanuserip")){
				return locationurl;
			}
			hrefString = MyTools.getHtmlUrl(tempString);
			if(!"".equals(hrefString) && hrefString != null){
			  return hrefString;	
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("HNSDK", "WifiDefaultUtils newgetdata Exception");
			Logger.write("HNSDK", Logger.getStackElement(e));	
			Logger.write("HNSDK", e.toString());	
			return "";
		}
		
		return "";
	}
	/**
	 * Stages wlanuserip from the Location query plus the area, domain and schoolid headers, then
	 * commits. Empty or absent values leave stored values unchanged.
	 */
	private static void getallmsg(String authType,HttpURLConnection conn,Context mContext){
		SharedPreferences mPreferences = mContext.getSharedPreferences(authType, Context.MODE_PRIVATE);
		SharedPreferences.Editor Sp_Editor = mPreferences.edit();
		Map<String, List<String>> hedaer = conn.getHeaderFields();
		for (String key : hedaer.keySet()) {
			List<String> listinsidevaluestrings = hedaer.get(key);
			for (String insidevaluestring : listinsidevaluestrings) {
				if(key != null && key.equals("Location")){
					if(insidevaluestring.contains("wlanuserip")){
						String sdomianString = insidevaluestring.substring(insidevaluestring.lastIndexOf("?")+1);	
						String[] splitstrings = sdomianString.split("&");
						for(int i = 0 ; i < splitstrings.length ; i++ ){
							String stringmsg = splitstrings[i];
							if(stringmsg.contains("wlanuserip")){
								String[] strspit3 = stringmsg.split("=");
								String wlanuserip = strspit3.length > 1 ? strspit3[1] : "";
								if(!"".equals(wlanuserip) && wlanuserip != null){
									Logger.write("HNSDK", "WifiDefaultUtils  wlanuserip : "+wlanuserip);
									Sp_Editor.putString(Constant.WLANUSERIP, wlanuserip);
								}
							}
						}
					}					
				}				
			}
		}	
		String area = conn.getHeaderField("area");
		String domain = conn.getHeaderField("domain");
		String schoolid = conn.getHeaderField("schoolid");	
	
		Logger.write("HNSDK", "WifiDefaultUtils  area : "+area);
		Logger.write("HNSDK", "WifiDefaultUtils  domain : "+domain);
		Logger.write("HNSDK", "WifiDefaultUtils  schoolid : "+schoolid);
		if(!"".equals(area) && area != null){			
			Sp_Editor.putString(Constant.AREA, area);
		}
		if(!"".equals(schoolid) && schoolid != null){
			Sp_Editor.putString(Constant.SCHOOLID, schoolid);
		}
		if(!"".equals(domain) && domain != null){
			Sp_Editor.putString(Constant.DOMAIN, domain);
		}
		Sp_Editor.commit();
	}

	/**
	 * Probes a fixed public URL without following redirects. A 200 returns true, while a 301/302,
	 * any other status or an exception returns false.
	 */
	public static boolean ishaveNet(Context mContext) {

		try 
		{				
			String strurl = "http://www.qq.com/";
			URL url = new URL(strurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();		
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", LoginParams.getTicketUserAgent(mContext));
			conn.setInstanceFollowRedirects(false);
			int code = conn.getResponseCode();
			Logger.write("HNSDK", "WifiDefaultUtils ishaveNet strurl : "+strurl);
			Logger.write("HNSDK", "WifiDefaultUtils ishaveNet Code : "+code);
			conn.disconnect();
		
			if(code == 302 || code == 301){
				return false;
			}else if(code == 200){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("HNSDK", "WifiDefaultUtils  ishaveNet Exception");
			Logger.write("HNSDK", Logger.getStackElement(e));	
			Logger.write("HNSDK", e.toString());	
		}
		
		return false;
	}	
	
	/**
	 * isloginSuccess is checked first, so comparessid runs only when it returns true.
	 */
	public static boolean ishaveSpAndSsid(Context mContext) {
		if(LoginUtils.isloginSuccess(mContext) && MainUiActivity.comparessid()){
			return true;
		}else {
			return false;
		}
	}	
	
	
}
