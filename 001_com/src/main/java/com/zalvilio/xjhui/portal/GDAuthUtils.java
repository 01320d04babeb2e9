package com.zalvilio.xjhui.portal;

import android.content.Context;

import com.zalvilio.xjhui.loginUtils.GDLoginUtils;

/**
 * Logs the account on with the session ticket; the result is the portal's code, 0 when online.
 */
public class GDAuthUtils {

    public static int doAuth(Context context, String userName, String password, String verifyCode) {
        return GDLoginUtils.DoLogin(userName, password, verifyCode, context);
    }
}
