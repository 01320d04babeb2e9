package com.teltano.login;

/**
 * Told how an authorization on a social platform ended: the access token, an error text, or a
 * cancel. The install check of a platform app reports through the two install hooks.
 */
public interface LoginCallback {

    void onSuccess(String token);

    void onError(String message);

    void onCancel();

    /** The platform handed out an access token: the authorization succeeded with it. */
    default void onAccessToken(String token) {
        onSuccess(token);
    }

    default void onInstalled(String appId) {
    }

    default void onNotInstalled(String appId) {
    }
}
