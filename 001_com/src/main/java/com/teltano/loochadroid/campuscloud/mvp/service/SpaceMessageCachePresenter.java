/*
 * Declares space message cache operations on top of SpaceMessageProcessor. Most methods declare
 * HttpRequestStatusException, HttpException and ConnectException. clearSpaceMessageCache and
 * evictSpaceMessage declare none, while saveSpaceMessage declares plain Exception, which makes its
 * callers handle every checked exception.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CacheDigMessage;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;

import java.net.ConnectException;
import java.util.List;

public interface SpaceMessageCachePresenter extends SpaceMessageProcessor{
    void clearSpaceMessageCache(String mid);
    /**
     * Takes two Strings and a boolean pricing flag, and returns the server model SpaceMessage, not
     * the cache bean.
     */
    SpaceMessage fetchSpaceMessageDetail(String messageId, String insight, boolean pricing) throws HttpRequestStatusException, HttpException, ConnectException;
    /**
     * Both arguments are Strings, as are those of listSpaceMessagesByGroup, which adds code
     * between order and statistics. The compiler does not check their order.
     */
    List<CacheSpaceMessage> listSpaceMessages(String order, String statistics) throws HttpRequestStatusException, HttpException, ConnectException;
    void refreshSpaceMessages(String action) throws HttpRequestStatusException, HttpException, ConnectException;
    void removeSpaceMessage(String exist) throws HttpRequestStatusException, HttpException, ConnectException;
    void markSpaceMessageRead(String remake, String tags) throws HttpRequestStatusException, HttpException, ConnectException;
    /**
     * Three String arguments in a row, so a swapped pair still compiles.
     */
    void updateSpaceMessageStatus(String remake, String tags, String image) throws HttpRequestStatusException, HttpException, ConnectException;
    void evictSpaceMessage(String messageId);
    String getSpaceMessageKey(String userCode, String remake) throws HttpRequestStatusException, HttpException, ConnectException;
    List<CacheSpaceMessage> listSpaceMessagesByGroup(String order, String code, String statistics) throws HttpRequestStatusException, HttpException, ConnectException;
    /**
     * Takes a CacheSpaceMessage and a List of MContent and returns a CacheSpaceMessage.
     */
    CacheSpaceMessage mergeSpaceMessage(CacheSpaceMessage cacheSpaceMessage, List<MContent> mContents) throws HttpRequestStatusException, HttpException, ConnectException;
    /**
     * The database handle comes from the caller, and the broad throws clause means callers must
     * catch Exception itself.
     */
    void saveSpaceMessage(SpaceMessage spaceMessage, SQLiteDatabase db) throws Exception;
    /**
     * Returns the CacheDigMessage cache bean from a personCode.
     */
    CacheDigMessage getDigMessage(String personCode) throws HttpRequestStatusException, HttpException, ConnectException;
}
