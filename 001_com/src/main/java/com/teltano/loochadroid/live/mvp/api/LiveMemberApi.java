/*
 * Declares two member queries that return VideoRoomElement lists. One pages from a cursor in an
 * int direction, and the other looks members up by session id and a key string.
 */
package com.teltano.loochadroid.live.mvp.api;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;
import java.util.List;

public interface LiveMemberApi extends BaseProcessor {
    public List<VideoRoomElement> getMemberList(String cursor,int direction) throws HttpRequestStatusException,HttpException,ConnectException;
    public List<VideoRoomElement> getMemberListByKey(String sessionId, String key) throws HttpRequestStatusException,HttpException,ConnectException;

}
