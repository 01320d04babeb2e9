package com.zalvilio.xjhui.portal;

import android.content.Context;

import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.loginUtils.GDKeepUtils;

/**
 * Asks the portal which devices are online with the account. On code 0 the list (JSON) is stored
 * under "querylist" for the terminal management page.
 */
public class GDQueryUtils {

    public static int doQuery(Context context, String userName) {
        String ticket = GDPreferencesUtils.getString(context, GDConstant.TICKET, "");
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><user-name>" + userName
                + "</user-name><ticket>" + ticket + "</ticket></request>";
        GDKeepUtils.PortalReply reply = GDKeepUtils.post(context, GDConstant.QueryURL, body);
        if (reply.code == 0 && reply.data != null) {
            GDPreferencesUtils.putString(context, "querylist", reply.data);
        }
        return reply.code;
    }
}
