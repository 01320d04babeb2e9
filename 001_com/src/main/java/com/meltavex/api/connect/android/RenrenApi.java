package com.meltavex.api.connect.android;

/**
 * The Renren API methods the app calls.
 */
public interface RenrenApi {
    String SHARE = "share.share";
    String USERS_GET_INFO = "users.getInfo";
    String NOTIFICATIONS_SEND = "notifications.send";
    String USERS_GET_LOGGED_IN_USER = "users.getLoggedInUser";
}
