package com.meltavex.api.connect.android;

import android.content.Context;

import com.meltavex.api.connect.android.auth.AuthListener;
import com.teltano.login.oauth.TokenStore;

/**
 * The Renren client: its app keys, the redirect that ends a web authorization, and the
 * authorization itself. Its token store starts the web login at the redirect url.
 */
public class Renren extends TokenStore {
    private static final Renren instance = new Renren();

    private String apiKey;
    private String secret;
    private String appId;

    public static Renren getInstance() {
        return instance;
    }

    public void init(String apiKey, String secret, String appId) {
        this.apiKey = apiKey;
        this.secret = secret;
        this.appId = appId;
    }

    public void setRedirectUrl(String redirectUrl) {
        RenrenSdk.getInstance().setRedirectUrl(redirectUrl);
    }

    /** Hands the listener to the web authorization that the login screen runs next. */
    public void authorize(Context context, AuthListener listener) {
        RenrenSdk.getInstance().setAuthListener(listener);
    }

    @Override
    public String getCallback() {
        return RenrenSdk.getInstance().getRedirectUrl();
    }
}
