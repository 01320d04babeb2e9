/*
 * Logs a device on to a network portal in two HTTP steps: a ticket request, whose decrypted reply
 * yields a ticket that is stored in preferences, and an authentication request, whose decrypted
 * reply yields keep and term URLs. Each request first prepares the PortalCipher shared through
 * PortalShared with setContext, a one-time zsmInitial, setUser and getZsmInfo. It then encrypts a
 * hand-built XML body and posts it along with an MD5 of the encrypted bytes. A response handler
 * turns the HTTP status and the Error-Code and Sub-Error headers into the result, decrypting and
 * parsing the body on code 0 or passing it to zsmUpdate on 13 or 200. Steps share state only
 * through preferences and the static ischecknet flag, so DoLogin yields 999 until a ticket has
 * been stored, while DoPcLogin takes its ticket as an argument.
 */
package com.zalvilio.xjhui.loginUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zalvilio.dykeylib.PortalCipher;
import com.zalvilio.httppap.PortalInfoMgr;
import com.zalvilio.httppap.PortalShared;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.Logger;
import com.zalvilio.utils.PreferencesUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Ticket and login requests to the portal. Each sends a cipher-encrypted XML package by POST and
 * maps the outcome to an int. The server's Error-Code is returned as is; local codes are 999 when
 * no package can be built or encryption returns null, 111 for a non-200 status, 777 for a null
 * body stream, 303 for timeouts,
 * 202 for exceptions mentioning "refuse" and 666 for other exceptions.
 */
public class LoginUtils {

    /**
     * Connect timeout in milliseconds, applied to every request; exceeding it surfaces as
     * ConnectTimeoutException and maps to 303. Static and not final, so a change affects all later
     * requests.
     */
    static int CONNECTION_TIMEOUT = 30000;
    /**
     * Socket read timeout in milliseconds, also applied to every request; a read that stalls for
     * longer throws SocketTimeoutException, which maps to 303 whether it happens in execute or
     * while the handler reads the body.
     */
    static int SO_TIMEOUT = 30000;

    public static void seeTicketSPdata(Context context){
        SharedPreferences sp = context.getSharedPreferences("HNSDKCDCLogs", Context.MODE_PRIVATE);
    }

    /**
     * Writes an empty string rather than removing the key, so isDoTicketSuccess then reports
     * false, but BuildAuthPackage, which rejects only a null ticket, still builds a package with
     * an empty ticket element.
     */
    public static void RemoveTicketSPdata(Context context) {
        PreferencesUtils.putString(context,Constant.TICKET, "");
    }

    /**
     * True only when the value under Constant.TICKET is non-empty; a missing key reads as the ""
     * default and counts as no ticket.
     */
    public static boolean isDoTicketSuccess(Context context){
        String ticket = PreferencesUtils.getString(context,Constant.TICKET, "");
        if(!"".equals(ticket)){
            return true;
        }else{
            return false;
        }
    }

    public static void seeAuthSPdata(Context context){
        SharedPreferences sp = context.getSharedPreferences("HNSDKCDCLogs", Context.MODE_PRIVATE);
    }

