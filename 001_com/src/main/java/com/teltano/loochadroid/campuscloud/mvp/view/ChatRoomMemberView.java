/*
 * Declares a data-loading view for a chat room's members. It covers room info, members added one
 * at a time or as a whole list, a notice string and room page figures. It also has separate
 * boolean and text setters.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface ChatRoomMemberView extends IViewDataLoading {

	public void setRoomInfo(CacheChatRoom cacheChatRoom);

	public void addMember(CacheChatRoomMember cacheChatRoomMember);

	/**
	 * Unlike addMember, this takes a whole list plus a boolean flag, so each implementation
	 * decides how the flag affects the members it already holds.
	 */
	public void setMembers(List<CacheChatRoomMember> members, boolean refresh);

	public void showNotice(String notice);

	public void showRoomPage(String roomNumber, int viewers, int chatRooms);

	public void setAdmin(boolean isAdmin);

	public void setRoomName(String roomName);

	public void setMuted(boolean isMuted);

	public void setEditable(boolean isEditable);


}
