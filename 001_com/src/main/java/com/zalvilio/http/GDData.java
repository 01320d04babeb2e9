package com.zalvilio.http;

import android.net.Uri;

/**
 * Builds the query strings of the portal's statistics pages.
 */
public class GDData {

    /** The query of the used-time page: the account and its domain. */
    public String useRedtimeRequestUrl(String uid, String domain) {
        return "uid=" + Uri.encode(uid == null ? "" : uid) + "&domain=" + Uri.encode(domain == null ? "" : domain);
    }
}
