/*
 * Contract for first-sight-lover records and personality tags. It can create, query by name,
 * filter, offset and type, get by id or preference, search by user, name, city and constellation,
 * update, and delete by IdList. Every method declares request-status, connection and HTTP
 * exceptions, so each call must handle failure.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.FirstSightLovers;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.PersonalityTags;

import java.net.ConnectException;

public interface FirstSightLoverProcessor extends BaseProcessor {
    /**
     * iOffset is the first argument here but the third in queryFirstSightLovers, so check
     * positions when calling either one.
     */
    FirstSightLover createFirstSightLover(int iOffset,String name, String op_type, String preference) throws HttpRequestStatusException, ConnectException, HttpException;

    FirstSightLovers queryFirstSightLovers(String name, String filter, int iOffset, int type) throws HttpRequestStatusException, ConnectException, HttpException;

    FirstSightLover getFirstSightLover(String id) throws HttpRequestStatusException, ConnectException, HttpException;

    FirstSightLovers getFirstSightLovers(String preference) throws HttpRequestStatusException, ConnectException, HttpException;

    FirstSightLovers searchFirstSightLovers(String user_id, String name, String city, String constellation) throws HttpRequestStatusException, ConnectException, HttpException;

    void updateFirstSightLover(FirstSightLover firstSightLover) throws HttpRequestStatusException, ConnectException, HttpException;

    void deleteFirstSightLovers(IdList idList) throws HttpRequestStatusException, ConnectException, HttpException;

    /**
     * getPersonalityTags takes a showTags flag, while fetchPersonalityTags below takes an ids
     * string; both return PersonalityTags.
     */
    PersonalityTags getPersonalityTags(boolean showTags) throws HttpRequestStatusException, ConnectException, HttpException;

    PersonalityTags fetchPersonalityTags(String ids) throws HttpRequestStatusException, ConnectException, HttpException;
}
