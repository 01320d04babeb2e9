package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SchoolCommunity;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

/**
 * The interface Space message base processor.
 * 
 * @param <E>
 *            the type parameter
 */
public interface SpaceMessageBaseProcessor<E extends SpaceMessageBase> extends  CacheElementProcessor , DataProcessor<E> {
    /**
     * Count replies int.
     *
     * @param id     the id
     * @param userId the user id
     * @return the int
     * @throws HttpRequestStatusException the http request status exception
     * @throws HttpException              the http exception
     * @throws ConnectException           the connect exception
     */
    int countReplies(String id, String userId) throws HttpRequestStatusException, HttpException, ConnectException;
	/**
	 * Handle update. 处理社区信息更新
	 * 
	 * @param community
	 *            the community
	 * @throws Exception
	 *             the exception
	 */
	void syncCommunity(SchoolCommunity community) throws Exception;

	/**
	 * Mark read.
	 * 
	 * @param id
	 *            the id
	 */
	void markRead(String id);

	/**
	 * Gets message text.
	 * 
	 * @param id
	 *            the id
	 * @param userId
	 *            the user id
	 * @return the message text
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 */
	String getMessageText(String id, String userId) throws HttpRequestStatusException, ConnectException, HttpException;

	/**
	 * Remove message.
	 * 
	 * @param id
	 *            the id
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	void removeMessage(String id) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Refresh message.
	 * 
	 * @param id
	 *            the id
	 */
	void refreshMessage(String id);
}
