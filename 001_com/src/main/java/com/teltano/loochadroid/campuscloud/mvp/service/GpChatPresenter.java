/*
 * Declares GpChat operations over BaseProcessor. Of its fourteen methods, removeGpChat and
 * buildGpChatKey declare no checked exceptions. The other twelve declare
 * HttpRequestStatusException, ConnectException and HttpException.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.GossipResponse;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

public interface GpChatPresenter extends BaseProcessor {
	/**
	 * The boolean latest is the only input. It returns a GossipResponse.
	 */
	GossipResponse fetchGossip(boolean latest) throws HttpRequestStatusException, ConnectException, HttpException;
	void updateGpChat(boolean action, String remark, String replytoId, boolean top) throws HttpRequestStatusException, ConnectException, HttpException;
	/**
	 * The force flag is a plain boolean beside two String ids.
	 */
	GpChat fetchGpChatByUser(String roomId, String seatCode, boolean force) throws HttpRequestStatusException, ConnectException, HttpException;
	String getGpChatText(String body, int mathMod) throws HttpRequestStatusException, ConnectException, HttpException;
	/**
	 * Takes the cache bean CacheGpChat and returns the server model GpChat, with a bProcess flag.
	 */
	GpChat saveGpChat(CacheGpChat cacheGpChat, boolean bProcess) throws HttpRequestStatusException, ConnectException, HttpException;
	GpChat getGpChat(String code, boolean read) throws HttpRequestStatusException, ConnectException, HttpException;
	void removeGpChat(String code);
	/**
	 * Three booleans and one String, so swapped flags still compile.
	 */
	String sendGpMessage(boolean anonymous, String code, boolean image, String unmarked) throws HttpRequestStatusException, ConnectException, HttpException;
	void markGpChatRead(String remark, String entityName, boolean online) throws HttpRequestStatusException, ConnectException, HttpException;
	/**
	 * Builds a String from two Strings and declares no exceptions, so it can be called outside
	 * network error handling.
	 */
	String buildGpChatKey(String entityCode, String roomId);
	GpChat sendGpChat(String code, String entityCode, String messageRemark, boolean upperCase) throws HttpRequestStatusException, ConnectException, HttpException;
	/**
	 * fetchGpMember and getGpMember both return GpMember. One takes a messageId with a bCache
	 * flag; the other takes a key with a forceUpdate flag.
	 */
	GpMember fetchGpMember(String messageId, boolean bCache) throws HttpRequestStatusException, ConnectException, HttpException;
	GpMember getGpMember(String key, boolean forceUpdate) throws HttpRequestStatusException, ConnectException, HttpException;
	void setGpChatEnabled(boolean icon) throws HttpRequestStatusException, ConnectException, HttpException;
}
