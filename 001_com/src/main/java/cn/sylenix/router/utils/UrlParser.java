package cn.sylenix.router.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a url into its parts. Query values are returned as they stand in the url, still
 * encoded, so a caller decodes a value such as a nested redirect url itself.
 */
public class UrlParser {

    public static String getScheme(String url) {
        return url == null ? null : Uri.parse(url).getScheme();
    }

    public static String getPath(String url) {
        return url == null ? null : Uri.parse(url).getPath();
    }

    public static int getPort(String url) {
        return url == null ? -1 : Uri.parse(url).getPort();
    }

    public static List<String> getParamNames(String url) {
        return new ArrayList<String>(getQueryParams(url).keySet());
    }

    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (url == null) {
            return params;
        }
        String query = Uri.parse(url).getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
