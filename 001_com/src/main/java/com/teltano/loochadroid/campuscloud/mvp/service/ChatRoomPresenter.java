/*
 * Declares chat room operations on a DataProcessor with no type argument. It mixes methods that
 * return a Cursor or plain values and declare nothing with nine methods that declare
 * ConnectException, HttpException and HttpRequestStatusException. The single default method,
 * reset, forwards to onRefresh from the supertype, so an implementation changes reset by
 * overriding either method.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.campus.ChatMemberIds;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.provider.processor.DataProcessor;

import java.net.ConnectException;
import java.util.List;

public interface ChatRoomPresenter extends DataProcessor {
	Group fetchChatRoomGroup(List<String> members, String mid) throws ConnectException, HttpException, HttpRequestStatusException;
	String getChatRoomTitle(String mid);
	/**
	 * Each Cursor returned by this interface, here and in queryChatRoomById and
	 * queryChatRoomMessages, should be closed by its holder.
	 */
	Cursor queryChatRooms();
	public void deleteChatRoom(String roomId);
	public void updateChatRoom(String roomId, String gname);
	Cursor queryChatRoomById(String roomId);
	void inviteChatRoomMembers(String seatId, List<String> members) throws ConnectException, HttpException, HttpRequestStatusException;
	boolean hasChatRoom(String roomId);

	/**
	 * Receives the SQLiteDatabase as an argument, so the caller supplies the handle written to. It
	 * declares no checked exceptions.
	 */
	void saveChatRoomsToDb(SQLiteDatabase db, String userId, String ownerCode);
	RecordIDList fetchRecordIds(String userCode, List<String> rooms) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Builds the ChatMemberIds type that ChatRoomMemberPresenter.fetchChatRoomMembers takes, from
	 * a list of long chat ids.
	 */
	ChatMemberIds buildChatMemberIds(List<Long> chatIds);
	CacheChatRoom getCacheChatRoom(String roomId);
	ChatRoomInfo fetchChatRoomInfo(String mid) throws ConnectException, HttpException, HttpRequestStatusException;
	void cacheChatRoom(CacheChatRoom chatRoom);
	void leaveChatRoom(String chatRoomId) throws ConnectException, HttpException, HttpRequestStatusException;
	void joinChatRoom(String chatRoomId, String sign) throws ConnectException, HttpException, HttpRequestStatusException;
	void clearChatRooms();
	/**
	 * Returns an int count and declares the network exceptions. It takes two String ids, unlike
	 * ChatRoomMemberPresenter.getMemberCount, which takes a long.
	 */
	int getChatRoomMemberCount(String chatRoomId, String micro) throws ConnectException, HttpException, HttpRequestStatusException;
	void pushToChatRoom(List<Long> receivers, ChatPush chatPush);
	void renameChatRoom(String chatRoomId, String newName) throws ConnectException, HttpException, HttpRequestStatusException;
	void removeMembers(String chatRoomId, List<String> memberIds) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Takes a long selfId, while the room methods around it take String room ids.
	 */
	boolean isChatRoomMember(long selfId);
	Cursor queryChatRoomMessages(String chatId, String titled);
	String getChatRoomName(String chatId);
	String getChatRoomIcon(String chatId);
	String getChatRoomDescription(String chatId);

	/**
	 * Drops the per-user sync state on logout (the app delegate resets its processors).
	 */
	default void reset() {
		// onRefresh is inherited from a supertype, so reset does exactly what the implementation's
		// onRefresh does and nothing more.
		onRefresh();
	}
}
