package com.zalvilio.xjhui.loginUtils;

import android.content.Context;

import com.zalvilio.utils.Constant;
import com.zalvilio.utils.PreferencesUtils;

/**
 * The older portal's request parameters: those of GDLoginParams, plus the account with the
 * school's suffix.
 */
public class LoginParams extends GDLoginParams {

    /** The account name as the portal expects it: the number followed by the stored suffix. */
    public static String getAccount(String number, Context context) {
        return number + PreferencesUtils.getString(context, Constant.AUTHPOSTFIX, "");
    }

    public static String getIpv4(Context context) {
        return getip(context);
    }
}
