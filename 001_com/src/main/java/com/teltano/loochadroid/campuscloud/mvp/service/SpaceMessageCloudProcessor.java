package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

/**
 * The Interface Space message cloud processor.
 * 
 * 动态处理接口
 */
public interface SpaceMessageCloudProcessor extends EntityProcessor<SpaceMessage>, DataProcessor<SpaceMessage> {
	/**
	 * Count new messages.
	 *
	 * @param userId the user id
	 * @return the int
	 * @throws HttpRequestStatusException the http request status exception
	 * @throws HttpException the http exception
	 * @throws ConnectException the connect exception
	 */
	int countNewMessages(String userId) throws HttpRequestStatusException, HttpException, ConnectException;
	
	/**
	 * Send message.
	 *
	 * @param sender the sender
	 * @param receivers the receivers
	 * @param text the text
	 * @param media the media
	 * @throws HttpRequestStatusException the http request status exception
	 * @throws HttpException the http exception
	 * @throws ConnectException the connect exception
	 */
	void sendMessage(String sender, String receivers, String text, String media) throws HttpRequestStatusException, HttpException, ConnectException;

}
