package com.zalvilio.xjhui.loginUtils;

import android.content.Context;

import com.zalvilio.utils.Constant;

/**
 * The older portal's keep-alive, the same request as GDKeepUtils.
 */
public class KeepUtils {

    public static int DoKeep(Context context) {
        return GDKeepUtils.post(context, Constant.KEEP_URL, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><ticket>"
                + com.zalvilio.utils.PreferencesUtils.getString(context, Constant.TICKET, "") + "</ticket></request>").code;
    }
}
