package com.teltano.login;

import android.content.Context;

/**
 * A social platform the user can authorize and log in with. getCallback names the platform; it
 * keys the stored token and, for web logins, is the page the login starts from.
 */
public interface AuthListener {

    String getCallback();

    void authorize(Context context, LoginCallback callback);

    void login(LoginListener listener);

    void loginWithToken(String token, LoginListener listener);

    /** Gets the platform ready to share: authorizes it unless a subclass knows better. */
    default void prepare(Context context, LoginCallback callback) {
        authorize(context, callback);
    }

    default boolean isEnabled() {
        return true;
    }

    /** Tells the callback whether the platform's own app is installed; web platforms need none. */
    default void checkWeChatInstalled(Context context, LoginCallback callback) {
        if (callback != null) {
            callback.onInstalled(getCallback());
        }
    }

    default void onAuthResult(String results, LoginListener listener) {
    }

    default void onAuthError(LoginListener listener) {
    }

    default void fetchUserInfo(LoginListener listener) {
        login(listener);
    }
}
