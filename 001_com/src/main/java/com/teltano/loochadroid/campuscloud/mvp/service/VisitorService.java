/*
 * Declares visitor lookups for a space and a user: stats, lists, a summary, and recording a visit.
 * Each declares ConnectException, HttpException and HttpRequestStatusException.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.util.Pair;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;
import java.util.List;

public interface VisitorService extends DataProcessor<Visitor> {

    /**
     * Returns an android.util.Pair of two Strings; num is an int.
     */
    Pair<String, String> getVisitorStats(int num, String spaceId, String userId) throws ConnectException, HttpException, HttpRequestStatusException;

    List<Visitor> listVisitors(String spaceId, String userId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * limit is a String here, not an int.
     */
    List<Visitor> listVisitorsByDate(String limit, String spaceId, String userId) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * The user id comes before the space id, the reverse of the other methods here.
     */
    String getVisitorSummary(String userId, String spaceId) throws HttpRequestStatusException, HttpException, ConnectException;

    void recordVisitor(String spaceId, String userId) throws HttpRequestStatusException, HttpException, ConnectException;
}
