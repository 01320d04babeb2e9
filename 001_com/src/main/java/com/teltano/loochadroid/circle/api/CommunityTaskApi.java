/*
 * Declares task operations for E extends CommunityTask on top of EntityProcessor<E>: deleting,
 * paging, status changes, completing, applying and resending. Every method here declares
 * ConnectException, HttpException and HttpRequestStatusException.
 */
package com.teltano.loochadroid.circle.api;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface CommunityTaskApi<E extends CommunityTask> extends EntityProcessor<E> {
    /**
     * All three ids are Strings, so swapping messageId and taskId still compiles.
     */
    void deleteTask(String communityId, String messageId, String taskId) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * Returns an int rather than the fetched tasks, so callers get the items through other means.
     */
    int fetchTaskPage(String cacheKey, String cacheParams) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * Takes the same inputs as fetchTaskPage plus an int status, and the signature puts no range on
     * that status.
     */
    int fetchTaskPageOfType  (String cacheKey, String cacheParams, int status) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * The third parameter is an unnamed-by-meaning int i, and the signature puts no range on it.
     */
    void cancelTask(String id, String taskId, int i) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * state is an int with no declared range.
     */
    void setTaskStatus(String id, String taskId, int state) throws ConnectException,HttpException, HttpRequestStatusException;

    void completeTask(String id, String taskId) throws ConnectException,HttpException, HttpRequestStatusException;

    void applyTask(String id, String taskId) throws ConnectException,HttpException, HttpRequestStatusException;

    void resendTask(String id, String taskId) throws ConnectException,HttpException, HttpRequestStatusException;
}
