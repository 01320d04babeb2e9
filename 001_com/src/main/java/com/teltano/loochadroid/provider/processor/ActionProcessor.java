package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;

import java.net.ConnectException;

/**
 * ProcessorFactory's default table has no binding for this interface. A factory subclass must
 * register an implementation before getProcessor is asked for it.
 */
public interface ActionProcessor extends BaseProcessor {

    void clearActions() throws ConnectException, HttpException, HttpRequestStatusException;

    void refreshActions() throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * The two overloads differ only in argument order and types: (String, int) here and (int,
     * String) below.
     */
    void triggerAction(String mobile, int password) throws HttpRequestStatusException, HttpException, ConnectException;

    void triggerAction(int actionId, String value) throws HttpRequestStatusException, HttpException, ConnectException ;
}
