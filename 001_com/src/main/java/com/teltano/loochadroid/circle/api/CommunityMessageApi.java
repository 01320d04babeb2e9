package com.teltano.loochadroid.circle.api;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.CommunityMessage;
import com.teltano.loochadroid.provider.processor.CommentCacheProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

/**
 * setMessageFlag, deleteMessage and replyMessage declare the network exceptions. setReadStatus,
 * updateMessage and setMessageStatus declare none, so callers cannot expect a checked failure from
 * those three.
 */
public interface CommunityMessageApi<E extends CommunityMessage> extends CommentCacheProcessor, EntityProcessor<E> {

    void setMessageFlag(String id, String newData, boolean isSetTop) throws ConnectException,HttpException, HttpRequestStatusException;

    void setReadStatus(String id, int ver);

    void updateMessage(String id, CommunityMessage item);

    void deleteMessage(String id) throws ConnectException,HttpException, HttpRequestStatusException;

    void setMessageStatus(String id, int status);

    void replyMessage(String id, String newData) throws ConnectException,HttpException, HttpRequestStatusException;
}
