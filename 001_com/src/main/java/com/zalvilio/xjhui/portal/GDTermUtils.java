package com.zalvilio.xjhui.portal;

import android.content.Context;

import com.zalvilio.xjhui.loginUtils.GDLoginOutUtils;

/**
 * Takes a session off line: the account's own or, with another ticket, another device's. The
 * reason goes to the portal with the request; the result is the portal's code.
 */
public class GDTermUtils {

    public static int doTerm(Context context, int reason, String userName, String ticket) {
        return GDLoginOutUtils.DoLoginOut(reason, ticket, context);
    }
}
