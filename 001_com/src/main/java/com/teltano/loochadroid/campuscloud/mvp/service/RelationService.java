/*
 * Declares lookups of user relations: one Relation for a user and relation type, the current
 * user's relation as a String, and lists of relations by numeric id, by user, or of friends. Each
 * method declares ConnectException, HttpException and HttpRequestStatusException.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;
import java.util.List;

public interface RelationService extends BaseProcessor {

    /**
     * includeDetail is a plain boolean, between the user id and the relation type.
     */
    Relation getRelation(String userId, boolean includeDetail, String relationType) throws ConnectException, HttpException, HttpRequestStatusException;

    String getCurrentUserRelation() throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes the relation id as a long, while listRelations and listFriendRelations take a String
     * user id.
     */
    List<Relation> listRelationsById(long relationId) throws ConnectException, HttpException, HttpRequestStatusException;

    List<Relation> listRelations(String userId) throws ConnectException, HttpException, HttpRequestStatusException;

    List<Relation> listFriendRelations(String userId) throws ConnectException, HttpException, HttpRequestStatusException;
}
