/*
 * Fetches a portal configuration over HTTP by following redirects by hand, and stores what it
 * finds as strings in the "GDSDKCDCLogs" SharedPreferences file. getConfig is the entry point and
 * calls itself. On a 301 or 302 it saves Location query parameters and some headers through
 * getallmsg, then requests the resolved Location. On the first 200 of a chain it picks a follow-up
 * URL from the page with newgetdata and requests that. On a later 200 it passes the body to
 * gettotaldata2, which cuts an XML block out of a marked HTML comment and runs four parsers over
 * it; each parser commits its own editor. The static count, shared by every caller, decides which
 * 200 branch runs.
 */
package com.zalvilio.xjhui.portal.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvilio.util.GDLogger;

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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public class GDDefaultUtils {

    /**
     * Counts getConfig calls across one recursive chain. A config 200 answer, any non-redirect
     * status other than 200, or an exception sets it back to 0.
     */
    static int count = 0;

    /**
     * Worked chain: the first call gets a 302, so count becomes 1, headers are saved and the
     * Location is requested. That call makes count 2 and gets a 200, so count is reset to 0 and
     * the config body is parsed. If the first call gets a 200 instead, count is 1, so newgetdata
     * supplies the next URL and the recursive call, now at count 2, parses the body.
     */
    public static void getConfig(String url, final Context context) {
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            // The connect and read timeouts are 8000 ms each, so one blocked hop waits at most
            // about that long per phase before the catch below resets count.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");
            conn.addRequestProperty("User-Agent", GDPortalParams.getPortalUserAgent(context));
            // count is raised before the response is read, so even a hop that fails counts, and
            // the catch puts it back to 0.
            count++;
            // Redirects must not be followed automatically, or the 301/302 and its Location header
            // would never reach getallmsg and the wlanuserip parameters would be lost.
            conn.setInstanceFollowRedirects(false);
            int responseCode = conn.getResponseCode();
            if (responseCode == 302 || responseCode == 301) {
                getallmsg(conn, context);
                // The two-argument URL constructor resolves a relative Location against the
                // current URL. The nested call runs while this connection is still open, and the
                // finally block disconnects it only after the whole rest of the chain returns.
                getConfig(new URL(realUrl, conn.getHeaderField("Location")).toString(), context);
            } else if (responseCode == 200) {
                // count equals 1 only on the first request since the last reset, which means no
                // redirect came before this 200.
                if (count == 1) {
                    String firsturl = newgetdata(conn);
                    GDLogger.write("GDSDKCDCLogs", "GDDefaultUtils getConfig firsturl : " + firsturl);
                    // When newgetdata returns "", new URL("") in the nested call throws
                    // MalformedURLException, which that call catches; it then resets count and
                    // ends the chain.
                    getConfig(firsturl, context);
                } else {
                    count = 0;
                    gettotaldata2(conn, context);
                }
            } else {
                // Any other status, such as 404 or 500, ends the chain without storing anything.
                count = 0;
            }

        } catch (Exception e) {
            count = 0;
            GDLogger.write("GDSDKCDCLogs", e, "GDDefaultUtils getConfig Exception");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the redirect response and keeps what later requests need. For a Location of
     * "...?wlanuserip=A&wlanacip=B" it stores "wlanuserip=A&wlanacip=B" as wlanIpName, A as
     * wlanuserip and B as wlanacip. It also copies the area, schoolid and domain headers. Every
     * edit is written by one commit at the end.
     */
    private static void getallmsg(HttpURLConnection conn, Context context) {
        SharedPreferences spf = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        Map<String, List<String>> map = conn.getHeaderFields();
        // HttpURLConnection reports the status line under a null key, so the key check below needs
        // its null guard.
        for (String key1 : map.keySet()) {
            List values = map.get(key1);
            Iterator values2 = values.iterator();
            while (values2.hasNext()) {
                String val = (String) values2.next();
                // The key comparison is case-sensitive, so a header sent as "location" is not
                // examined here.
                if (key1 != null && key1.equals("Location")) {
                    if (val.contains("wlanuserip")) {
                        // Everything after the last '?' is taken as the query string. With no '?',
                        // lastIndexOf gives -1 and the whole value is used.
                        String data = val.substring(val.lastIndexOf("?") + 1);
                        String data2[] = data.split("&");
                        editor.putString("wlanIpName", data);
                        GDLogger.write("GDSDKCDCLogs", "GDDefaultUtils url params : " + data);
                        for (int i = 0; i < data2.length; i++) {
                            String data1 = data2[i];
                            // contains matches the name anywhere in the pair, not only as its key.
                            if (data1.contains("wlanuserip")) {
                                // keep trailing empty value so an empty parameter is skipped
                                String value = data1.split("=", -1)[1];
                                if (!TextUtils.isEmpty(value)) {
                                    editor.putString("wlanuserip", value);
                                }
                            }
                            if (data1.contains("wlanacip")) {
                                String value = data1.split("=", -1)[1];
                                if (!TextUtils.isEmpty(value)) {
                                    editor.putString("wlanacip", value);
                                }
                            }
                        }
                    }
                }
            }
        }
        // These headers are stored only when present and non-empty, so a redirect without them
        // leaves any earlier stored value in place.
        String area = conn.getHeaderField("area");
	    if (!TextUtils.isEmpty(area)) {
		    editor.putString("area", area);
	    }
        String schoolid = conn.getHeaderField("schoolid");
	    if (!TextUtils.isEmpty(schoolid)) {
		    editor.putString("schoolid", schoolid);
	    }
        String domain = conn.getHeaderField("domain");
	    if (!TextUtils.isEmpty(domain)) {
		    editor.putString("domain", domain);
	    }
        // commit writes synchronously, so the values are saved before getConfig requests the next
        // URL.
        editor.commit();
    }

    /**
     * Chooses the next URL to request after a first 200. The candidates are tried in order: the
     * connection's own URL, its Location header, then the href of the last <a> in the body. The
     * first non-empty one containing "wlanuserip" is returned. If none qualifies, the result of
     * GDPortalParams.getHtmlUrl on the body is returned, or "" when that is null or empty. All the
     * nested branches below reduce to that order.
     */
    private static String newgetdata(HttpURLConnection conn) {
        String url = "";
        try {
            String url1 = "";
            String url2 = "";
            String url3 = "";

            url1 = conn.getURL().toString();
            // On a 200 response this header is usually absent, and getHeaderField then returns
            // null, which the checks below allow for.
            url2 = conn.getHeaderField("Location");
            InputStream in = conn.getInputStream();
            //将响应流转换成字符串
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            StringBuffer jsonstr = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with "\n", so the original line endings are normalised before
                // parsing.
                jsonstr.append(line + "\n");
            }
            in.close();
            String data1 = jsonstr.toString();
            Document doc = Jsoup.parse(data1);
            // Each pass overwrites url3, so only the last link in the page is a candidate; with
            // two anchors, the first is ignored.
            for (Element ip : doc.select("a")) {
                url3 = ip.attr("href");
            }
            // A null or empty URL is skipped, not rejected, and the search falls through to the
            // next candidate.
            if (!"".equals(url1) && url1 != null) {
                if (url1.contains("wlanuserip")) {
                    return url1;
                } else {
                    if (!"".equals(url2) && url2 != null) {
                        if (url2.contains("wlanuserip")) {
                            return url2;
                        } else {
                            if (!"".equals(url3) && url3 != null) {
                                if (url3.contains("wlanuserip")) {
                                    return url3;
                                } else {
                                    url = GDPortalParams.getHtmlUrl(data1);
                                    if (!"".equals(url) && url != null) {
                                        return url;
                                    } else {
                                        return "";
                                    }
                                }
                            } else {
                                url = GDPortalParams.getHtmlUrl(data1);
                                if (!"".equals(url) && url != null) {
                                    return url;
                                } else {
                                    return "";
                                }
                            }
                        }
                    } else {
                        if (!"".equals(url3) && url3 != null) {
                            if (url3.contains("wlanuserip")) {
                                return url3;
                            } else {
                                url = GDPortalParams.getHtmlUrl(data1);
                                if (!"".equals(url) && url != null) {
                                    return url;
                                } else {
                                    return "";
                                }
                            }
                        } else {
                            url = GDPortalParams.getHtmlUrl(data1);
                            if (!"".equals(url) && url != null) {
                                return url;
                            } else {
                                return "";
                            }
                        }
                    }
                }
            } else {
                if (!"".equals(url2) && url2 != null) {
                    if (url2.contains("wlanuserip")) {
                        return url2;
                    } else {
                        if (!"".equals(url3) && url3 != null) {
                            if (url3.contains("wlanuserip")) {
                                return url3;
                            } else {
                                url = GDPortalParams.getHtmlUrl(data1);
                                if (!"".equals(url) && url != null) {
                                    return url;
                                } else {
                                    return "";
                                }
                            }
                        } else {
                            url = GDPortalParams.getHtmlUrl(data1);
                            if (!"".equals(url) && url != null) {
                                return url;
                            } else {
                                return "";
                            }
                        }
                    }
                } else {
                    if (!"".equals(url3) && url3 != null) {
                        if (url3.contains("wlanuserip")) {
                            return url3;
                        } else {
                            url = GDPortalParams.getHtmlUrl(data1);
                            if (!"".equals(url) && url != null) {
                                return url;
                            } else {
                                return "";
                            }
                        }
                    } else {
                        url = GDPortalParams.getHtmlUrl(data1);
                        if (!"".equals(url) && url != null) {
                            return url;
                        } else {
                            return "";
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a read error, yields "", and the caller's next request then
            // fails on that empty URL.
            GDLogger.write("GDSDKCDCLogs", e, "GDDefaultUtils newgetdata Exception");
        }
        return "";
    }

    /**
     * Reads the final config page and finds the XML held between an opening marker comment and its
     * closing marker. For a body "...<!--//M<config>...</config>//M-->..." the extracted text is
     * "<?xml version=...?><config>...</config>". If either marker is missing, nothing is parsed or
     * stored.
     */
    private static void gettotaldata2(HttpURLConnection conn, final Context context) {
        try {
            InputStream in = conn.getInputStream();
            //将响应流转换成字符串
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            StringBuffer jsonstr = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                jsonstr.append(line + "\n");
            }
            in.close();
            String data1 = jsonstr.toString();
            // The copy has the same content as data1, so searching either string gives the same
            // indices.
            String str = new String(data1);
            int start = str.indexOf("<!--//config.campus.js.chinatelecom.com");
            if (start >= 0) {

                // The search for the closing marker starts just past the opening marker, so it
                // cannot match text inside the opening one.
                int end = str.indexOf("//config.campus.js.chinatelecom.com-->", start + "<!--//config.campus.js.chinatelecom.com".length());
                if (end > 0) {
                    // The declaration is prepended so the pull parser in getConfigInfo reads the
                    // fragment as a UTF-8 XML document.
                    String data2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
                    data2 += str.substring(start + "<!--//config.campus.js.chinatelecom.com".length(), end);
                    // The four parsers each open their own editor and commit separately, so a
                    // failure in a later one leaves the earlier ones' values saved.
                    getConfigInfo(data2, context);
                    getToolsUrl(data2, context);
                    getFuncfg(data2, context);
                    getWebUrl(data2, context);
                }
            }
        } catch (IOException e) {
            // Only IOException is handled here; runtime exceptions from the parsers go up to
            // getConfig's catch, which resets count.
            GDLogger.write("GDSDKCDCLogs", e, "GDDefaultUtils gettotaldata2 Exception");
        }

    }

    /**
     * Walks the XML with a pull parser and stores each recognised element's text under a fixed
     * key. Some keys are renamed: type becomes authType, default becomes authDefault, value
     * becomes postfix and register becomes notifyRegister. If the same element name appears twice,
     * the later text replaces the earlier. Edits are committed only when a </config> end tag is
     * reached, so a document without one, or one that fails before it, stores nothing from this
     * method.
     */
    private static void getConfigInfo(String response, final Context context) {
        SharedPreferences spf = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // getBytes encodes with the platform default charset while the parser is told to read
            // UTF-8. On Android the two match.
            xmlPullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = "";// 节点名称
                try {
                    switch (eventType) {
                        // 1. 开始文档
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        // 2. 开始节点
                        case XmlPullParser.START_TAG:
                            // 节点名称
                            nodeName = xmlPullParser.getName();
                            if ("ticket-url".equals(nodeName)) {
                                // nextText reads the element's text and leaves the parser on that
                                // element's end tag. The next() call below then steps past it, so
                                // these elements never reach the END_TAG case.
                                String ticket_url = xmlPullParser.nextText();
                                editor.putString("ticket-url", ticket_url);
                            } else if ("query-url".equals(nodeName)) {
                                String query_url = xmlPullParser.nextText();
                                editor.putString("query-url", query_url);
                            } else if ("type".equals(nodeName)) {
                                String type = xmlPullParser.nextText();
                                editor.putString("authType", type);
                            } else if ("auth-url".equals(nodeName)) {
                                String auth_url = xmlPullParser.nextText();
                                editor.putString("auth-url", auth_url);
                            } else if ("state-url".equals(nodeName)) {
                                String state_url = xmlPullParser.nextText();
                                editor.putString("state-url", state_url);
                            } else if ("default".equals(nodeName)) {
                                String def = xmlPullParser.nextText();
                                editor.putString("authDefault", def);
                            } else if ("value".equals(nodeName)) {
                                String postfix = xmlPullParser.nextText();
                                editor.putString("postfix", postfix);
                            } else if ("register".equals(nodeName)) {
                                String notify = xmlPullParser.nextText();
                                editor.putString("notifyRegister", notify);
                            }
                            break;
                        // 3.结束节点
                        case XmlPullParser.END_TAG:
                            nodeName = xmlPullParser.getName();
                            if ("config".equals(nodeName)) {
                                // Reaching this commit is the only way this method's edits are
                                // saved.
                                editor.commit();
                            }
                            break;
                    }
                    // 解析下一条数据
                    eventType = xmlPullParser.next();
                } catch (NumberFormatException e) {
                    GDLogger.write("GDSDKCDCLogs", e, "GDDefaultUtils getConfigInfo NumberFormatException");
                    // Breaking out of the loop drops any edits not yet committed. An
                    // XmlPullParserException from next() is not caught by this inner try; it ends
                    // the loop through the outer catch.
                    break;
                } catch (IOException e) {
                    GDLogger.write("GDSDKCDCLogs", e, "GDDefaultUtils getConfigInfo IOException");
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            GDLogger.write("GDSDKCDCLogs", e, "GDDefaultUtils getConfigInfo XmlPullParserException");
        }
    }

    /**
     * Parses the same fragment with Jsoup's HTML parser and looks at item elements under tools
     * under moblie. Only an item named SelfStopReply is kept, with its url attribute stored as
     * toolStopMachineUrl. Jsoup returns "" for a missing attribute, so an item without url stores
     * "".
     */
    private static void getToolsUrl(String data2, final Context context) {
        SharedPreferences spf = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        Document doc = Jsoup.parse(data2);
        Elements str = doc.select("moblie").select("tools").select("item");
        int size = str.size();
        for (int i = 0; i < size; i++) {
            Element element = str.get(i);
            String name = element.attr("name");
            switch (name) {
                case "SelfStopReply":
                    editor.putString("toolStopMachineUrl", element.attr("url"));
                    break;

                default:
                    break;
            }
        }
        // The commit runs even when no item matched, which leaves stored values unchanged.
        editor.commit();
    }

    /**
     * Reads cfg elements under funcfg under moblie. For ForgotPassword and SelfStopReply it stores
     * the enable flag and the whiteSch and blackSch lists. A missing list attribute is written as
     * "" instead of skipped, so a list from an earlier config is cleared when the new one omits
     * it.
     */
    private static void getFuncfg(String data2, final Context context) {
        SharedPreferences spf = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        Document doc = Jsoup.parse(data2);
        Elements str = doc.select("moblie").select("funcfg").select("cfg");
        int size = str.size();
        for (int i = 0; i < size; i++) {
            Element element = str.get(i);
            String name = element.attr("name");
            switch (name) {
                case "ForgotPassword":
                    // A cfg without an enable attribute stores "" as its enable value.
                    editor.putString("ForgotPasswordEnable", element.attr("enable"));
                    if (element.hasAttr("whiteSch")) {
                        editor.putString("ForgotPasswordWhite", element.attr("whiteSch"));
                    } else {
                        editor.putString("ForgotPasswordWhite", "");
                    }
                    if (element.hasAttr("blackSch")) {
                        editor.putString("ForgotPasswordBlack", element.attr("blackSch"));
                    } else {
                        editor.putString("ForgotPasswordBlack", "");
                    }
                    break;
                case "SelfStopReply":
                    editor.putString("SelfStopReplyEnable", element.attr("enable"));
                    if (element.hasAttr("whiteSch")) {
                        editor.putString("SelfStopReplyWhite", element.attr("whiteSch"));
                    } else {
                        editor.putString("SelfStopReplyWhite", "");
                    }
                    if (element.hasAttr("blackSch")) {
                        editor.putString("SelfStopReplyBlack", element.attr("blackSch"));
                    } else {
                        editor.putString("SelfStopReplyBlack", "");
                    }
                    break;

                default:
                    break;
            }
        }
        editor.commit();
    }

    /**
     * Reads every url element under a weburl element anywhere in the fragment, not only under
     * moblie. Each known name stores its value attribute under a key of the same name, and unknown
     * names are ignored. When a name appears twice, the later element's value is the one
     * committed.
     */
    private static void getWebUrl(String data2, final Context context) {
        SharedPreferences spf = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        Document doc = Jsoup.parse(data2);
        Elements str = doc.select("weburl").select("url");
        int size = str.size();
        for (int i = 0; i < size; i++) {
            Element element = str.get(i);
            String name = element.attr("name");
            switch (name) {
                case "RechargeURL":
                    editor.putString("RechargeURL", element.attr("value"));
                    break;
                case "ForgotPasswordUrl":
                    editor.putString("ForgotPasswordUrl", element.attr("value"));
                    break;
                case "UsedTimeURL":
                    editor.putString("UsedTimeURL", element.attr("value"));
                    break;
                case "ModifyPasswordURL":
                    editor.putString("ModifyPasswordURL", element.attr("value"));
                    break;
                case "PreventBrokenNetworkUrl":
                    editor.putString("PreventBrokenNetworkUrl", element.attr("value"));
                    break;
                case "SubErrorDataURL":
                    editor.putString("SubErrorDataURL", element.attr("value"));
                    break;
                case "FeedbackUrl":
                    editor.putString("FeedbackUrl", element.attr("value"));
                    break;
                case "PackageQueryURL":
                    editor.putString("PackageQueryURL", element.attr("value"));
                    break;
                case "ReportPhoneUrl":
                    editor.putString("ReportPhoneUrl", element.attr("value"));
                    break;
                case "QueryVerificateCodeStatusURL":
                    editor.putString("QueryVerificateCodeStatusURL", element.attr("value"));
                    break;
                case "QueryAuthCodeURL":
                    editor.putString("QueryAuthCodeURL", element.attr("value"));
                    break;
                case "GetMyFeedbackUrl":
                    editor.putString("GetMyFeedbackUrl", element.attr("value"));
                    break;
                case "GetPhoneMarketingDataURL":
                    editor.putString("GetPhoneMarketingDataURL", element.attr("value"));
                    break;
                case "QueryAnnouncementURL":
                    editor.putString("QueryAnnouncementURL", element.attr("value"));
                    break;
                case "ExperienceAccountUrl":
                    editor.putString("ExperienceAccountUrl", element.attr("value"));
                    break;
                default:
                    break;
            }
        }
        // As in the other Jsoup parsers, the commit happens even when nothing matched.
        editor.commit();
    }
}
