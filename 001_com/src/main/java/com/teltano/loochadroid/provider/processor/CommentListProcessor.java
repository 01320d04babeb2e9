/*
 * Comment sync processor that can also save a whole list of comments under one sid string.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.Comment;

import java.util.List;

public interface CommentListProcessor<E extends Comment> extends CommentSyncProcessor<E> {

    public void saveCommentList(List<Comment> entities, String sid);

}
