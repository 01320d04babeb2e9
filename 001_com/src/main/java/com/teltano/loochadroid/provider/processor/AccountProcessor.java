/*
 * Declares the account requests an implementation sends to the server: login, verify codes,
 * password reset and change, device and push token reporting, mobile binding, user verification
 * and key lookups. A static lookup through ProcessorFactory returns the implementation. Every
 * default method only forwards its arguments to one abstract request, so all behavior and every
 * exception come from the implementation. Every request except login declares ConnectException.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.exception.LoginException;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.VerifyCode;
import com.teltano.loochadroid.model.server.campus.UserVerify;

import java.net.ConnectException;

public interface AccountProcessor extends BaseProcessor {
    /**
     * Login is the one request that declares LoginException and AccountException, and it does not
     * declare ConnectException.
     */
    User login(String mobile, String password, String first, String pushId) throws LoginException, AccountException, HttpException, HttpRequestStatusException;

    String postKey(String classId) throws HttpRequestStatusException, HttpException, ConnectException;

    void reportDeviceInfo(String mobile, String password) throws ConnectException, HttpException, HttpRequestStatusException;

    VerifyCode requestVerifyCode(int action, String mobile) throws ConnectException, HttpException, HttpRequestStatusException;

    void resetPassword(String mobile, String code, String password) throws ConnectException, HttpException, HttpRequestStatusException;

    void saveUserAccount(String classId, String user, long start_time) throws ConnectException, HttpException, HttpRequestStatusException;

    String queryValue(String msg) throws ConnectException, HttpException, HttpRequestStatusException;

    void changePassword(String mobile, String password) throws ConnectException, HttpException, HttpRequestStatusException;

    void uploadDeviceToken(String deviceToken) throws ConnectException, HttpException, HttpRequestStatusException;

    UserVerify getUserVerify() throws ConnectException, HttpException, HttpRequestStatusException;

    void bindMobile(String userId, String mobile, String verifyCode) throws ConnectException, HttpException, HttpRequestStatusException;

    User submitRecommendMobile(User user, String mobile) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * The account processor the ProcessorFactory has registered.
     */
    static AccountProcessor getInstance() {
        // Goes through ProcessorFactory's static instance, so ProcessorFactory.setInstance must
        // have run first. With the default registrations the result is the chat UserProcessor,
        // cached after the first call.
        return ProcessorFactory.getProcessor(AccountProcessor.class);
    }

    // Callers reach the same requests under these names too.

    default VerifyCode getVerifyCode(int action, String mobile) throws ConnectException, HttpException, HttpRequestStatusException {
        return requestVerifyCode(action, mobile);
    }

    default User register(User user, String mobile) throws ConnectException, HttpException, HttpRequestStatusException {
        return submitRecommendMobile(user, mobile);
    }

    /**
     * Arguments pass by position: account becomes classId, password becomes user and expiresTime
     * becomes start_time.
     */
    default void bindAccount(String account, String password, long expiresTime) throws ConnectException, HttpException, HttpRequestStatusException {
        saveUserAccount(account, password, expiresTime);
    }

    /**
     * Also by position: mobile fills bindMobile's userId, password fills its mobile and code fills
     * its verifyCode.
     */
    default void verifyBindCode(String mobile, String password, String code) throws ConnectException, HttpException, HttpRequestStatusException {
        bindMobile(mobile, password, code);
    }

    default UserVerify fetchUserVerify() throws ConnectException, HttpException, HttpRequestStatusException {
        return getUserVerify();
    }

    /**
     * The same request as fetchUserVerify; both return getUserVerify's result unchanged.
     */
    default UserVerify queryFastRegister() throws ConnectException, HttpException, HttpRequestStatusException {
        return getUserVerify();
    }

    /**
     * The route a short-link key stands for.
     */
    default String resolveRouter(String key) throws ConnectException, HttpException, HttpRequestStatusException {
        return queryValue(key);
    }

    default String queryQrCodeInfo(String key) throws ConnectException, HttpException, HttpRequestStatusException {
        // The key goes through postKey, while resolveRouter sends a key through queryValue.
        return postKey(key);
    }

    default void bindPushClient(String type, String deviceToken) throws ConnectException, HttpException, HttpRequestStatusException {
        // type fills reportDeviceInfo's mobile slot and deviceToken fills its password slot.
        reportDeviceInfo(type, deviceToken);
    }

    default void uploadPushToken(String deviceToken) throws ConnectException, HttpException, HttpRequestStatusException {
        uploadDeviceToken(deviceToken);
    }

    default void uploadPushToken(String deviceToken, String channel) throws ConnectException, HttpException, HttpRequestStatusException {
        // Passes channel first and deviceToken second, so it makes the same call as
        // bindPushClient(channel, deviceToken). The one-argument form goes to uploadDeviceToken
        // instead.
        reportDeviceInfo(channel, deviceToken);
    }
}
