package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

public interface SpaceMessageCountService extends DataProcessor<SpaceMessage> {

    /**
     * The page version comes before the space owner's id, in the same order as fetchGroupMessageArea
     * in SpaceMessageCache.
     */
    int fetchGiftPage(String version, String ownerId) throws HttpRequestStatusException, HttpException, ConnectException;
}
