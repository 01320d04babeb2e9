/*
 * Declares waterfall operations, extending EntityProcessor typed on SpaceMessage and DataProcessor
 * typed on CacheWaterfall. Every method whose name starts with fetch returns an int and declares
 * ConnectException, HttpException and HttpRequestStatusException, and getHomeGuide declares the
 * same three. Of the rest, saveWaterfall declares plain Exception and the others declare none.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.HomeGuide;
import com.teltano.loochadroid.provider.processor.DataProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface SpaceMessageWaterfallPresenter extends EntityProcessor<SpaceMessage>, DataProcessor<CacheWaterfall> {
	/**
	 * The version is an int and the direction is a String.
	 */
	int fetchSpaceMessages(int version, String direction) throws ConnectException, HttpException, HttpRequestStatusException;
	void saveCacheSpaceMessage(CacheSpaceMessage cacheSpaceMessage);
	/**
	 * Takes an id and a caller-supplied SQLiteDatabase and returns an int. Unlike saveWaterfall,
	 * it declares no checked exceptions.
	 */
	int saveToDatabase(String cacheSpaceMessageId, SQLiteDatabase db);
	/**
	 * Declares no checked exceptions, unlike the fetch calls.
	 */
	void clearWaterfall();
	int getWaterfallCount();
	/**
	 * The broad Exception clause makes its callers catch Exception.
	 */
	void saveWaterfall(CacheWaterfall waterfall, SQLiteDatabase db) throws Exception;
	/**
	 * limit is a String here, as in fetchNewPage and fetchPairPage.
	 */
	int fetchHotPage(String limit) throws ConnectException, HttpException, HttpRequestStatusException;
	HomeGuide getHomeGuide() throws ConnectException, HttpException, HttpRequestStatusException;
	int fetchNewPage(String limit)throws ConnectException, HttpException, HttpRequestStatusException;
	int fetchPairPage(String limit) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Mixes an int type between two Strings.
	 */
	int fetchNewsPage(String classifyId, int type, String limit) throws ConnectException, HttpException, HttpRequestStatusException;
	void removeCache(String message_id);
	int fetchGroupSpacePage(String limit, String groupId, String messageType) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Four String arguments, so the compiler does not check their order.
	 */
	int fetchGroupMemberSpacePage(String limit, String groupId, String messageType, String otherUserId) throws ConnectException, HttpException, HttpRequestStatusException;
}
