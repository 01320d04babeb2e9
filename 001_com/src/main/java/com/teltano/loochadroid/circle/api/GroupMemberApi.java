/*
 * Declares group-member operations for E extends GMember on top of EntityProcessor<E>. Fetching,
 * listing and counting members declare the three network exceptions, while setMemberRole and
 * removeGroupMember declare none.
 */
package com.teltano.loochadroid.circle.api;

import com.teltano.loochadroid.circle.cache.GroupMemberEntry;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;
import java.util.List;

public interface GroupMemberApi<E extends GMember> extends EntityProcessor<E> {

    GMembers getMembers(String id) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * type is an int, and the signature puts no range on it.
     */
    List<GroupMemberEntry> getMemberList(String cacheKey, String cacheParams, int type) throws ConnectException,HttpException, HttpRequestStatusException;

    int countMembers(String cacheKey ) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * role comes before id, the reverse of the id-first order the other methods use.
     */
    void setMemberRole(int role, String id);

    void removeGroupMember(String id);

}
