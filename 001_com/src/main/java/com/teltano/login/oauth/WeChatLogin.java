/*
 * Runs WeChat OAuth and keeps its tokens in the same "share_token" preferences as TokenStore,
 * under the "WeiChat" prefix plus separate refresh-token keys. authorize reuses a stored,
 * unexpired refresh token through RefreshTokenTask, and otherwise sends a SendAuth request to the
 * WeChat app. requestAccessToken exchanges an authorization code through AccessTokenTask. Both
 * tasks finish on the main thread in handleTokenResponse, which saves the access token, open id
 * and refresh token and tells whichever listener is still reachable. loginWithToken and login
 * answer a LoginListener from the stored open id, a refresh, or a user-info request.
 */
package com.teltano.login.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.login.LoginCallback;
import com.teltano.login.LoginListener;
import com.teltano.login.model.WeichatToken;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochashareutil.R;
import com.teltano.utils.WechatShare;
import com.meltavex.api.connect.android.Util;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;

public class WeChatLogin extends TokenStore {
    /**
     * Held softly, like callbackRef, so a pending task keeps no strong reference to the receiver.
     * handleTokenResponse tries it last.
     */
    private SoftReference<TokenCallback> tokenCallbackRef;

    public interface TokenCallback{
        public  void onTokenReceived(String code);
    }
    @Override
    public void loginWithToken(String curToken, LoginListener listener) {
        // A stored open id is reported at once as the success value. Without one, the listener is
        // stored first (mode 1 reads it) and the stored refresh token is renewed, whose success
        // passes the whole JSON response instead.
        String openId = onResponse(getCallback());
        if(TextUtils.isEmpty(openId)){
            listenerRef = new WeakReference<LoginListener>(listener);
            loadRefreshToken();
            new RefreshTokenTask(1).execute(WechatShare.appId,refreshToken);
        }else{
            listener.onLoginSuccess(openId,7);
        }

    }

    @Override
    public void login(LoginListener listener) {
        // loadToken reads the access token from preferences before it is sent. The open id comes
        // from the "WeiChat" key, the same prefix getCallback() returns.
        loadToken();
        listenerRef = new WeakReference<LoginListener>(listener);
        new UserInfoTask().execute(token,onResponse(String.valueOf("WeiChat")));
    }

    public class UserInfoTask extends AsyncTask<String,String,String>{


        @Override
        protected String doInBackground(String... params) {
            String accessToken = params[0];
            String openId = params[1];
            Bundle bundle = new Bundle();
            bundle.putString("access_token",accessToken);
            bundle.putString("openid",openId);
            String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo";
            return Util.openUrl(userInfoUrl,"GET",bundle);
        }

        @Override
        protected void onPostExecute(String weixinResult) {
            super.onPostExecute(weixinResult);
            // If the listener has been collected, the result is dropped. An empty or null response
            // is an error, and any other body is passed on unparsed as success.
            if(listenerRef!=null&&listenerRef.get()!=null){
                if(TextUtils.isEmpty(weixinResult)){
                    listenerRef.get().onLoginError(-1,weixinResult);
                }else{
                    listenerRef.get().onLoginSuccess(weixinResult,7);
                }

            }
        }
    }

    @Override
    public String getCallback() {
        return "WeiChat";
    }

