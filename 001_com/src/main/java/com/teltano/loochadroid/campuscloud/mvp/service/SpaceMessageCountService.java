package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

public interface SpaceMessageCountService extends DataProcessor<SpaceMessage> {

    /**
     * spaceId, the page version, comes before userId, in the same order as fetchGroupMessageArea
     * in SpaceMessageCache.
     */
    int countSpaceMessages(String spaceId, String userId) throws HttpRequestStatusException, HttpException, ConnectException;
}
