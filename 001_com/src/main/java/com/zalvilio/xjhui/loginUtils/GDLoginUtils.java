/*
 * Runs a two-step login against a portal server and reports each step as an integer status code.
 * The ticket step sends device details and stores the returned ticket and expire values in
 * preferences. The login steps send account, password, an optional verify code and a ticket, then
 * store userid, keep-retry, keep-url and term-url from the reply. Each request builds an XML
 * package and passes its bytes through the PortalCipher kept in the PortalShared singleton. It
 * then posts the result with an MD5 checksum header and maps the HTTP status, the Error-Code and
 * Sub-Error headers, or any exception to one code. DoLogin needs a ticket stored by an earlier
 * successful DoTicket, while DoPcLogin takes the ticket from its caller.
 */
package com.zalvilio.xjhui.loginUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.zalvilio.dykeylib.PortalCipher;
import com.zalvilio.httppap.PortalInfoMgr;
import com.zalvilio.httppap.PortalShared;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static, so the only shared state is the two timeout fields, the ischecknet flag
 * and the cipher held by PortalShared, which every caller of these methods uses.
 */
public class GDLoginUtils {

	/**
	 * Connect timeout in milliseconds (30 * 1000 = 30000), read on every request, so a change
	 * takes effect on the next DoTicket, DoLogin or DoPcLogin call.
	 */
	static int CONNECTION_TIMEOUT = 30 * 1000;
	/**
	 * Socket read timeout in milliseconds, also 30000. It is applied as "http.socket.timeout", and
	 * its expiry reaches the callers as a SocketTimeoutException mapped to 303.
	 */
	static int SO_TIMEOUT = 30 * 1000;
	/**
	 * Written only by DoTicket in network-check mode. An exception during that call leaves it
	 * false.
	 */
	public static boolean ischecknet = false;

	/**
	 * Only logs, and only when GDConstant.SeeLog is true. It reads the "GDSDKCDCLogs" preference
	 * file directly, so a missing ticket or expire shows as an empty string.
	 */
	public static void seeTicketSPdata(Context ctx) {
		SharedPreferences msp = ctx.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
		if (GDConstant.SeeLog) {
			Log.i("haha","ticket : "+msp.getString(GDConstant.TICKET, ""));
			Log.i("haha","expire : "+msp.getString(GDConstant.EXPIRE, ""));
		}

	}

	/**
	 * Writes an empty string instead of removing the key. isDoTicketSuccess then returns false,
	 * but BuildAuthPackage still finds a non-null ticket and builds a package with an empty ticket
	 * element.
	 */
	public static void RemoveTicketSPdata(Context ctx) {
		GDPreferencesUtils.putString(ctx, GDConstant.TICKET, "");
	}

