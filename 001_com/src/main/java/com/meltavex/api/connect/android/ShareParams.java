package com.meltavex.api.connect.android;

import android.os.Bundle;
import android.text.TextUtils;

import com.meltavex.api.connect.android.exception.RenrenException;

/**
 * Builds the parameters of a Renren share; a share needs a token and a link or a description.
 */
public class ShareParams {

    public static Bundle build(String accessToken, String name, String description, String url, String imageUrl,
                               String caption, String actionName, String actionLink, String message) throws RenrenException {
        if (TextUtils.isEmpty(accessToken)) {
            throw new RenrenException("no access token");
        }
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(description)) {
            throw new RenrenException("nothing to share");
        }
        Bundle params = new Bundle();
        params.putString("access_token", accessToken);
        params.putString("name", name);
        params.putString("description", description);
        params.putString("url", url);
        params.putString("image", imageUrl);
        params.putString("caption", caption);
        params.putString("action_name", actionName);
        params.putString("action_link", actionLink);
        params.putString("message", message);
        return params;
    }
}
