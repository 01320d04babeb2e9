/*
 * Extends CursorSelectionView with setters that replace, remove or add CacheFriend entries. It
 * nests FriendListCallback for selection and removal events.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFriend;

import java.util.List;

public interface FriendListView2 extends CursorSelectionView {

    void setFriends(List<CacheFriend> friends);

    void removeFriend(CacheFriend cacheFriend);

	void addFriend(CacheFriend cacheFriend);

    /**
     * Nested interfaces are implicitly public and static, so InputWatcherView can implement this
     * one without any FriendListView2 instance.
     */
    interface FriendListCallback {
		public void onFriendSelected(CacheFriend cacheFriend);

        public void onFriendsSelected(List<CacheFriend> friends);

		public void onFriendRemoved(CacheFriend cacheFriend);
	}
}
