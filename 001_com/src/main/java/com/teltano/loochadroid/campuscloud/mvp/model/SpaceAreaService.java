package com.teltano.loochadroid.campuscloud.mvp.model;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

/**
 * The ranked two-person posts, kept as space area 4.
 */
public interface SpaceAreaService extends BaseProcessor {
    /**
     * Fetches one page ("0" the first) and returns how many posts came back.
     */
    int loadSpaceAreas(String pageIndex) throws HttpRequestStatusException, HttpException, ConnectException;
}
