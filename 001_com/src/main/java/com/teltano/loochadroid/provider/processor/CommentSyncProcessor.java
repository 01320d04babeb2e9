/*
 * Comment processor with posting and sid-based deletion, both declaring network exceptions, plus a
 * local clear by sid. Default aliases map insert, delete and remove onto inherited entity-store
 * calls.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Comment;

import java.net.ConnectException;

public interface CommentSyncProcessor<E extends Comment> extends CacheCommentProcessor<E> {

    public int postComment(String ticket, String key, String id, int posts, Class<EntityProcessor> theClass, String browser) throws HttpRequestStatusException, HttpException, ConnectException;

    public void clearComments(String sid);

    /**
     * Overloaded by deleteComment(E) below: this form takes a sid and cid labels and declares
     * network exceptions, while the other declares none.
     */
    public void deleteComment(String sid, String cidLabels) throws HttpRequestStatusException, HttpException, ConnectException;


    // Callers change the stored comments under these names too.

    default void insertComment(E comment) {
        putEntity(comment);
    }

    /**
     * Removes the comment from the local store only.
     */
    default void deleteComment(E comment) {
        removeEntity(comment);
    }

    default void removeComment(String commentId) {
        // Goes through deleteByIdAsync with just an id, unlike deleteComment(E), which needs the
        // whole comment for removeEntity.
        deleteByIdAsync(commentId);
    }
}
