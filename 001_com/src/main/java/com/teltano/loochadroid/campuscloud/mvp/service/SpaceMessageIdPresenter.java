/*
 * Declares id-list operations over BaseProcessor. Three methods declare the checked network
 * exceptions, and isCollected declares none.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;
import java.util.List;

public interface SpaceMessageIdPresenter extends BaseProcessor {
	/**
	 * A Void return can only be null, so here and in resetIdList the result carries no data.
	 */
	Void deleteByIds(IdList idList) throws ConnectException, HttpException, HttpRequestStatusException;
	Void resetIdList(String action) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Returns cache beans, not server models, from an action string.
	 */
	List<CacheSpaceMessage> listCacheSpaceMessages(String action) throws ConnectException, HttpException, HttpRequestStatusException;
	boolean isCollected(String insight);
}
