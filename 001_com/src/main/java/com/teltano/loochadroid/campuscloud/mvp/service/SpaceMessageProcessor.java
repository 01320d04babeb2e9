package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

/**
 * The interface Space message processor.
 * 
 * @param <E>
 *            the type parameter
 */
public interface SpaceMessageProcessor<E extends SpaceMessage> extends DataProcessor<E>{
	/**
	 * Count unread int.
	 * 
	 * @return the int
	 */
	int countUnread();
	/**
	 * Count by user int.
	 * 
	 * @param userId
	 *            the user id
	 * @return the int
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 * @throws HttpException
	 *             the http exception
	 * @throws ConnectException
	 *             the connect exception
	 */
	int countByUser(String userId) throws HttpRequestStatusException, HttpException, ConnectException;

}
