package com.teltano.login;

import com.teltano.login.oauth.WeChatLogin;
import com.teltano.share.ShareManager2;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the login of a social platform by its key ("Tecent", "Sina", "RenRen", "WeiChat"):
 * WeChat has its own login, the other platforms log in through their share platform.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private final Map<String, AuthListener> logins = new HashMap<String, AuthListener>();
    private final Map<String, AuthHandler> providers = new HashMap<String, AuthHandler>();

    protected LoginManager() {
        logins.put("WeiChat", new WeChatLogin());
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** The platform's login, or null for an unknown platform. */
    public static AuthListener getLogin(String platform) {
        AuthListener login = instance.logins.get(platform);
        return login != null ? login : ShareManager2.findPlatform(platform);
    }

    /**
     * The sign-in handler of a platform; an unknown or unserved platform gets a handler that
     * answers with errors. One handler per platform, so a profile listener set on it stays.
     */
    public static synchronized AuthHandler getProvider(String platform) {
        AuthHandler handler = instance.providers.get(platform);
        if (handler == null) {
            handler = new AuthHandler(platform, getLogin(platform));
            instance.providers.put(platform, handler);
        }
        return handler;
    }
}
