/*
 * Implements the gift and store-order service calls against cloud endpoints for the logged-in
 * user. Each request carries that user's id from LoochaCookie in a header, named either user_id or
 * userId depending on the endpoint. Most methods build a header map and, where needed, a list of
 * named ParamSendEntity parameters. They then call NewBaseProcessor.postToCloud or queryFromCloud
 * and unwrap one field of ServerResponseStore or BaseServerResponse, returning null when the
 * response or that field is missing. The three list methods (getOrders, getGifts, getLikeGifts)
 * share one paging scheme: a per-user key in the cache field holds the next index the server
 * returned, so a call with "0" starts over and any other call resumes from that stored index.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseStore;
import com.teltano.loochadroid.model.server.campus.Gifts;
import com.teltano.loochadroid.model.server.campus.LikeGifts;
import com.teltano.loochadroid.model.server.campus.MyGiftInfo;
import com.teltano.loochadroid.model.server.campus.Order;
import com.teltano.loochadroid.model.server.campus.Orders;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.model.server.campus.StoreRefund;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.sync.UploadTask;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampusOrderGiftModel implements GiftService{

	/**
	 * Shared by getOrders, getGifts and getLikeGifts, each under its own key prefix plus the user
	 * id; only pair.first is ever read back, and it holds the index to send on the next page
	 * request.
	 */
	private CacheStore cache = new StringPairCache();

	@Override
	public MyGiftInfo getMyGiftInfo() throws HttpRequestStatusException, ConnectException, HttpException {
		Map<String, String> headerMapOld = new HashMap<String, String>();
		headerMapOld.put("user_id", LoochaCookie.getLoochaUserId());
		// Sends no parameters; only the giftCounts field of the response is used, and null comes
		// back when the response or that field is absent.
		ServerResponseStore serverResponse = (ServerResponseStore)NewBaseProcessor.postToCloud(headerMapOld, ApiUrlConstants.mallGift, null, ServerResponseStore.class);
		if(serverResponse!=null && serverResponse.giftCounts!=null){
			return serverResponse.giftCounts;
		}
		return null;
	}

	@Override
	public Orders getOrders(String index) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("userId", LoochaCookie.getLoochaUserId());
		// The key includes the user id, so each signed-in user keeps a separate paging position
		// for the order list.
		String key = "myorderofstoreinfo_active" + LoochaCookie.getLoochaUserId();
		Pair<String, String> pair = cache.getPair(key);
		// "0" restarts paging; otherwise continue from the stored index
		if (TextUtils.equals("0", index)) {
			index = "0";
			// The stored index is reset to "0" before the request is made, so if the request then
			// throws, a following non-"0" call finds "0" and returns null instead of resuming an
			// old position.
			cache.put(null, key, "0", null);
		} else {
			// The caller's index value is discarded on this branch: any argument other than "0"
			// means "next page", and the request uses the index saved from the previous response.
			index = pair != null ? pair.first : null;
			// Returns null without any request when nothing has been stored yet or the stored
			// index is "0". Once a response leaves "0" behind, further next-page calls stop until
			// the caller passes "0" again.
			if (index == null || TextUtils.equals("0", index)){
				return null;
			}
		}
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamEntity indexParam = new ParamSendEntity();
		indexParam.setParaName("index");
		indexParam.setContenBody(index);
		params.add(indexParam);

		// Page size is fixed at 20 and is not taken from the caller.
		int needNum = 20;
		ParamEntity limitParam = new ParamSendEntity();
		limitParam.setParaName("limit");
		limitParam.setContenBody(String.valueOf(needNum));
		params.add(limitParam);
		ServerResponseStore serverResponse = (ServerResponseStore) NewBaseProcessor.postToCloud(headers, ApiUrlConstants.mallOrderList, params, ServerResponseStore.class);
		if (serverResponse != null && serverResponse.orders !=null){
			// Unlike the other two list methods, this save hands the user's writable database to
			// the cache along with the key.
			SQLiteDatabase db = DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getWritableDatabase();
			// Saves the server's index for the next call. Example: a first call with "0" gets
			// index 20 back, "20" is stored, and the next call with any other value sends
			// index=20. A null index from the server is stored as null.
			cache.put(db, key, serverResponse.orders.index == null?null:String.valueOf(serverResponse.orders.index), null);
			return serverResponse.orders;
		}
		return null;
	}


	@Override
	public void cancelOrder(String orderId) throws ConnectException,HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("userId", LoochaCookie.getLoochaUserId());
		headers.put("orderId", orderId);
		// Uses the two-argument postToCloud overload with no parameters and no response type;
		// nothing from the response is read.
		NewBaseProcessor.postToCloud(headers, ApiUrlConstants.mallOrderDelete);
	}

	@Override
	public void deleteOrder(String orderId) throws ConnectException,HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("userId", LoochaCookie.getLoochaUserId());
		headers.put("orderId", orderId);
		// The response is parsed as BaseServerResponse but not read, so the caller learns of a
		// failure only through the declared exceptions.
		NewBaseProcessor.postToCloud(headers, ApiUrlConstants.mallOrderConfirm, null, BaseServerResponse.class);
	}

	@Override
	public Order getOrder(String orderId) throws ConnectException,HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap();
		headers.put("userId", LoochaCookie.getLoochaUserId());
		headers.put("orderId", orderId);
		// Order id travels as a header, not a parameter; only the order field of the response is
		// returned.
		ServerResponseStore serverResponse = (ServerResponseStore)NewBaseProcessor.postToCloud(headers, ApiUrlConstants.mallOrderDetail, null,  ServerResponseStore.class);
		if (serverResponse!=null && serverResponse.order!=null){
			return serverResponse.order;
		}
		return null;
	}

	@Override
	public Gifts getGifts(int type, String index) throws ConnectException,HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id", LoochaCookie.getLoochaUserId());
		// Same paging scheme as getOrders, under its own per-user key; the type argument does not
		// affect the key, so different types share one stored index.
		String key = "querymygifts_active" + LoochaCookie.getLoochaUserId();
		Pair<String, String> pair = cache.getPair(key);
		if (TextUtils.equals("0", index)) {
			index = "0";
			cache.put(null, key, "0", null);
		} else {
			index = pair != null ? pair.first : null;
			if (index == null || TextUtils.equals("0", index)){
				return null;
			}
		}

		List<ParamEntity> params = new ArrayList<ParamEntity>();

		ParamEntity typeParams = new ParamSendEntity();
		typeParams.setParaName("type");
		typeParams.setContenBody(String.valueOf(type));
		params.add(typeParams);

		int needNum = 20;
		ParamEntity limitParam = new ParamSendEntity();
		limitParam.setParaName("limit");
		limitParam.setContenBody(String.valueOf(needNum));
		params.add(limitParam);

		ParamEntity indexParam = new ParamSendEntity();
		indexParam.setParaName("index");
		indexParam.setContenBody(index);
		params.add(indexParam);

		// Fetched with queryFromCloud, while getOrders uses postToCloud; the parameters are type,
		// limit 20 and the resolved index.
		ServerResponseStore serverResponse = (ServerResponseStore) NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.mallGiftSend, params,
				ServerResponseStore.class);
		if (serverResponse != null && serverResponse.gifts != null){
			// This save passes no database to the cache, unlike the one in getOrders.
			cache.put(null, key, serverResponse.gifts.index == null ? null : String.valueOf(serverResponse.gifts.index), null);
			return serverResponse.gifts;
		}
		return null;
	}

	@Override
	public void updateGiftStatus(long giftId, int type) throws ConnectException,HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id", LoochaCookie.getLoochaUserId());
		// The gift id goes into a header as a decimal string, while type is sent as a parameter.
		headers.put("gift_id", String.valueOf(giftId));

		List<ParamEntity> params = new ArrayList<ParamEntity>();

		ParamEntity typeParams = new ParamSendEntity();
		typeParams.setParaName("type");
		typeParams.setContenBody(String.valueOf(type));
		params.add(typeParams);
		// The response is not read; the method returns normally unless postToCloud throws.
		NewBaseProcessor.postToCloud(headers, ApiUrlConstants.mallGiftSendDelete, params, ServerResponseStore.class);
	}

	@Override
	public PreOrderInfo getPreOrder(String preOrderId)
			throws ConnectException, HttpException,
			HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id", LoochaCookie.getLoochaUserId());
		headers.put("pre_order_id", preOrderId);

		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamEntity typeParams = new ParamSendEntity();
		typeParams.setParaName("type");
		// The type parameter is always sent as 1 here, whatever the caller wants.
		typeParams.setContenBody(String.valueOf(1));
		params.add(typeParams);

		ServerResponseStore serverResponse = (ServerResponseStore) NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.mallPreOrderDetail, params,
				ServerResponseStore.class);
		if (serverResponse!=null && serverResponse.info!=null){
			return serverResponse.info;
		}
		return null;
	}

	@Override
	public PreOrderInfo createGiftPreOrder(String id, int productType)
			throws ConnectException, HttpException,
			HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("userId", LoochaCookie.getLoochaUserId());
		// The id is sent as a header and productType as the type parameter; only the info field of
		// the response is returned.
		headers.put("id", id);

		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamEntity typeParams = new ParamSendEntity();
		typeParams.setParaName("type");
		typeParams.setContenBody(String.valueOf(productType));
		params.add(typeParams);

		ServerResponseStore serverResponse = (ServerResponseStore) NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.mallPreOrderById, params,
				ServerResponseStore.class);
		if (serverResponse!=null && serverResponse.info!=null){
			return serverResponse.info;
		}
		return null;
	}

	@Override
	public void receiveGift(String preOrderId) throws ConnectException,
			HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("userId", LoochaCookie.getLoochaUserId());
		headers.put("preOrderId", preOrderId);
		// Posts only the pre-order id header and discards the parsed response.
		NewBaseProcessor.postToCloud(headers, ApiUrlConstants.mallPreOrderRefuse, null, BaseServerResponse.class);
	}

	@Override
	public void confirmOrder(String preOrderId, int state)
			throws ConnectException, HttpException,
			HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("userId", LoochaCookie.getLoochaUserId());
		headers.put("preOrderId", preOrderId);

		List<ParamEntity> params = new ArrayList<ParamEntity>();

		ParamEntity typeParams = new ParamSendEntity();
		// The caller's state is sent as a parameter named "state".
		typeParams.setParaName("state");
		typeParams.setContenBody(String.valueOf(state));
		params.add(typeParams);
		NewBaseProcessor.postToCloud(headers, ApiUrlConstants.mallGiftReceive, params, BaseServerResponse.class);
	}

	@Override
	public String getGiftCode(String orderId) throws ConnectException,
			HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("userId", LoochaCookie.getLoochaUserId());
		headers.put("orderId", orderId);
		BaseServerResponse response = (BaseServerResponse) NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.mallOrderFlow, null,
				BaseServerResponse.class);
		// Returns the raw response string carried by BaseServerResponse, or null when the response
		// or string is absent.
		if (response!=null && response.response!=null){
			return response.response;
		}
		return null;
	}

	@Override
	public void setOrderStatus(String productId, int type)
			throws ConnectException, HttpException,
			HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id", LoochaCookie.getLoochaUserId());
		headers.put("product_id", productId);
		List<ParamEntity> params = new ArrayList<ParamEntity>();

		ParamEntity typeParams = new ParamSendEntity();
		typeParams.setParaName("type");
		typeParams.setContenBody(String.valueOf(type));
		params.add(typeParams);
		// Sent through queryFromCloud; the parsed response is not used.
		NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.mallGiftLikeCreate, params,
				ServerResponseStore.class);
	}

	@Override
	public void submitPreOrder(PreOrderInfo info) throws ConnectException,
			HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id", LoochaCookie.getLoochaUserId());
		// The PreOrderInfo object itself is passed in the body position where other calls pass a
		// parameter list.
		NewBaseProcessor.postToCloud(headers, ApiUrlConstants.mallOrderFindOtherPay, info, ServerResponseStore.class);
	}

	@Override
	public void uploadPreOrderImage(PreOrderInfo info, CacheFile couponInputImg, String message)
			throws ConnectException, HttpException,
			HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id", LoochaCookie.getLoochaUserId());

		// Collects MContent items, the converted image first and then the text message, before
		// they are attached to info.text.
		List datas = new ArrayList();
		if (couponInputImg != null) {
			List<Object> list = new ArrayList<>();
			list.add(couponInputImg);
			// A conversion failure is only printed. The image is dropped and the request still
			// goes out, carrying the message if one was given.
			try {
				ArrayList<MContent> result = UploadTask.convertContents(list,
						false);
				if (result != null){
					datas.addAll(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(message)){
			MContent content = new MContent();
			content.setMessage(message);
			// Text content is tagged with type "0".
			content.setType(String.valueOf(0));
			datas.add(content);
		}

		// info.text is replaced only when something was added. With no image and an empty message,
		// whatever text info already held is sent unchanged.
		if (datas.size() > 0){
			info.text = datas;
		}

		NewBaseProcessor.postToCloud(headers, ApiUrlConstants.mallPreOrderUpdate, info, ServerResponseStore.class);
	}


	@Override
	public void submitRefund(StoreRefund info) throws ConnectException,
			HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id", LoochaCookie.getLoochaUserId());
		// The StoreRefund object is posted as the body; the response is not read.
		NewBaseProcessor.postToCloud(headers, ApiUrlConstants.mallOrderApplyRefund, info, ServerResponseStore.class);
	}

	@Override
	public LikeGifts getLikeGifts(int type, String index, String otherId) throws ConnectException, HttpException, HttpRequestStatusException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id", LoochaCookie.getLoochaUserId());
		String key = "querylikegifts_active" + LoochaCookie.getLoochaUserId();
		Pair<String, String> pair = cache.getPair(key);
		// Same paging scheme as getGifts, with its own per-user key; neither type nor otherId is
		// part of the key.
		if (TextUtils.equals("0", index)) {
			index = "0";
			cache.put(null, key, "0", null);
		} else {
			index = pair != null ? pair.first : null;
			if (index == null || TextUtils.equals("0", index)){
				return null;
			}
		}

		List<ParamEntity> params = new ArrayList<ParamEntity>();

		ParamEntity typeParams = new ParamSendEntity();
		typeParams.setParaName("type");
		typeParams.setContenBody(String.valueOf(type));
		params.add(typeParams);

		// otherId is added only when non-empty, so a null or "" value leaves the parameter out
		// rather than sending it blank.
		if (!TextUtils.isEmpty(otherId)){
			ParamEntity otherIdParam = new ParamSendEntity();
			otherIdParam.setParaName("otherId");
			otherIdParam.setContenBody(otherId);
			params.add(otherIdParam);
		}


		int needNum = 20;
		ParamEntity limitParam = new ParamSendEntity();
		limitParam.setParaName("limit");
		limitParam.setContenBody(String.valueOf(needNum));
		params.add(limitParam);

		ParamEntity indexParam = new ParamSendEntity();
		indexParam.setParaName("index");
		indexParam.setContenBody(index);
		params.add(indexParam);

		ServerResponseStore serverResponse = (ServerResponseStore) NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.mallGiftLike, params,
				ServerResponseStore.class);
		if (serverResponse != null && serverResponse.likeGifts !=null){
			// Stores the likeGifts index for the next call, or null if the server returned none.
			cache.put(null, key, serverResponse.likeGifts.index == null?null:String.valueOf(serverResponse.likeGifts.index), null);
			return serverResponse.likeGifts;
		}
		return null;
	}
}
