/*
 * Declares member-level community calls: paging a user's communities together with a UserEntity,
 * fetching a school group's page, and changing banner, read-floor and removal state. getUserPage
 * and fetchCommunityPage declare the three network exceptions, while updateBanner, setReadFloor
 * and removeCommunity declare none.
 */
package com.teltano.loochadroid.circle.api;

import android.util.Pair;

import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;
import java.util.List;

public interface CommunityMemberApi extends BaseProcessor {

    /**
     * Returns an android.util.Pair, with the community list in first and the UserEntity in second.
     */
    Pair<List<CircleCommunity>, UserEntity> getUserPage(String cacheKey, String cacheParams, int page) throws ConnectException,HttpException, HttpRequestStatusException;

    int fetchCommunityPage(String schoolGroupId) throws ConnectException,HttpException, HttpRequestStatusException;

    /**
     * bannerId and taskCount are boxed types, so callers may pass null for either.
     */
    void updateBanner(String communityId, Long bannerId, String bannerImg, String bannerMsg, Integer taskCount);

    /**
     * readFloor is passed as a String, not a number.
     */
    void setReadFloor(String communityId, String readFloor);

    void removeCommunity(String communityId);
}
