package com.teltano.loochadroid.campuscloud.mvp.service;

import android.util.Pair;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.GType;
import com.teltano.loochadroid.model.server.campus.ActivityVoteFuncs;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;
import java.util.List;

/**
 * The interface Commodity processor.
 * 
 * @param <E>
 *            the type parameter
 */
public interface CommodityProcessor<E extends Commodity> extends DataProcessor<E>{

	/**
	 * Count commodities int.
	 * 
	 * @param userId
	 *            the user id
	 * @return the int
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	int countCommodities(String userId) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Gets cached commodities.
	 * 
	 * @return the cached commodities
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	List<CacheCommodity> getCachedCommodities() throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Save commodity boolean.
	 * 
	 * @param commodityId
	 *            the commodity id
	 * @param userId
	 *            the user id
	 * @return the boolean
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	boolean saveCommodity(String commodityId, String userId) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Bind commodity boolean.
	 * 
	 * @param commodityId
	 *            the commodity id
	 * @param userId
	 *            the user id
	 * @param type
	 *            the type
	 * @return the boolean
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	boolean bindCommodity(String commodityId, String userId, String type) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Publish commodity boolean.
	 * 
	 * @param userId
	 *            the user id
	 * @param content
	 *            the content
	 * @param price
	 *            the price
	 * @param priceType
	 *            the price type
	 * @param pic
	 *            the pic
	 * @param activeId
	 *            the active id
	 * @return the boolean
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	boolean publishCommodity(String userId, String content, String price, String priceType, String pic, String activeId) throws ConnectException, HttpException,
			HttpRequestStatusException;

	/**
	 * Count commodities by int.
	 * 
	 * @param userId
	 *            the user id
	 * @param type
	 *            the type
	 * @return the int
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	int countCommoditiesBy(String userId, String type) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Gets price pair.
	 * 
	 * @param commodityId
	 *            the commodity id
	 * @param userId
	 *            the user id
	 * @param from
	 *            the from
	 * @return the price pair
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	Pair<String,String> getPricePair(String commodityId, String userId, String from) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Gets commodity types.
	 * 
	 * @return the commodity types
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	List<GType> getCommodityTypes() throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Gets commodities by type.
	 * 
	 * @param type_id 
	 *            the type id
	 * @return the commodities by type
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	List<CacheCommodity> getCommoditiesByType(String type_id) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Gets vote funcs.
	 * 
	 * @param web_id
	 *            the web id
	 * @return the vote funcs
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	ActivityVoteFuncs getVoteFuncs(String web_id) throws ConnectException, HttpException, HttpRequestStatusException;

	/**
	 * Gets commodity.
	 * 
	 * @param commodityId
	 *            the commodity id
	 * @return the commodity
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
	Commodity getCommodity(String commodityId) throws ConnectException, HttpException, HttpRequestStatusException;

}
