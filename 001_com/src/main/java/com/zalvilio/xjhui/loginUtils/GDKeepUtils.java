package com.zalvilio.xjhui.loginUtils;

import android.content.Context;

import com.zalvilio.dykeylib.PortalCipher;
import com.zalvilio.http.GDHttp;
import com.zalvilio.httppap.PortalInfoMgr;
import com.zalvilio.httppap.PortalShared;
import com.zalvilio.network.ResponseInfo;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The portal's keep-alive: while online, the session is refreshed at the interval the portal gave.
 * The result is the portal's code (its Error-Code header): 0 when still online, 999 when the
 * request could not be encrypted, 111 when the portal did not answer with 200.
 */
public class GDKeepUtils {

    /** The code and decrypted data of an encrypted portal request. */
    public static class PortalReply {
        public final int code;
        public final String data;

        PortalReply(int code, String data) {
            this.code = code;
            this.data = data;
        }
    }

    public static int DoKeep(Context context) {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><user-agent>"
                + GDLoginParams.getTicketUserAgent(context) + "</user-agent><client-id>"
                + GDLoginParams.getClientId(context) + "</client-id><ticket>"
                + GDPreferencesUtils.getString(context, GDConstant.TICKET, "") + "</ticket><local-time>"
                + PortalInfoMgr.genLocalTime() + "</local-time></request>";
        PortalReply reply = post(context, GDConstant.KEEP_URL, body);
        // the portal gives the interval of the next refresh, which the time service waits
        Matcher interval = Pattern.compile("<interval>(\\d+)</interval>").matcher(reply.data == null ? "" : reply.data);
        if (interval.find()) {
            GDPreferencesUtils.putString(context, GDConstant.INTERVAL, interval.group(1));
        }
        return reply.code;
    }

    /**
     * Encrypts the body with the session cipher and POSTs it to the url stored under urlKey,
     * with the headers every portal request carries.
     */
    public static PortalReply post(Context context, String urlKey, String body) {
        PortalShared shared = PortalShared.getInstance();
        PortalCipher cipher = shared.getPortalCipher();
        if (cipher == null) {
            cipher = new PortalCipher();
            shared.setPortalCipher(cipher);
        }
        cipher.setContext(context);
        if (!cipher.isInitial()) {
            cipher.zsmInitial();
        }
        cipher.setUser(GDPreferencesUtils.getString(context, "UID", ""));
        byte[] encrypted = cipher.zsmEncrypt(body.getBytes());
        if (encrypted == null) {
            return new PortalReply(999, null);
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", GDLoginParams.getTicketUserAgent(context));
        headers.put("Algo-ID", cipher.getAlgoId());
        headers.put("Client-ID", GDLoginParams.getClientId(context));
        headers.put("CDC-Checksum", PortalInfoMgr.genMD5(encrypted));
        ResponseInfo response = GDHttp.postString(GDPreferencesUtils.getString(context, urlKey, ""), headers,
                "text/html", new String(encrypted));
        if (response.getStatusCode() != 200) {
            return new PortalReply(111, null);
        }
        byte[] plain = response.getResponseContent() == null ? null : cipher.zsmDecrypt(response.getResponseContent().getBytes());
        String code = response.getErrorCode();
        return new PortalReply(code == null ? 0 : Integer.parseInt(code.trim()), plain == null ? null : new String(plain));
    }
}
