/*
 * An input-watching view that holds a room id and a member list, which it can refresh and mark as
 * loading.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;

import java.util.ArrayList;

public interface ChatRoomMembersView extends InputWatcherView {
	void refreshMembers();

	ArrayList<CacheChatRoomMember> getMembers();

	void setMemberLoading(boolean isLoading);

	void setRoomId(String roomId);
}
