/*
 * Declares speak-message operations: caching and saving CacheSpeakMessage records into a
 * caller-supplied SQLiteDatabase, posting, replying, filtering, loading, and per-message changes
 * by id. Seven methods declare ConnectException, HttpException and HttpRequestStatusException, the
 * two save methods declare plain Exception, and the rest declare no checked exception. E must
 * extend SpeakMessage, while the entity contract is fixed to SpaceMessage.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.FilterMessage;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.provider.processor.DataProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface SpeakMessageService<E extends SpeakMessage> extends EntityProcessor<SpaceMessage>, DataProcessor<E> {

    /**
     * Returns a boxed Integer rather than an int, so null is a possible result.
     */
    Integer getSpeakReplyCount(String spaceId, String title) throws HttpRequestStatusException, HttpException, ConnectException;

    void cacheSpeakMessage(CacheSpeakMessage message);

    /**
     * Declares plain Exception, so callers must catch Exception itself.
     */
    void saveSpeakMessage(CacheSpeakMessage message, SQLiteDatabase queryDB) throws Exception;

    void filterSpeakMessage(FilterMessage filterMessage) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Takes the model SpeakMessage and declares no checked exception, unlike postSpeakMessage.
     */
    void sendSpeakMessage(SpeakMessage speakMessage);

    /**
     * Takes an E rather than a cache bean, with the same caller-supplied database and plain
     * Exception as saveSpeakMessage.
     */
    void saveSpeakMessageRecord(E speak, SQLiteDatabase queryDB) throws Exception;

    /**
     * The id is a boxed Long here, while the hide, like, expire and restore methods take String
     * ids.
     */
    void deleteSpeakMessage(Long speakId);

    void loadSpeakMessages(String accountId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * All three arguments are Strings, so a swapped order is not caught by the compiler.
     */
    void updateSpeakMessage(String id, String key, String value);

    void postSpeakMessage(String title, int action, String smsType, String sms) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Takes two plain booleans, the load-more flag first and the clear-data flag second.
     */
    void setSpeakLoading(boolean isLoadMore, boolean clearData);

    int countPendingSpeak();

    void clearSpeakMessages(String spaceId);

    /**
     * The user id comes before the owner id.
     */
    int countSpeakByOwner(String userId, String OwnerId) throws HttpRequestStatusException, HttpException, ConnectException;

    void markSpeakRead(String userId, String spaceId, String speakId);

    void removeSpeakMedia(String speakId);

    SayMedia getSayMedia(String title, String speakId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * The space id, the speak id and the content are all Strings, in that order.
     */
    void replySpeakMessage(String spaceId, String speakId, String content) throws HttpRequestStatusException, HttpException, ConnectException;

    void hideSpeakMessage(String id);

    void likeSpeakMessage(String id, String type);

    void expireSpeakMessage(String id);

    void restoreSpeakMessage(String id, String type);

    void updateSpeakCache(String userId, String spaceId);

    /**
     * Returns a CacheSpeakMessage and declares no checked exception.
     */
    CacheSpeakMessage getCachedSpeakMessage(String userId, String spaceId);

    void syncSpeakMessage(String userId, String spaceId);
}