    @Override
    public void authorize(Context context, LoginCallback listener) {

        callbackRef = new SoftReference<LoginCallback>(listener);

        loadRefreshToken();
        // A refresh token stored as the text "null", or as empty, counts as absent. A usable one
        // skips the WeChat app and renews in mode 2, which answers the LoginCallback.
        if(!TextUtils.equals(refreshToken,"null")&&!TextUtils.isEmpty(refreshToken)&&isRefreshTokenValid()){
            new RefreshTokenTask(2).execute(WechatShare.appId,refreshToken);
            return;
        }
        // Without the WeChat app installed, the listener gets a localized error and no request is
        // sent.
        if(!WechatShare.getApi(context).isWXAppInstalled()){
            listener.onError(context.getString(R.string.weichat_not_install));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // generateState also persists this value under key_weichat_state.
        req.state = generateState();
        WechatShare.getApi(context).sendReq(req);

    }

    private String refreshToken;
    private long refreshTokenExpiresAt;
    private SoftReference<LoginCallback> callbackRef;
    /**
     * Package-private and weak; mode 1 results and UserInfoTask report to it.
     */
    WeakReference<LoginListener> listenerRef;

    public  void requestAccessToken(String code){
        // The result goes through mode 2, so the LoginCallback set by authorize is told rather
        // than a login listener.
        new AccessTokenTask().execute(WechatShare.appId,WechatShare.appSecret,code);
    }


    public class RefreshTokenTask extends AsyncTask<String,String,String>{

        /**
         * 1 when started by loginWithToken, 2 when started by authorize; handleTokenResponse uses
         * it to pick the receiver.
         */
        private int resultMode;


        public RefreshTokenTask(int resultMode) {
            this.resultMode = resultMode;
        }

        @Override
        protected String doInBackground(String... params) {

            String appId = params[0];
            String refreshToken = params[1];
            Bundle bundle = new Bundle();
            bundle.putString("appid",appId);
            bundle.putString("grant_type","refresh_token");
            bundle.putString("refresh_token",refreshToken);
            String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
            return Util.openUrl(url,"GET",bundle);
        }

        @Override
        protected void onPostExecute(String weixinResult) {
            super.onPostExecute(weixinResult);
            handleTokenResponse(weixinResult,resultMode);
        }
    }

    public class AccessTokenTask extends AsyncTask<String,String,String>{

        String appId;

        @Override
        protected String doInBackground(String... params) {
            appId = params[0];
            String appSecret = params[1];
            String code = params[2];
            Bundle bundle = new Bundle();
            bundle.putString("appid",appId);
            bundle.putString("secret",appSecret);
            bundle.putString("code",code);
            bundle.putString("grant_type","authorization_code");
            String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
            return Util.openUrl(accessTokenUrl,"GET",bundle);
        }

        @Override
        protected void onPostExecute(String weixinResult) {
            super.onPostExecute(weixinResult);
            handleTokenResponse(weixinResult,2);
        }
    }



     /**
      * An empty errcode means success. saveToken clears the open id, so saveOpenId must follow it.
      * Only the first live receiver is told: in mode 1 the login listener, then the LoginCallback,
      * then the TokenCallback. The TokenCallback gets "0" on success and the errcode on failure. A
      * response that cannot be parsed reaches the login listener in mode 1, else the LoginCallback,
      * with an empty message.
      */
     void handleTokenResponse(String weixinResult, int resultMode) {
        try {
            WeichatToken weichatToken  = JsonUtil.toObject(weixinResult,WeichatToken.class);
            if(TextUtils.isEmpty(weichatToken.errcode)){//success
                // expires_in is turned into text because saveToken parses it. If that parse fails,
                // the access token is not saved, yet the open id and refresh token below still
                // are.
                saveToken(weichatToken.access_token, String.valueOf(weichatToken.expires_in));
                saveOpenId(getCallback(), weichatToken.openid);
                saveRefreshToken(weichatToken.refresh_token);
                // mode 1: answer the login listener
                if(resultMode==1&&listenerRef!=null&&listenerRef.get()!=null){
                    listenerRef.get().onLoginSuccess(weixinResult, 7);
                }else if(callbackRef!=null&&callbackRef.get()!=null){
                    callbackRef.get().onAccessToken(weichatToken.access_token);
                }else if(tokenCallbackRef!=null&&tokenCallbackRef.get()!=null){
                    tokenCallbackRef.get().onTokenReceived("0");
                }
            }else{//failure
                if(resultMode==1&&listenerRef!=null&&listenerRef.get()!=null){
                    listenerRef.get().onLoginError(-1,weichatToken.errmsg);
                }else if(callbackRef!=null&&callbackRef.get()!=null){
                    callbackRef.get().onError( weichatToken.errmsg);
                }else if(tokenCallbackRef!=null&&tokenCallbackRef.get()!=null){
                    tokenCallbackRef.get().onTokenReceived(weichatToken.errcode);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            if(resultMode==1&&listenerRef!=null&&listenerRef.get()!=null){
                listenerRef.get().onLoginError(-1,"");
            }else if(callbackRef!=null&&callbackRef.get()!=null){
                callbackRef.get().onError( "");
            }
        }

    }

    /**
     * 判断refresh token是否有效
     */
    public boolean isRefreshTokenValid() {
        if ((token == null) || !loaded) {
            // The reload is triggered by the access-token fields. After it, valid means a
            // non-blank refresh token whose expiry is at or after the current SNTP second.
            loadRefreshToken();
        }
        boolean isValid = false;
        if ((refreshToken != null) && !refreshToken.trim().equals("")) {
            if (refreshTokenExpiresAt >= (SntpTimeService.getInstance().getCurrentTime() / 1000)) {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    public boolean isTokenValid() {
        // Always true, so the expiry check in TokenStore.isTokenValid is not applied to WeChat
        // tokens.
        return true;
    }

    public static String generateState() {
        // The state is the package name followed by a random double below 100000 as text; it is
        // stored before being returned.
        String state = LoochaApplication.getInstance().getPackageName() + String.valueOf(new SecureRandom().nextDouble() * 100000);
        SharedPreferences sp = LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sp.edit();
        editor.putString("key_weichat_state",state);
        editor.commit();
        return state;
    }


    public  void saveRefreshToken(String refreshToken) {
        SharedPreferences sp = LoochaApplication.getInstance().getSharedPreferences("share_token",Context.MODE_PRIVATE);
        long refreshTokenExpiresTime =  sp.getLong("key_weichat_refresh_token_expire_time",0);
        // An expire time already stored is kept, so only the first save sets it. Example: with
        // none stored and now at 1,000,000 s, it becomes 1,000,000 + 2,592,000 - 3,600 =
        // 3,588,400.
        if(refreshTokenExpiresTime==0){
            // 30 days, one hour margin
            refreshTokenExpiresTime = (SntpTimeService.getInstance().getCurrentTime()/1000+30*24*3600 - 3600);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_weichat_refresh_token",refreshToken);
        editor.putLong("key_weichat_refresh_token_expire_time",refreshTokenExpiresTime);
        editor.commit();
    }

    public void loadRefreshToken(){
        SharedPreferences sp = LoochaApplication.getInstance().getSharedPreferences("share_token",Context.MODE_PRIVATE);
        // Defaults of "" and 0 make a missing refresh token fail both isRefreshTokenValid and the
        // checks in authorize.
        refreshToken = sp.getString("key_weichat_refresh_token","");
        refreshTokenExpiresAt = sp.getLong("key_weichat_refresh_token_expire_time",0);

    }
}
