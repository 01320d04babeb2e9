package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;

/**
 * The interface Speak message processor.
 * 
 * @param <E>
 *            the type parameter
 */
public interface SpeakMessageProcessor<E extends SpeakMessage> extends DataProcessor<E>{

	/**
	 * Save speak message.
	 * 
	 * @param speakMessage
	 *            the speak message
	 */
	void saveSpeakMessage(CacheSpeakMessage speakMessage);

	/**
	 * Delete speak message.
	 * 
	 * @param messageId
	 *            the message id
	 */
	void deleteSpeakMessage(String messageId);

}
