/*
 * Declares chat room message operations. It extends both CacheElementProcessor and DataProcessor,
 * the latter without a type argument. getMessageText and sendChatRoomMessage are the two methods
 * here that declare checked exceptions.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.Cursor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.provider.processor.CacheElementProcessor;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;

public interface ChatRoomMessagePresenter extends CacheElementProcessor,DataProcessor {
	void refreshMessages(int size);
	/**
	 * The returned Cursor should be closed by its holder once read.
	 */
	Cursor queryMessages(String title,String person);
	void deleteMessages(String message);
	void clearMessages();
	/**
	 * Lists HttpRequestStatusException first. The order of a throws clause has no effect on
	 * callers.
	 */
	String getMessageText(String messageId,String body) throws HttpRequestStatusException, ConnectException, HttpException;
	void cacheChatRoomMessage(ChatRoomMessage chatRoomMessage);
	/**
	 * Takes and returns a ChatRoomMessage and declares the three network exceptions, while
	 * cacheChatRoomMessage takes the same type and declares none.
	 */
	ChatRoomMessage sendChatRoomMessage(ChatRoomMessage chatRoomMessage)  throws ConnectException, HttpException, HttpRequestStatusException;
	void updateMessageTime(String text, String name, long time);
	void removeChatRoomMessage(String title);
	/**
	 * Deletes the chat room's messages here; removeConversation also drops its conversation entry.
	 */
	void clearChatRecords(String chatRoomId, boolean removeConversation);
	void setMessageRead(String chatRoomId,boolean check);
}
