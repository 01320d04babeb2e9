/*
 * Declares two status queries, an int code and a String message for a version code, both declaring
 * the same three exceptions.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

public interface ServerStatusService extends BaseProcessor {

    int getStatusCode() throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * The version code is passed as a String, not as a number.
     */
    String getStatusMessage(String versionCode) throws ConnectException, HttpException, HttpRequestStatusException;
}
