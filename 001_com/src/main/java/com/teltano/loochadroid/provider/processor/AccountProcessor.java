package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.exception.LoginException;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.VerifyCode;
import com.teltano.loochadroid.model.server.campus.UserVerify;

import java.net.ConnectException;

/**
 * Account and login operations. ProcessorFactory binds this interface to UserProcessor, so
 * getProcessor(AccountProcessor.class) returns that class.
 */
public interface AccountProcessor extends BaseProcessor {
    /**
     * Only login also declares LoginException and AccountException. Callers must handle those in
     * addition to the HTTP and connection failures every method here can raise.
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
}
