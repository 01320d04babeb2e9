package com.zalvilio.xjhui.portal;

import android.content.Context;

import com.zalvilio.xjhui.loginUtils.GDLoginUtils;

/**
 * Asks the portal for a session ticket for the account; the result is the portal's code, 0 when
 * the ticket was stored.
 */
public class GDTicketUtils {

    public static int doTicket(Context context, String userName, boolean checkNetwork) {
        return GDLoginUtils.DoTicket(userName, checkNetwork, context);
    }
}
