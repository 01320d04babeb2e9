package com.teltano.loochadroid.campuscloud.mvp.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.MemeTab;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

/**
 * A school's bar posts and answers, kept for its lists; failed sends are kept with negative ids.
 */
public interface SpeakMessageProcessor<E extends SpeakMessage> extends DataProcessor<E> {
    /**
     * Syncs a page ("0" the first) of the school's bar and returns the bar's banner image.
     */
    String syncSchoolSpeaks(String idx, String schoolId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * The tab of the school's home that the last synced first page of its bar described (null
     * before one).
     */
    MemeTab getMemeTab(String schoolId);

    /**
     * Syncs a page ("0" the first) of the school's answers and returns their banner image.
     */
    String syncAnswerSpeaks(String idx, String schoolId) throws HttpRequestStatusException, HttpException, ConnectException;

    int getMinId();

    void removeFailJob(Long failJobId);

    void removeByMsgId(String msgId);
}
