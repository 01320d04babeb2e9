package com.meltavex.api.connect.android;

import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the parameters of an authorization redirect, from its query and its fragment.
 */
public class CursorAdapterBase {

    public static Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
        for (String name : uri.getQueryParameterNames()) {
            values.putString(name, uri.getQueryParameter(name));
        }
        return values;
    }
}
