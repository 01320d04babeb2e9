/*
 * Handles portal logout: it checks whether a logout is due from the stored ticket and term URL,
 * builds an XML term request, encrypts it with the shared PortalCipher and posts it to the stored
 * term URL, then maps the reply to an integer result code. A zero Error-Code blanks the stored
 * session values unless reason is 8, while codes 13 and 200 pass the reply body back into the
 * cipher through zsmUpdate. Local failures return fixed codes: 999 when encryption yields null,
 * 111 for a non-200 status, 303 for timeouts, and 202 or 666 for other exceptions. Two other
 * helpers blank session or school values in a preferences file.
 */
package com.zalvilio.xjhui.loginUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvilio.dykeylib.PortalCipher;
import com.zalvilio.httppap.PortalInfoMgr;
import com.zalvilio.httppap.PortalShared;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.Logger;
import com.zalvilio.utils.PreferencesUtils;

import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class LoginOutUtils {
	/**
	 * Preference key whose value becomes the cipher user; an absent value gives the empty string.
	 */
	private static final String UID = "UID";
	/**
	 * Both timeouts are in milliseconds (30 s). They are static but not final, so a changed value
	 * applies to later DoLoginOut calls.
	 */
	static int CONNECTION_TIMEOUT = 30000;
	static int SO_TIMEOUT = 30000;
	
	//注销时用户下线，需要删除保存在sp中的部分信息
	public static void logoutRemoveSPdata(Context c){
		// Keys are overwritten, not removed: strings become empty, SID becomes "0" and
		// preTimeMillis becomes 0, so the keys stay present with these values.
		SharedPreferences sp = c.getSharedPreferences("HNSDKCDCLogs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Constant.TICKET, "");
		editor.putString(Constant.EXPIRE, "");
		editor.putString(Constant.USERID, "");
		editor.putString(Constant.KEEP_RETRY, "");
		editor.putString(Constant.KEEP_URL, "");
		editor.putString(Constant.TERM_URL, "");
		
		editor.putString("SID", "0");
		editor.putString("portal_user_password", "");
		editor.putLong("preTimeMillis",0);
		
		editor.putString(Constant.INTERVAL, "");
		// commit writes all the edits above together and synchronously before returning.
		editor.commit();
	}
	
	//清除保存在sp中的学校相关信息
	public static void SchoolRemoveSPdata(Context c){
		SharedPreferences sp = c.getSharedPreferences("HNSDKCDCLogs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clears the WLAN user IP together with the school settings in the same file that
		// logoutRemoveSPdata uses.
		editor.putString(Constant.WLANUSERIP, "");
		///清除学校信息
		editor.putString(Constant.SCHOOLID, "");
		editor.putString(Constant.DOMAIN, "");
		editor.putString(Constant.AREA, "");
		editor.putString(Constant.TICKETURL, "");
		editor.putString(Constant.AUTHTYPE, "");
		editor.putString(Constant.AUTHAUTHURL, "");
		editor.putString(Constant.AUTHSTATEURL, "");
		editor.putString(Constant.AUTHDEFAULT, "");
		editor.putString(Constant.AUTHPOSTFIX, "");
		editor.putString(Constant.QueryURL, "");
		editor.commit();
	}
	

	/**
	 * 判断是否需要注销
	 * 依据ticket、termURL是否存在
	 * （ 在登陆成功后，保存了term-url，在注销是要用上这个值）。
	 */
	public static boolean isDoTerm(Context c){
		
		String ticket = PreferencesUtils.getString(c,Constant.TICKET, "");
		String term_url = PreferencesUtils.getString(c,Constant.TERM_URL, "");
		// An empty value for either key means no logout is due. For example, a ticket with an
		// empty term URL still yields false, because the term URL is the POST target in
		// DoLoginOut.
		if(("".equals(ticket))||(("".equals(term_url)))){
			return false;
		}
		return true;
	}
	
	/**
	 * 清除保存的ticket、termURL
	 */
	public static void ClearisDoTerm(Context c){
		
		String ticket = "";
		String term_url = "";
		// Empty strings are exactly what isDoTerm treats as absent, so isDoTerm returns false
		// after this call.
		PreferencesUtils.putString(c, Constant.TICKET, ticket);
		PreferencesUtils.putString(c, Constant.TERM_URL, term_url);
	}
	
	/**
	 * 注销
	 * @param reason
	 * @param ticket
	 * @param context 上下文，必须传入，否则取不到值
	 */
	public static int DoLoginOut(int reason, String ticket, Context context){
			// Reuses the cipher held by the PortalShared singleton, creating and storing one on
			// first use so later calls share the same instance.
			PortalShared shared = PortalShared.getInstance();
			
			PortalCipher cipher = shared.getPortalCipher();
			if(null==cipher){
				cipher = new PortalCipher();
				shared.setPortalCipher(cipher);
			}
				
			// The context, initialization, user and getZsmInfo are all set up on every call, and
			// all of this comes before zsmEncrypt below.
			cipher.setContext(context);
			//检查加密库是否初始化
			boolean bInitial = cipher.isInitial();
			if (!bInitial)
				cipher.zsmInitial();
			String user = PreferencesUtils.getString(context,UID, "");   //设置加密库user
			cipher.setUser(user);
			cipher.getZsmInfo();//获取加密库信息
			// Each path below overwrites this value before it is returned.
			int errorCode = -1;
			String localTime = PortalInfoMgr.genLocalTime();
			// The package carries the ticket argument; the stored ticket is not read here.
			String strTermPackage = buildTermPackage(localTime, reason, ticket, context);
			//使用加密库加密term包信息
			byte[] encryptedInfo = cipher.zsmEncrypt(strTermPackage.getBytes());

			//check encrypted result
			if (encryptedInfo == null) {
				// 999 means encryption produced no data; no request is sent.
				return 999;
			}
			else {
				// The MD5 of the encrypted bytes, not of the plain package, goes into the
				// CDC-Checksum header.
				String strEncryptedMD5 = PortalInfoMgr.genMD5(encryptedInfo);
				
				// The target is the term URL saved in preferences, which isDoTerm requires to be
				// non-empty.
				String TermUrl = PreferencesUtils.getString(context,Constant.TERM_URL,"");
				Logger.write("HNSDKCDCLogs", "loginout url : " + TermUrl);
				
				HttpPost httpPost = null;
				DefaultHttpClient httpClient = null;
				try {
					//设置post的超时
					httpClient = new DefaultHttpClient();
					HttpParams httpParameters = httpClient.getParams();
					// Set the timeout for obtaining a connection from the connection manager.
					ConnManagerParams.setTimeout(httpParameters, 30000);
					// Set the timeout in milliseconds until a connection is established.
					httpParameters.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					httpParameters.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
					
					httpPost = new HttpPost(TermUrl);

					httpPost.setHeader("Accept", "*/*");
					httpPost.setHeader("Content-type", "text/html");
					httpPost.addHeader("User-Agent", LoginParams.getTicketUserAgent(context));
					httpPost.addHeader("Algo-ID", cipher.getAlgoId());
					httpPost.addHeader("Client-ID", LoginParams.getClientId(context));
					httpPost.addHeader("CDC-Checksum", strEncryptedMD5);
					
					// The body is the encrypted bytes turned into a String with the platform
					// default charset.
					StringEntity stringEntity = new StringEntity(new String(encryptedInfo));
					httpPost.setEntity(stringEntity);
					HttpResponse response = httpClient.execute(httpPost);
					Logger.write("HNSDKCDCLogs", "loginout返回码 : " + response.getStatusLine().getStatusCode());
					// Reply handling catches its own exceptions, so the catches below mostly cover
					// client setup and execute.
					errorCode = dealwithOutResponseCode(response, cipher, reason, ticket, context);
				}catch(SocketTimeoutException e){
					errorCode = 303;
					Logger.write("HNSDKCDCLogs", "LoginOutUtils DoLoginOut SocketTimeoutException");
					Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("HNSDKCDCLogs", e.toString());
				}catch(ConnectTimeoutException e){
					errorCode = 303;
					Logger.write("HNSDKCDCLogs", "LoginOutUtils DoLoginOut ConnectTimeoutException");
					Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("HNSDKCDCLogs", e.toString());
				}catch(Exception e){
					e.printStackTrace();
					// A refused connection is recognised only by the word "refuse" in the
					// exception text and gives 202; any other exception gives 666.
					if(e.toString().contains("refuse")){
						errorCode=202;
						Logger.write("HNSDKCDCLogs", "LoginOutUtils DoLoginOut refuse Exception");
						Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
						Logger.write("HNSDKCDCLogs", e.toString());
					}else{
						errorCode=666;
						Logger.write("HNSDKCDCLogs", "LoginOutUtils DoLoginOut Exception");
						Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
						Logger.write("HNSDKCDCLogs", e.toString());
					}
				}finally{
					if (httpClient != null) {
						// Runs on every path, including after exceptions, so the client's
						// connections are released.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
		
		return errorCode;
	}
	
	
	/**
	 * 处理注销时的返回码
	 */
	private static int dealwithOutResponseCode(HttpResponse response, PortalCipher cipher, int reason, String ticket, Context c) {
		int errorCode = 0;
		try {
			byte[] judge = null;
	
			int status_code = response.getStatusLine().getStatusCode();
			// Only HTTP 200 is examined; any other status returns 111 without reading headers or
			// body.
			if (status_code == HttpStatus.SC_OK){
				//取header：错误码
				Header errorCodeHeader = response.getFirstHeader("Error-Code");
				// getFirstHeader returns null when the header is absent, so a missing Error-Code
				// throws here and the generic catch returns 202.
				errorCode = Integer.parseInt(errorCodeHeader.getValue());
				Logger.write("HNSDKCDCLogs", "Error-Code : " + errorCode);
				Header[] subErrorHeader = response.getHeaders("Sub-Error");
				if ((subErrorHeader != null) && (subErrorHeader.length > 0)) {
					String sub_errorCode = subErrorHeader[0].getValue();
					// The sub-error is appended as digits, not added. For example, Error-Code 1
					// with Sub-Error 02 gives parseInt("102") = 102, and a non-numeric suffix
					// throws and ends in 202.
					errorCode = Integer.parseInt(errorCode + sub_errorCode);
					Logger.write("HNSDKCDCLogs", "Sub_Error : " + sub_errorCode);
				}
				
				InputStream is = response.getEntity().getContent();
				// Codes 13 and 200 keep the raw body bytes for zsmUpdate; other codes decode the
				// body to a string first.
				if ((errorCode != 13)&&(errorCode != 200)) {
					judge = LoginUtils.convertInputStreamToString(is).getBytes();//converts the InputStream to a String
				} else {
					judge = LoginUtils.portalReadInputStream(is);
				}
				
				if (errorCode == 0) {
					Logger.write("HNSDKCDCLogs", "success loginout!");//注销成功要清除本地保存的ticket及termURL
					// Reason 8 keeps the stored session values; every other reason clears them
					// through logoutRemoveSPdata.
					if (reason == 8) { 
						// reason为8时不清除sp数据
					} else if (reason == 2) {
						logoutRemoveSPdata(c);
					} else {
						logoutRemoveSPdata(c);
					}
					return errorCode;
				} else if ((errorCode == 13)||(errorCode == 200)) {
					// After the update the code falls through and is returned unchanged, so
					// callers see 13 or 200, not 0.
					cipher.zsmUpdate(judge);
				}
			} else {
				return 111;
			}
		}catch(SocketTimeoutException e){
			errorCode = 303;
			Logger.write("HNSDKCDCLogs", "LoginOutUtils dealwithOutResponseCode SocketTimeoutException");
			Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs", e.toString());
		}catch(ConnectTimeoutException e){
			errorCode = 303;
			Logger.write("HNSDKCDCLogs", "LoginOutUtils dealwithOutResponseCode ConnectTimeoutException");
			Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs", e.toString());
		}catch(Exception e){
			e.printStackTrace();
			if(e.toString().contains("refuse")){
				errorCode=202;
				Logger.write("HNSDKCDCLogs", "LoginOutUtils dealwithOutResponseCode refuse Exception");
				Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("HNSDKCDCLogs", e.toString());
			}else{
				errorCode=202;
				Logger.write("HNSDKCDCLogs", "LoginOutUtils dealwithOutResponseCode Exception");
				Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("HNSDKCDCLogs", e.toString());
			}
		}
		return errorCode;
	}

	
	/**
	 * 构造注销请求的term包
	 * 格式如下：
	 * <?xml version="1.0" encoding="UTF-8"?>
		<request>
			<user-agent>...</user-agent>
			<client-id>...</client-id>
			<ticket>...</ticket>
			<reason>...</reason>
			<local-time>...</local-time>
		</request>
	 * **/
	private static String buildTermPackage(String localTime, int reason, String ticket, Context c){
		// Only whether the ticket is null is logged, never its value.
		Logger.write("HNSDKCDCLogs", "loginout ticket :" + (ticket == null ? "null" : "<hidden>"));
		// Values are inserted without XML escaping, and reason is formatted with %s, so 8 appears
		// as 8. The user agent and client id are the same ones DoLoginOut sends as headers.
		return String.format("" +
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
					"<request>" +
					"<user-agent>%s</user-agent>" +
					"<client-id>%s</client-id>" +
					"<ticket>%s</ticket>" +
					"<reason>%s</reason>" +
					"<local-time>%s</local-time>" +
					"</request>" +
					"",
			LoginParams.getTicketUserAgent(c), LoginParams.getClientId(c), ticket, reason, localTime);
	}


}
