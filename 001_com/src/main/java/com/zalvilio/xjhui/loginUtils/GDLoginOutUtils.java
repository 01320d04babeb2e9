/*
 * Logs a user out of the portal and clears the login state kept in the "GDSDKCDCLogs" preferences.
 * DoLoginOut prepares the shared PortalCipher, builds an XML termination request with
 * buildTermPackage, encrypts it, and POSTs it with an MD5 checksum header to the stored TERM_URL.
 * dealwithOutResponseCode then turns the reply into an int result code. On code 0 it wipes cached
 * login data through logoutRemoveSPdata or logoutAppRemoveSPdata, depending on the reason; on 13
 * or 200 it feeds the reply body back into the cipher. SchoolRemoveSPdata, isDoTerm and
 * ClearisDoTerm read or blank other stored login and school entries.
 */
package com.zalvilio.xjhui.loginUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvilio.dykeylib.PortalCipher;
import com.zalvilio.httppap.PortalInfoMgr;
import com.zalvilio.httppap.PortalShared;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.Logger;

import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GDLoginOutUtils
{

    /**
     * 退出时删除入验证缓存
     */
    public static void logoutRemoveSPdata(Context context)
    {
        // Blanks the ticket, expiry, user id and keep-alive and term URL entries, and resets SID
        // to "0" and preTimeMillis to 0. Values are overwritten, not removed, so readers get empty
        // strings or zero rather than their own defaults.
        SharedPreferences preferences = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GDConstant.TICKET, "");
        editor.putString(GDConstant.EXPIRE, "");
        editor.putString(GDConstant.USERID, "");
        editor.putString(GDConstant.KEEP_RETRY, "");
        editor.putString(GDConstant.KEEP_URL, "");
        editor.putString(GDConstant.TERM_URL, "");
        editor.putString("SID", "0");
        editor.putString("portal_user_password", "");
        editor.putLong("preTimeMillis", 0L);
        editor.putString(GDConstant.INTERVAL, "");
        // commit writes synchronously, so the cleared values are stored before the method returns
        // and a following read sees them.
        editor.commit();
    }

    /**
     * app端退出时删除登陆验证缓存
     */
    public static void logoutAppRemoveSPdata(Context context)
    {
        // Clears only the session entries (SID, stored password, preTimeMillis, interval) and
        // leaves ticket, user id and the keep and term URLs in place. DoLoginOut uses this for
        // reason 2.
        SharedPreferences preferences = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SID", "0");
        editor.putString("portal_user_password", "");
        editor.putLong("preTimeMillis", 0L);
        editor.putString(GDConstant.INTERVAL, "");
        editor.commit();
    }

    /**
     * 网络改变换网过程中，学校信息应该删除并且再次获取
     */
    public static void SchoolRemoveSPdata(Context context)
    {
        // Blanks the school and authentication endpoint entries so they must be fetched again
        // after a network change. Ticket and session entries are left untouched.
        SharedPreferences preferences = context.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GDConstant.WLANUSERIP, "");
        editor.putString(GDConstant.SCHOOLID, "");
        editor.putString(GDConstant.DOMAIN, "");
        editor.putString(GDConstant.AREA, "");
        editor.putString(GDConstant.TICKETURL, "");
        editor.putString(GDConstant.AUTHTYPE, "");
        editor.putString(GDConstant.AUTHAUTHURL, "");
        editor.putString(GDConstant.AUTHSTATEURL, "");
        //获取的一些基本信息
        editor.putString(GDConstant.AUTHDEFAULT, "");
        editor.putString(GDConstant.QueryURL, "");
        editor.commit();

    }

    /**
     * 判断是否已保存票据和注销地址
     *
     * @param context
     * @return
     */
    public static boolean isDoTerm(Context context)
    {
        // Both values must be non-empty for true. For example, ticket "abc" with TERM_URL "" gives
        // false, as does any empty ticket.
        String ticket = GDPreferencesUtils.getString(context, GDConstant.TICKET, "");
        String termurl = GDPreferencesUtils.getString(context, GDConstant.TERM_URL, "");
        if (!"".equals(ticket) && !"".equals(termurl))
        {
            return true;
        } else
            return false;
    }

    /**
     * 清除登陆文件
     *
     * @param context
     */
    public static void ClearisDoTerm(Context context)
    {
        // Blanking either of these two entries is enough to make isDoTerm return false afterwards.
        GDPreferencesUtils.putString(context, GDConstant.TICKET, "");
        GDPreferencesUtils.putString(context, GDConstant.TERM_URL, "");
    }

    /**
     * 发送注销请求，返回结果码
     */
    public static int DoLoginOut(int reson, String TermURL, Context context)
    {

        // The cipher lives in the PortalShared singleton. If none exists yet, one is created and
        // registered so that later callers reuse the same instance and its state.
        PortalShared portalShared = PortalShared.getInstance();
        PortalCipher portalCipher = portalShared.getPortalCipher();
        if (portalCipher == null)
        {
            portalCipher = new PortalCipher();
            portalShared.setPortalCipher(portalCipher);
        }
        // The context must be set before the one-time zsmInitial, and the user from stored "UID"
        // must be set before getZsmInfo, so this order is kept.
        portalCipher.setContext(context);
        if (!portalCipher.isInitial())
            portalCipher.zsmInitial();
        portalCipher.setUser(GDPreferencesUtils.getString(context, "UID", ""));
        portalCipher.getZsmInfo();
        // The XML is turned into bytes with the platform default charset and then encrypted. The
        // MD5 checksum is taken over the encrypted bytes, not the plain text.
        String localTime = PortalInfoMgr.genLocalTime();
        String termPackage = buildTermPackage(localTime, reson, TermURL, context);
        byte[] termByte = termPackage.getBytes();
        String checksum = "";
        //加密注销请求包
        byte[] encrypted = portalCipher.zsmEncrypt(termByte);
        int responseCode;
        // A null encryption result skips the network call entirely and yields 999.
        if (encrypted == null)
            responseCode = 999;
        else
        {
            checksum = PortalInfoMgr.genMD5(encrypted);
            // The POST target is read from the stored TERM_URL. The TermURL argument is only
            // placed inside the request body.
            String url = GDPreferencesUtils.getString(context, GDConstant.TERM_URL, "");
            Logger.xjhui_write("hehe", "loginout url : " + url);
            Logger.write("GDSDKCDCLogs", "loginout");
            DefaultHttpClient client = null;
            try
            {
                client = new DefaultHttpClient();
                HttpParams httpParams = client.getParams();
                // Waiting for a pooled connection, connecting and reading each time out after 30
                // seconds; the last two use the static fields below.
                ConnManagerParams.setTimeout(httpParams, 30 * 1000);
                HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
                HttpPost HTTPPostMethod = new HttpPost(url);
                HTTPPostMethod.setHeader("Accept", "*/*");
                HTTPPostMethod.setHeader("Content-type", "text/html");
                HTTPPostMethod.addHeader("User-Agent",
                        GDLoginParams.getTicketUserAgent(context));
                HTTPPostMethod.addHeader("Algo-ID",
                        portalCipher.getAlgoId());
                HTTPPostMethod.addHeader("Client-ID", GDLoginParams.getClientId(context));
                HTTPPostMethod.addHeader(
                        "CDC-Checksum", checksum);
                // The encrypted bytes are turned back into a String with the default charset and
                // sent as the body, next to the Algo-ID and CDC-Checksum headers.
                HTTPPostMethod.setEntity(new StringEntity(new String(encrypted)));
                HttpResponse response = client.execute(HTTPPostMethod);
                Logger.xjhui_write("hehe", "loginout返回码 : " + response.getStatusLine().getStatusCode());
                // Interpreting the status and headers is handed to dealwithOutResponseCode, which
                // catches its own errors. Failures after execute therefore surface as its codes,
                // not in the catches below.
                responseCode = dealwithOutResponseCode(response, portalCipher, reson, TermURL, context);

            } catch (SocketTimeoutException e)
            {
                Logger.write("GDSDKCDCLogs", "LoginOutUtils DoLoginOut SocketTimeoutException");
                Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
                Logger.write("GDSDKCDCLogs", e.toString());
                // Both socket and connect timeouts map to 303.
                responseCode = 303;

            } catch (ConnectTimeoutException e)
            {
                Logger.write("GDSDKCDCLogs", "LoginOutUtils DoLoginOut ConnectTimeoutException");
                Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
                Logger.write("GDSDKCDCLogs", e.toString());
                responseCode = 303;

            } catch (Exception e)
            {
                e.printStackTrace();
                Logger.xjhui_write("hehe", "loginout Exception : " + e.toString());
                // Other exceptions are told apart only by their text: a message containing
                // "refuse" gives 202, and anything else gives 666.
                if (e.toString().contains("refuse"))
                {
                    Logger.write("GDSDKCDCLogs", "LoginOutUtils DoLoginOut refuse Exception");
                    Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
                    Logger.write("GDSDKCDCLogs", e.toString());

                    responseCode = 202;
                } else
                {
                    Logger.write("GDSDKCDCLogs", "LoginOutUtils DoLoginOut Exception");
                    Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
                    Logger.write("GDSDKCDCLogs", e.toString());
                    responseCode = 666;

                }
            } finally
            {
                // Once a client was created, its connection manager is shut down on every path,
                // releasing the connections it holds.
                if (client != null)
                    client.getConnectionManager().shutdown();
            }
        }
        return responseCode;
    }

    /**
     * Connect and socket timeouts used by DoLoginOut, both 30000 ms. They are not final, so a
     * change affects every later call.
     */
    static int CONNECTION_TIMEOUT = 30 * 1000;
    static int SO_TIMEOUT = 30 * 1000;

    /**
     * 比对返回码,确定是否注销成功。
     *
     * @param response
     */
    private static int dealwithOutResponseCode(HttpResponse response, PortalCipher cipher, int reson, String TermURL, Context context)
    {
        int returnCode;
        try
        {
            // Only HTTP 200 is examined further. Any other status returns 111 without reading
            // headers or body.
            if (response.getStatusLine().getStatusCode() == 200)
            {
                Header errorHeader = response.getFirstHeader("Error-Code");
                // Error-Code sets the result, but a Sub-Error header, when present, overrides it;
                // for example, Error-Code 0 with Sub-Error 13 yields 13. A missing or non-numeric
                // header ends in the general catch and returns 202.
                returnCode = Integer.parseInt(errorHeader.getValue());
                Logger.xjhui_write("hehe", "Error-Code : " + returnCode);
                Header[] subErrors = response.getHeaders("Sub-Error");
                if (subErrors != null && subErrors.length > 0)
                {
                    String subError = subErrors[0].getValue();
                    returnCode = Integer.parseInt(subError);
                    Logger.xjhui_write("hehe", "Sub_Error : " + subError);
                }
                InputStream content = response.getEntity().getContent();
                byte[] body;
                // For codes 13 and 200 the body is read as raw bytes for the cipher. For any other
                // code it is read as text, which is not used afterwards.
                if ((returnCode != 13) && (returnCode != 200))
                {
                    body = GDLoginUtils.convertInputStreamToString(content).getBytes();
                } else
                {
                    body = GDLoginUtils.portalReadInputStream(content);
                }
                if (returnCode == 0)
                //注销成功
                {
                    Logger.xjhui_write("hehe", "success loginout!");
                    // Only code 0 clears data. Reason 8 keeps everything, reason 2 clears the
                    // session entries only, and any other reason clears the full login cache.
                    if (reson != 8)
                    {
                        if (reson == 2)
                        {
                            //app登录时的注销
                            logoutAppRemoveSPdata(context);
                        } else
                        {
                            //重新获取验证的注销
                            logoutRemoveSPdata(context);
                        }
                    }
                } else if ((returnCode == 13) || (returnCode == 200))
                {
                    // The raw body of a 13 or 200 reply updates the cipher state. No preferences
                    // are cleared in that case.
                    cipher.zsmUpdate(body);
                }

            } else
            {//status error
                returnCode = 111;
            }

        } catch (SocketTimeoutException localException)
        {
            Logger.write("GDSDKCDCLogs", "LoginOutUtils dealwithOutResponseCode SocketTimeoutException");
            Logger.write("GDSDKCDCLogs", Logger.getStackElement(localException));
            Logger.write("GDSDKCDCLogs", localException.toString());
            returnCode = 303;

        } catch (ConnectTimeoutException localException)
        {
            Logger.write("GDSDKCDCLogs", "LoginOutUtils dealwithOutResponseCode ConnectTimeoutException");
            Logger.write("GDSDKCDCLogs", Logger.getStackElement(localException));
            Logger.write("GDSDKCDCLogs", localException.toString());
            returnCode = 303;

        } catch (Exception localException)
        {
            localException.printStackTrace();
            Logger.xjhui_write("hehe", "loginout 123Exception : " + localException.toString());
            // Unlike DoLoginOut, both branches here return 202, so the "refuse" check only changes
            // what is logged.
            if (localException.toString().contains("refuse"))
            {
                Logger.write("GDSDKCDCLogs", "LoginOutUtils dealwithOutResponseCode refuse Exception");
                Logger.write("GDSDKCDCLogs", Logger.getStackElement(localException));
                Logger.write("GDSDKCDCLogs", localException.toString());
                returnCode = 202;
            } else
            {
                Logger.write("GDSDKCDCLogs", "LoginOutUtils dealwithOutResponseCode Exception");
                Logger.write("GDSDKCDCLogs", Logger.getStackElement(localException));
                Logger.write("GDSDKCDCLogs", localException.toString());
                returnCode = 202;
            }
        }
        return returnCode;
    }

    /**
     * 注销Build 请求包
     */
    private static String buildTermPackage(String localTime, int reson, String termUrl, Context context)
    {

        Logger.xjhui_write("hehe", "loginout ticket :" + termUrl);
        // The template has five %s slots, filled in order with the ticket user agent, the client
        // id, the termUrl argument (in the ticket element), the reason number and the local time.
        // For example, reason 1 produces "<reason>1</reason>".
        StringBuilder template = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        template.append("<request>");
        template.append("<user-agent>%s</user-agent>");
        template.append("<client-id>%s</client-id>");
        template.append("<ticket>%s</ticket>");
        template.append("<reason>%s</reason>");
        template.append("<local-time>%s</local-time>");
        template.append("</request>");

        String userAgent = GDLoginParams.getTicketUserAgent(context);
        String clientId = GDLoginParams.getClientId(context);
        return String.format(template.toString(), userAgent, clientId, termUrl, Integer.valueOf(reson), localTime);
    }
}
