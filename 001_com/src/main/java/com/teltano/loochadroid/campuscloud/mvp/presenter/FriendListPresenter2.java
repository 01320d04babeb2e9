/*
 * Extends FriendListPresenter with a collection of cached friends: membership checks by object or
 * by id, the list and its ids, its size, appending one friend and removing one by index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.mvp.view.FriendListView2;

import java.util.List;

public interface FriendListPresenter2<V extends FriendListView2> extends FriendListPresenter<V> {
    public boolean isFriendSelected(CacheFriend friend);
    public boolean isFriendIdSelected(String id);
    public List<CacheFriend> getFriends();
    public void addFriend(CacheFriend friend);
    public List<String> getFriendIds();
    public void removeFriendAt(int index);
    public int getFriendCount();
}
