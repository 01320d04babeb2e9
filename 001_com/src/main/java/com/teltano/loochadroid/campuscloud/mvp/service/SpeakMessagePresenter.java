/*
 * Declares speak message operations over DataProcessor, typed on a SpeakMessage subtype E.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

/**
 * E is bound to SpeakMessage, so a presenter can be typed on any subclass.
 */
public interface SpeakMessagePresenter<E extends SpeakMessage> extends DataProcessor<E> {
	/**
	 * The Long parameters are boxed and may be passed null. If the Integer result is null,
	 * unboxing it into an int throws NullPointerException.
	 */
	Integer sendSpeakMessage(String toGroup, Long chrID, Long toPerson, String message, String voice, Long airTime)	throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Returns SpeakMessage rather than E, so a caller that needs the subtype must cast.
	 */
	SpeakMessage getSpeakMessage();
	boolean hasPendingSpeak();
	void clearSpeakMessage();
}
