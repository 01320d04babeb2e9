/*
 * Keeps one platform's OAuth access token and its expiry in the shared "share_token" preferences.
 * Every key is built from the subclass's getCallback() string, so each platform has its own slots.
 * isTokenValid loads lazily from preferences and compares the expiry, in seconds, against SNTP
 * time. The open id lives under callback + "_open_id" and is written through the static methods;
 * saveToken deletes it, so a new open id must be saved after the token. The AuthListener methods
 * are empty here, and subclasses override the ones they use.
 */
package com.teltano.login.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltano.login.AuthListener;
import com.teltano.login.LoginCallback;
import com.teltano.login.LoginListener;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.service.SntpTimeService;

public abstract class TokenStore implements AuthListener {

    protected String token;
    protected long expiresAt;
    protected boolean loaded = false;

    /**
     * 是否有效（未过期）
     */
    public boolean isTokenValid() {
        if ((token == null) || !loaded) {
            loadToken();
        }
        boolean isValid = false;
        // A blank token is invalid even if its expiry lies ahead, and an expiry equal to the
        // current second still counts as valid.
        if ((token != null) && !token.trim().equals("")) {
            if (expiresAt >= (SntpTimeService.getInstance().getCurrentTime() / 1000)) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * 保存授权信息。access_token和expires_in。根据expires_in计算出过期时间
     */
    protected boolean saveToken(String acessToken, String expires_in) {
        // -1 marks a failed parse, so an expires_in that is null, non-numeric or exactly "-1"
        // saves nothing and returns false. A null token does the same.
        long newExpiresIn = -1;
        try {
            newExpiresIn = Long.parseLong(expires_in);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if ((acessToken != null) && (newExpiresIn != -1)) {
            // expire one hour earlier than the server says
            long newExpiresAt = (SntpTimeService.getInstance().getCurrentTime() / 1000) + newExpiresIn - 3600;
            this.token = acessToken;
            this.expiresAt = newExpiresAt;
            loaded = true;
            SharedPreferences prefs = LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getCallback(), acessToken);
            editor.putLong(getCallback() + "_expires", newExpiresAt);
            editor.putLong(getCallback() + "_expires_time", newExpiresIn);
            editor.remove(getCallback()+"_open_id");
            // The in-memory fields are set before the commit, so they hold the new token even when
            // this returns false.
            return editor.commit();
        } else {
            return false;
        }
    }
    public static void saveOpenId(String callback,String openId){
        SharedPreferences prefs = LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(callback+"_open_id",openId);
        editor.commit();
    }
    public static String onResponse(String callback){
        return LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE).getString(callback+"_open_id",null);
    }

    /**
     * 清空授权信息。
     */
    protected boolean clearToken() {
        SharedPreferences prefs = LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(getCallback());
        editor.remove(getCallback() + "_expires");
        // Only the token and its expiry keys are removed. The fields are reset only after a
        // successful commit, and loaded stays true so isTokenValid does not reload.
        if (editor.commit()) {
            this.token = null;
            this.expiresAt = -1;
            loaded = true;
            return true;
        }
        return false;
    }

    /**
     * 从文件中读取授权信息。
     */
    protected void loadToken() {
        SharedPreferences prefs = LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE);
        this.token = prefs.getString(getCallback(), null);
        // With nothing stored, token is null and the expiry is 0, so isTokenValid returns false.
        expiresAt = prefs.getLong(getCallback() + "_expires", 0);
        loaded = true;
    }

    @Override
    public void authorize(Context context, LoginCallback listener) {

    }

    @Override
    public void loginWithToken(String curToken, LoginListener listener) {

    }

    @Override
    public void login( LoginListener loginListener) {

    }

    @Override
    public abstract String getCallback();
}
