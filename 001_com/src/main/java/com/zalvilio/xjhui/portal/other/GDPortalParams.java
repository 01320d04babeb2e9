package com.zalvilio.xjhui.portal.other;

import android.content.Context;

import com.zalvilio.utils.GDMyTools;
import com.zalvilio.xjhui.loginUtils.GDLoginParams;

/**
 * The portal request parameters under the portal package's name.
 */
public class GDPortalParams extends GDLoginParams {

    /** The portal address in a redirect page: the first link that carries wlanuserip. */
    public static String getHtmlUrl(String html) {
        return GDMyTools.getHtmlUrl(html);
    }

    public static String getIpv4(Context context) {
        return getip(context);
    }

    public static String getPortalUserAgent(Context context) {
        return getUserAgent(context);
    }
}
