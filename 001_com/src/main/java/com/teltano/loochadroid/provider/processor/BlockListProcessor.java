package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.net.ConnectException;

/**
 * Loads lists page by page, with each request keyed by a token. sendRequest can throw HTTP, status
 * and connection errors.
 */
public interface BlockListProcessor<E extends ServerEntity> extends DataProcessor<E> {

	boolean hasPending(String token);

	void sendRequest(String url, String token, int pagesize) throws HttpRequestStatusException, HttpException, ConnectException;

	void removeItem(String key);

	void refresh(String token);
}
