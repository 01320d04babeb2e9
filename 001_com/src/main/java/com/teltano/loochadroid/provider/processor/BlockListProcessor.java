package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.net.ConnectException;

/**
 * The users this user has blocked, kept locally and on the server.
 */
public interface BlockListProcessor<E extends ServerEntity> extends DataProcessor<E> {
	boolean isBlocked(String userId);

	/**
	 * Tells the server to block (disabled 0) or unblock the user for this message type, and keeps
	 * the local list in step.
	 */
	void setBlocked(String userId, String messageType, int disabled) throws HttpRequestStatusException, HttpException, ConnectException;

	void addLocalBlockUser(String userId);

	void removeLocalBlockUser(String userId);

	// Callers ask and change the block state under these names too.

	default boolean isUserBlocked(String userId) {
		return isBlocked(userId);
	}

	default boolean isRestricted(String userId) {
		return isBlocked(userId);
	}

	default void updateBlock(String userId, String messageType, int disabled) throws HttpRequestStatusException, HttpException, ConnectException {
		setBlocked(userId, messageType, disabled);
	}

	default void updateState(String userId, String messageType, int disabled) throws HttpRequestStatusException, HttpException, ConnectException {
		setBlocked(userId, messageType, disabled);
	}

	default void markBlocked(String userId) {
		addLocalBlockUser(userId);
	}

	default void markUnblocked(String userId) {
		removeLocalBlockUser(userId);
	}

	default void reset() {
		onRefresh();
	}

	default void clearCache() {
		onRefresh();
	}
}
