package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

/**
 * 商品数据处理类.
 * 
 * @param <E>
 *            the type parameter
 */
public interface GoodsItemProcessor<E extends GoodsItem> extends
		DataProcessor<E> {
	/**
	 * 获取特定用户类型的商品数量.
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
    public int countGoodsByCategory(String userId, String type)
			throws ConnectException, HttpException,
			HttpRequestStatusException;

	/**
	 * 移除商品.
	 * 
	 * @param commodityId
	 *            the commodity id
	 * @return the boolean
	 * @throws ConnectException
	 *             the connect exception
	 * @throws HttpException
	 *             the http exception
	 * @throws HttpRequestStatusException
	 *             the http request status exception
	 */
    public boolean removeGoods(String commodityId)
			throws ConnectException, HttpException,
			HttpRequestStatusException;

}
