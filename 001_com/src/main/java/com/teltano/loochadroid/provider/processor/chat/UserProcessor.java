/*
 * Implements the AccountProcessor account operations against the server: login, verification
 * codes, password reset and change, registration with a recommender, account binding, verification
 * lookups, key queries and push-device registration. Most methods build a list of ParamSendEntity
 * name/value pairs and, where needed, a user_id header read from LoochaCookie. They send these
 * through HttpClient2 or NewBaseProcessor, parse the JSON reply and turn a status other than "0"
 * into an HttpRequestStatusException. Login blocks until ServerSettingManager has published a
 * server device id, and on success hands the user to saveUser, which writes the session into
 * LoochaCookie. The static helpers clearCache, clearPreferences and clearShareToken wipe the local
 * databases, the SharedPreferences files and the web session.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.exception.LoginException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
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
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.Crypto2;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ServerSettingManager;
import com.teltano.loochadroid.utils.ThreadPools;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;

/**
 * Holds no instance state; every method reads or writes shared session data through LoochaCookie,
 * ServerSetting and the static helpers, so any instance behaves the same.
 */
public class UserProcessor implements AccountProcessor {

    private static final String TAG = UserProcessor.class.getSimpleName();

    /**
     * Returns the server's user with the typed password copied in, or null when the status is "0"
     * but the reply has no user. A 401 or 410 throws AccountException with code 1000, 1002 or
     * 1003, codes in BroadcastActions.illegalCodes throw HttpException, and any other status
     * throws HttpRequestStatusException, including "1" when the body cannot be parsed.
     */
    @Override
    public User login(String mobile, String password, String expires_time, String auto_login) throws LoginException, AccountException, HttpException, HttpRequestStatusException {

        // init param..
        User result = null,resultUser = new User();
        // The account is recorded on the shared ServerSetting before any request is made, so it
        // stays set even if the login then fails.
        ServerSetting setting = ServerSetting.getServerSetting();
        setting.loginAccount(mobile);


        // resultUser is never returned; it only carries the credentials that are passed to
        // HttpClient2.request together with the params.
        resultUser.mobile = mobile;
        resultUser.password = password;


        // request parament
        List<ParamEntity> params = new ArrayList<ParamEntity>();

        // param:: version
        ParamSendEntity paramVersion = new ParamSendEntity();
        paramVersion.setParaName("version");
        paramVersion.setContenBody(ApplicationUtil.getVersionName());
        params.add(paramVersion);

        // param:: auto...
        if (!TextUtils.isEmpty(auto_login)) {
            ParamSendEntity paramAuto = new ParamSendEntity();
            paramAuto.setParaName("auto");
            paramAuto.setContenBody(auto_login);
            params.add(paramAuto);
        }

        // param:: expires_time
        if (!TextUtils.isEmpty(expires_time)) {
            ParamSendEntity paramExpires = new ParamSendEntity();
            paramExpires.setParaName("expires_time");
            paramExpires.setContenBody(expires_time);
            params.add(paramExpires);
        }

        // param:: model
        String model = Build.MODEL;
        // A null or empty model is replaced by a fixed placeholder, so the model field is always
        // sent.
        model = TextUtils.isEmpty(model) ? "unknow" : model;

        ParamSendEntity mParam = new ParamSendEntity();
        mParam.setParaName("model");
        mParam.setContenBody(model);
        params.add(mParam);
        // wait until the server device id is available
        ReentrantLock pushDeviceLock = ServerSettingManager.getInstance().lock;
        try {
            pushDeviceLock.lockInterruptibly();
            while (TextUtils.isEmpty(ServerSetting.getServerDeviceId())) {
                ServerSettingManager.getInstance().condition.await();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // await takes the lock back before it returns, so after a normal wait the lock is held
            // here and this unlock releases it.
            pushDeviceLock.unlock();

        }

        UrlConstant urlConstant = UrlConstant.login;
        String pPhoneKey = LoochaCookie.getUserPhoneKey();
        // An underscore in the mobile selects campusLogin instead of login. When a phone key is
        // also stored, an extra unnamed parameter built by Crypto2 from "mobile:key" is added. For
        // example, mobile "a_b" with a stored key sends campusLogin plus that parameter, while
        // "12345" uses login and never calls Crypto2.
        if(resultUser.mobile.contains("_")){
        	urlConstant = UrlConstant.campusLogin;
        	if(!TextUtils.isEmpty(pPhoneKey)){
        		try{
        			// A failure in Crypto2.init is only printed, and the parameter below is still
        			// built.
        			Crypto2.init();
        		}catch(Exception e){
        			e.printStackTrace();
        		}        		
        		ParamSendEntity mKeyParam = new ParamSendEntity();
                mKeyParam.setParaName("");
                mKeyParam.setContenBody(Crypto2.decrypt(resultUser.mobile + ":" + pPhoneKey));
                params.add(mKeyParam);
        	}        	
        }
        // run request..
        HttpResult result2 = HttpClient2.request(urlConstant, null, params, resultUser, false, true);
        int status_code = result2.getStatusCode();
        HttpEntity httpEntity = result2.getEntity();

        // 401 and 410 are account failures, not transport errors. A 401 maps to 1000, or to 1002
        // when the error message contains "User is disabled", and a 410 maps to 1003. The entity
        // is consumed before the throw so its content is not left unread.
        if (401 == status_code
                || 410 == status_code) {
            String code = "1000";
            if (401 == status_code) {
                // 401
                String result_string = result2.getErrorMessage();
                if (result_string != null && result_string.contains("User is disabled"))
                    code = "1002";
            } else if (410 == status_code) {
                // 410
                code = "1003";
            }
            if(httpEntity != null){
				try {
					httpEntity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
            throw new AccountException(code);
        }

        // Any other status in the shared illegalCodes set becomes an HttpException; a status
        // outside the set falls through to body parsing.
        if(BroadcastActions.illegalCodes.contains(status_code)){
        	throw new HttpException(status_code);
        }
        
        String result_string = result2.getResponseText();
        // Uses the text that was already read, and reads the entity only when that text is empty
        // and an entity exists. With neither, jsonString keeps the empty or null text.
        String jsonString = (httpEntity != null && TextUtils.isEmpty(result_string)) ? ServerRequest.entityToString(httpEntity) : result_string;

        ServerResponseUser serverUser = JsonUtil.getObject(jsonString, ServerResponseUser.class);
        String statusCode = null;
        // An empty or unparseable body makes JsonUtil return null. That case is treated as status
        // "1", so it fails below with HttpRequestStatusException.
        if(serverUser != null){
        	statusCode = serverUser.getStatus();
        }else{
        	statusCode = "1";
        }

        // Only status "0" is success; every other value throws, including the "1" set above.
        if (String.valueOf(0).equals(statusCode)) {
            if (!ConnectionService.getInstance().isConnected()) {// 未连接才设置为登录成功上传
                LoochaCookie.uploadTracking = true;// 登录成功上传
            }
            if(serverUser != null){
            	User user = serverUser.user;
            	if(user != null){
            		// The typed password is copied onto the server's user so that saveUser stores
            		// it in LoochaCookie; false keeps the existing caches.
            		user.password = password;
            		saveUser(user, false);// let user login..
            	}
            	// result stays null when the reply holds no user, so a successful login can still
            	// return null to the caller.
            	result = user;
            }
        } else {
            throw new HttpRequestStatusException(statusCode);
        }

        return result;
    }

    @Override
    public VerifyCode requestVerifyCode(int type, String mobile) throws ConnectException, HttpException, HttpRequestStatusException {
        VerifyCode result = null;
        Map<String, String> headerRequest = new HashMap<String, String>();
        headerRequest.put("user_id", LoochaCookie.getLoochaUserId());
        // request parament
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        // param1 ::移动端
        ParamSendEntity para = new ParamSendEntity();
        para.setParaName("mobile");
        para.setContenBody(mobile);
        params.add(para);
        // param2 ::验证码类型
        ParamSendEntity paraType = new ParamSendEntity();
        paraType.setParaName("type");
        paraType.setContenBody(String.valueOf(type));
        params.add(paraType);


        // param3 ::验证码版本
        ParamSendEntity paraVersion = new ParamSendEntity();
        paraVersion.setParaName("version");
        paraVersion.setContenBody("1");
        params.add(paraVersion);

        // param(3g) ::验证码3G登录
        boolean is3GLogin = false;
        // wwan is "1" only when Wi-Fi is off and a mobile connection is up. When Wi-Fi is on, the
        // mobile check is skipped and "0" is sent.
        if (!NetworkUtils.isWifiConnected(LoochaApplication
                .getInstance()))
            is3GLogin = NetworkUtils
                    .isMobileConnected(LoochaApplication
                            .getInstance());

        ParamEntity paraType3 = new ParamSendEntity();
        paraType3.setParaName("wwan");
        paraType3.setContenBody(is3GLogin ? "1" : "0");
        params.add(paraType3);


        //param ：：验证码 3G 登录，获取手机Ip地址
        ParamEntity paraIPTypeParam3 = new ParamSendEntity();
        paraIPTypeParam3.setParaName("wanip");
        // wanip is the device's own address from NetworkUtils, sent whichever network is active.
        paraIPTypeParam3.setContenBody(NetworkUtils.getLocalIpAddress());
        params.add(paraIPTypeParam3);

        UrlConstant urlConstant = UrlConstant.queryCode;
        if (2 == type || 4 == type)
            urlConstant = UrlConstant.userCode;

        // queryFromCloud performs the request and the status handling; this method catches
        // nothing, so its exceptions reach the caller.
        ServerResponse serverResponse = NewBaseProcessor.queryFromCloud(
                headerRequest, urlConstant, params, ServerResponse.class);

        if (serverResponse != null) {
            result = serverResponse.verifyCode;
        }
        return result;
    }

    @Override
    public void resetPassword(String mobile, String password, String code) throws ConnectException, HttpException, HttpRequestStatusException {
        User user = new User();
        user.mobile = mobile;
        user.password = password;
        user.code = code;

        String json = JsonUtil.getJsonString(user);
        HttpResult response = HttpClient2.postJson(UrlConstant.resetPassword, null, json, null, null);

        int status_code = response.getStatusCode();

        // check error
        if (status_code < 0)
            throw new ConnectException();
        else if(BroadcastActions.illegalCodes.contains(status_code))
        	throw new HttpException(status_code);

        // get response
        String result_string = response.getResponseText();
        // The entity is read only when the text that was already read is empty.
        String jsonString = TextUtils.isEmpty(result_string) ? ServerRequest.entityToString(response.getEntity()) : result_string;
        ServerResponseUser serverUser = JsonUtil.getObject(jsonString, ServerResponseUser.class);
        if (serverUser != null && !"0".equals(serverUser.getStatus())) {
            throw new HttpRequestStatusException(serverUser.getStatus());
        }
    }

    @Override
    public User submitRecommendMobile(User user, String recommendMobile)
            throws ConnectException, HttpException, HttpRequestStatusException {
        User result = null;

        // request parament
        List<ParamEntity> params = new ArrayList<ParamEntity>();


        // param ::被推荐用户手机号
        ParamEntity param = new ParamSendEntity();
        param.setParaName("recommend_mobile");
        param.setContenBody(recommendMobile);
        params.add(param);


        String json = JsonUtil.getJsonString(user);
        // postJson gets the JSON body and the params together; no header and no auth user are
        // passed, unlike changePassword.
        HttpResult response = HttpClient2.postJson(UrlConstant.register, null, json, params, null);

        int status_code = response.getStatusCode();
        // check error
        if (status_code < 0)
            throw new ConnectException();
        else if (BroadcastActions.illegalCodes.contains(status_code))
        	throw new HttpException(status_code);

        // get response
        String result_string = response.getResponseText();
        String jsonString = TextUtils.isEmpty(result_string) ? ServerRequest.entityToString(response.getEntity()) : result_string;

        ServerResponseUser serverUser = JsonUtil.getObject(jsonString, ServerResponseUser.class);

        if (serverUser != null) {
            String code = serverUser.getStatus();
            if (!"0".equals(code)) {
                throw new HttpRequestStatusException(code, status_code, null);
            } else {
                result = serverUser.user;
            }
        }
        return result;
    }

    @Override
    public void bindMobile(String mobile, String password, String code) throws ConnectException, HttpException, HttpRequestStatusException {
        User user = new User();
        user.mobile = mobile;
        user.password = password;
        user.code = code;

        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponse response = NewBaseProcessor.postToCloud(header, UrlConstant.rebindCampusAuth, user);
        if(response != null){
        	LoochaCookie.addBindAccount(mobile);
        	if(!TextUtils.isEmpty(response.response)){
        		ApplicationUtil.showToast(response.response, 0, 1);
        	}
        }
    }

	@Override
	public void changePassword(String oldPassword, String newPassword) throws ConnectException, HttpException, HttpRequestStatusException {
		if(!oldPassword.equals(LoochaCookie.getUserPassword())){
			throw new HttpRequestStatusException(String.valueOf(6));
		}
		User oldUser = new User();
		oldUser.mobile = LoochaCookie.getUserMobile();
		oldUser.password = oldPassword;
		User newUser = new User();
		newUser.password = newPassword;
		String jsonString = JsonUtil.getJsonString(newUser);

        Map<String, String> headerRequest = new HashMap<String, String>();
        headerRequest.put("user_id", LoochaCookie.getLoochaUserId());
		HttpResult response = HttpClient2.postJson(UrlConstant.updatePassword, headerRequest, jsonString, null, oldUser);

        int status_code = response.getStatusCode();
        // check error
        if (status_code < 0) {
            throw new ConnectException();
        } else if(status_code != 200 && status_code != 409){
        	throw new HttpException(status_code);
        }

        // get response
        ServerResponse serverResponse = null;
        // A parse failure is only printed; processServerResponse then receives a null
        // serverResponse along with the status code.
        try {
            String result_string = response.getResponseText();
            serverResponse = JsonUtil.getObject(
                    TextUtils.isEmpty(result_string) ? ServerRequest.entityToString(response.getEntity()) : result_string,
                   ServerResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NewBaseProcessor.processServerResponse(serverResponse, status_code);
        // Both the saved user object and the separate password entry are updated, so the check at
        // the top of this method compares against the new value next time.
        User user = LoochaCookie.getLoginUser();
        user.password = newPassword;
        LoochaCookie.saveLoginUser(user);
        LoochaCookie.setUserPassword(newPassword);
	}

    @Override
    public void saveUserAccount(String accountName, String password, long expiresTime) throws ConnectException, HttpException, HttpRequestStatusException {
    	UserAccount user = new UserAccount();
    	user.account_name = accountName;
    	user.password = password;
    	user.expires_time = expiresTime;
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseCreditMessage response = NewBaseProcessor.postToCloud(header, UrlConstant.bindCampusAuth, user, ServerResponseCreditMessage.class);
        if(response != null){
        	LoochaCookie.addBindAccount(user.account_name);
        	if(response.userCredit != null){
        		AppDelegate.dispatchEvent(response.userCredit.now_credit, null);
        		AppFramework.dispatchEvent(1, new Object[]{});
        	}
        }
    }

    /**
     * Makes user the current session. isRegister true first wipes the databases and preference
     * files through clearCache(true); login passes false. The user, id, password, mobile, admin
     * flag and logged-in flag then go into LoochaCookie.
     */
    public static void saveUser(User user, boolean isRegister) {
        if (isRegister) {
            clearCache(true);
        }
        // save into sharedpreference
        LoochaCookie.saveLoginUser(user);
        LoochaCookie.setLoochaUserId(user.getId());
        LoochaCookie.setUserPassword(user.password);
        LoochaCookie.setUserMobile(user.mobile);
		LoochaCookie.setAdminFlag(user.admin_flag);
        LoochaCookie.setLoggedIn(true);
        LoochaCookie.updateLoginUser(user, true);


        // The role query runs only while wuxiUser is still -1 and the stored mobile has no
        // underscore, so campus accounts skip it. Bit 0 of the numeric response sets the flag:
        // role 3 sets 1, role 2 sets 0. A null reply or an exception leaves the flag untouched.
        if (LoochaCookie.wuxiUser == -1 && !LoochaCookie.getUserMobile().contains("_")) {
            Map<String, String> headerRequest = new HashMap<String, String>();
            headerRequest.put("user_id", LoochaCookie.getLoochaUserId());
            try {
                BaseServerResponse serverResponse = NewBaseProcessor.queryFromCloud(
                        headerRequest, UrlConstant.role, null, BaseServerResponse.class);
                if (serverResponse != null) {
                    int role = ConvertUtil.stringToInt(serverResponse.response);
                    if ((role & 1) != 0) {
                        LoochaCookie.setWuxiUser(1);
                    } else {
                        LoochaCookie.setWuxiUser(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Both databases are cleared whatever the flag is; the flag is passed on to each, and true
     * also wipes the preference files first.
     */
    public static void clearCache(boolean clearPreferences) {

        if (clearPreferences) {
            clearPreferences(true);
        }
        OldDatabaseHelper.getInstance().clearData(clearPreferences);
        DatabaseHelper2.getInstance().clearAll(clearPreferences);

    }

    /**
     * With clearMS true, this clears storexml, loocha_preference.xml and
     * campus_profile_preference.xml, keeps only key_last_version_code and then calls initCookie.
     * visitor_info is cleared in every case.
     */
    public static void clearPreferences(boolean clearMS) {
        if (clearMS) {
            SharedPreferences.Editor editor = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();


            SharedPreferences preferences = LoochaApplication.getInstance().getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
            // read the last version code before the preferences are cleared
            int versionCode = preferences.getInt("key_last_version_code", 0);
            editor = preferences.edit();
            editor.clear();
            // commit writes synchronously, so the clear is on disk before the version code is
            // stored again below.
            editor.commit();


            // A non-zero code is written back through ApplicationUtil.setLoochaInt after the
            // clear; 0 means no code was stored, so nothing is written. For example, a stored 57
            // survives the wipe, while a missing key leaves nothing behind.
            if (versionCode != 0)
            {
                ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "key_last_version_code", versionCode);
            }

            editor = LoochaApplication.getInstance().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();


            // initCookie is called only after all three files have been cleared.
            LoochaApplication.initCookie();
        }

        SharedPreferences.Editor editor;
        editor = LoochaApplication.getInstance().getSharedPreferences("visitor_info", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * share_token is cleared locally at once; webLogout is then posted on a normal-pool thread, so
     * the caller never waits for the network. Every failure on that thread is only printed.
     */
    public static void clearShareToken(){
        SharedPreferences.Editor editor = LoochaApplication.getInstance().getSharedPreferences("share_token", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        ThreadPools.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ParamEntity> params = new ArrayList<ParamEntity>();
                    Map<String, String> headerRequest = new HashMap<String, String>();
                    HttpResult response = HttpClient2.postParams(UrlConstant.webLogout, headerRequest, params);
                    int status_code = response.getStatusCode();
                    if (status_code < 0) {
                        // -9 ends the task without any output; any other negative code raises
                        // ConnectException, which the catch below only prints.
                        if (status_code == -9)
                            return;
                        else
                            throw new ConnectException();
                    }
                    // The body is parsed only for 200; any other non-negative status becomes an
                    // HttpException.
                    if (200 == status_code) {
                        String result_string = response.getResponseText();
                        ServerResponseUser serverResponse = JsonUtil.getObject(
                                TextUtils.isEmpty(result_string) ? ServerRequest.entityToString(response.getEntity()) : result_string,
                                ServerResponseUser.class);
                        if (serverResponse != null) {
                            String code = serverResponse.getStatus();
                            if (!TextUtils.equals(String.valueOf(0), code)) {
                                throw new HttpRequestStatusException(code);
                            }
                        }
                    } else {
                        throw new HttpException(status_code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public UserVerify getUserVerify() throws ConnectException, HttpException, HttpRequestStatusException {

        UserVerify result = null;
        // request parament
        List<ParamEntity> params = new ArrayList<ParamEntity>();


        // param :: local IP address
        ParamEntity param = new ParamSendEntity();
        param.setParaName("");
        param.setContenBody(NetworkUtils.getLocalIpAddress());
        params.add(param);


        ServerResponse serverResponse = NewBaseProcessor.queryFromCloud(null, UrlConstant.verifyTelecom, params, ServerResponse.class);
        if (serverResponse != null) {
            result = serverResponse.userVerify;
        }
        return result;
    }

    @Override
    public String queryValue(String key) throws ConnectException, HttpException, HttpRequestStatusException {
        String result = null;
        Map<String, String> headerRequest = new HashMap<String, String>();
        headerRequest.put("key", key);
        ServerResponse serverResponse = NewBaseProcessor.queryFromCloud(headerRequest, UrlConstant.shareRedirect, null, ServerResponse.class);
        if (serverResponse != null) {
            result = serverResponse.response;
        }
        return result;
    }

    @Override
    public String postKey(String key) throws HttpRequestStatusException, HttpException, ConnectException {
        String result = null;
        Map<String, String> headerRequest = new HashMap<String, String>();
        headerRequest.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();

        ParamEntity param = new ParamSendEntity();
        param.setParaName("key");
        param.setContenBody(key);
        params.add(param);

        BaseServerResponse serverResponse = NewBaseProcessor.postToCloud(headerRequest, UrlConstant.qrcodeInfo, params, BaseServerResponse.class);
        if (serverResponse != null) {
            result = serverResponse.response;
        }
        return result;
    }

	@Override
	public void reportDeviceInfo(String packageType, String deviceToken)
			throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> headerRequest = new HashMap<String, String>();
        headerRequest.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        
        ParamEntity param = new ParamSendEntity();
        param.setParaName("type");
        param.setContenBody(packageType);
        params.add(param);
        
        Context context = LoochaApplication.getInstance();
        boolean collegePackage = context.getPackageName().contains("college");
        param = new ParamSendEntity();
        param.setParaName("packageType");
        param.setContenBody(String.valueOf(collegePackage?1:2));
        params.add(param);
        
        param = new ParamSendEntity();
        param.setParaName("IMEI");
        param.setContenBody(DeviceUtils.getImei(context));
        params.add(param);
        
        param = new ParamSendEntity();
        param.setParaName("deviceToken");
        param.setContenBody(deviceToken);
        params.add(param);
        
        NewBaseProcessor.postToCloud(headerRequest, UrlConstant.pushGet, params);
	}

    @Override
    public void uploadDeviceToken(String deviceToken) throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> headerRequest = new HashMap<String, String>();
        headerRequest.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();

        ParamEntity param = new ParamSendEntity();
        param.setParaName("deviceToken");
        param.setContenBody(deviceToken);
        params.add(param);

        NewBaseProcessor.postToCloud(headerRequest, UrlConstant.pushDelete, params);

    }

}
