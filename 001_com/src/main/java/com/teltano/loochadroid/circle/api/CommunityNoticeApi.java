/*
 * Declares notice operations over entities of type E extends ServerEntity<String>, building on
 * EntityProcessor<E>. Saving, paging and counting notices declare the three network exceptions,
 * while removeNotice declares none.
 */
package com.teltano.loochadroid.circle.api;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.CommunityNotices;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface CommunityNoticeApi<E extends ServerEntity<String>> extends EntityProcessor<E> {

    void saveNotices(CommunityNotices item) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Returns a CommunityNotices for the given cacheKey, cacheParams and int page.
     */
    CommunityNotices getNotices(String cacheKey, String cacheParams, int page) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Takes only cacheKey, not the cacheParams that getNotices uses.
     */
    int countNotices(String cacheKey) throws HttpRequestStatusException, HttpException, ConnectException;

    void removeNotice(String id);
}
