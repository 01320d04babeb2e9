package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

/**
 * The interface Sync key processor.
 */
public interface SyncKeyProcessor extends BaseProcessor {

    /**
     * 根据key同步内容
     *
     * @param key the key
     * @throws ConnectException           the connect exception
     * @throws HttpException              the http exception
     * @throws HttpRequestStatusException the http request status exception
     */
    void syncByKey(String key) throws ConnectException, HttpException, HttpRequestStatusException;

}
