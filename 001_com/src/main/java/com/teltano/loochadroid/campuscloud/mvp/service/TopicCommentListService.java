/*
 * Extends TopicCommentService<E> with saving a list under a type String; the list holds
 * TopicComment, not E.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.model.server.campus.TopicComment;

import java.util.List;

public interface TopicCommentListService<E extends TopicComment> extends TopicCommentService<E> {

    void saveTopicComments(List<TopicComment> comments, String type);
}
