/*
 * Declares two ways to fetch SchoolNews, by a coordinate pair or by a String id, each declaring
 * the same three exceptions.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.SchoolNews;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

public interface SchoolNewsService extends BaseProcessor {

    /**
     * Latitude comes before longitude, both as doubles, so swapping them still compiles.
     */
    SchoolNews getNearbySchoolNews(double latitude, double longitude) throws ConnectException, HttpException, HttpRequestStatusException;

    SchoolNews getSchoolNews(String id) throws ConnectException, HttpException, HttpRequestStatusException;
}
