/*
 * Declares closing a live session by its session id, with failures surfacing as the declared
 * status, HTTP or connection exceptions.
 */
package com.teltano.loochadroid.live.mvp.api;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

public interface LiveActionApi extends BaseProcessor {
    void closeLive(String sessionId) throws HttpRequestStatusException,HttpException,ConnectException;
}
