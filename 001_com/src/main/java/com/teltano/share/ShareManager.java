package com.teltano.share;

import android.content.Context;

import com.teltano.b.share.ShareBase;
import com.teltano.login.LoginCallback;
import com.teltano.share.content.ShareContent2;

import java.util.ArrayList;
import java.util.List;

/**
 * The share manager the screens use: finds the platforms, tells which are bound (authorized) and
 * authorizes them. The sharing itself is ShareManager2's.
 */
public class ShareManager extends ShareManager2 {

    protected ShareManager() {
        super();
    }

    public static ShareManager getInstance() {
        return (ShareManager) ShareManager2.getInstance();
    }

    @SuppressWarnings("rawtypes")
    public ShareBase getPlatform(String key) {
        return findPlatform(key);
    }

    public boolean isRegistered(String key) {
        return findPlatform(key) != null;
    }

    /** A platform is bound while it holds a valid access token. */
    public boolean isBound(String key) {
        ShareBase<?> platform = findPlatform(key);
        return platform != null && platform.isTokenValid();
    }

    public boolean isAuthorized(String key) {
        return isBound(key);
    }

    /** The keys of the external platforms the user has bound. */
    public List<String> getBoundChannels() {
        List<String> bound = new ArrayList<String>();
        for (String key : getAvailablePlatforms()) {
            if (isBound(key)) {
                bound.add(key);
            }
        }
        return bound;
    }

    public List<String> getSelectedPlatforms() {
        return getBoundChannels();
    }

    public void authorize(Context context, String key, LoginCallback callback) {
        authorizePlatform(context, key, callback);
    }

    public void login(Context context, String key, LoginCallback callback) {
        authorizePlatform(context, key, callback);
    }

    /** Binds (authorizes) a platform so later shares can go to it. */
    public void bind(Context context, String key, LoginCallback callback) {
        authorizePlatform(context, key, callback);
    }

    public void register(Context context, String key, LoginCallback callback) {
        authorizePlatform(context, key, callback);
    }
}
