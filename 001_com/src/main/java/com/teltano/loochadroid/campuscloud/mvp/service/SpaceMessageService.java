/*
 * Declares counting new messages for a user in a domain and reading a domain's message status, on
 * top of the EntityProcessor and DataProcessor contracts for SpaceMessage.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface SpaceMessageService extends EntityProcessor<SpaceMessage>, DataProcessor<SpaceMessage> {

    /**
     * The user id comes before the domain.
     */
    int countNewMessages(String userId, String domain) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Returns the status as a String.
     */
    String getMessageStatus(String domain) throws ConnectException, HttpException, HttpRequestStatusException;
}
