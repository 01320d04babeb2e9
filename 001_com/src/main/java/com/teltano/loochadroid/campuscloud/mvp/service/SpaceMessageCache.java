/*
 * Declares fetching areas of space messages, each keyed by a version String and returning an int,
 * plus caching and saving CacheSpaceMessage objects. The save methods take an SQLiteDatabase from
 * the caller, while cacheSpaceMessage takes none. Only the fetch methods and getWordMessage
 * declare ConnectException, HttpException and HttpRequestStatusException; the three cache and save
 * methods declare no checked exception.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.WordMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

public interface SpaceMessageCache<E extends SpaceMessage> extends DataProcessor<E> {

    /**
     * Takes only a version, unlike the group-keyed fetches below.
     */
    int fetchDoubleArea(String version) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * The version comes before the group id; fetchCollegeArea and fetchActivityCommentArea use the
     * same order.
     */
    int fetchGroupMessageArea(String version, String groupId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * msgId is a boxed Integer, so a null can be passed.
     */
    WordMessage getWordMessage(Integer msgId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Takes no database handle and declares no checked exception.
     */
    void cacheSpaceMessage(CacheSpaceMessage message);

    void saveSpaceMessage(CacheSpaceMessage message, SQLiteDatabase queryDB);

    /**
     * Takes a user id between the message and the database, which saveSpaceMessage does not.
     */
    void saveSpaceMessageForOwner(CacheSpaceMessage message, String userId, SQLiteDatabase queryDB);

    int fetchCompeteArea(String version) throws HttpRequestStatusException, HttpException, ConnectException;

    int fetchCollegeArea(String version, String groupId) throws HttpRequestStatusException, HttpException, ConnectException;

    int fetchActivityCommentArea(String version, String groupId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * The space owner id comes before the message id, and the result is a CacheSpaceMessage rather
     * than the model type.
     */
    CacheSpaceMessage fetchSpaceMessage(String spaceOwnerId, String messageId) throws HttpRequestStatusException, HttpException, ConnectException;
}
