/*
 * Contract for campus news that combines an EntityProcessor of SpaceMessage with a DataProcessor
 * of NewsContents. It adds an unread count per user id, a CacheDigMessage lookup by id and dig
 * type, and marking an item read. Each added method can throw the same three network exceptions.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheDigMessage;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.NewsContents;
import com.teltano.loochadroid.provider.processor.DataProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface NewsService extends EntityProcessor<SpaceMessage>,
		DataProcessor<NewsContents> {

	int getUnreadCount(String userId) throws HttpRequestStatusException, HttpException, ConnectException;
    CacheDigMessage getDigMessage(String id, int digType) throws HttpRequestStatusException, HttpException, ConnectException;
    void markRead(String id) throws HttpRequestStatusException, HttpException, ConnectException;
}
