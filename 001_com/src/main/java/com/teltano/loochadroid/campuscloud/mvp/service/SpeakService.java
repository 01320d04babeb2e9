/*
 * Contract for speak messages of any SpeakMessage subtype E, on top of DataProcessor of E. It adds
 * caching one CacheSpeakMessage and sending content to a target with a flourish flag; sending may
 * throw network exceptions.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

public interface SpeakService<E extends SpeakMessage> extends DataProcessor<E> {

	void cacheSpeak(CacheSpeakMessage cacheSpeakMessage);
	void sendSpeak(String target,String content,boolean flourish) throws ConnectException, HttpException, HttpRequestStatusException;
}
