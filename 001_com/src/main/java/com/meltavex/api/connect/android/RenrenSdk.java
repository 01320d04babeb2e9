package com.meltavex.api.connect.android;

import com.meltavex.api.connect.android.auth.AuthListener;

/**
 * The state of the running Renren web authorization: who hears it and where it redirects.
 */
public class RenrenSdk {
    private static final RenrenSdk instance = new RenrenSdk();
    private AuthListener authListener;
    private String redirectUrl = "";

    public static RenrenSdk getInstance() {
        return instance;
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