	/**
	 * A missing key defaults to "", so both "never fetched" and "cleared by RemoveTicketSPdata"
	 * give false. Any non-empty stored ticket gives true, whether or not it has expired.
	 */
	public static boolean isDoTicketSuccess(Context ctx) {
		String ticket = GDPreferencesUtils.getString(ctx, GDConstant.TICKET, "");
		if ("".equals(ticket)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Debug dump of the four values that getAuthInfo stores, printed only when GDConstant.SeeLog
	 * is true.
	 */
	public static void seeAuthSPdata(Context ctx) {
		SharedPreferences msp = ctx.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
		if (GDConstant.SeeLog) {
			Log.i("haha","userid : "+msp.getString(GDConstant.USERID, ""));
			Log.i("haha","keep-retry : "+msp.getString(GDConstant.KEEP_RETRY, ""));
			Log.i("haha","keep-url : "+msp.getString(GDConstant.KEEP_URL, ""));
			Log.i("haha","term-url : "+msp.getString(GDConstant.TERM_URL, ""));
		}
	}

	/**
	 * Only keep-url and term-url decide success, and both must be non-empty. userid and keep-retry
	 * are not checked, so a reply that sets only those two still reads as a failed login.
	 */
	public static boolean isloginSuccess(Context ctx) {
		String keepurl = GDPreferencesUtils.getString(ctx, GDConstant.KEEP_URL, "");
		String termurl = GDPreferencesUtils.getString(ctx, GDConstant.TERM_URL, "");
		if ("".equals(keepurl) || "".equals(termurl)) {
			return false;
		} else {
			return true;
		}
	}

	// 0:成功;111:非200返回;202:连接被拒绝;303:连接超时;666:异常;777:工作流中处理时无数据;999:加密数据失败(zsmEncrypt);其他:服务器返回的错误码
	public static int DoTicket(String strusername, boolean ischeck_net, Context ctx) {
		// Starts at 0, which stays the result in both network-check exits and when the server's
		// own code is 0. In normal mode the final value comes from dealwithResponseCode. A timeout
		// while executing the request gives 303 instead, and an exception whose text contains
		// "refuse" gives 202.
		int Error_Code = 0;
		// Reset first so that an exception during the check leaves the flag false, not true from
		// an earlier run.
		if (ischeck_net) {
			ischecknet = false;
		}
		DefaultHttpClient httpClient = null;
		try {
			Logger.write("GDSDKCDCLogs", "ticket usenumber : " + strusername);
			// The cipher is created lazily and stored back in the singleton, so DoLogin and
			// DoPcLogin reuse this instance, including any state changed by zsmUpdate.
			PortalShared portal = PortalShared.getInstance();
			PortalCipher cipher = portal.getPortalCipher();
			if (cipher == null) {
				cipher = new PortalCipher();
				portal.setPortalCipher(cipher);
			}
			cipher.setContext(ctx);
			// zsmInitial runs at most once per cipher instance, guarded by isInitial. setUser and
			// getZsmInfo then run on every request, before encryption, in the same order in all
			// three request methods.
			if (!cipher.isInitial()) {
				cipher.zsmInitial();
			}
			cipher.setUser(strusername);
			cipher.getZsmInfo();
			// The local time is generated per request and embedded in the package, so two calls
			// never send identical plaintext unless the generated time strings match.
			String mLocalTime = PortalInfoMgr.genLocalTime();
			String packageBody = buildTicketPackage(mLocalTime, ctx);
			Logger.write("GDSDKCDCLogs", "DoTicket packageBody " + packageBody);
			// getBytes uses the platform default charset, which is UTF-8 on Android. A null result
			// ends the call with 999 before any HTTP client exists, so the finally block has
			// nothing to shut down.
			byte[] cipherPackage = cipher.zsmEncrypt(packageBody.getBytes());
			// 加密数据失败
			if (cipherPackage == null) {
				Error_Code = 999;
				return Error_Code;
			}

			// The checksum is taken over the encrypted bytes, not the plaintext, so it must be
			// computed after zsmEncrypt. It is sent as the CDC-Checksum header.
			String checksum = PortalInfoMgr.genMD5(cipherPackage);

			SharedPreferences msp = ctx.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
			// The endpoint comes from the TICKETURL key of the "GDSDKCDCLogs" preference file,
			// with null as the default, and must have been stored there before this call.
			String ticketURL = msp.getString(GDConstant.TICKETURL, null);
			/* 构建http请求头及实体信息 */

			httpClient = new DefaultHttpClient();
			// Three separate limits apply. ConnManagerParams.setTimeout bounds the wait for a
			// connection from the client's connection manager. The other two bound connecting and
			// each socket read.
			HttpParams httpParameters = httpClient.getParams();
			long defaultTimeout = 30 * 1000;
			ConnManagerParams.setTimeout(httpParameters, defaultTimeout);
			httpParameters.setIntParameter("http.connection.timeout", CONNECTION_TIMEOUT);
			httpParameters.setIntParameter("http.socket.timeout", SO_TIMEOUT);

			HttpPost httpPostRequest = new HttpPost(ticketURL);
			httpPostRequest.setHeader("Accept", "*/*");
			httpPostRequest.setHeader("Content-type", "text/html");

			// The User-Agent, Client-ID and Algo-ID header values repeat values that are also
			// placed inside the encrypted package or used to build it.
			httpPostRequest.addHeader("User-Agent", GDLoginParams.getTicketUserAgent(ctx));
			Logger.write("GDSDKCDCLogs", "DoTicket Algo-ID : " + cipher.getAlgoId());
			httpPostRequest.addHeader("Algo-ID", cipher.getAlgoId());
			Logger.write("GDSDKCDCLogs", "DoTicket LoginParams.getClientId() : " + GDLoginParams.getClientId(ctx));
			httpPostRequest.addHeader("Client-ID", GDLoginParams.getClientId(ctx));
			httpPostRequest.addHeader("CDC-Checksum", checksum);
			Logger.write("GDSDKCDCLogs", "ticket cipherPackage : " + cipherPackage);
			// The encrypted bytes are turned into a String with the default charset and then
			// wrapped in a StringEntity, which encodes them again for the body.
			httpPostRequest.setEntity(new StringEntity(new String(cipherPackage)));
			HttpResponse httpResponse = httpClient.execute(httpPostRequest);
			Logger.xjhui_write("hehe", "ticket返回码 : " + httpResponse.getStatusLine().getStatusCode());
			Logger.write("GDSDKCDCLogs", "ticket返回码 : " + httpResponse.getStatusLine().getStatusCode());
			// In network-check mode any HTTP response, even an error status, counts as a finished
			// probe. 200 sets ischecknet true and anything else leaves it false, and both return 0
			// without reading the body. In normal mode both branches fall through.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				if (ischeck_net) {
					ischecknet = true;
					return Error_Code;
				}
			} else {
				if (ischeck_net) {
					ischecknet = false;
					return Error_Code;
				}
			}
			// 根据ticket包返回的状态码，进行下一步处理
			Error_Code = dealwithResponseCode(httpResponse, cipher, strusername, ischeck_net, ctx);
		} catch (SocketTimeoutException e) {
			// The timeout catches come before the generic Exception catch because both types are
			// also Exceptions. Reversing the order would make them unreachable and fail
			// compilation.
			Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket SocketTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			Error_Code = 303;
		} catch (ConnectTimeoutException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket ConnectTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			Error_Code = 303;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.xjhui_write("hehe", "ticket Exception " + e.toString());
			// Matching on the exception text is how a refused connection is told apart. For
			// example, a message containing "Connection refused" gives 202, and any other
			// unexpected exception gives 666.
			if (e.toString().contains("refuse")) {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket refuse Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				Error_Code = 202;
			} else {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				Error_Code = 666;
			}
		} finally {
			// Runs on every exit from the try, including the two network-check returns, so each
			// call's client releases its connections. The null check covers the 999 return that
			// happens before the client is created.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return Error_Code;
	}

	/**
	 * 处理ticket请求后返回内容
	 * 
	 * @param httpResponse
	 * @param cipher
	 * @param strusername
	 * @param ischeck_net
	 * @param ctx
	 * @return
	 */
	// 0:成功;111:非200返回;202:连接被拒绝;303:连接超时;666:异常;777:工作流中处理时无数据;其他:服务器返回的错误码
	private static int dealwithResponseCode(HttpResponse httpResponse, PortalCipher cipher, String strusername,
			boolean ischeck_net, Context ctx) {
		// Starts from the numeric Error-Code header, which a first Sub-Error header replaces. For
		// example, Error-Code 0 with Sub-Error 13 yields 13, which sends the body to zsmUpdate and
		// returns 13. Only a final code of 0 decrypts the body and stores ticket data.
		int ErrorCode = 0;
		String pre_retData = null;
		try {
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header errorCodeHeader = httpResponse.getFirstHeader("Error-Code");
				// If the Error-Code header is absent, getFirstHeader returns null and the
				// resulting exception is mapped to 666 below. A non-numeric value ends the same
				// way through NumberFormatException.
				ErrorCode = Integer.parseInt(errorCodeHeader.getValue());
				Logger.xjhui_write("hehe", "Error-Code : " + ErrorCode);
				Logger.write("GDSDKCDCLogs", "ticket Error-Code : " + ErrorCode);

				// Every response header is logged before Sub-Error is checked, so the log shows
				// the raw values even when the code is overridden.
				Header[] headers = httpResponse.getAllHeaders();
				for (int i = 0; i < headers.length; ++i) {
					Logger.write("GDSDKCDCLogs", "ticket headers " + headers[i]);
				}

				Header[] subErrorCodeHeaders = httpResponse.getHeaders("Sub-Error");
				// Sub-Error存在时对错误码赋值
				if (subErrorCodeHeaders != null && subErrorCodeHeaders.length > 0) {
					ErrorCode = Integer.parseInt(subErrorCodeHeaders[0].getValue());
				}
				// 获取请求返回的响应实体数据
				InputStream inputStream = httpResponse.getEntity().getContent();
				// A null content stream maps to 777 and skips both body branches below.
				if (null == inputStream) {
					// 工作流中处理时无数据
					ErrorCode = 777;
					return ErrorCode;
				}
				// 密钥过期以外的情况.字符串提取
				if ((ErrorCode != 13) && (ErrorCode != 200)) {
					pre_retData = convertInputStreamToString(inputStream);
				} else {
					// 密钥过期时按字节读取，不做编码转换
					byte[] contents = portalReadInputStream(inputStream);
					// 密钥过期补充
					cipher.zsmUpdate(contents);
					return ErrorCode;
				}
				// 处理成功
				if (ErrorCode == 0) {
					// 解密返回数据
					byte[] di_retData = cipher.zsmDecrypt(pre_retData.getBytes());
					String retData = new String(di_retData);
					Logger.write("GDSDKCDCLogs", "ticket retData : " + retData);
					getTicketInfo(retData, ctx);
				}
			} else {
				// The same 111 also reaches callers of DoTicket in normal mode for any non-200
				// status.
				return ErrorCode = 111;
			}
		} catch (SocketTimeoutException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket dealwithResponseCode SocketTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			ErrorCode = 303;
		} catch (ConnectTimeoutException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket dealwithResponseCode ConnectTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			ErrorCode = 303;
		} catch (Exception e) {
			e.printStackTrace();
			if (e.toString().contains("refuse")) {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket dealwithResponseCode refuse Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				ErrorCode = 202;
			} else {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket dealwithResponseCode Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				ErrorCode = 666;
			}
		}
		return ErrorCode;
	}

