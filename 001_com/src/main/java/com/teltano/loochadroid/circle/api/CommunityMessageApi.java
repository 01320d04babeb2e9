/*
 * Declares message operations for a community, generic over E extends CommunityMessage. It
 * combines CommentCacheProcessor with EntityProcessor<E>, so implementers must also satisfy both
 * of those contracts.
 */
package com.teltano.loochadroid.circle.api;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.CommunityMessage;
import com.teltano.loochadroid.provider.processor.CommentCacheProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

/**
 * deleteMessage, markMessagesRead and fetchMessagePage declare the network exceptions. setMessageDisabled,
 * updateMessage and fetchUnreadHistory declare none, so callers cannot expect a checked failure from
 * those three.
 */
public interface CommunityMessageApi<E extends CommunityMessage> extends CommentCacheProcessor, EntityProcessor<E> {

    void deleteMessage(String communityId, String messageId, boolean isSetTop) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * disabled is a plain int, and the signature puts no range on it.
     */
    void setMessageDisabled(String messageId, int disabled);

    /**
     * item is typed as CommunityMessage rather than E, so any CommunityMessage is accepted, not
     * only the interface's type argument.
     */
    void updateMessage(String id, CommunityMessage item);

    void markMessagesRead(String communityId) throws ConnectException,HttpException, HttpRequestStatusException;

    void fetchUnreadHistory(String communityId, int unreadCount);

    void fetchMessagePage(String pageIndex, String communityId) throws ConnectException,HttpException, HttpRequestStatusException;
}
