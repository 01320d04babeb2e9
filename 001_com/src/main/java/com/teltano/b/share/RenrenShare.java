/*
 * Connects the share framework to the platform client. prepare authorizes and stores a token, and
 * share posts one request per image, uploading local image files first. loginWithToken and
 * fetchUserInfo query the user, and canShareTo sends a notification plus an invite. Every platform
 * request is asynchronous and answers through a RenrenCallback: when it carries share content the
 * answer goes to onShareSucceeded or onShareFailed, and when it carries a listener it goes to
 * LoginListener calls. The shareInFlight flag set by share lets those two methods toast and report
 * once per share, and pendingContent holds the content while its images upload.
 */
package com.teltano.b.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.teltano.login.ActAuthLogin;
import com.teltano.login.AuthListener;
import com.teltano.login.LoginCallback;
import com.teltano.login.LoginListener;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ContactSyncable;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochashareutil.R;
import com.teltano.share.ShareCallback;
import com.teltano.share.ShareManager2;
import com.teltano.share.content.RenrenShareContent;
import com.teltano.share.content.ShareContent2;
import com.meltavex.api.connect.android.exception.RenrenAuthError;
import com.meltavex.api.connect.android.exception.RenrenError;
import com.meltavex.api.connect.android.exception.RenrenException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RenrenShare extends ShareBase<RenrenShareContent> implements  AuthListener {

    @Override
    public String getCallback() {
        return "";
    }

    /**
     * Content waiting for its images to upload; the upload callback rewrites its image paths and
     * shares it again.
     */
    ShareContent2 pendingContent;


    private UploadListener emptyCallback = new UploadListener() {
        @Override
        public void onResult(int status) {
        }

        @Override
        public void onProgress(int progress) {
        }
    };

    @Override
    public int getMaxLength() {
        // Leaves 7 characters of the configured limit unused, so a configured limit of 140 gives
        // 133.
        return getResources2().getInteger(R.integer.len_limit_renren)-7;
    }

    @Override
    public void prepare(Context context, final LoginCallback callback) {
        // Without a network the method returns after the toast and the callback is never called.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ApplicationUtil.showToast(context.getString(R.string.network_error_try_later));
            return;
        }
        // Cookies are cleared before authorizing, so the authorization does not run on cookies
        // left by an earlier session.
        com.meltavex.api.connect.android.Util.clearCookies(context);
        com.meltavex.api.connect.android.Renren renren = createRenrenClient();
        renren.authorize(context, new com.meltavex.api.connect.android.auth.AuthListener() {
            @Override
            public void onComplete(Bundle bundle) {
                CookieSyncManager.getInstance().sync();
                // Token and lifetime arrive as strings; saveToken parses expires_in and returns
                // false when it is not a number, which is reported as an error here.
                String accessToken = bundle.getString("access_token");
                String expiresIn = bundle.getString("expires_in");
                if (accessToken != null) {
                    if (saveToken(accessToken, expiresIn)) {
                        // Passes the field that saveToken has just set.
                        callback.onSuccess(RenrenShare.this.accessToken);
                    } else {
                        callback.onError("Token invalidate or Save token Fail");
                    }
                } else {
                    callback.onError("Token invalidate");
                }
            }

            @Override
            public void onError(RenrenAuthError e) {
                callback.onError(e.toString());
            }

            @Override
            public void onLoginDenied() {
                callback.onCancel();
            }

            @Override
            public void onAccessDenied(Bundle values) {
                callback.onError(values.toString());
            }
        });
        // The authorization listener is registered above, before this login screen starts; type 3
        // is the same platform code the login listeners receive.
        Intent intent = new Intent(context, ActAuthLogin.class);
        intent.putExtra("type", 3);
        context.startActivity(intent);
    }

    @Override
    public boolean isBackground() {
        return false;
    }

    @Override
    public Object share(final ShareContent2 content) {
        // First phase: each existing local file becomes an upload entry and paths naming no
        // existing file are dropped. When none exist, as with the uploaded uris on the second
        // pass, sharing falls through to the requests below.
        if(content.getImagePaths()!=null&&!content.getImagePaths().isEmpty()){
            List<Object> cacheFiles = new ArrayList<>();
            for(String imagePath :content.getImagePaths()){
                File file = new File(imagePath);
                if(file.exists()){
                    FileMetaData metaData = new FileMetaData();
                    metaData.fileSize = file.length();
                    cacheFiles.add(CacheFile.createLocalCacheFile(imagePath, 2, metaData));
                }
            }
            if(!cacheFiles.isEmpty()){
                pendingContent = content;
                UploadManager.getInstance().sendContents(cacheFiles, new UploadListener() {

                    @Override
                    public void onResult(int status) {
                        // -1: all files have been uploaded, share again with their uris
                        if(status==-1){
                            List<String> imageUrls = new ArrayList<>();
                            for(Object cacheFile : cacheFiles){
                                if(cacheFile instanceof  CacheFile){
                                    imageUrls.add(((CacheFile) cacheFile).getUri());
                                }
                            }
                            // Swaps the local paths for the uploaded uris and reenters share; the
                            // first call has already returned null without marking a share in
                            // flight.
                            pendingContent.setImagePaths(imageUrls);
                            share(pendingContent);
                        }
                    }

                    @Override
                    public void onProgress(int i) {

                    }
                });
                return null;
            }
        }

        // Set before any request so that onShareSucceeded and onShareFailed act on the first
        // answer only. With three images, three requests go out, but only the first to finish
        // toasts and calls back.
        shareInFlight = true;

        com.meltavex.api.connect.android.Renren renren = createRenrenClient();
        com.meltavex.api.connect.android.AsyncRenren requester = new com.meltavex.api.connect.android.AsyncRenren(renren);

        StringBuffer summary = new StringBuffer();
        // The share string followed by the content title, or the share string alone when the title
        // is empty.
        String title = new StringBuilder().append(getContext().getString(R.string.share)).append(TextUtils.isEmpty(content.getTitle())?"":content.getTitle()).toString();
        final String from = getResources2().getString(R.string.share_from_app_campus, getResources2().getString(R.string.app_name));
        final String webMark = getResources2().getString(R.string.share_title, from)+" "+content.getText();
        summary.append(TextUtils.isEmpty(content.getDescription())? getContext().getString(R.string.share_pic):content.getDescription());
        // The description, or a fixed picture text when it is empty, is cut to getMaxLength
        // characters.
        if (summary.length() > getMaxLength()) {
            summary.setLength(getMaxLength());
        }
        if(content.getImagePaths()!=null&&!content.getImagePaths().isEmpty()){
            int pageCount = content.getImagePaths().size();
            // Sends one request per image, numbered from 1. With 3 images the second gets title +
            // "(2/3)"; a single image keeps the bare title.
            for (int i = 1; i <= pageCount; i++) {
                String pageTitle = title;
                if(pageCount != 1){
                    pageTitle += "(" + i + "/" + pageCount + ")";
                }

                try {
                    // Each entry is passed through ShareManager2.toAbsoluteUrl in the request
                    // below.
                    String imagurl = (String) content.getImagePaths().get(i-1);
                    String targetUrl = TextUtils.isEmpty(content.getUrl())?"":content.getUrl();
                    requester.request(com.meltavex.api.connect.android.RenrenApi.SHARE,
                            com.meltavex.api.connect.android.ShareParams.build(accessToken,pageTitle,summary.toString(),targetUrl,ShareManager2.toAbsoluteUrl(imagurl),"",from,"",webMark),
                            new RenrenCallback(content));
                } catch (RenrenException e) {
                    // A request that cannot be built is printed and skipped, and the loop goes on
                    // with the next image.
                    e.printStackTrace();
                }
            }
        }else{
            try {
                // Without images, a missing target url falls back to the same fixed page the
                // client uses as its redirect url.
                String targetUrl = TextUtils.isEmpty(content.getUrl())?"http://news.share.example/index.html":content.getUrl();
                requester.request(com.meltavex.api.connect.android.RenrenApi.SHARE,
                        com.meltavex.api.connect.android.ShareParams.build(accessToken,title,summary.toString(),targetUrl,null,"",from,"http://news.share.example/index.html",webMark),
                        new RenrenCallback(content));
            } catch (RenrenException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public void onShareSucceeded(ShareCallback callback) {
        super.onShareSucceeded(callback);
        // Later answers from the same share find the flag false and are ignored. The result code 0
        // reports success.
        if (shareInFlight) {
            showToast(getContext().getString(R.string.share_success, getContext().getString(R.string.share_renren)));
            shareInFlight = false;
            if (callback != null) {
                callback.onShareResult("", 0);
            }
        }
    }

    @Override
    public void onShareFailed(String error, ShareCallback callback) {
        super.onShareFailed(error, callback);
        if (shareInFlight) {
            // A blank error shows the generic failure text; the result code -1 reports failure.
            showToast(CommonTextUtils.isBlank(error)?getContext().getString(R.string.share_failed, getContext().getString(R.string.share_renren)):error);
            shareInFlight = false;
            if (callback != null) {
                callback.onShareResult("", -1);
            }
        }
    }
    /**
     * Every call takes the shared instance and initializes it again with its redirect url, so each
     * caller gets a configured client.
     */
    private com.meltavex.api.connect.android.Renren createRenrenClient() {
        // 授权中心实例
        com.meltavex.api.connect.android.Renren renren = com.meltavex.api.connect.android.Renren.getInstance();
        // 设置appkey和secret
        renren.init("", "", "");
        // 设置回调url
        renren.setRedirectUrl("http://news.share.example/index.html");
        return renren;
    }

    @Override
    protected String getShareTitle() {
        return "";
    }

    @Override
    public void loginWithToken(String token,LoginListener listener){
        // A stored open id skips the request. saveToken removes the open id, so after a new token
        // this queries the logged-in user again.
        String openId = ShareBase.getOpenId(getCallback());
        if(CommonTextUtils.isBlank(openId)){
            com.meltavex.api.connect.android.Renren renren = createRenrenClient();
            com.meltavex.api.connect.android.AsyncRenren requester = new com.meltavex.api.connect.android.AsyncRenren(renren);
            Bundle params = new Bundle();
            params.putString("oauth_token", token);
            // RenrenUserInfoListener saves the user id as the open id and hands the listener that
            // id, not the raw response.
            requester.request(com.meltavex.api.connect.android.RenrenApi.USERS_GET_LOGGED_IN_USER, params, new RenrenUserInfoListener(listener));
        }else{
            if(listener!=null){
                listener.onLoginSuccess(openId,3);
            }
        }
    }

    @Override
    public void fetchUserInfo(LoginListener listener){
        // Reads the stored token again so that a token saved since the last read is the one sent.
        loadToken();
        String userId=ShareBase.getOpenId(getCallback());
        com.meltavex.api.connect.android.Renren renren = createRenrenClient();
        com.meltavex.api.connect.android.AsyncRenren requester = new com.meltavex.api.connect.android.AsyncRenren(renren);
        Bundle params = new Bundle();
        params.putString("access_token", accessToken);
        params.putString("userId",userId);
        requester.request(com.meltavex.api.connect.android.RenrenApi.USERS_GET_INFO, params, new RenrenCallback(listener));
    }

    @Override
    public boolean canShareTo(final Context context, List<UserEntity> users, final LoginListener listener, final String text) {
        // With no users nothing is sent and false is returned. A true from super means
        // authorization has started and this method runs again once it succeeds.
        if (users == null || users.isEmpty()) {
            return false;
        } else if (super.canShareTo(context, users, listener, text)) {
            return true;
        }
        // Builds the mention list: users A (id 1) and B (id 2) give "@A(1) @B(2) ", followed by
        // the formatted invite text.
        StringBuffer sb = new StringBuffer();
        for (UserEntity one : users) {
            sb.append("@");
            sb.append(one.name);
            sb.append("(" + one.id + ") ");
        }
        final StringBuffer sendSms = sb.append(LoochaCookie.formatInviteSms(text));
        loadToken();
        com.meltavex.api.connect.android.Renren renren = createRenrenClient();
        com.meltavex.api.connect.android.AsyncRenren requester = new com.meltavex.api.connect.android.AsyncRenren(renren);
        Bundle params = new Bundle();
        params.putString("access_token", accessToken);
        params.putString("content", sendSms.toString());
        requester.request(com.meltavex.api.connect.android.RenrenApi.NOTIFICATIONS_SEND, params, new RenrenCallback(listener));
        // The invite runs on the thread pool with the stored open id as its single mobile entry;
        // connection and http errors end the task without a report.
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                Invite invite = new Invite();
                invite.mobiles = new ArrayList<>(1);
                invite.mobiles.add(ShareBase.getOpenId(getCallback()));
                try {
                    ProcessorFactory.getProcessor(ContactSyncable.class).sendInvite(invite);
                } catch (ConnectException | HttpException | HttpRequestStatusException e) {
                    return;
                }
            }
        });
        // Returns true once the notification request and the invite task have started, without
        // waiting for either.
        return true;
    }

    /**
     * Carries either share content or a login listener, depending on the constructor; the other
     * stays null, and each handler acts on whichever is present.
     */
    private class RenrenCallback implements com.meltavex.api.connect.android.RequestListener {
        /**
         * Held weakly, so a pending request does not keep the listener alive; a cleared reference
         * is skipped.
         */
        private WeakReference<LoginListener> listener;
        private  ShareContent2 content;

        /**
         * Inside this class, getCallback resolves to this method, which returns the content's
         * ShareCallback and not the outer platform name.
         */
        public ShareCallback getCallback(){
            return this.content!=null?this.content.getShareCallback():null;
        }
        public RenrenCallback(ShareContent2 content) {
            this.content=content;
        }
        public RenrenCallback(LoginListener listener) {
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void onComplete(String response) {
            ShareCallback callback = getCallback();
            if(callback != null){
                // Credit is reported for every completed share request, before the success
                // handling and even when shareInFlight is already false.
                reportShareCredit(this.content);
                onShareSucceeded(callback);
            }
            if (listener != null && listener.get() != null) {
                listener.get().onLoginSuccess(response, 3);
            }
        }

        @Override
        public void onFault(Throwable error) {
            ShareCallback callback = getCallback();
            if(callback != null){
                String errorMessage = getContext().getString(R.string.network_error_try_later);
                // A network fault passes -1 and the throwable's message to onRequestError, but the
                // user sees the generic network error text.
                onRequestError(-1, error.getMessage());
                onShareFailed(errorMessage, callback);
            }
            if (listener != null && listener.get() != null) {
                listener.get().onLoginError(-1, error.getMessage());
            }
        }

        @Override
        public void onRenrenError(RenrenError e) {
            String errorMessage = getContext().getString(R.string.share_failed, getContext().getString(R.string.share_renren))+" " + e.getMessage();
            // Unlike onFault, this calls onRequestError for login requests too, with the
            // platform's code and original response.
            onRequestError(e.getErrorCode(), e.getOrgResponse());
            ShareCallback callback = getCallback();
            if(callback != null){
                onShareFailed(errorMessage, callback);
            }
            if (listener != null && listener.get() != null) {
                listener.get().onLoginError(e.getErrorCode(), e.getMessage());
            }
        }

    }

    private class RenrenUserInfoListener extends  RenrenCallback{
        public RenrenUserInfoListener(LoginListener listener) {
            super(listener);
        }

        @Override
        public void onComplete(String response) {
            try {
                String id = new JSONObject(response).getJSONObject("user").getString("");
                ShareBase.saveOpenId2("",id);
                super.onComplete(id);
            } catch (JSONException e) {
                // If the response cannot be parsed, the exception is printed and the listener
                // hears nothing.
                e.printStackTrace();
            }
        }

    }

}