	/**
	 * Reads until read returns -1, copying only the len bytes filled each time. For example, a
	 * 2500-byte body arrives as 1024 + 1024 + 452 bytes. An empty stream returns an empty array.
	 */
	public static byte[] portalReadInputStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			// An IOException mid-read is logged and rethrown to the caller.
			while ((len = inStream.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			// The stream is closed only after a complete read. On an IOException the catch
			// rethrows without closing it.
			inStream.close();
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "portalReadInputStream");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			throw e;
		}
		return output.toByteArray();
	}

	/**
	 * readLine drops line terminators, so a body "ab\ncd" becomes "abcd". Bytes are decoded with
	 * the platform default charset, and an empty stream returns "".
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException {
		String result = "";
		String line = "";
		BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
		while ((line = rd.readLine()) != null) {
			// Concatenating in a loop copies the string each time, which costs time in proportion
			// to the square of the body's line count.
			result += line;
		}
		inputStream.close();
		return result;
	}

	/**
	 * 处理ticket
	 * 
	 * @param retData
	 * @param ctx
	 */
	private static void getTicketInfo(String retData, Context ctx) {
		// Values are put into an editor and written only by commit on an END_TAG event. Because
		// nextText leaves the parser on the element's own end tag and next then moves past it, the
		// commit happens at the following end tag.
		SharedPreferences preference = ctx.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		try {
			XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
			// The decrypted string is re-encoded with the default charset but declared to the
			// parser as UTF-8. The two match on Android, where the default is UTF-8.
			pullParser.setInput(new ByteArrayInputStream(retData.getBytes()), "UTF-8");
			int event = pullParser.getEventType();
			// Tags are matched by name at any depth, and a later ticket or expire element
			// overwrites an earlier one. If ticket is the root element, the document ends after it
			// and the value is never committed.
			while (event != XmlPullParser.END_DOCUMENT) {
				try {
					String localTag = pullParser.getName();
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("ticket".equals(localTag)) {
							edit.putString(GDConstant.TICKET, pullParser.nextText());
						} else if ("expire".equals(localTag)) {
							edit.putString(GDConstant.EXPIRE, pullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						edit.commit();
						break;
					}
					event = pullParser.next();
				} catch (NumberFormatException e) {
					Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket getTicketInfo NumberFormatException");
					Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("GDSDKCDCLogs", e.toString());
					e.printStackTrace();
					break;
				} catch (IOException e) {
					Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket getTicketInfo IOException");
					Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("GDSDKCDCLogs", e.toString());
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoTicket getTicketInfo XmlPullParserException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 组装ticket包
	 * 
	 * @param localTime
	 * @param ctx
	 * @return
	 */
	private static String buildTicketPackage(String localTime, Context ctx) {
		// Seven %s placeholders, filled in the order host name, user agent, client id, IPv4, IPv6,
		// MAC and local time. Build.MODEL is concatenated directly into ostag instead of being a
		// placeholder. None of these values are passed through escapeXml.
		String baseTicket = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<request>" + "<host-name>%s</host-name>"
				+ "<user-agent>%s</user-agent>" + "<client-id>%s</client-id>" + "<ipv4>%s</ipv4>"
				+ "<ipv6>%s</ipv6>" + "<mac>%s</mac>" + "<ostag>" + Build.MODEL + "</ostag>"
				+ "<local-time>%s</local-time>" + "</request>";
		String mac = GDLoginParams.getMacAddr(ctx);
		// Dash-separated MAC addresses are normalised to colons, for example AA-BB-CC-DD-EE-FF
		// becomes AA:BB:CC:DD:EE:FF. Colon forms pass through unchanged.
		if (mac.contains("-")) {
			mac = mac.replaceAll("-", ":");
		}
		return String.format(baseTicket, GDLoginParams.getHostname(),
				GDLoginParams.getTicketUserAgent(ctx), GDLoginParams.getClientId(ctx), GDLoginParams.getIpv4(ctx),
				GDLoginParams.getIpv6(), mac, // MAC地址
				localTime);
	}

	// 0:成功;111:非200返回;202:连接被拒绝;303:连接超时;666:异常;777:工作流中处理时无数据;999:加密数据失败(zsmEncrypt);其他:服务器返回的错误码
	public static int DoLogin(String Account, String Password, String Verify, Context ctx) {
		// Unlike DoTicket, the cipher setup, package build and encryption run before the try
		// block. An exception in those steps reaches the caller instead of becoming a status code.
		Logger.write("GDSDKCDCLogs", "login mAccount : " + Account);
		int ErrorCode = 0;
		PortalShared portal = PortalShared.getInstance();
		PortalCipher cipher = portal.getPortalCipher();
		if (cipher == null) {
			cipher = new PortalCipher();
			portal.setPortalCipher(cipher);
		}
		cipher.setContext(ctx);
		if (!cipher.isInitial()) {
			cipher.zsmInitial();
		}
		cipher.setUser(Account);
		cipher.getZsmInfo();
		String mLocalTime = PortalInfoMgr.genLocalTime();
		String authPackage = BuildAuthPackage(ctx, Account, Password, mLocalTime, Verify);
		// BuildAuthPackage returns null only when no ticket is stored, so a login attempted before
		// any DoTicket ends with 666 without a request.
		if (authPackage == null) {
			ErrorCode = 666;
			return ErrorCode;
		}
		byte[] cipherPackage = cipher.zsmEncrypt(authPackage.getBytes());
		if (cipherPackage == null) {
			ErrorCode = 999;
			return ErrorCode;
		}
		String checksum = PortalInfoMgr.genMD5(cipherPackage);

		// The auth endpoint comes from AUTHAUTHURL with an empty-string default, so it must have
		// been stored before the call.
		String url = GDPreferencesUtils.getString(ctx, GDConstant.AUTHAUTHURL, "");
		Logger.xjhui_write("hehe", "login url : " + url);
		Logger.write("GDSDKCDCLogs", "login url : " + url);

		// 登陆
		DefaultHttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			long defaultTimeout = 30 * 1000;
			ConnManagerParams.setTimeout(httpParameters, defaultTimeout);
			httpParameters.setIntParameter("http.connection.timeout", CONNECTION_TIMEOUT);
			httpParameters.setIntParameter("http.socket.timeout", SO_TIMEOUT);

			HttpPost httpPostRequest = new HttpPost(url);
			httpPostRequest.setHeader("Accept", "*/*");
			httpPostRequest.setHeader("Content-type", "text/html");
			httpPostRequest.addHeader("User-Agent", GDLoginParams.getTicketUserAgent(ctx));
			httpPostRequest.addHeader("Algo-ID", cipher.getAlgoId());
			httpPostRequest.addHeader("Client-ID", GDLoginParams.getClientId(ctx));
			httpPostRequest.addHeader("CDC-Checksum", checksum);
			Logger.write("GDSDKCDCLogs", "login cipherPackage : " + cipherPackage);

			httpPostRequest.setEntity(new StringEntity(new String(cipherPackage)));
			HttpResponse httpResponse = httpClient.execute(httpPostRequest);

			Logger.xjhui_write("hehe", "login返回码 : " + httpResponse.getStatusLine().getStatusCode());
			Logger.write("GDSDKCDCLogs", "login返回码 : " + httpResponse.getStatusLine().getStatusCode());
			// Every non-exception result comes from dealwithAuthResponseCode, including 111 for a
			// non-200 status. There is no network-check shortcut here.
			ErrorCode = dealwithAuthResponseCode(httpResponse, cipher, Account, Password, Verify, ctx);

		} catch (SocketTimeoutException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin SocketTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			ErrorCode = 303;
		} catch (ConnectTimeoutException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin ConnectTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			ErrorCode = 303;
		} catch (Exception e) {
			e.printStackTrace();
			if (e.toString().contains("refuse")) {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin refuse Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				ErrorCode = 202;
			} else {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				ErrorCode = 666;
			}
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return ErrorCode;
	}

	/**
	 * 处理auth请求返回内容
	 * 
	 * @param httpResponse
	 * @param cipher
	 * @param mAccount
	 * @param mPassword
	 * @param mVerify
	 * @param ctx
	 * @return
	 */
	// 0:成功;111:非200返回;202:连接被拒绝;303:连接超时;666:异常;777:工作流中处理时无数据;其他:服务器返回的错误码
	private static int dealwithAuthResponseCode(HttpResponse httpResponse, PortalCipher cipher, String mAccount,
			String mPassword, String mVerify, Context ctx) {
		// Follows the same code rules as dealwithResponseCode. Error-Code is replaced by the first
		// Sub-Error, 777 means no content stream, and 13 and 200 go to zsmUpdate. Only 0 decrypts
		// the body and hands it to getAuthInfo.
		int ErrorCode = 0;
		String pre_retData = null;
		try {
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				Header errorCodeHeader = httpResponse.getFirstHeader("Error-Code");
				// A missing or non-numeric Error-Code header raises an exception that the generic
				// catch maps to 666.
				ErrorCode = Integer.parseInt(errorCodeHeader.getValue());
				Logger.xjhui_write("hehe", "Error-Code : " + ErrorCode);
				Logger.write("GDSDKCDCLogs", "login Error-Code : " + ErrorCode);
				Header[] headers = httpResponse.getAllHeaders();
				for (int i = 0; i < headers.length; ++i) {
					Logger.write("GDSDKCDCLogs", "login headers " + headers[i]);
				}

				Header[] subErrorCodeHeaders = httpResponse.getHeaders("Sub-Error");
				// Sub-Error存在时对错误码赋值
				if (subErrorCodeHeaders != null && subErrorCodeHeaders.length > 0) {
					String subErrorCode = subErrorCodeHeaders[0].getValue();
					ErrorCode = Integer.parseInt(subErrorCode);
					Logger.xjhui_write("hehe", "Sub_Error : " + subErrorCode);
				}
				// 获取请求返回的响应实体数据
				InputStream inputStream = httpResponse.getEntity().getContent();
				if (null == inputStream) {
					// 工作流中处理时无数据
					ErrorCode = 777;
					return ErrorCode;
				}
				// 密钥过期以外的情况.字符串提取
				if ((ErrorCode != 13) && (ErrorCode != 200)) {
					pre_retData = convertInputStreamToString(inputStream);
				} else {
					// 密钥过期时按字节读取，不做编码转换
					byte[] contents = portalReadInputStream(inputStream);
					// 密钥过期补充
					cipher.zsmUpdate(contents);
					return ErrorCode;
				}
				// 处理成功
				if (ErrorCode == 0) {
					// 解密返回数据
					byte[] di_retData = cipher.zsmDecrypt(pre_retData.getBytes());
					String retData = new String(di_retData);
					Logger.write("GDSDKCDCLogs", "login retData : " + retData);
					getAuthInfo(retData, ctx);
				}
			} else {
				// Any status other than 200 gives 111, and the body is not read.
				return ErrorCode = 111;
			}
		} catch (SocketTimeoutException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin dealwithAuthResponseCode SocketTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			ErrorCode = 303;
		} catch (ConnectTimeoutException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin dealwithAuthResponseCode ConnectTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			ErrorCode = 303;
		} catch (Exception e) {
			e.printStackTrace();
			if (e.toString().contains("refuse")) {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin dealwithAuthResponseCode refuse Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				ErrorCode = 202;
			} else {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin dealwithAuthResponseCode Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				ErrorCode = 666;
			}
		}
		return ErrorCode;
	}

	/**
	 * Chooses between two templates that differ only in the verify element. The same non-null,
	 * non-empty test on mVerify later picks the matching argument list, seven values for the
	 * verify template and six for the other. A mismatch would leave a placeholder unfilled and
	 * make String.format throw.
	 */
	private static String BuildAuthPackage(Context ctx, String mAccount, String mPassword, String mLocalTime,
			String mVerify) {
		Logger.xjhui_write("hehe", "vertify :" + mVerify);
		String baseAuthPackage;
		// "".equals(null) is false, so the null check on the right is what sends a null mVerify to
		// the template without verify.
		if (!("".equals(mVerify)) && (null != mVerify)) {
			baseAuthPackage = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<request>"
					+ "<user-agent>%s</user-agent>" + "<client-id>%s</client-id>" + "<userid>%s</userid>"
					+ "<passwd>%s</passwd>" + "<verify>%s</verify>" + "<ticket>%s</ticket>"
					+ "<local-time>%s</local-time>" + "</request>";
		} else {
			baseAuthPackage = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<request>"
					+ "<user-agent>%s</user-agent>" + "<client-id>%s</client-id>" + "<userid>%s</userid>"
					+ "<passwd>%s</passwd>" + "<ticket>%s</ticket>" + "<local-time>%s</local-time>" + "</request>";
		}
		// Null here means the ticket key was never written. An empty ticket left by
		// RemoveTicketSPdata is not null and still produces a package.
		String mTicket = GDPreferencesUtils.getString(ctx, GDConstant.TICKET, null);
		Logger.xjhui_write("hehe", "auth ticket :" + mTicket);
		if (null == mTicket) {
			return null;
		}
		String reAuthPackage;
		if (!("".equals(mVerify)) && (null != mVerify)) {
			// User-supplied values and the ticket are escaped so characters such as < or & cannot
			// change the element structure. User agent, client id and local time go in as given.
			reAuthPackage = String.format(baseAuthPackage, GDLoginParams.getTicketUserAgent(ctx),
					GDLoginParams.getClientId(ctx), escapeXml(mAccount), escapeXml(mPassword), escapeXml(mVerify),
					escapeXml(mTicket), mLocalTime);
		} else {
			reAuthPackage = String.format(baseAuthPackage, GDLoginParams.getTicketUserAgent(ctx),
					GDLoginParams.getClientId(ctx), escapeXml(mAccount), escapeXml(mPassword), escapeXml(mTicket),
					mLocalTime);
		}
		return reAuthPackage;
	}

	/**
	 * Replaces the five XML predefined entities so account, password, verify code and ticket stay
	 * inside their elements. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Null returns
	 * null, which String.format then prints as "null".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The capacity starts at the input length and grows as entities expand the output, for
		// example one '&' adds four extra characters.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 处理auth
	 *
	 * @param retData
	 * @param ctx
	 */
	private static void getAuthInfo(String retData, Context ctx) {
		// Each recognised value is saved immediately through GDPreferencesUtils.putString, with no
		// END_TAG commit. Values read before a parse error therefore stay stored.
		try {
			XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(new ByteArrayInputStream(retData.getBytes()), "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				try {
					String localTag = pullParser.getName();
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:

						// Tag names match at any depth, and a repeated element overwrites the
						// earlier stored value. A reply that lacks keep-url or term-url leaves
						// isloginSuccess false.
						if ("userid".equals(localTag)) {
							GDPreferencesUtils.putString(ctx, GDConstant.USERID, pullParser.nextText());
						} else if ("keep-retry".equals(localTag)) {
							GDPreferencesUtils.putString(ctx, GDConstant.KEEP_RETRY, pullParser.nextText());
						} else if ("keep-url".equals(localTag)) {
							String url = pullParser.nextText();
							Logger.write("GDSDKCDCLogs", "keepurl : " + url);
							GDPreferencesUtils.putString(ctx, GDConstant.KEEP_URL, url);
						} else if ("term-url".equals(localTag)) {
							GDPreferencesUtils.putString(ctx, GDConstant.TERM_URL, pullParser.nextText());
						}
						break;
					}
					event = pullParser.next();
				} catch (NumberFormatException e) {
					Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin getAuthInfo NumberFormatException");
					Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("GDSDKCDCLogs", e.toString());
					e.printStackTrace();
					break;
				} catch (IOException e) {
					Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin getAuthInfo IOException");
					Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("GDSDKCDCLogs", e.toString());
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin getAuthInfo XmlPullParserException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Same cipher setup and request as DoLogin, except that the ticket comes from the caller, not
	 * from stored preferences. A null ticket gives 666 without a request. The reply goes to
	 * dealwithPcAuthResponseCode, which stores none of the login values.
	 */
	public static int DoPcLogin(String Account, String Password, String Verify, String ticket,Context ctx) {
		Logger.write("GDSDKCDCLogs", "DoPcLogin mAccount : " + Account);
		int ErrorCode = 0;
		PortalShared portal = PortalShared.getInstance();
		PortalCipher cipher = portal.getPortalCipher();
		if (cipher == null) {
			cipher = new PortalCipher();
			portal.setPortalCipher(cipher);
		}
		cipher.setContext(ctx);
		if (!cipher.isInitial()) {
			cipher.zsmInitial();
		}
		cipher.setUser(Account);
		cipher.getZsmInfo();
		String mLocalTime = PortalInfoMgr.genLocalTime();
		// An empty-string ticket is not null, so it still builds and sends a package.
		String authPackage = PcBuildAuthPackage(ctx, Account, Password, mLocalTime, Verify, ticket);
		if (authPackage == null) {
			ErrorCode = 666;
			return ErrorCode;
		}
		byte[] cipherPackage = cipher.zsmEncrypt(authPackage.getBytes());
		if (cipherPackage == null) {
			ErrorCode = 999;
			return ErrorCode;
		}
		String checksum = PortalInfoMgr.genMD5(cipherPackage);

		// Uses the same AUTHAUTHURL endpoint as DoLogin. The difference between the two lies in
		// where the ticket comes from and what is done with the reply.
		String url = GDPreferencesUtils.getString(ctx, GDConstant.AUTHAUTHURL, "");
		Logger.write("GDSDKCDCLogs", "DoPcLogin url : " + url);

		// 登陆
		DefaultHttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			long defaultTimeout = 30 * 1000;
			ConnManagerParams.setTimeout(httpParameters, defaultTimeout);
			httpParameters.setIntParameter("http.connection.timeout", CONNECTION_TIMEOUT);
			httpParameters.setIntParameter("http.socket.timeout", SO_TIMEOUT);

			HttpPost httpPostRequest = new HttpPost(url);
			httpPostRequest.setHeader("Accept", "*/*");
			httpPostRequest.setHeader("Content-type", "text/html");
			httpPostRequest.addHeader("User-Agent", GDLoginParams.getTicketUserAgent(ctx));
			httpPostRequest.addHeader("Algo-ID", cipher.getAlgoId());
			httpPostRequest.addHeader("Client-ID", GDLoginParams.getClientId(ctx));
			httpPostRequest.addHeader("CDC-Checksum", checksum);

			Logger.write("GDSDKCDCLogs", "DoPcLogin cipherPackage : " + cipherPackage);
			httpPostRequest.setEntity(new StringEntity(new String(cipherPackage)));
			HttpResponse httpResponse = httpClient.execute(httpPostRequest);

			Logger.xjhui_write("hehe", "DoPcLogin返回码 : " + httpResponse.getStatusLine().getStatusCode());
			Logger.write("GDSDKCDCLogs", "DoPcLogin返回码 : " + httpResponse.getStatusLine().getStatusCode());

			// Only the HTTP response and the cipher are used by the handler. The account, password
			// and verify arguments do not affect the returned code.
			ErrorCode = dealwithPcAuthResponseCode(httpResponse, cipher, Account, Password, Verify);

		} catch (SocketTimeoutException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoPcLogin SocketTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			ErrorCode = 303;
		} catch (ConnectTimeoutException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoPcLogin ConnectTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			ErrorCode = 303;
		} catch (Exception e) {
			e.printStackTrace();
			if (e.toString().contains("refuse")) {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoPcLogin refuse Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				ErrorCode = 202;
			} else {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoPcLogin Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				ErrorCode = 666;
			}
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return ErrorCode;
	}

	/**
	 * Same template choice, escaping and argument counts as BuildAuthPackage. The ticket comes
	 * from the mticket parameter, so preferences are not read.
	 */
	private static String PcBuildAuthPackage(Context ctx, String mAccount, String mPassword, String mLocalTime,
			String mVerify, String mticket) {
		Logger.xjhui_write("hehe", "PcBuildAuthPackage vertify :" + mVerify);
		String baseAuthPackage;
		if (!("".equals(mVerify)) && (null != mVerify)) {
			baseAuthPackage = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<request>"
					+ "<user-agent>%s</user-agent>" + "<client-id>%s</client-id>" + "<userid>%s</userid>"
					+ "<passwd>%s</passwd>" + "<verify>%s</verify>" + "<ticket>%s</ticket>"
					+ "<local-time>%s</local-time>" + "</request>";
		} else {
			baseAuthPackage = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<request>"
					+ "<user-agent>%s</user-agent>" + "<client-id>%s</client-id>" + "<userid>%s</userid>"
					+ "<passwd>%s</passwd>" + "<ticket>%s</ticket>" + "<local-time>%s</local-time>" + "</request>";
		}
		Logger.xjhui_write("hehe", "PcBuildAuthPackage ticket :" + mticket);
		if (null == mticket) {
			return null;
		}
		String reAuthPackage;
		if (!("".equals(mVerify)) && (null != mVerify)) {
			reAuthPackage = String.format(baseAuthPackage, GDLoginParams.getTicketUserAgent(ctx),
					GDLoginParams.getClientId(ctx), escapeXml(mAccount), escapeXml(mPassword), escapeXml(mVerify),
					escapeXml(mticket), mLocalTime);
		} else {
			reAuthPackage = String.format(baseAuthPackage, GDLoginParams.getTicketUserAgent(ctx),
					GDLoginParams.getClientId(ctx), escapeXml(mAccount), escapeXml(mPassword), escapeXml(mticket),
					mLocalTime);
		}
		return reAuthPackage;
	}

	private static int dealwithPcAuthResponseCode(HttpResponse httpResponse, PortalCipher cipher, String mAccount,
			String mPassword, String mVerify) {
		// Maps codes the same way as dealwithAuthResponseCode, and a 0 code stays 0. For codes
		// other than 13 and 200 the body is read as text and then dropped, so nothing is decrypted
		// or stored. For example, Sub-Error 200 sends the raw body to zsmUpdate and returns 200.
		int ErrorCode = 0;
		try {
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				Header errorCodeHeader = httpResponse.getFirstHeader("Error-Code");
				ErrorCode = Integer.parseInt(errorCodeHeader.getValue());
				Logger.xjhui_write("hehe", "Error-Code : " + ErrorCode);
				Logger.write("GDSDKCDCLogs", "login Error-Code : " + ErrorCode);
				Header[] headers = httpResponse.getAllHeaders();
				for (int i = 0; i < headers.length; ++i) {
					Logger.write("GDSDKCDCLogs", "login headers " + headers[i]);
				}

				Header[] subErrorCodeHeaders = httpResponse.getHeaders("Sub-Error");
				// Sub-Error存在时对错误码赋值
				if (subErrorCodeHeaders != null && subErrorCodeHeaders.length > 0) {
					String subErrorCode = subErrorCodeHeaders[0].getValue();
					ErrorCode = Integer.parseInt(subErrorCode);
					Logger.xjhui_write("hehe", "Sub_Error : " + subErrorCode);
				}
				// 获取请求返回的响应实体数据
				InputStream inputStream = httpResponse.getEntity().getContent();
				if (null == inputStream) {
					// 工作流中处理时无数据
					ErrorCode = 777;
					return ErrorCode;
				}
				// 密钥过期以外的情况.字符串提取
				if ((ErrorCode != 13) && (ErrorCode != 200)) {
					convertInputStreamToString(inputStream);
				} else {
					// 密钥过期时按字节读取，不做编码转换
					byte[] contents = portalReadInputStream(inputStream);
					// 密钥过期补充
					cipher.zsmUpdate(contents);
					return ErrorCode;
				}
			} else {
				// A non-200 status gives 111 before any header or the body is read.
				return ErrorCode = 111;
			}
		} catch (SocketTimeoutException e) {
			// The exception mapping matches DoPcLogin, so callers see 303, 202 or 666 whether a
			// failure happened during the request or while reading the reply.
			Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin dealwithAuthResponseCode SocketTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			ErrorCode = 303;
		} catch (ConnectTimeoutException e) {
			Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin dealwithAuthResponseCode ConnectTimeoutException");
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
			ErrorCode = 303;
		} catch (Exception e) {
			e.printStackTrace();
			if (e.toString().contains("refuse")) {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin dealwithAuthResponseCode refuse Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				ErrorCode = 202;
			} else {
				Logger.write("GDSDKCDCLogs", "LoginUtils DoLogin dealwithAuthResponseCode Exception");
				Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
				Logger.write("GDSDKCDCLogs", e.toString());
				ErrorCode = 666;
			}
		}
		return ErrorCode;
	}
}
