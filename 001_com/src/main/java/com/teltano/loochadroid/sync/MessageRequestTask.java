/*
 * Base for tasks that post a change about one space message for the current user and check the
 * reply. syncRemote and updateLocal receive untyped objects from the raw BaseHandler and cast them
 * to E, sending the request through postRequest and the local side through applyLocal. By default
 * the request goes to deleteSpaceMessage with only user_id and message_id; subclasses widen it
 * through buildEntities and getRequestUrl.
 */
package com.teltano.loochadroid.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public abstract class MessageRequestTask<E extends CacheSpaceBase> extends BaseHandler {

	@SuppressWarnings("unchecked")
	@Override
	public void syncRemote(Object object) throws Exception {
		E e = (E) object;
		postRequest(e);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateLocal(Object object) throws Exception {
		applyLocal((E) object);
	}

	/**
	 * The local side of the change, after or instead of the request; nothing unless a subclass
	 * has one.
	 */
	protected void applyLocal(E base) throws Exception {
	}

	public void postRequest(E base) throws Exception {
		// A CacheSendSMsg whose status is not 0 returns at once, sending nothing and throwing
		// nothing.
		if(base instanceof CacheSendSMsg){
			CacheSendSMsg cacheSMsg = (CacheSendSMsg)base;
			if(cacheSMsg.getStatus()!=0)
				return;
		}
		String userId = LoochaCookie.getLoochaUserId();
		String msgId = base.getMessage_id();

		// Missing ids fail with IllegalArgumentException before any network call is made.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(msgId)) {
			throw new IllegalArgumentException();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		map.put("message_id", msgId);

		// The default buildEntities returns null, so postParams gets no extra entities unless a
		// subclass supplies them.
		List<ParamEntity> list = buildEntities(map, base);

		HttpResult httpResult = HttpClient2.postParams(getRequestUrl(base), map, list);
		int status = httpResult.getStatusCode();
		if (status < 0) {
			throw new ConnectException();
		} else if (status == 200 || status == 409) {
			String respString = httpResult.getResponseText();
			if(TextUtils.isEmpty(respString))
				respString = ServerRequest.entityToString(httpResult.getEntity());

			final ServerResponse response = JsonUtil.getObject(respString, ServerResponse.class);
			NewBaseProcessor.processServerResponse(response, status);
		} else {
			// A 403 for a campus admin dispatches event 14 and returns normally; every other
			// failing status throws HttpException with the code.
			if (status == 403 && LoochaCookie.isCampusAdmin()) {
				AppFramework.dispatchEvent(14, new Object[0]);
			} else {
				throw new HttpException(status);
			}
		}
	}

	protected List<ParamEntity> buildEntities(HashMap<String, String> map, E base) throws HttpRequestStatusException {
		return null;
	}

	protected UrlConstant getRequestUrl(E base) {
		return UrlConstant.deleteSpaceMessage;
	}

	protected void broadcastChange(E spaceMessage) {
		// The element itself travels as the "cache_element" extra, so listeners for the delete
		// action receive the whole cached message.
		final Intent intent = new Intent(BroadcastActions.spaceMessageDeleteAction);
		intent.putExtra("cache_element", spaceMessage);
		LoochaApplication.getInstance().sendBroadcast(intent);
	}
}
