package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.DataProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

/**
 * Combines three processor contracts, with EntityProcessor and DataProcessor both fixed to
 * SpaceMessage.
 */
public interface SpaceMessageStatService extends EntityProcessor<SpaceMessage>, CacheElementProcessor, DataProcessor<SpaceMessage> {

    int countSpaceMessagesByType(String keyword, String spaceId, int type) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * The range bounds are Strings; index and type are plain ints, so neither can be null.
     */
    int countSpaceMessagesInRange(String from,String to, int index, int type) throws HttpRequestStatusException, HttpException, ConnectException;
}
