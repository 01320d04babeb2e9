/*
 * Declares visitor operations over DataProcessor, typed on Visitor. deleteVisitor, refreshVisitors
 * and updateVisitor declare ConnectException, HttpException and HttpRequestStatusException, and
 * getCacheVisitor declares none. The default reset forwards to the inherited onRefresh.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

public interface VisitorPresenter extends DataProcessor<Visitor> {
	void deleteVisitor(String visitorAccount) throws ConnectException, HttpException, HttpRequestStatusException;
	void refreshVisitors(String refresh) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * The status is an int, beside the String visitorAccount.
	 */
	void updateVisitor(String visitorAccount, int status) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Returns the cache bean CacheVisitor rather than the Visitor model.
	 */
	CacheVisitor getCacheVisitor(String visitorId);

	/**
	 * Drops the per-user sync state on logout (the app delegate resets its processors).
	 */
	default void reset() {
		// Calls the inherited onRefresh. An implementer can override reset itself to do more.
		onRefresh();
	}
}
