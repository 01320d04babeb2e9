/*
 * Declares advert operations over DataProcessor, typed on AdvertInfo. All five methods declare
 * ConnectException, HttpException and HttpRequestStatusException.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.content.Context;

import com.teltano.loochadroid.campuscloud.model.Request;
import com.teltano.loochadroid.campuscloud.model.Response;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.AdvertInfo;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;
import java.util.List;

public interface AdvertPresenter extends DataProcessor<AdvertInfo> {
	/**
	 * Here soon is a boolean, while fetchAppInfos takes soon as a String, so callers of that
	 * method must turn the flag into text themselves.
	 */
	int getAdvertCount(boolean soon) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Takes a Request and returns the nested Response.Seat type, not a top-level model.
	 */
	Response.Seat loadAdvert(Request request) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * The one method in this interface that takes an android Context.
	 */
	List<AppInfo> fetchAppInfos(Context context, String spaceCode, String seatCode, String soon) throws ConnectException, HttpException, HttpRequestStatusException;
	void clickAdvert(String advertCode) throws ConnectException, HttpException, HttpRequestStatusException;
	void reportAdvert(String advertCode, String actionCode, String remark, String comment, String personCode) throws ConnectException, HttpException, HttpRequestStatusException;
}
