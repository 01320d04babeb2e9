package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.ServerSetting;

/**
 * The parts of the app's server requests that every request shares: the query mark, the common
 * query parameters (version, channel, screen size), the device id that GET requests end with, and
 * the user agents.
 */
public class AppConstants {

    // one character: HttpMethod cuts a URL at its first QUERY_MARK
    public static final String QUERY_MARK = "?";

    /**
     * A parameter that HttpMethod leaves out of the query while it has no value. A GET whose query
     * holds it does not wait for the server device id.
     */
    public static final String SKIP_NULL_PARAM_KEY = "skip_null";

    // the user agent of the app's own HTTP requests
    public static final String USER_AGENT = "Loocha Android";
    // appended to a web view's user agent
    public static final String USER_AGENT_SUFFIX = " Loocha";

    public static String userAgent = USER_AGENT;
    public static String userAgentSuffix = USER_AGENT_SUFFIX.trim();

    // set at start: "&pubc=" and the channel
    public static String channelParam = "";
    // set at start: "&rl=" and the screen size
    public static String resolutionParams = "";
    // major*1000000 + minor*1000 + patch, set by SystemUtil and ApplicationUtil
    public static String numericVersion = "";
    public static String versionNumber = "";

    // the common parameters, each after "&"
    private static String commonParams() {
        String version = !StringUtils.isEmpty(versionNumber) ? versionNumber : numericVersion;
        return "&v=" + version + channelParam + resolutionParams;
    }

    // a query of the common parameters: "?" then the parameters
    public static String getQueryPrefix() {
        return QUERY_MARK + commonParams().substring(1);
    }

    // the common parameters to put after the "?" of a query that has its own: "v=..&"
    public static String getQueryMiddle() {
        return commonParams().substring(1) + "&";
    }

    // ends a GET query: the server's device id
    public static String getQuerySuffix() {
        return "&did=" + ServerSetting.getServerDeviceId();
    }

    public static String getUrlSuffix() {
        return getQueryPrefix();
    }

    public static String getUrlMarkQuery() {
        return getQueryPrefix();
    }

    public static String getUrlMarkParams() {
        return getQueryMiddle();
    }

    // the web server's URL, which share links are made relative to
    public static String getBaseUrl() {
        return LoochaCookie.getWebServerUrl();
    }

    public static String getServerUrl() {
        return LoochaCookie.getWebServerUrl();
    }

    public static String getUrlPart() {
        return LoochaCookie.getWebServerUrl();
    }

    public static String getUrlPrefix() {
        return LoochaCookie.getWebServerUrl();
    }
}
