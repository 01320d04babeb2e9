package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.HomeMenus;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;
import java.util.List;

/**
 * The interface Home menu processor.
 */
public interface HomeMenuProcessor extends BaseProcessor{

	/**
	 * Gets home menus.
	 * 
	 * @return the home menus
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 * @throws HttpException
	 *             the http exception
	 * @throws ConnectException
	 *             the connect exception
	 */
	HomeMenus getHomeMenus() throws HttpRequestStatusException, HttpException, ConnectException;

	/**
	 * Save home menus.
	 * 
	 * @param menus
	 *            the menus
	 */
	void saveHomeMenus(List<CacheHomeMenu> menus);

}
