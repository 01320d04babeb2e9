/*
 * Base class that turns HTTP posts through HttpClient2 into parsed server responses. Each request
 * method posts to a UrlConstant and then maps the status code. -2 throws AccountException, and
 * other negative codes except -9 throw ConnectException. 200 and 409 are parsed from the response
 * text, or from the raw entity when that text is empty, and passed to
 * NewBaseProcessor.processServerResponse. 403 dispatches event 14 for a campus admin and otherwise
 * throws, and any other code throws HttpException. The shorter overloads only fill in defaults and
 * delegate to the longer methods.
 */
package com.teltano.loochadroid.provider.processor;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ServerRequestProcessor<E extends ServerEntity> extends BaseJsonProcessor<E> {

	public <S> ServerResponse request(Map<String, String> param, UrlConstant urlConstant) throws Exception {
		return requestAs(param, urlConstant, ServerResponse.class);
	}

	/**
	 * Sends the map as form fields through HttpClient2.post. It returns null on -9 and on a
	 * campus-admin 403, since no body is parsed in those cases.
	 */
	public <S, T extends BaseServerResponse> T requestAs(Map<String, String> param, UrlConstant urlConstant, Class<T> resultClass) throws Exception {
		HttpResult httpResult = HttpClient2.post(urlConstant, param);
		int status = httpResult.getStatusCode();
		T serverResponse = null;
		if (status == -2) {
			throw new AccountException();
		} else if (status < 0) {
			// -9 yields no response instead of an exception
			if (status != -9) {
				throw new ConnectException();
			}
		} else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
			// For a campus admin, 403 only dispatches event 14 and the method returns null; for
			// anyone else it becomes an AccountException.
			if (LoochaCookie.isCampusAdmin()) {
				AppFramework.dispatchEvent(14, new Object[] {});
			} else {
				throw new AccountException();
			}

		} else if (status == HttpURLConnection.HTTP_CONFLICT) {
			// 409
			String info = httpResult.getResponseText();
			if (TextUtils.isEmpty(info)) {
				// Both paths give the JSON text that JsonUtil maps onto resultClass; the entity is
				// read only when getResponseText is empty.
				serverResponse = JsonUtil.getObject(ServerRequest.entityToString(httpResult.getEntity()), resultClass);
			} else {
				serverResponse = JsonUtil.getObject(info, resultClass);
			}
			// A 409 is parsed just like a 200 and passed on with its status, so
			// processServerResponse sees the conflict instead of an exception being thrown here.
			NewBaseProcessor.processServerResponse(serverResponse, status);
		} else if (status == HttpURLConnection.HTTP_OK) {
			String info = httpResult.getResponseText();
			if (TextUtils.isEmpty(info)) {
				serverResponse = JsonUtil.getObject(ServerRequest.entityToString(httpResult.getEntity()), resultClass);
			} else {
				serverResponse = JsonUtil.getObject(info, resultClass);
			}
			NewBaseProcessor.processServerResponse(serverResponse, status);
		} else {
			throw new HttpException(status);
		}
		return serverResponse;
	}

	/**
	 * 发送带参
	 */
	public <S> ServerResponse requestWithParams(Map<String, String> inputParams, UrlConstant urlConstant, List<ParamEntity> postParams) throws Exception {
		return requestWithParamsAs(inputParams, urlConstant, postParams, ServerResponse.class);
	}

	/**
	 * 发送带参
	 */
	public <S, T extends BaseServerResponse> T requestWithParamsAs(Map<String, String> inputParams, UrlConstant urlConstant, List<ParamEntity> postParams,
			Class<T> resultClass) throws Exception {

		// Same status handling as requestAs, but the extra fields in postParams are sent through
		// HttpClient2.postParams.
		HttpResult httpResult = HttpClient2.postParams(urlConstant, inputParams, postParams);
		int status = httpResult.getStatusCode();
		T serverResponse = null;
		if (status == -2) {
			throw new AccountException();
		} else if (status < 0) {
			if (status != -9) {
				throw new ConnectException();
			}
		} else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
			if (LoochaCookie.isCampusAdmin()) {
				AppFramework.dispatchEvent(14, new Object[] {});
			} else {
				throw new AccountException();
			}

		} else if (status == HttpURLConnection.HTTP_CONFLICT) {
			// 409
			String info = httpResult.getResponseText();
			if (TextUtils.isEmpty(info)) {
				serverResponse = JsonUtil.getObject(ServerRequest.entityToString(httpResult.getEntity()), resultClass);
			} else {
				serverResponse = JsonUtil.getObject(info, resultClass);
			}
			NewBaseProcessor.processServerResponse(serverResponse, status);
		} else if (status == HttpURLConnection.HTTP_OK) {
			String info = httpResult.getResponseText();
			if (TextUtils.isEmpty(info)) {
				serverResponse = JsonUtil.getObject(ServerRequest.entityToString(httpResult.getEntity()), resultClass);
			} else {
				serverResponse = JsonUtil.getObject(info, resultClass);
			}
			NewBaseProcessor.processServerResponse(serverResponse, status);
		} else {
			throw new HttpException(status);
		}
		return serverResponse;
	}

	/**
	 * 发送带body
	 */
	public <S> ServerResponse requestWithBody(Map<String, String> inputParams, UrlConstant urlConstant, S body) throws Exception {
		return requestWithBodyAs(inputParams, urlConstant, body, ServerResponse.class);
	}

	/**
	 * 发送带body
	 */
	public <S, T extends BaseServerResponse> T requestWithBodyAs(Map<String, String> inputParams, UrlConstant urlConstant, S body, Class<T> resultClass)
			throws Exception {
		// Passes null for postParams, so only the JSON body and the input map are sent.
		return requestWithBodyAndParams(inputParams, urlConstant, body, null, resultClass);
	}

	/**
	 * 发送带body
	 */
	public <S, T extends BaseServerResponse> T requestWithBodyAndParams(Map<String, String> inputParams, UrlConstant urlConstant, S body, List<ParamEntity> postParams,
			Class<T> resultClass) throws Exception {
		T serverResponse = null;
		// A non-null body is turned into a JSON string by JsonUtil, and a null body is sent as
		// null. postParams may also be null, as it is when the call comes from requestWithBodyAs.
		HttpResult httpResult = HttpClient2.postJson(urlConstant, inputParams, (body != null) ? JsonUtil.getJsonString(body) : null, postParams);
		int status = httpResult.getStatusCode();
		if (status == -2) {
			throw new AccountException();
		} else if (status < 0) {
			if (status != -9) {
				throw new ConnectException();
			}
		} else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
			if (LoochaCookie.isCampusAdmin()) {
				AppFramework.dispatchEvent(14, new Object[] {});
			} else {
				throw new AccountException();
			}

		} else if (status == HttpURLConnection.HTTP_CONFLICT) {
			// 409
			String info = httpResult.getResponseText();
			if (TextUtils.isEmpty(info)) {
				serverResponse = JsonUtil.getObject(ServerRequest.entityToString(httpResult.getEntity()), resultClass);
			} else {
				serverResponse = JsonUtil.getObject(info, resultClass);
			}
			NewBaseProcessor.processServerResponse(serverResponse, status);
		} else if (status == HttpURLConnection.HTTP_OK) {
			String info = httpResult.getResponseText();
			if (TextUtils.isEmpty(info)) {
				serverResponse = JsonUtil.getObject(ServerRequest.entityToString(httpResult.getEntity()), resultClass);
			} else {
				serverResponse = JsonUtil.getObject(info, resultClass);
			}
			NewBaseProcessor.processServerResponse(serverResponse, status);
		} else {
			throw new HttpException(status);
		}
		return serverResponse;
	}

	/**
	 * Each of limit, before and after is added only when set. For example, limit 9, a blank before
	 * and after "100" send limit=9 and then after=100.
	 */
	public <T extends BaseServerResponse> T requestPaged(Map<String, String> inputParams, UrlConstant urlConstant, String after, String before, int limit,
			Class<T> resultClass) throws Exception {
		List<ParamEntity> postParams = new ArrayList<ParamEntity>();
		// a limit of -1 is not sent
		if (limit != -1) {
			ParamEntity temp = new ParamSendEntity();
			temp.setParaName("limit");
			temp.setContenBody(String.valueOf(limit));
			postParams.add(temp);
		}
		if (!CommonTextUtils.isBlank(before)) {
			ParamEntity temp = new ParamSendEntity();
			temp.setParaName("before");
			temp.setContenBody(before);
			postParams.add(temp);
		}
		if (!CommonTextUtils.isBlank(after)) {
			ParamEntity temp = new ParamSendEntity();
			temp.setParaName("after");
			temp.setContenBody(after);
			postParams.add(temp);
		}
		return requestTyped(inputParams, urlConstant, postParams, resultClass);
	}

	public <T extends BaseServerResponse> T requestTyped(Map<String, String> inputParams, UrlConstant urlConstant, List<ParamEntity> postParams, Class<T> resultClass)
			throws Exception {
		// Passes null as cmdPostParams.
		return requestWithParamsAndExtra(inputParams, urlConstant, postParams, null, resultClass);
	}

	public <T extends BaseServerResponse> T requestWithParamsAndExtra(Map<String, String> inputParams, UrlConstant urlConstant, List<ParamEntity> postParams,
			List<ParamEntity> cmdPostParams, Class<T> resultClass) throws Exception {
		// Only inputParams and postParams are given to HttpClient2.postParams.
		HttpResult httpResult = HttpClient2.postParams(urlConstant, inputParams, postParams);
		int status = httpResult.getStatusCode();
		T serverResponse = null;
		if (status == -2) {
			throw new AccountException();
		} else if (status < 0) {
			if (status != -9) {
				// Unlike the other methods, the ConnectException here carries the status as its
				// message.
				throw new ConnectException(String.valueOf(status));
			}
		} else if (status == HttpURLConnection.HTTP_OK) {
			String info = httpResult.getResponseText();
			if (TextUtils.isEmpty(info)) {
				serverResponse = JsonUtil.getObject(ServerRequest.entityToString(httpResult.getEntity()), resultClass);
			} else {
				serverResponse = JsonUtil.getObject(info, resultClass);
			}
			NewBaseProcessor.processServerResponse(serverResponse, status);
		} else if (status == HttpURLConnection.HTTP_CONFLICT) {
			// 409
			String info = httpResult.getResponseText();
			if (TextUtils.isEmpty(info)) {
				serverResponse = JsonUtil.getObject(ServerRequest.entityToString(httpResult.getEntity()), resultClass);
			} else {
				serverResponse = JsonUtil.getObject(info, resultClass);
			}
			NewBaseProcessor.processServerResponse(serverResponse, status);
		} else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
			if (LoochaCookie.isCampusAdmin()) {
				AppFramework.dispatchEvent(14, new Object[] {});
			} else {
				// Here a non-admin 403 becomes HttpException(403) rather than the AccountException
				// the other request methods throw.
				throw new HttpException(status);
			}

		} else {
			throw new HttpException(status);
		}
		return serverResponse;
	}

}
