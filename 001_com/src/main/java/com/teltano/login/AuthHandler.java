package com.teltano.login;

import android.content.Context;

import java.util.List;

/**
 * Signs the user in with one social platform account: authorize gets an access token, login
 * turns the token into the account (open) id, which comes back through
 * LoginListener.onLoginSuccess with the platform code. The work is done by the platform's own
 * login (see LoginManager); a platform that has none answers every request with an error.
 */
public class AuthHandler {

    /** Platform codes: they prefix the bound account names ("01_", "02_" ...). */
    public static final int TYPE_QQ = 1;
    public static final int TYPE_SINA = 2;
    public static final int TYPE_RENREN = 3;
    public static final int TYPE_WECHAT = 7;

    private final String name;
    private final AuthListener platform;
    private LoginListener profileListener;

    public AuthHandler(String name, AuthListener platform) {
        this.name = name;
        this.platform = platform;
    }

    /** The platform key: "Tecent", "Sina", "RenRen" or "WeiChat". */
    public String getName() {
        return name;
    }

    public int getType() {
        return typeOf(name);
    }

    public static int typeOf(String name) {
        if ("Tecent".equals(name)) {
            return TYPE_QQ;
        } else if ("Sina".equals(name)) {
            return TYPE_SINA;
        } else if ("RenRen".equals(name)) {
            return TYPE_RENREN;
        } else if ("WeiChat".equals(name)) {
            return TYPE_WECHAT;
        }
        return 0;
    }

    public boolean isAvailable() {
        return platform != null && platform.isEnabled();
    }

    /** Asks the platform for an access token; the callback gets it, an error text or a cancel. */
    public void authorize(Context context, LoginCallback callback) {
        if (platform == null) {
            if (callback != null) {
                callback.onError(unavailable());
            }
            return;
        }
        platform.authorize(context, callback);
    }

    /** Logs in with an access token (or auth code): the listener gets the account id. */
    public void login(String token, LoginListener listener) {
        if (platform == null) {
            if (listener != null) {
                listener.onLoginError(getType(), unavailable());
            }
            return;
        }
        platform.loginWithToken(token, listener);
    }

    /** Authorizes, then logs in with the token it got. */
    public void startLogin(Context context, final LoginListener listener) {
        authorize(context, new LoginCallback() {
            @Override
            public void onSuccess(String token) {
                login(token, listener);
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onLoginError(getType(), message);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /** Where the user's platform profile (name, avatar, gender) goes when fetchUserInfo runs. */
    public void setProfileListener(LoginListener listener) {
        this.profileListener = listener;
    }

    public LoginListener getProfileListener() {
        return profileListener;
    }

    /** Fetches the user's profile on the platform; without a listener the profile listener gets it. */
    public void fetchUserInfo(LoginListener listener) {
        LoginListener target = listener != null ? listener : profileListener;
        if (platform == null) {
            if (target != null) {
                target.onLoginError(getType(), unavailable());
            }
            return;
        }
        platform.fetchUserInfo(target);
    }

    /** Invites friends on the platform: no platform offers it in this build, so it fails. */
    public void invite(Context context, List<?> users, LoginListener listener) {
        if (listener != null) {
            listener.onLoginError(getType(), unavailable());
        }
    }

    /** The same invite, naming where it was asked from. */
    public void invite(Context context, List<?> users, LoginListener listener, String source) {
        invite(context, users, listener);
    }

    private String unavailable() {
        return name + " login is not available";
    }
}
