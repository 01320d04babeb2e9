package com.teltano.login;

/**
 * Told how a login with a social platform account ended: the platform's answer (such as the user
 * info or the open id) with the platform code, or an error code with its text.
 */
public interface LoginListener {

    void onLoginSuccess(Object result, int platform);

    void onLoginError(int code, String message);
}
