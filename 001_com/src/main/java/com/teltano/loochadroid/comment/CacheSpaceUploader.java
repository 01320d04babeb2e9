/*
 * Uploads one cached space item to the server. upload casts the queued object and passes it to
 * syncToCloud. syncToCloud builds user and message id parameters, lets subclasses add body
 * entities and choose the endpoint through buildEntities and saveLocal, sends the request, and
 * turns the HTTP status into response processing, an app event or an exception. onNetworkError
 * broadcasts the cache element itself.
 */
package com.teltano.loochadroid.comment;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.Logger2;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public abstract class CacheSpaceUploader<E extends CacheSpaceBase> extends BaseHandler {
	@Override
	public void upload(Object cache) throws Exception {
		// The cast is to the erased bound CacheSpaceBase, so an object of another type throws
		// ClassCastException here.
		syncToCloud((E) cache);
	}

	public void syncToCloud(E cacheSpace) throws Exception {
		if (cacheSpace instanceof CacheSendSMsg) {
			CacheSendSMsg data = (CacheSendSMsg) cacheSpace;
			// An outgoing short message is sent only while its status is 0; any other status
			// returns quietly, with no request and no exception.
			if (data.getStatus() != 0)
				return;
		}
		String user_id = LoochaCookie.getLoochaUserId();
		String message_id = cacheSpace.getMessage_id();

		// Both ids are required: a missing user id or a missing message id fails with
		// IllegalArgumentException before any network work.
		if (TextUtils.isEmpty(user_id)
				|| TextUtils.isEmpty(message_id))
			throw new IllegalArgumentException();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("message_id", message_id);
		// The hook runs after the base params are set, so subclasses may add to or overwrite them.
		// The default adds nothing and returns null.
		List<ParamEntity> entities = buildEntities(params, cacheSpace);
		UrlConstant constant = saveLocal(cacheSpace);

		HttpResult response = HttpClient2.request(constant, params,
				entities);
		int httpCode = response.getStatusCode();
		// A negative status code is reported to the caller as a ConnectException.
		if (httpCode < 0) {
			throw new ConnectException();
		} else if (httpCode == 200
				|| httpCode == 409) {
			// both 200 and 409 carry a server response to process
			String body = response.getResponseText();
			// Falls back to reading the raw entity as UTF-8 when the result has no response text.
			if (TextUtils.isEmpty(body)) {
				body = HttpRequests.entityToString(response.getEntity());
			}
			Logger2.log(new Object[]{"RESPONSE =>", constant.getUrl(), ": ", body});
			ServerResponse res = JsonUtil.getObject(body, ServerResponse.class);
			// The HTTP code is passed along, so the processor is told which of 200 or 409 arrived.
			NewBaseProcessor.processServerResponse(res, httpCode);
		} else if (httpCode == 403
				&& LoochaCookie.isSystemAdmin()) {
			// A 403 is absorbed only for system admins, by logging it and dispatching event 14.
			// For other users it falls through to the HttpException below.
			Logger2.log("HttpCode403", new Object[]{constant.getUrl()});
			AppFramework.dispatchEvent(14);
		} else
			throw new HttpException(httpCode);
	}
	

	protected List<ParamEntity> buildEntities(HashMap<String, String> params,
			E cacheSpace) throws HttpRequestStatusException {
		return null;
	}

	/**
	 * This is the default endpoint; subclasses return another UrlConstant to send to a different
	 * URL.
	 */
	protected UrlConstant saveLocal(E cacheSpace) {
		return UrlConstant.SPACE_UPLOAD;
	}
	
	/**
	 * Broadcasts the whole element under the extra key "cache_element" with the cacheElementAction
	 * action.
	 */
	protected void onNetworkError(E cacheSpace) {
		Intent intent = new Intent(BroadcastActions.cacheElementAction);
		intent.putExtra("cache_element", cacheSpace);
		LoochaApplication.getInstance().sendBroadcast(intent);
	}
	

}
