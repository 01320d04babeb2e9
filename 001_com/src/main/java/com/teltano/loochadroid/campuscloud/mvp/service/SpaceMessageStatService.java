/*
 * Declares paged photo fetches that return an int, on top of the entity, cache-element and data
 * contracts for SpaceMessage. Both fetch methods declare ConnectException, HttpException and
 * HttpRequestStatusException.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.DataProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface SpaceMessageStatService extends EntityProcessor<SpaceMessage>, CacheElementProcessor, DataProcessor<SpaceMessage> {

    /**
     * The page index is a String while limit is an int; fetchPhotoPageOfSpaceType takes the same
     * three arguments plus a space type.
     */
    int fetchPhotoPage(String pageIndex, String userId, int limit) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * pageIndex and userId are Strings; limit and spaceType are plain ints, so neither can be null.
     */
    int fetchPhotoPageOfSpaceType(String pageIndex,String userId, int limit, int spaceType) throws HttpRequestStatusException, HttpException, ConnectException;
}
