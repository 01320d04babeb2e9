package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.GuidePages;
import com.teltano.loochadroid.model.server.UserActive;

import java.net.ConnectException;

/**
 * Account requests that go straight to the server: shares, splash pages, the activity counters,
 * changing the login mobile and the share texts.
 */
public interface RemoteOperations extends BaseProcessor {
    void reportShare(long objectId, int objectType, int shareMode) throws HttpRequestStatusException, HttpException, ConnectException;

    GuidePages getGuidePages() throws HttpRequestStatusException, HttpException, ConnectException;

    UserActive getUserActive() throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Moves the account to a new mobile number, proven by the password and the SMS code.
     */
    void loginByMobile(String password, String code, String mobile) throws HttpRequestStatusException, ConnectException, HttpException;

    String fetchShareData(String shareType, String cnShareType) throws HttpRequestStatusException, ConnectException, HttpException;

    default void modifyMobile(String password, String code, String mobile) throws HttpRequestStatusException, ConnectException, HttpException {
        loginByMobile(password, code, mobile);
    }
}
