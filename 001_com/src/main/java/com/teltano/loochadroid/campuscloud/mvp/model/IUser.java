package com.teltano.loochadroid.campuscloud.mvp.model;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

/**
 * The ranked space messages of the week, kept as space area 3.
 */
public interface IUser extends BaseProcessor {
    /**
     * Fetches one page ("0" the first) and returns how many messages came back.
     */
    int loadAreaRank(String pageIndex) throws HttpRequestStatusException, HttpException, ConnectException;
}
