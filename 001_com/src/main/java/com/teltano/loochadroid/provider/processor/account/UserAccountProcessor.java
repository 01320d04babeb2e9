/*
 * Sends the account operations to the server: login, verification codes, password reset and
 * change, registration with a recommending mobile, mobile binding, account submission and user
 * verification lookup. Each call builds a parameter list or JSON body and sends it through
 * HttpClient2 or NewBaseProcessor. It then turns the HTTP status and the body's status field into
 * exceptions. A successful login passes the returned user to saveUserSession, which writes it into
 * LoochaCookie and may fetch feature flags. Several calls read the current user id from
 * LoochaCookie for a user_id header, so they expect an existing session.
 */
package com.teltano.loochadroid.provider.processor.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.exception.LoginException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseUser;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.VerifyCode;
import com.teltano.loochadroid.model.server.campus.UserAccount;
import com.teltano.loochadroid.model.server.campus.UserVerify;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.UserAccountContract;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.Crypto2;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * Holds no per-instance state beyond TAG; every call reads and writes session data through static
 * LoochaCookie methods, so separate instances share one session.
 */
public class UserAccountProcessor implements UserAccountContract
{
    private static final String TAG = UserAccountProcessor.class.getSimpleName();

    /**
     * Returns the server's user with the entered password copied onto it, or null if the body has
     * no user. Throws AccountException with 1000 for 401, 1002 for a 401 whose message contains
     * "User is disabled", and 1003 for 410. Throws HttpException for codes in
     * BroadcastActions.illegalCodes. Throws HttpRequestStatusException when the body status is not
     * "0" or the body cannot be parsed.
     */
    @Override
    public User login(String userName, String password, String autoLogin, final String stickLogin) throws LoginException,
            AccountException, HttpException, HttpRequestStatusException
	{
		ServerSetting ss = ServerSetting.getServerSetting();
        ss.loginAccount(userName);
        User user = new User();
        user.mobile = userName;
        user.password = password;

        List<ParamEntity> list = new ArrayList<ParamEntity>();
        ParamSendEntity paramVersion = new ParamSendEntity();
        paramVersion.setParaName("version");
        paramVersion.setContenBody(SystemUtil.getClientId());
        list.add(paramVersion);
        // stickLogin is sent under the name auto and autoLogin under expires_time; each is added
        // only when non-empty.
        if (!TextUtils.isEmpty(stickLogin))
        {
            ParamSendEntity paramMode = new ParamSendEntity();
            paramMode.setParaName("auto");
            paramMode.setContenBody(stickLogin);
            list.add(paramMode);
        }
        if(!TextUtils.isEmpty(autoLogin)){
            ParamSendEntity paramMode = new ParamSendEntity();
            paramMode.setParaName("expires_time");
            paramMode.setContenBody(autoLogin);
            list.add(paramMode);
        }

        String mode = Build.MODEL;
        // Falls back to a fixed placeholder so the model parameter is always present, even when
        // the device reports no model.
        mode = TextUtils.isEmpty(mode)?"unknow":mode;
        ParamSendEntity paramMode = new ParamSendEntity();
        paramMode.setParaName("model");
        paramMode.setContenBody(mode);
        list.add(paramMode);

        UrlConstant urlConstant = UrlConstant.login;
        final String openId = LoochaCookie.getOpenId();
        // accounts containing '_' log in through the open-id endpoint
        if(userName.contains("_")) {
            urlConstant = UrlConstant.OPEN_ID_LOGIN;
            // Without a stored open id the open-id endpoint is still used, just without the
            // encrypted userName:openId parameter.
            if (!TextUtils.isEmpty(openId)) {
                try {
                    // An init failure is only printed; encrypt is still called afterwards.
                    Crypto2.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ParamSendEntity paramOpenId = new ParamSendEntity();
                paramOpenId.setParaName("");
                paramOpenId.setContenBody(Crypto2.encrypt(userName + ":" + openId));
                list.add(paramOpenId);
                LogUtil.debug(TAG, "openId ===> " , openId, ", mobile ===> ", userName);
            }
        }

        HttpResult response = HttpClient2.request(urlConstant, null, list, user, false, true);
        int status = response.getStatusCode();
        HttpEntity entity = response.getEntity();

        // Both 401 and 410 become account errors; 410 keeps the default 1003, while 401 starts at
        // 1000 and becomes 1002 if the error message mentions a disabled user.
        if (401 == status || 410 == status)
        {
            String accoutErrorCode = "1003";
            if (401 == status)
            {
                String errorMsg = response.getErrorMessage();
                LogUtil.error(TAG, "ERROR CODE = ", status, " content = ", errorMsg);
                accoutErrorCode = "1000";
                if(errorMsg!=null && errorMsg.contains("User is disabled")){
                    accoutErrorCode= "1002";
                }
            }
            // The entity is consumed before throwing so its content stream is released rather than
            // left open on the error path.
            if (entity != null)
			{
				try
				{
					entity.consumeContent();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
            throw new AccountException(accoutErrorCode);
        }else if(BroadcastActions.illegalCodes.contains(status)){
            LogUtil.error(TAG, "ERROR CODE = ", status);
            throw new HttpException(status);
        }else
        {
            // Prefers the response text already read by the client and only reads the entity when
            // that text is empty.
            String body = (entity != null && TextUtils.isEmpty(response.getResponseText())) ? HttpRequests.entityToString(entity) : response.getResponseText();
            LogUtil.debug(new Object[]{"RESPONSE =>", urlConstant.getUrl(), ": ", body});
            LogUtil.debug(TAG, "response: ", body);
            ServerResponseUser serverResponse = JsonUtil.getObject(body, ServerResponseUser.class);
            String httpStatus=null;
            // A body that does not parse is treated as status "1", so it raises
            // HttpRequestStatusException before serverResponse.user is read.
            if(serverResponse!=null){
                httpStatus = serverResponse.getStatus();
            }else{
                httpStatus = "1";
            }
            if(!String.valueOf(0).equals(httpStatus))
            {
                LogUtil.error(TAG, "status error code = ", httpStatus);
                throw new HttpRequestStatusException(httpStatus);
            }else {
                // On success, a disconnected XMPP service is recorded in
                // LoochaCookie.needXmppLogin; a connected one leaves the flag untouched.
                boolean isConnected = ConnectionService.getInstance().isConnected();
                LogUtil.info("XMPPLOGIN", "request user login ===> xmpp connect:", isConnected);
                if(!isConnected) {
                    LoochaCookie.needXmppLogin = true;
                }
            }
            User returnUser = serverResponse.user;
            if (returnUser != null)
            {
                // The entered password is copied onto the returned user so saveUserSession stores
                // it; the session is saved without clearing caches first.
                returnUser.password = password;
                saveUserSession(returnUser, false);
            }
            return returnUser;
        }
    }

	/**
	 * Type 2 or 4 goes to ACCOUNT_VERIFY_CODE and any other type to VERIFY_CODE. Returns the
	 * response's verifyCode, or null when queryFromCloud returns null.
	 */
	@Override
	public VerifyCode getVerifyCode(int type, String phone) throws ConnectException, HttpException,
			HttpRequestStatusException {

        HashMap<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity param = new ParamSendEntity();
        param.setParaName("mobile");
        param.setContenBody(phone);
        params.add(param);
        param = new ParamSendEntity();
        param.setParaName("type");
        param.setContenBody(String.valueOf(type));
        params.add(param);
        param = new ParamSendEntity();
        param.setParaName("version");
        param.setContenBody(String.valueOf(1));
        params.add(param);
        // wwan ends up "1" only when Wi-Fi is off and mobile data is connected; with Wi-Fi on, or
        // with neither, it is "0".
        boolean wwan = !NetworkUtils.isWifiConnected(LoochaApplication.getInstance());
        if(wwan){
            wwan = NetworkUtils.isMobileConnected(LoochaApplication.getInstance());
        }
        param = new ParamSendEntity();
        param.setParaName("wwan");
        param.setContenBody(wwan?"1":"0");
        params.add(param);
        param = new ParamSendEntity();
        param.setParaName("wanip");
        param.setContenBody(NetworkUtils.getLocalIpAddress());
        params.add(param);
        
        UrlConstant url = UrlConstant.VERIFY_CODE;
        ServerResponse response = NewBaseProcessor.queryFromCloud(header,
                2 == type || 4 == type ? UrlConstant.ACCOUNT_VERIFY_CODE : url, params, ServerResponse.class);
        return response != null ? response.verifyCode : null;
	}

	/**
	 * Posts mobile, new password and check code as JSON. A negative HTTP status means no
	 * connection. A parsed body with a status other than "0" raises HttpRequestStatusException,
	 * and the method returns normally when the body does not parse.
	 */
	@Override
	public void resetPassword(String userName, String password, String checkCode) throws ConnectException, HttpException,
			HttpRequestStatusException {
		User user = new User();
		user.mobile = userName;
		user.password = password;
		user.code = checkCode;
		String s = JsonUtil.getJsonString(user);
		LogUtil.debug(TAG, "onResetPassword - json: ", s);
    	HttpResult hr = HttpClient2.postJson(UrlConstant.resetPassword, null, s, null, null);
		int httpStatus = hr.getStatusCode();
		if (httpStatus < 0) {
			throw new ConnectException();
		} else if (BroadcastActions.illegalCodes.contains(httpStatus)) {
			LogUtil.error(TAG, "ERROR CODE = ", httpStatus);
			throw new HttpException(httpStatus);
		} else {
			String body = TextUtils.isEmpty(hr.getResponseText())?HttpRequests.entityToString(hr.getEntity()):hr.getResponseText();
            LogUtil.debug(new Object[]{"RESPONSE =>", UrlConstant.resetPassword, ": ", body});
			ServerResponseUser serverResponse = JsonUtil.getObject(body,
					ServerResponseUser.class);
            if(serverResponse!=null && !"0".equals(serverResponse.getStatus()))
                throw new HttpRequestStatusException(serverResponse.getStatus());
		}
	}

	/**
	 * Posts user as JSON to the register endpoint with recommend_mobile as an extra parameter.
	 * Returns the server's user when the body status is "0" and null when the body does not parse.
	 * Otherwise it throws HttpRequestStatusException carrying both the body status and the HTTP
	 * status.
	 */
	@Override
	public User recommendUser(User user, String recommendMobile) throws ConnectException, HttpException,
			HttpRequestStatusException {
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamEntity param = new ParamSendEntity();
		param.setParaName("recommend_mobile");
		param.setContenBody(recommendMobile);
		params.add(param);
		String s = JsonUtil.getJsonString(user);
    	HttpResult hr = HttpClient2.postJson(UrlConstant.register, null, s, params, null);
		int httpStatus = hr.getStatusCode();
		if (httpStatus < 0) {
			throw new ConnectException();
		} else if (BroadcastActions.illegalCodes.contains(httpStatus)) {
			LogUtil.error(TAG, "ERROR CODE = ", httpStatus);
			throw new HttpException(httpStatus);
		} else {
            String body = TextUtils.isEmpty(hr.getResponseText())?HttpRequests.entityToString(hr.getEntity()):hr.getResponseText();
            LogUtil.debug(new Object[]{"RESPONSE =>", UrlConstant.register, ": ", body});
            LogUtil.error(TAG, "response jsone : ", body);
			ServerResponseUser serverResponse = JsonUtil.getObject(body,
					ServerResponseUser.class);
			User returnUser = null;
			if (serverResponse != null) {
                if(!"0".equals(serverResponse.getStatus()))
				{
                    LogUtil.error(TAG, "status error code = ", serverResponse.getStatus());
					throw new HttpRequestStatusException(serverResponse.getStatus(), httpStatus, null);
                }else
                    returnUser = serverResponse.user;
			}
			return returnUser;
		}
	}

	/**
	 * Binds userName to the current account. On a non-null response it records the bound account
	 * in LoochaCookie and shows any response text as a toast.
	 */
	@Override
	public void bindMobile(String userName, String password, String checkCode) throws ConnectException, HttpException,
			HttpRequestStatusException {
		User user = new User();
		user.mobile = userName;
		user.password = password;
		user.code = checkCode;
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
		ServerResponse serverResponse = NewBaseProcessor.postToCloud(header, UrlConstant.BIND_MOBILE, user);
		if (serverResponse != null) {
			LoochaCookie.addBindAccount(userName);
			if (!TextUtils.isEmpty(serverResponse.response))
			{
				SystemUtil.scheduleToast(serverResponse.response, 0, 1);
			}
		}
	}

	/**
	 * Compares oldPassword with the cached password before any request and throws status "6" on
	 * mismatch. The old credentials go as the user argument and the new password as the JSON body.
	 * Only HTTP 200 and 409 reach processServerResponse. After it returns, the new password is
	 * saved locally.
	 */
	@Override
	public void changePassword(String oldPassword, String newPassword) throws ConnectException, HttpException,
			HttpRequestStatusException {
        if(!oldPassword.equals(LoochaCookie.getUserPassword()))
        {
            throw new HttpRequestStatusException(String.valueOf(6));
        }
		User user = new User();
		user.mobile = LoochaCookie.getUserMobile();
		user.password = oldPassword;
		User changedUser = new User();
		changedUser.password = newPassword;
		String s = JsonUtil.getJsonString(changedUser);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
    	HttpResult hr = HttpClient2.postJson(UrlConstant.CHANGE_PASSWORD, header, s, null, user);
		int httpStatus = hr.getStatusCode();
		if (httpStatus < 0) {
			throw new ConnectException();
		} else if (200 != httpStatus && 409 != httpStatus) {
			throw new HttpException(httpStatus);
		}
		// A parse failure leaves response null; it is still handed to processServerResponse
		// together with the HTTP status.
		ServerResponse response = null;
		try {
			String body = TextUtils.isEmpty(hr.getResponseText())?HttpRequests.entityToString(hr.getEntity()):hr.getResponseText();
            LogUtil.debug(new Object[]{"RESPONSE =>", UrlConstant.CHANGE_PASSWORD, ": ", body});
			response = JsonUtil.getObject(body, ServerResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NewBaseProcessor.processServerResponse(response, httpStatus);
		// Both the stored login user and the separate password value are updated so later reads of
		// either see the new password.
		User savedUser = LoochaCookie.getLoginUser();
		savedUser.password = newPassword;
		LoochaCookie.saveLoginUser(savedUser);
		LoochaCookie.setUserPassword(newPassword);

	}

	/**
	 * Posts account name, password and expiry for the current user. A non-null response records
	 * the account as bound. If that response carries credit info, the method updates the credit
	 * and dispatches AppFramework event 1.
	 */
	@Override
	public void submitAccount(String account_name, String password,
			long expires_time) throws ConnectException, HttpException,
			HttpRequestStatusException {
		UserAccount account = new UserAccount();
		account.account_name = account_name;
		account.password = password;
		account.expires_time = expires_time;
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("user_id",
				LoochaCookie.getLoochaUserId());
		ServerResponseCreditMessage response = NewBaseProcessor.postToCloud(header,
				UrlConstant.SUBMIT_ACCOUNT, account, ServerResponseCreditMessage.class);
		if (response != null) {
			LoochaCookie.addBindAccount(account.account_name);
			if (response.userCredit != null) {
				AppDelegate.updateCredit(
						response.userCredit.now_credit, null);
				AppFramework.dispatchEvent(1);
			}
		}
	}

    /**
     * Stores user as the logged-in session, optionally wiping all user caches first. When
     * featureFlag is still -1 and the mobile contains no '_', it queries USER_FLAGS on the calling
     * thread. It sets the flag to 1 if bit 0 of the response number is set, else 0. Example:
     * response "3" gives 3&1=1, flag 1; "2" gives 0. A null response or an exception leaves it at
     * -1.
     */
    public static void saveUserSession(User user, boolean needClearUserCache){
        if(needClearUserCache){
            clearUserCaches(true);
        }
		LoochaCookie.saveLoginUser(user);
        // The id and mobile must be saved before the flag check, because that check reads the
        // mobile back and the query's header reads the user id from LoochaCookie.
        LoochaCookie.setLoochaUserId(user.getId());
		LoochaCookie.setUserPassword(user.password);
		LoochaCookie.setUserMobile(user.mobile);
		LoochaCookie.setAdminFlag(user.admin_flag);
		LoochaCookie.setLoggedIn(true);
		LoochaCookie.updateLoginUser(user, true);
        if(LoochaCookie.featureFlag ==-1 && !LoochaCookie.getUserMobile().contains("_")) {
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("user_id", LoochaCookie.getLoochaUserId());
            try {
                BaseServerResponse response = NewBaseProcessor.queryFromCloud(header, UrlConstant.USER_FLAGS, null, BaseServerResponse.class);
                if (response != null) {
                    if((ConvertUtil.stringToInt(response.response)&1)!=0){
                        LoochaCookie.setFeatureFlag(1);
                    }else{
                        LoochaCookie.setFeatureFlag(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears preferences only when clearUserPreference is true, then passes the same flag to both
     * database helpers.
     */
    public static void clearUserCaches(boolean clearUserPreference) {
        if(clearUserPreference){
            clearUserSharedPreferences(true);
        }
        OldDatabaseHelper.getInstance().clearData(clearUserPreference);
        DatabaseHelper.getInstance().clearUserData(clearUserPreference);
    }

    /**
     * With true, empties storexml, loocha_preference.xml and campus_profile_preference.xml, then
     * calls initCookie; visitor_info is cleared in every case.
     */
    public static void clearUserSharedPreferences(boolean clearUserPreference) {
        LogUtil.debug(TAG, "clearUserSharedPreferences begin ===> clear user ", clearUserPreference);
        if(clearUserPreference){
            SharedPreferences edit = LoochaApplication.getInstance().getSharedPreferences(
                    "storexml", Context.MODE_PRIVATE);
            Editor editor = edit.edit();
            editor.clear();
            editor.commit();
            edit = LoochaApplication.getInstance().getSharedPreferences("loocha_preference.xml",
                    Context.MODE_PRIVATE);
            // keep the last version code across the reset
            int lastVersionCode = edit.getInt("key_last_version_code", 0);
            // The version code must be read before clear, since clear removes it along with
            // everything else.
            editor = edit.edit();
            editor.clear();
            editor.commit();
            // 0 is the default for a missing key, so nothing is restored when no version code was
            // stored.
            if(lastVersionCode!=0){
                SystemUtil.setIntPreference(LoochaApplication.getInstance(), "key_last_version_code", lastVersionCode);
            }
            editor = LoochaApplication.getInstance().getSharedPreferences("campus_profile_preference.xml",
                    Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
            LoochaApplication.getInstance().initCookie();
        }
        Editor editor = LoochaApplication.getInstance().getSharedPreferences("visitor_info",
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        LogUtil.debug(TAG, "clearUserSharedPreferences end");
    }

    /**
     * Clears the local share_token preferences at once, then asks the server to clear the token on
     * a background thread. Failures there, including a body status other than "0", are only
     * printed, and status -9 is neither thrown nor parsed.
     */
    public static void clearShareToken() {
        Editor editor = LoochaApplication.getInstance().getSharedPreferences("share_token",
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        BackgroundExecutor.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
                            HashMap<String, String> header = new HashMap<String, String>();
                            HttpResult hr = HttpClient2.postParams(UrlConstant.CLEAR_SHARE_TOKEN, header, params);
                            int httpStatus = hr.getStatusCode();
                            if (httpStatus < 0) {
                                if(httpStatus != -9){
                                    throw new ConnectException();
                                }
                            } else if (200 != httpStatus) {
                                throw new HttpException(httpStatus);
                            }else{
                                String body = TextUtils.isEmpty(hr.getResponseText())?HttpRequests.entityToString(hr.getEntity()):hr.getResponseText();
                                LogUtil.debug(new Object[]{"RESPONSE =>", UrlConstant.CLEAR_SHARE_TOKEN, ": ", body});
                                ServerResponseUser responseUser = JsonUtil.getObject(body,
                                        ServerResponseUser.class);
                                String status= responseUser.getStatus();
                                if(!"0".equals(status)){
                                    throw  new HttpRequestStatusException(status);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
        );

    }

	/**
	 * Queries USER_VERIFY with no user header, sending the local IP address as the only parameter;
	 * returns userVerify, or null when the query returns null.
	 */
	@Override
	public UserVerify getUserVerify() throws ConnectException,
			HttpException, HttpRequestStatusException {
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamEntity param = new ParamSendEntity();
		param.setParaName("");
		param.setContenBody(NetworkUtils.getLocalIpAddress());
		params.add(param);
		ServerResponse response = NewBaseProcessor.queryFromCloud(null, UrlConstant.USER_VERIFY, params, ServerResponse.class);
		return response != null ? response.userVerify : null;
	}

}
