package com.zalvilio.xjhui.portal.other;

/**
 * The school Wi-Fi configuration helpers under the portal package's name.
 */
public class GDWifiDefaultUtils extends com.zalvilio.xjhui.loginUtils.GDWifiDefaultUtils {
}