    /**
     * Both URLs must be non-empty; getAuthInfo writes them through PreferencesUtils from a
     * decrypted code-0 login reply, so this turns true only after such a reply carried both
     * keep-url and term-url elements.
     */
    public static boolean isloginSuccess(Context context){
        String keep_url = PreferencesUtils.getString(context,Constant.KEEP_URL, "");
        String term_url = PreferencesUtils.getString(context,Constant.TERM_URL, "");
        if(!"".equals(keep_url) && !"".equals(term_url)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * With isCheck true the call only probes the ticket server: any HTTP response gives 0, with
     * ischecknet set to true for status 200 and false otherwise, and the body is never read. With
     * isCheck false the response goes to dealwithResponseCode and its code is returned. number
     * becomes the cipher user; everything from cipher setup onward sits inside the try, so setup
     * failures map to 303, 202 or 666.
     */
    public static int DoTicket(String number, boolean isCheck, Context context){

        int resultCode = 0;
        if (isCheck) {
            // Reset before any work so that a probe ending in an exception or a 999 return leaves
            // ischecknet false rather than keeping an earlier result.
            ischecknet = false;
        }
        DefaultHttpClient client = null;
        PortalCipher portalCipher = null;
        byte[] cipherPackage = null;
        try {
            Logger.write("HNSDKCDCLogs","ticket usenumber : " + number);
            // The cipher is created once and stored in the PortalShared singleton, so DoTicket,
            // DoLogin and DoPcLogin all work on the same instance and whatever state zsmInitial
            // and zsmUpdate leave in it.
            PortalShared portalShared = PortalShared.getInstance();
            portalCipher = portalShared.getPortalCipher();
            if(portalCipher == null)
            {
                portalCipher = new PortalCipher();
                portalShared.setPortalCipher(portalCipher);
            }

            portalCipher.setContext(context);
            // zsmInitial runs only on the first use of an instance; later calls skip it, so a
            // reused cipher is not re-initialised.
            if(!portalCipher.isInitial())
                portalCipher.zsmInitial();
            // Every entry point calls setUser and then getZsmInfo before zsmEncrypt, keeping the
            // same order in all three requests.
            portalCipher.setUser(number);
            portalCipher.getZsmInfo();

            String localTime = PortalInfoMgr.genLocalTime();

            String packageBody = buildTicketPackage(localTime, context);
            Logger.write("HNSDKCDCLogs","DoTicket packageBody "+packageBody);
            // getBytes uses the platform default charset; a null result from zsmEncrypt returns
            // 999 before a client exists, so the finally block has nothing to shut down.
            cipherPackage = portalCipher.zsmEncrypt(packageBody.getBytes());
            if(cipherPackage == null)
            {
                return 999;
            }

            // The checksum is taken over the same encrypted bytes that form the body, so the
            // CDC-Checksum header and the body describe identical data.
            String ticketMD5 = PortalInfoMgr.genMD5(cipherPackage);

            SharedPreferences sp = context.getSharedPreferences("HNSDKCDCLogs", Context.MODE_PRIVATE);
            // Unlike the login URL, this one is read straight from the "HNSDKCDCLogs" preference
            // file with a null default.
            String ticketurl = sp.getString(Constant.TICKETURL, null);
            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            // This is the wait for a connection from the client's connection manager, separate
            // from the connect and read timeouts set on the next two lines; all three are 30
            // seconds.
            ConnManagerParams.setTimeout(params, 30000L);
            params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
            params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, SO_TIMEOUT);
            HttpPost httpPost = new HttpPost(ticketurl);
            httpPost.setHeader("Accept", "*/*");
            httpPost.setHeader("Content-type", "text/html");
            httpPost.addHeader("User-Agent", LoginParams.getTicketUserAgent(context));
            Logger.write("HNSDKCDCLogs","DoTicket Algo-ID : "+portalCipher.getAlgoId());
            httpPost.addHeader("Algo-ID", portalCipher.getAlgoId());
            Logger.write("HNSDKCDCLogs","DoTicket LoginParams.getClientId() : "+LoginParams.getClientId(context));
            httpPost.addHeader("Client-ID", LoginParams.getClientId(context));
            httpPost.addHeader("CDC-Checksum", ticketMD5);
            Logger.write("HNSDKCDCLogs","ticket cipherPackage : "+cipherPackage);
            // The body is the encrypted byte array turned back into a String; the logging line
            // above prints the array reference, not its contents.
            httpPost.setEntity(new StringEntity(new String(cipherPackage)));
            HttpResponse httpResponse = client.execute(httpPost);
            Logger.write("HNSDKCDCLogs","ticket返回码 : "+httpResponse.getStatusLine().getStatusCode());
            // The status branch matters only in check mode; in normal mode both branches fall
            // through and dealwithResponseCode checks for 200 again itself.
            if(httpResponse.getStatusLine().getStatusCode() == 200)
            {
                if(isCheck){
                    ischecknet = true;
                    return 0;
                }
            }else{
                if(isCheck){
                    ischecknet = false;
                    return 0;
                }
            }
            resultCode = dealwithResponseCode(httpResponse,portalCipher,number,isCheck,context);
        } catch (SocketTimeoutException e) {
            Logger.write("HNSDKCDCLogs","LoginUtils DoTicket SocketTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        } catch (ConnectTimeoutException e){
            Logger.write("HNSDKCDCLogs","LoginUtils DoTicket ConnectTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        }catch (Exception e2) {
            e2.printStackTrace();
            // Classification rests on exception text, which includes the class name and message: a
            // message such as "Connection refused" contains "refuse" and gives 202, while
            // "Refused" with a capital R would not match and gives 666.
            if(e2.toString().contains("refuse")){
                Logger.write("HNSDKCDCLogs","LoginUtils DoTicket refuse Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 202;
            }else{
                Logger.write("HNSDKCDCLogs","LoginUtils DoTicket Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 666;
            }
        } finally {
            // Runs on every exit after the client exists, including the 0 returns of check mode
            // and the 303, 202 and 666 returns, so each request gets a fresh client whose
            // connections are released.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return resultCode;
    }

    //处理返回状态码
    private static int dealwithResponseCode(HttpResponse httpResponse, PortalCipher portalCipher, String number,boolean isCheck,Context context) {

        // Only status 200 reaches header parsing; any other status returns 111 without touching
        // the body. A missing Error-Code header leaves getFirstHeader returning null and the
        // following getValue throws, while a non-numeric value throws NumberFormatException, and
        // both end in the generic handler as 666.
        InputStream in;
        try {
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                Header errorcode = (Header) httpResponse.getFirstHeader("Error-Code");
                int error_code = Integer.parseInt(errorcode.getValue());
                Logger.write("HNSDKCDCLogs","ticket Error-Code : "+error_code);

                Header[] allheader = (Header[]) httpResponse.getAllHeaders();
                for (int i = 0; i < allheader.length; i++) {
                    Logger.write("HNSDKCDCLogs","ticket headers "+allheader[i]);
                }


                Header[] sub_errors = (Header[]) httpResponse.getHeaders("Sub-Error");
                // Only the first Sub-Error header counts, and its text is appended to the digits
                // of the code, not added: Error-Code 1 with Sub-Error "05" gives "105", or 105,
                // and Error-Code 0 with Sub-Error "1" gives "01", or 1, so a Sub-Error can stop
                // the code-0 decryption below.
                if(sub_errors!=null && sub_errors.length>0){
                    String sub_errorcode = sub_errors[0].getValue();
                    error_code = Integer.parseInt(error_code + sub_errorcode);
                }

                in = httpResponse.getEntity().getContent();
                if (in == null) {
                    return 777;
                }

                byte[] reply = null;
                // Codes 13 and 200 keep the body as raw bytes; every other code goes through
                // convertInputStreamToString, which joins lines without their terminators, so a
                // body "ab\ncd" reaches zsmDecrypt as "abcd".
                if (error_code == 13 || error_code == 200) {
                    reply = portalReadInputStream(in);

                } else {
                    String inString = convertInputStreamToString(in);
                    reply = inString.getBytes();
                }

                byte[] retData = null;
                // Only code 0 decrypts and stores ticket data; a null result from zsmDecrypt makes
                // new String throw, which the generic handler turns into 666.
                if (error_code == 0) {
                    retData = portalCipher.zsmDecrypt(reply);
                    String decrptString = new String(retData);
                    Logger.write("HNSDKCDCLogs","ticket retData length : "+decrptString.length());

                    getTicketInfo(decrptString,context);//设置ticket信息

                } else if (error_code == 13 || error_code == 200) {
                    // The raw reply is passed to zsmUpdate and the code is still returned, so the
                    // caller sees 13 or 200 and the shared cipher carries the update into the next
                    // request.
                    portalCipher.zsmUpdate(reply);
                }

                // Codes other than 0, 13 and 200 come back unchanged after the body has been read
                // and discarded.
                return error_code;

            } else {
                return 111;
            }
        } catch (SocketTimeoutException e) {
            Logger.write("HNSDKCDCLogs","LoginUtils DoTicket dealwithResponseCode SocketTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        } catch (ConnectTimeoutException e){
            Logger.write("HNSDKCDCLogs","LoginUtils DoTicket dealwithResponseCode ConnectTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        }catch (Exception e2) {
            e2.printStackTrace();
            if(e2.toString().contains("refuse")){
                Logger.write("HNSDKCDCLogs","LoginUtils DoTicket dealwithResponseCode refuse Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 202;
            }else{
                Logger.write("HNSDKCDCLogs","LoginUtils DoTicket dealwithResponseCode Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 666;
            }
        }
    }

    /**
     * 读取输入流中的全部字节
     */
    public static byte[] portalReadInputStream(InputStream in) throws IOException {
        // Collects the whole stream in memory in 1024-byte chunks; the stream is closed only after
        // the read reaches end of stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;
        byte[] buffer = new byte[1024];
        try {
            // A read error is logged and the IOException is rethrown, so partial bytes are never
            // returned.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.write("HNSDKCDCLogs","portalReadInputStream");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            throw e;
        }
        return out.toByteArray();
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Decodes with the platform default charset and drops line terminators, so "a\r\nb"
        // becomes "ab"; only the underlying stream is closed.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    //解析ticket的xml设置ticket信息
    private static void getTicketInfo(String decrptString,Context context) {
        // Writes go to an editor on the "HNSDKCDCLogs" preference file and become visible only
        // when commit runs on an END_TAG event.
        SharedPreferences.Editor editor = context.getSharedPreferences("HNSDKCDCLogs", Context.MODE_PRIVATE).edit();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new ByteArrayInputStream(decrptString.getBytes()), "UTF-8");
            int eventType = parser.getEventType();

            // Element names are matched at any depth and unknown elements are skipped, so only
            // elements named ticket and expire are stored.
            while(eventType != XmlPullParser.END_DOCUMENT){
                String nodeName = parser.getName();
                try {
                    switch(eventType) {
                        case XmlPullParser.START_TAG:
                            // nextText leaves the parser on the element's own END_TAG and
                            // parser.next then moves past it, so that END_TAG is never seen by the
                            // switch. For <r><ticket>t</ticket><expire>e</expire></r>, the commit
                            // happens at </r>.
                            if ("ticket".equals(nodeName)) {
                                editor.putString(Constant.TICKET, parser.nextText());
                            } else if ("expire".equals(nodeName)) {
                                editor.putString(Constant.EXPIRE, parser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Each END_TAG reached commits all puts so far; if parsing stops
                            // before any such event, the values put are never saved.
                            editor.commit();
                            break;

                        default:
                            break;
                    }
                    eventType = parser.next();
                } catch (NumberFormatException e) {
                    Logger.write("HNSDKCDCLogs","LoginUtils DoTicket getTicketInfo NumberFormatException");
                    Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
                    Logger.write("HNSDKCDCLogs",e.toString());
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    Logger.write("HNSDKCDCLogs","LoginUtils DoTicket getTicketInfo IOException");
                    Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
                    Logger.write("HNSDKCDCLogs",e.toString());
                    e.printStackTrace();
                    return;
                }
            }
        } catch (XmlPullParserException e) {
            Logger.write("HNSDKCDCLogs","LoginUtils DoTicket getTicketInfo XmlPullParserException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            e.printStackTrace();
        }

    }

    /**
     * 构造ticket包XML
     *
     * @return the ticket pacakge
     */
    private static String buildTicketPackage(String localTime, Context context) {

        // Each %s is filled by String.format at the end, in the order the elements appear.
        StringBuffer ticketPackage = new StringBuffer();

        ticketPackage.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        ticketPackage.append("<request>");
        ticketPackage.append("<host-name>%s</host-name>");
        ticketPackage.append("<user-agent>%s</user-agent>");
        ticketPackage.append("<client-id>%s</client-id>");
        ticketPackage.append("<ipv4>%s</ipv4>");
        ticketPackage.append("<ipv6>%s</ipv6>");
        ticketPackage.append("<mac>%s</mac>");

        // The OS tag is appended directly rather than through a placeholder, so it adds no
        // argument to the format call below.
        String tag = "<ostag>" + Build.MODEL + " " + "android " + Build.VERSION.RELEASE + "</ostag>";
        ticketPackage.append(tag);
        ticketPackage.append("<local-time>%s</local-time>");
        ticketPackage.append("</request>");

        String ticketHostname = LoginParams.getHostname();
        String ticketUa = LoginParams.getTicketUserAgent(context);
        String ticketClientId = LoginParams.getClientId(context);
        String ticketIpv4 = LoginParams.getIpv4(context);
        String ticketIpv6 = LoginParams.getIpv6();
        String macAddr = LoginParams.getMacAddr(context);
        // Dashes become colons, so "AA-BB-CC-DD-EE-FF" is sent as "AA:BB:CC:DD:EE:FF"; replaceAll
        // takes a regex, and "-" matches only a literal dash here.
        if(macAddr.contains("-")){
            macAddr = macAddr.replaceAll("-",":");
        }
        // Seven placeholders take seven arguments in element order: host-name, user-agent,
        // client-id, ipv4, ipv6, mac and local-time.
        return String.format(ticketPackage.toString(), ticketHostname, ticketUa, ticketClientId, ticketIpv4, ticketIpv6,macAddr, localTime);
    }

    ////////////////////////////////////////////////////////////////////登录

    public static boolean ischecknet = false;

    /**
     * number becomes the cipher user and, through LoginParams.getAccount, the userid element;
     * usernumber fills the passwd element; a non-empty verfyCode adds a verify element. Cipher
     * setup and package building run before the try, so an exception there is not mapped to a code
     * and reaches the caller. The ticket comes from preferences, so a stored ticket must exist
     * first.
     */
    public static int DoLogin(String number, String usernumber, String verfyCode,Context context){
        Logger.write("HNSDKCDCLogs","login mAccount : "+number);

        int resultLogin = 0;
        PortalCipher portalCipher = null;
        byte[] cipherPackage = null;

        PortalShared portalShared = PortalShared.getInstance();
        portalCipher = portalShared.getPortalCipher();
        if(portalCipher == null)
        {
            portalCipher = new PortalCipher();
            portalShared.setPortalCipher(portalCipher);
        }

        portalCipher.setContext(context);
        if(!portalCipher.isInitial())
            portalCipher.zsmInitial();
        portalCipher.setUser(number);
        portalCipher.getZsmInfo();

        String localTime = PortalInfoMgr.genLocalTime();

        String packageBody = BuildAuthPackage(context,LoginParams.getAccount(number, context),usernumber,localTime,verfyCode);
        // A null package (no ticket stored) and a null encryption result both return 999, before
        // any client is created.
        cipherPackage = packageBody == null ? null : portalCipher.zsmEncrypt(packageBody.getBytes());
        if(cipherPackage == null)
        {
            return 999;
        }

        String authMD5 = PortalInfoMgr.genMD5(cipherPackage);

        // The login URL is read through PreferencesUtils with an empty default, unlike the ticket
        // URL in DoTicket.
        String authurl = PreferencesUtils.getString(context,Constant.AUTHAUTHURL, "");
        Logger.write("HNSDKCDCLogs","login url : "+authurl);

        DefaultHttpClient client = null;
        try {
            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            ConnManagerParams.setTimeout(params, 30000L);
            params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
            params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, SO_TIMEOUT);
            HttpPost httpPost = new HttpPost(authurl);
            httpPost.setHeader("Accept", "*/*");
            httpPost.setHeader("Content-type", "text/html");
            httpPost.addHeader("User-Agent", LoginParams.getTicketUserAgent(context));
            httpPost.addHeader("Algo-ID", portalCipher.getAlgoId());
            httpPost.addHeader("Client-ID", LoginParams.getClientId(context));
            httpPost.addHeader("CDC-Checksum", authMD5);
            Logger.write("HNSDKCDCLogs","login cipherPackage : "+cipherPackage);
            httpPost.setEntity(new StringEntity(new String(cipherPackage)));
            HttpResponse httpResponse = client.execute(httpPost);
            Logger.write("HNSDKCDCLogs","login返回码 : "+httpResponse.getStatusLine().getStatusCode());
            // The status is logged here, but the 200 check and all code mapping happen in
            // dealwithAuthResponseCode.
            resultLogin = dealwithAuthResponseCode(httpResponse,portalCipher,number,usernumber,verfyCode,context);

        } catch (SocketTimeoutException e) {
            Logger.write("HNSDKCDCLogs","LoginUtils DoLogin SocketTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        } catch (ConnectTimeoutException e){
            Logger.write("HNSDKCDCLogs","LoginUtils DoLogin ConnectTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        }catch (Exception e2) {
            e2.printStackTrace();
            if(e2.toString().contains("refuse")){
                Logger.write("HNSDKCDCLogs","LoginUtils DoLogin refuse Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 202;
            }else{
                Logger.write("HNSDKCDCLogs","LoginUtils DoLogin Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 666;
            }
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return resultLogin;
    }

    //处理返回状态码
    private static int dealwithAuthResponseCode(HttpResponse httpResponse, PortalCipher portalCipher, String userName,String verdorCode,String vertifyCode,Context context) {

        // Follows the same steps as dealwithResponseCode: 111 for non-200, a missing or
        // non-numeric Error-Code ends as 666, and Sub-Error digits are appended. Only the code-0
        // branch differs: it logs the full decrypted text and hands it to getAuthInfo instead of
        // getTicketInfo.
        InputStream in;
        try {
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                Header errorcode = (Header) httpResponse.getFirstHeader("Error-Code");
                int error_code = Integer.parseInt(errorcode.getValue());
                Logger.write("HNSDKCDCLogs","login Error-Code : "+error_code);

                Header[] allheader = (Header[]) httpResponse.getAllHeaders();
                for (int i = 0; i < allheader.length; i++) {
                    Logger.write("HNSDKCDCLogs","login headers "+allheader[i]);
                }
                Header[] sub_errors = (Header[]) httpResponse.getHeaders("Sub-Error");
                // Same appending as the ticket handler, so Error-Code 2 with Sub-Error "3" yields
                // 23; dealwithPcAuthResponseCode replaces the code instead.
                if(sub_errors!=null && sub_errors.length>0){
                    String sub_errorcode = sub_errors[0].getValue();
                    error_code = Integer.parseInt(error_code + sub_errorcode);
                    Logger.write("HNSDKCDCLogs","Sub_Error : "+sub_errorcode);

                }

                in = httpResponse.getEntity().getContent();
                if (in == null) {
                    return 777;
                }
                byte[] reply = null;
                // The same split as the ticket handler: raw bytes for 13 and 200, line-joined text
                // for every other code.
                if (error_code == 13 || error_code == 200) {
                    reply = portalReadInputStream(in);

                } else {
                    String inString = convertInputStreamToString(in);
                    reply = inString.getBytes();
                }

                byte[] retData = null;
                // After appending, only an exact combined code of 0 decrypts and stores login
                // data; 13 and 200 update the cipher and the rest return as they are.
                if (error_code == 0) {
                    retData = portalCipher.zsmDecrypt(reply);
                    String decrptString = new String(retData);
                    Logger.write("HNSDKCDCLogs","login retData : "+decrptString);
                    getAuthInfo(decrptString,context);//设置auth信息
                } else if (error_code == 13 || error_code == 200) {
                    portalCipher.zsmUpdate(reply);
                }
                return error_code;

            } else {
                return 111;
            }
        } catch (SocketTimeoutException e) {
            Logger.write("HNSDKCDCLogs","LoginUtils DoLogin dealwithAuthResponseCode SocketTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        } catch (ConnectTimeoutException e) {
            Logger.write("HNSDKCDCLogs","LoginUtils DoLogin dealwithAuthResponseCode ConnectTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        }catch (Exception e2) {
            e2.printStackTrace();
            if(e2.toString().contains("refuse")){
                Logger.write("HNSDKCDCLogs","LoginUtils DoLogin dealwithAuthResponseCode refuse Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 202;
            }else{
                Logger.write("HNSDKCDCLogs","LoginUtils DoLogin dealwithAuthResponseCode Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 666;
            }

        }
    }

    //构建auth包
    private static String BuildAuthPackage(Context context,String userName,String verdorCode, String localTime, String vertifyCode) {

        // The template with a verify element is used only when vertifyCode is non-empty; the same
        // test picks the matching argument list below, so placeholders and arguments always agree
        // in count.
        String authPackageTemplate;
        if ("".equals(vertifyCode) || vertifyCode == null) {
            authPackageTemplate = (String) "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<request>"
                    + "<user-agent>%s</user-agent>"
                    + "<client-id>%s</client-id>"
                    + "<userid>%s</userid>"
                    + "<passwd>%s</passwd>"
                    + "<ticket>%s</ticket>"
                    + "<local-time>%s</local-time>"
                    + "</request>";
        } else {
            authPackageTemplate = (String) "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<request>"
                    + "<user-agent>%s</user-agent>"
                    + "<client-id>%s</client-id>"
                    + "<userid>%s</userid>"
                    + "<passwd>%s</passwd>"
                    + "<verify>%s</verify>"
                    + "<ticket>%s</ticket>"
                    + "<local-time>%s</local-time>"
                    + "</request>";
        }

        // The stored ticket is read with a null default and only its absence is rejected; the log
        // line masks its value.
        String ticket = PreferencesUtils.getString(context,Constant.TICKET, null);
        Logger.write("HNSDKCDCLogs","auth ticket :"+(ticket == null ? "null" : "***"));
        if(ticket == null)
            return null;

        String authPackage = null;
        if ("".equals(vertifyCode) || vertifyCode == null) {
            // Arguments follow element order: user-agent, client-id, userid, passwd and ticket,
            // then local-time; the other branch inserts vertifyCode between passwd and ticket.
            authPackage = String.format(authPackageTemplate,
                    LoginParams.getTicketUserAgent(context),
                    LoginParams.getClientId(context),
                    userName,
                    verdorCode,
                    ticket,
                    localTime);
        } else {
            authPackage = String.format(authPackageTemplate,
                    LoginParams.getTicketUserAgent(context),
                    LoginParams.getClientId(context),
                    userName,
                    verdorCode,
                    vertifyCode,
                    ticket,
                    localTime);
        }
        return authPackage;
    }

    //解析login的xml设置auth信息
    private static void getAuthInfo(String decrptString,Context context) {

        // Each value goes through PreferencesUtils.putString as soon as its element is read, so
        // values read before a parse error stay stored, unlike getTicketInfo, which batches writes
        // until an END_TAG. Elements are matched by name at any depth; other names are skipped.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new ByteArrayInputStream(decrptString.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            // Only START_TAG events matter here; nextText consumes each matched element's text and
            // end tag before parser.next advances.
            while(eventType != XmlPullParser.END_DOCUMENT){
                String nodeName = parser.getName();
                try {
                    switch(eventType) {
                        case XmlPullParser.START_TAG:

                            if("userid".equals(nodeName)) {
                                PreferencesUtils.putString(context, Constant.USERID, parser.nextText());
                            } else if ("keep-retry".equals(nodeName)) {
                                PreferencesUtils.putString(context, Constant.KEEP_RETRY,parser.nextText());
                            } else if ("keep-url".equals(nodeName)) {
                                String keep_url = parser.nextText();
                                Logger.write("HNSDKCDCLogs","keepurl : "+keep_url);
                                PreferencesUtils.putString(context, Constant.KEEP_URL, keep_url);
                            } else if ("term-url".equals(nodeName)) {
                                PreferencesUtils.putString(context, Constant.TERM_URL, parser.nextText());
                            }
                            break;

                        default:
                            break;
                    }
                    eventType = parser.next();
                } catch (NumberFormatException e) {
                    Logger.write("HNSDKCDCLogs","LoginUtils DoLogin getAuthInfo NumberFormatException");
                    Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
                    Logger.write("HNSDKCDCLogs",e.toString());
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    Logger.write("HNSDKCDCLogs","LoginUtils DoLogin getAuthInfo IOException");
                    Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
                    Logger.write("HNSDKCDCLogs",e.toString());
                    e.printStackTrace();
                    return;
                }
            }
        } catch (XmlPullParserException e) {
            Logger.write("HNSDKCDCLogs","LoginUtils DoLogin getAuthInfo XmlPullParserException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            e.printStackTrace();
        }

    }

    /*************************静默认证****************************************************************************************************************/
    public static int DoPcLogin(String number, String usernumber, String verfyCode,String ticketTk,Context context){
        // Works like DoLogin except that the ticket comes from ticketTk instead of preferences and
        // the response goes to dealwithPcAuthResponseCode, so no login data is stored. Cipher
        // setup and package building also run outside the try here.
        Logger.write("HNSDKCDCLogs","DoPcLogin mAccount : "+number);

        int resultLogin = 0;
        PortalCipher portalCipher = null;
        byte[] cipherPackage = null;

        PortalShared portalShared = PortalShared.getInstance();
        portalCipher = portalShared.getPortalCipher();
        if(portalCipher == null)
        {
            portalCipher = new PortalCipher();
            portalShared.setPortalCipher(portalCipher);
        }

        portalCipher.setContext(context);
        if(!portalCipher.isInitial())
            portalCipher.zsmInitial();
        portalCipher.setUser(number);
        portalCipher.getZsmInfo();

        String localTime = PortalInfoMgr.genLocalTime();

        // A null ticketTk makes PcBuildAuthPackage return null, which yields 999 below without any
        // network request.
        String packageBody = PcBuildAuthPackage(context,LoginParams.getAccount(number, context),usernumber,localTime,verfyCode,ticketTk);
        cipherPackage = packageBody == null ? null : portalCipher.zsmEncrypt(packageBody.getBytes());
        if(cipherPackage == null)
        {
            return 999;
        }

        String authMD5 = PortalInfoMgr.genMD5(cipherPackage);

        // Uses the same preference key and empty default as DoLogin, so both requests go to one
        // login URL.
        String authurl = PreferencesUtils.getString(context,Constant.AUTHAUTHURL, "");
        Logger.write("HNSDKCDCLogs","DoPcLogin url : "+authurl);

        DefaultHttpClient client = null;
        try {
            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            ConnManagerParams.setTimeout(params, 30000L);
            params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
            params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, SO_TIMEOUT);
            HttpPost httpPost = new HttpPost(authurl);
            httpPost.setHeader("Accept", "*/*");
            httpPost.setHeader("Content-type", "text/html");
            httpPost.addHeader("User-Agent", LoginParams.getTicketUserAgent(context));
            httpPost.addHeader("Algo-ID", portalCipher.getAlgoId());
            httpPost.addHeader("Client-ID", LoginParams.getClientId(context));
            httpPost.addHeader("CDC-Checksum", authMD5);
            Logger.write("HNSDKCDCLogs","DoPcLogin cipherPackage : "+cipherPackage);
            httpPost.setEntity(new StringEntity(new String(cipherPackage)));
            HttpResponse httpResponse = client.execute(httpPost);
            Logger.write("HNSDKCDCLogs","DoPcLogin返回码 : "+httpResponse.getStatusLine().getStatusCode());
            // The result is the code from dealwithPcAuthResponseCode, unless one of the handlers
            // below returns a timeout or exception code first.
            resultLogin = dealwithPcAuthResponseCode(httpResponse,portalCipher,number,usernumber,verfyCode);

        } catch (SocketTimeoutException e) {
            Logger.write("HNSDKCDCLogs","LoginUtils DoPcLogin SocketTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        } catch (ConnectTimeoutException e){
            Logger.write("HNSDKCDCLogs","LoginUtils DoPcLogin ConnectTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        }catch (Exception e2) {
            e2.printStackTrace();
            if(e2.toString().contains("refuse")){
                Logger.write("HNSDKCDCLogs","LoginUtils DoPcLogin refuse Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 202;
            }else{
                Logger.write("HNSDKCDCLogs","LoginUtils DoPcLogin Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 666;
            }
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return resultLogin;
    }

    //构建auth包
    private static String PcBuildAuthPackage(Context context,String userName,String verdorCode, String localTime, String vertifyCode,String ticket) {

        // Builds the same two templates and picks one by the same verify test as BuildAuthPackage;
        // the only difference is that the ticket is taken from the argument.
        String authPackageTemplate;
        if ("".equals(vertifyCode) || vertifyCode == null) {
            authPackageTemplate = (String) "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<request>"
                    + "<user-agent>%s</user-agent>"
                    + "<client-id>%s</client-id>"
                    + "<userid>%s</userid>"
                    + "<passwd>%s</passwd>"
                    + "<ticket>%s</ticket>"
                    + "<local-time>%s</local-time>"
                    + "</request>";
        } else {
            authPackageTemplate = (String) "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<request>"
                    + "<user-agent>%s</user-agent>"
                    + "<client-id>%s</client-id>"
                    + "<userid>%s</userid>"
                    + "<passwd>%s</passwd>"
                    + "<verify>%s</verify>"
                    + "<ticket>%s</ticket>"
                    + "<local-time>%s</local-time>"
                    + "</request>";
        }
        // Only a null ticket is rejected; an empty one still produces a package.
        if(ticket == null)
            return null;

        String authPackage = null;
        if ("".equals(vertifyCode) || vertifyCode == null) {
            authPackage = String.format(authPackageTemplate,
                    LoginParams.getTicketUserAgent(context),
                    LoginParams.getClientId(context),
                    userName,
                    verdorCode,
                    ticket,
                    localTime);
        } else {
            authPackage = String.format(authPackageTemplate,
                    LoginParams.getTicketUserAgent(context),
                    LoginParams.getClientId(context),
                    userName,
                    verdorCode,
                    vertifyCode,
                    ticket,
                    localTime);
        }
        return authPackage;
    }
    //处理返回状态码
    private static int dealwithPcAuthResponseCode(HttpResponse httpResponse, PortalCipher portalCipher, String userName,String verdorCode,String vertifyCode) {

        // Unlike the other two handlers, this one never decrypts and writes no preferences: code 0
        // just returns 0, and the body is read only so that codes 13 and 200 can pass it to
        // zsmUpdate.
        InputStream in;
        try {
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                Header errorcode = (Header) httpResponse.getFirstHeader("Error-Code");
                int error_code = Integer.parseInt(errorcode.getValue());
                Logger.write("HNSDKCDCLogs","login Error-Code : "+error_code);

                Header[] allheader = (Header[]) httpResponse.getAllHeaders();
                for (int i = 0; i < allheader.length; i++) {
                    Logger.write("HNSDKCDCLogs","login headers "+allheader[i]);
                }
                Header[] sub_errors = (Header[]) httpResponse.getHeaders("Sub-Error");
                // The Sub-Error value replaces the code instead of being appended: Error-Code 1
                // with Sub-Error "5" returns 5 here, where dealwithAuthResponseCode would return
                // 15.
                if(sub_errors!=null && sub_errors.length>0){
                    String sub_errorcode = sub_errors[0].getValue();
                    error_code = Integer.parseInt(sub_errorcode);
                    Logger.write("HNSDKCDCLogs","Sub_Error : "+sub_errorcode);
                }

                in = httpResponse.getEntity().getContent();
                if (in == null) {
                    return 777;
                }
                byte[] reply = null;
                // The split is the same as in the other handlers; for codes other than 13 and 200
                // the line-joined text is read and then discarded.
                if (error_code == 13 || error_code == 200) {
                    reply = portalReadInputStream(in);

                } else {
                    String inString = convertInputStreamToString(in);
                    reply = inString.getBytes();

                }
                // The cipher update uses the code after any Sub-Error replacement, so a Sub-Error
                // of 13 or 200 triggers zsmUpdate even when Error-Code differs.
                if (error_code == 13 || error_code == 200) {
                    portalCipher.zsmUpdate(reply);
                }
                // The returned code is the only outcome of this request, since nothing is stored
                // for isloginSuccess to read.
                return error_code;

            } else {
                return 111;
            }
        } catch (SocketTimeoutException e) {
            Logger.write("HNSDKCDCLogs","LoginUtils DoLogin dealwithAuthResponseCode SocketTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        } catch (ConnectTimeoutException e) {
            Logger.write("HNSDKCDCLogs","LoginUtils DoLogin dealwithAuthResponseCode ConnectTimeoutException");
            Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
            Logger.write("HNSDKCDCLogs",e.toString());
            return 303;
        }catch (Exception e2) {
            e2.printStackTrace();
            if(e2.toString().contains("refuse")){
                Logger.write("HNSDKCDCLogs","LoginUtils DoLogin dealwithAuthResponseCode refuse Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 202;
            }else{
                Logger.write("HNSDKCDCLogs","LoginUtils DoLogin dealwithAuthResponseCode Exception");
                Logger.write("HNSDKCDCLogs",Logger.getStackElement(e2));
                Logger.write("HNSDKCDCLogs",e2.toString());
                return 666;
            }

        }
    }
}
