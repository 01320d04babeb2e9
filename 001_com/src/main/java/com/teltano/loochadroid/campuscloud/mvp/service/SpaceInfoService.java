/*
 * Declares reads of space details, a boolean access check for a user and a space, and a user's
 * credit, for message types E that extend SpaceMessage. Implementations must also meet the
 * CacheElementProcessor and DataProcessor<E> contracts, and all three methods declare the same
 * three exceptions.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.model.server.campus.SpaceInfo;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

/**
 * 当前空间信息服务接口
 */
public interface SpaceInfoService<E extends SpaceMessage> extends CacheElementProcessor, DataProcessor<E> {

	SpaceInfo getSpaceInfo(String id) throws HttpRequestStatusException, HttpException, ConnectException;

	/**
	 * The user id comes first and the space id second, both Strings, so swapping them still
	 * compiles.
	 */
	boolean checkSpaceAccess(String userId, String spaceId) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Takes a student id and a campus id, both Strings.
     */
    UserCredit getUserCredit(String studentId, String campusId) throws HttpRequestStatusException, HttpException, ConnectException;

}
