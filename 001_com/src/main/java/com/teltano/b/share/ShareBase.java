/*
 * Holds what every share platform has in common: its token, kept in the "share_token" preferences
 * under keys built from getCallback, and the steps around a share. shareIfValid and
 * prepareShareData check the token, loading it from preferences when needed, before calling the
 * subclass's share. The subclass reports back through onShareSucceeded and onShareFailed, using
 * shareInFlight to act once per share. canShareTo and inviteFriends call prepare first when the
 * token is not valid, and reportShareCredit posts a share to the app server and dispatches credit
 * events.
 */
package com.teltano.b.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochashareutil.R;
import com.teltano.login.LoginCallback;
import com.teltano.login.LoginListener;
import com.teltano.login.oauth.TokenStore;
import com.teltano.share.ShareCallback;
import com.teltano.share.content.ShareContent2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ShareBase<E extends ShareContent2> extends TokenStore {
	/**
	 * Current token, filled from preferences by loadToken and set by saveToken; null when none is
	 * stored.
	 */
	protected String accessToken;
	/**
	 * Absolute expiry in seconds; isTokenValid compares it with the current time divided by 1000.
	 */
	protected long tokenExpireTime;
    /**
     * True while a share waits for its platform answer; subclasses reset it when they report the
     * result.
     */
    protected boolean shareInFlight = false;
    /**
     * isTokenValid skips the preference read only when a token is held and this flag is set.
     */
    private boolean tokenLoaded = false;

	protected Resources getResources2() {
		return getContext().getResources();
	}


	protected Context getContext() {
		return LoochaApplication.getInstance();
	}

    public void markShared(){
        shareInFlight = true;
    }

	@Override
	public boolean isTokenValid() {
        // After clearToken the token is null, so the next call reads preferences again even though
        // the flag is set.
        if (accessToken == null || !tokenLoaded){
            loadToken();
        }
		// Valid only for a non-blank token whose expiry is not before the current time divided by
		// 1000.
		return accessToken != null && !accessToken.trim().equals("") && tokenExpireTime >= SntpTimeService.getInstance().getCurrentTime() / 1000;
	}

	public Object shareIfValid(ShareContent2 content){
		if(!isTokenValid()){
            // An invalid token fails the share with a null error and returns null; no
            // authorization starts here.
            onShareFailed(null,content.getShareCallback());
        }else{
            return share(content);
        }
        return null;
	}


	public boolean canShareTo(final Context context, List<UserEntity> users, final LoginListener listener, final String sms) {
		if (!isTokenValid()) {
			// Starts authorization and returns true at once. On success the call repeats and
			// dispatches to the subclass override; errors and cancel end it silently.
			prepare(context, new LoginCallback() {

				@Override
				public void onSuccess(String clientId) {
                    canShareTo(context,users,listener,sms);
				}

				@Override
				public void onError(String message) {
                    return;
				}

				@Override
				public void onCancel() {

				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Invites the users to the app on this platform. An unauthorized platform is authorized
	 * first; the invite itself is a platform service this build does not reach, so the listener
	 * hears an error (-1, the network error code).
	 */
	public void inviteFriends(Context context, List<UserEntity> users, LoginListener listener, String sms) {
		if (canShareTo(context, users, listener, sms)) {
			return;
		}
		if (listener != null) {
			listener.onLoginError(-1, getKey() + " invite is not available");
		}
	}

	/**
	 * Starts with an optional header, share_title plus the url or, when there is no url and
	 * isAppendShareTitle holds, plus getShareTitle. Then come the trimmed text with a trailing
	 * space, the formatted title and the description.
	 */
	protected String buildShareText(ShareContent2 content, int pageNo, int pageCount) {
		final String from = getResources2().getString(R.string.share_from_app_campus, getResources2().getString(R.string.app_name));
        StringBuffer stringBuffer = new StringBuffer();
        if(!CommonTextUtils.isBlank(content.getUrl())){
            stringBuffer=new StringBuffer(getResources2().getString(R.string.share_title, from));
            stringBuffer.append(" ").append(content.getUrl());
        }else if(content.isAppendShareTitle()){
            stringBuffer=new StringBuffer(getResources2().getString(R.string.share_title, from));
            stringBuffer.append(" ").append(getShareTitle());
        }
		stringBuffer.append(content.getText() == null ? "" : content.getText().trim()+" ");
		if(!TextUtils.isEmpty(content.getTitle())){
			stringBuffer.append(getResources2().getString(R.string.share_title, content.getTitle()));
		}
		if(!TextUtils.isEmpty(content.getDescription())){
			stringBuffer.append(content.getDescription());
		}
		// Cuts before the page suffix is added, so the result can exceed getMaxLength by the
		// suffix length; page 2 of 3 adds "(2/3)".
		if (stringBuffer.length() > getMaxLength()) {
			stringBuffer.setLength(getMaxLength());
        }
		if (pageCount != 1) {
			stringBuffer.append("(" + pageNo + "/" + pageCount + ")");
		}
		return stringBuffer.toString();
	}

    /** The platform's key in the share manager: its callback name. */
    public String getKey() {
        return getCallback();
    }

    public boolean isAvailable() {
        return isEnabled();
    }

    /** Whether the platform takes images; their urls are downloaded before sharing. */
    public boolean supportsImages() {
        return true;
    }

    /** Shares the content, if the platform is authorized, and returns what the platform answered. */
    public Object prepareShareData(ShareContent2 content) {
        return shareIfValid(content);
    }

    /** The share ended without reaching the platform, for example when no image could be loaded. */
    public void notifyFinished(String error, Object resultData) {
        shareInFlight = false;
        if (error != null) {
            showToast(error);
        }
    }

    /** The content currently being shared, for platforms that answer later. */
    public ShareContent2 getShareInfo() {
        return null;
    }

    protected void recordShare(ShareContent2 content) {
        reportShareCredit(content);
    }

    protected void onShareSucceeded(ShareCallback callback) {
    }


    public void onShareFailed(String error, ShareCallback callback) {
    }

    protected void onRequestError(int errorCode, String description) {
    }

    protected abstract Object share(ShareContent2 content);

    @Override
    public abstract String getCallback();

    public abstract int getMaxLength();

	public abstract boolean isBackground();

	@Override
	protected boolean saveToken(String accessToken, String expiresIn) {
		boolean result = false;
		long expires = -1;
		try {
			expires = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// A null token, or an expiresIn that does not parse, changes nothing and returns false.
		// With expiresIn "86400" at current time T seconds, the stored expiry is T + 82800.
		if (accessToken != null && expires != -1) {
            // expire one hour early to leave a safety margin
            long expireTime = SntpTimeService.getInstance().getCurrentTime() / 1000 + expires - 3600;
			this.accessToken = accessToken;
			this.tokenExpireTime = expireTime;
            this.tokenLoaded = true;
            SharedPreferences preferences = LoochaApplication.getInstance().getSharedPreferences("share_token", 0);
            SharedPreferences.Editor editor = preferences.edit();
			// Stores the token under the callback name, the shifted expiry under _expires and the
			// raw lifetime under _expires_time. It drops the open id so it is fetched again for
			// the new token, and the result is whatever commit returns.
			editor.putString(getCallback(), accessToken);
			editor.putLong(getCallback() + "_expires", expireTime);
			editor.putLong(getCallback() + "_expires_time", expires);
            editor.remove(getCallback() + "_open_id");
			result = editor.commit();
		}
		return result;
	}

    public static void saveOpenId2(String callback,String openId){
        SharedPreferences preferences = LoochaApplication.getInstance().getSharedPreferences("share_token", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(callback+"_open_id", openId);
        editor.commit();
    }

    public static String getOpenId(String callback){
        return LoochaApplication.getInstance().getSharedPreferences("share_token", 0).getString(callback + "_open_id", null);
    }

    public static long getTokenExpireTime(String callback){
        // Returns the raw lifetime saved by saveToken, not the absolute expiry, and 0 when none is
        // stored.
        return LoochaApplication.getInstance().getSharedPreferences("share_token", 0).getLong(callback + "_expires_time", 0);
    }

	@Override
	protected final boolean clearToken() {
		boolean result = true;
        SharedPreferences preferences = LoochaApplication.getInstance().getSharedPreferences("share_token", 0);
        SharedPreferences.Editor editor = preferences.edit();
		// Only the token and its absolute expiry are removed; _expires_time and _open_id stay.
		editor.remove(getCallback());
		editor.remove(getCallback() + "_expires");
		// The fields are reset only when the commit succeeds; otherwise they keep the old token
		// and false is returned.
		if(editor.commit()) {
			accessToken = null;
			tokenExpireTime = -1;
            tokenLoaded = true;
		}else{
            result = false;
        }
		return result;
	}

	@Override
	protected void loadToken() {
        SharedPreferences preferences = LoochaApplication.getInstance().getSharedPreferences("share_token", 0);
		accessToken = preferences.getString(getCallback(), null);
		// A missing expiry reads as 0, which isTokenValid treats as expired.
		tokenExpireTime = preferences.getLong(getCallback() + "_expires", 0);
        tokenLoaded = true;
	}

	protected abstract String getShareTitle();

    public final void showToast(String toastText){
        ApplicationUtil.showToast(toastText, 0, 1);
    }

    public void reportShareCredit(ShareContent2 content)
    {
        // Nothing is posted unless the user is logged in, the content has a message id and its key
        // has a nonzero weight.
        if(!LoochaCookie.isLoggedIn()){
            return;
        }
        if (TextUtils.isEmpty(content.getMessageId()))
            return;
        int shareValue = ShareContent2.KeyWeights.getWeight(content.getKey());
        if (shareValue == 0)
            return;
        HashMap<String,String> map = new HashMap<>();
        map.put("user_id",LoochaCookie.getLoochaUserId());
        map.put("message_id",content.getMessageId());
        List<ParamEntity> paramSendEntities = new ArrayList<>();
        ParamSendEntity shareValuePara = new ParamSendEntity();
        shareValuePara.setParaName("share_value");
        shareValuePara.setContenBody(String.valueOf(shareValue)) ;
        paramSendEntities.add(shareValuePara);
        ParamSendEntity spaceTypePara = new ParamSendEntity();
        spaceTypePara.setParaName("type");
        // type is "2" for space content and "1" otherwise.
        spaceTypePara.setContenBody(content.isSpace()?"2":"1") ;
        paramSendEntities.add(spaceTypePara);
        try{
            ServerResponseCreditMessage serverResponseCreditMessage = NewBaseProcessor.postToCloud(map,UrlConstant.newShareSpaceMessage,null,paramSendEntities,ServerResponseCreditMessage.class);
            if(serverResponseCreditMessage==null||serverResponseCreditMessage.userCredit==null)
                return;
            UserCredit userCredit = serverResponseCreditMessage.userCredit;
            if (userCredit != null) {
                // A non-blank total credit fires framework event 1, and a non-blank current credit
                // is passed on with commos.
                if (!CommonTextUtils.isBlank(userCredit.all_credit)) {
                    AppFramework.dispatchEvent(1, new Object[]{});
                }
                if (!CommonTextUtils.isBlank(userCredit.now_credit)) {
                    AppDelegate.dispatchEvent(userCredit.now_credit, userCredit.commos);
                }
            }
        }catch (Exception e){
            // Any exception from the post or the dispatch is printed and swallowed, so the caller
            // is never told.
            e.printStackTrace();
        }
    }
}
