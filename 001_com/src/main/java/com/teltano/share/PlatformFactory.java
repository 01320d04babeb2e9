package com.teltano.share;

import com.teltano.login.AuthListener;
import com.teltano.login.LoginManager;

/**
 * Finds a social platform by its name, to authorize or log in with it.
 */
public class PlatformFactory {

    public static AuthListener getPlatform(String name) {
        return LoginManager.getLogin(name);
    }
}
