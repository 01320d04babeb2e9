/*
 * Declares the gift and order calls of this service layer: listing gifts and liked gifts,
 * pre-orders, orders, refunds and gift codes. Every method declares ConnectException,
 * HttpException and HttpRequestStatusException, so callers must handle all three on each call.
 * createGiftPreOrder and getPreOrder return the PreOrderInfo type that submitPreOrder and
 * uploadPreOrderImage take, so a value from the first two can be passed to the other two.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.Gifts;
import com.teltano.loochadroid.model.server.campus.LikeGifts;
import com.teltano.loochadroid.model.server.campus.MyGiftInfo;
import com.teltano.loochadroid.model.server.campus.Order;
import com.teltano.loochadroid.model.server.campus.Orders;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.model.server.campus.StoreRefund;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

public interface GiftService extends BaseProcessor {

    /**
     * status is a primitive int, while the space id is passed as a String.
     */
    Gifts getGifts(int status, String spaceId) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * The store id is an int, while the space id and gift id are Strings.
     */
    LikeGifts getLikeGifts(int storeId, String spaceId, String giftId) throws ConnectException, HttpException, HttpRequestStatusException;

    MyGiftInfo getMyGiftInfo() throws HttpRequestStatusException, ConnectException, HttpException;

    Orders getOrders(String orderType) throws ConnectException, HttpException, HttpRequestStatusException;

    PreOrderInfo createGiftPreOrder(String id, int campusId) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes the id as a long, while the order methods below identify orders by a String order
     * number.
     */
    void updateGiftStatus(long id, int status) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Takes the PreOrderInfo type returned by createGiftPreOrder and getPreOrder, and returns
     * nothing.
     */
    void submitPreOrder(PreOrderInfo preInrderInfo) throws ConnectException, HttpException, HttpRequestStatusException;

    void uploadPreOrderImage(PreOrderInfo info, CacheFile cacheFile, String fileName) throws ConnectException, HttpException, HttpRequestStatusException;

    void submitRefund(StoreRefund storeRefund) throws ConnectException, HttpException, HttpRequestStatusException;

    void cancelOrder(String orderNo) throws ConnectException, HttpException, HttpRequestStatusException;

    void confirmOrder(String gifts, int type) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Returns a single Order, unlike getOrders, which returns the Orders type for an order type
     * given as a String.
     */
    Order getOrder(String savedOrdersUid) throws ConnectException, HttpException, HttpRequestStatusException;

    void setOrderStatus(String orderNo, int orderStatus) throws ConnectException, HttpException, HttpRequestStatusException;

    void deleteOrder(String orderNo) throws ConnectException, HttpException, HttpRequestStatusException;

    PreOrderInfo getPreOrder(String orderNo) throws ConnectException, HttpException, HttpRequestStatusException;

    void receiveGift(String type) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Returns the code as a String; receiveGift takes the same kind of type argument but returns
     * nothing.
     */
    String getGiftCode(String type) throws ConnectException, HttpException, HttpRequestStatusException;
}
