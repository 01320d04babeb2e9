/*
 * Declares new-info operations on top of DataProcessor, typed over ActivityNewInfo. Two of its ten
 * methods, queryNewInfo and queryNewInfoByTypePage, return an android Cursor and declare no
 * checked exceptions. The other eight declare ConnectException, HttpException and
 * HttpRequestStatusException.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.Cursor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfoes;
import com.teltano.loochadroid.model.server.campus.ActivityRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;
import java.util.Map;

public interface ActivityNewInfoPresenter extends DataProcessor<ActivityNewInfo> {
	int getNewInfoCountByType(int infoType, String groupId, String seatCode) throws ConnectException, HttpException, HttpRequestStatusException;
	ActivityNewInfoes fetchNewInfoes(String groupId, String seatCode) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * As with any android Cursor, the one returned here should be closed by whoever receives it
	 * once it has been read.
	 */
	Cursor queryNewInfo(String groupId);
	ActivityRealtimeInfo fetchRealtimeInfo(String infoId, String groupId) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Takes the same groupId and seatCode pair as fetchNewInfoes, plus an int infoType.
	 */
	Cursor queryNewInfoByTypePage(String groupId, String seatCode, int infoType);
	int getNewInfoCount() throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Keys and values are boxed Integers, so get on a key the map lacks yields null rather than 0,
	 * and unboxing that into an int throws NullPointerException.
	 */
	Map<Integer, Integer> getNewInfoStatistics() throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Takes a UserEntity beside the info and group ids and returns a String.
	 */
	String submitNewInfo(String infoId, String groupId, UserEntity userEntity) throws ConnectException, HttpException, HttpRequestStatusException;
	ActivityRealtimeInfo fetchRealtimeInfoById(String id) throws ConnectException, HttpException, HttpRequestStatusException;
	String getNewInfoTitle(String groupId) throws ConnectException, HttpException, HttpRequestStatusException;
}
