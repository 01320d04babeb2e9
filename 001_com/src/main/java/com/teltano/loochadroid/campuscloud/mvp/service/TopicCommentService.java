/*
 * Declares counting, querying and deleting topic comments on top of CacheCommentProcessor<E>. The
 * two count methods and getTopicSmallClassify declare ConnectException, HttpException and
 * HttpRequestStatusException; the rest declare none.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.provider.processor.CacheCommentProcessor;

import java.net.ConnectException;
import java.util.Set;

public interface TopicCommentService<E extends TopicComment> extends CacheCommentProcessor<E> {

    int countTopicComments(String studentId, String userId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Takes the same arguments as countTopicComments plus a status String.
     */
    int countTopicCommentsByStatus(String studentId, String userId, String status) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Returns an android Cursor, which the caller must close once done with it.
     */
    Cursor queryCachedComments(CacheThemeComment condition, boolean asc);

    /**
     * pageSize is an int between the topic id and the client type.
     */
    SmallClassify getTopicSmallClassify(String campusId, String topicId, int pageSize, String clientType) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Returns a Set, so the ids come back without duplicates.
     */
    Set<String> getCommentIds(String id);

    void deleteTopicComments(String topicId);
}
