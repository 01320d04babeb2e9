/*
 * Processor contract for nearby users: one lookup by gender and a latitude and longitude, another
 * by a start and a count, and sending a MessageSent. Each method declares
 * HttpRequestStatusException, HttpException and ConnectException, so callers must handle failed
 * requests and lost connections.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;
import java.util.List;

public interface NearbyUserService extends BaseProcessor {
    List<UserNearBy> findNearbyUsers(int gender, double latitude, double longitude) throws HttpRequestStatusException, HttpException, ConnectException;

    List<UserNearBy> findNearbyUsers(int start, int count) throws HttpRequestStatusException, HttpException, ConnectException;

    void sendMessage(MessageSent message) throws HttpRequestStatusException, HttpException, ConnectException;
}
