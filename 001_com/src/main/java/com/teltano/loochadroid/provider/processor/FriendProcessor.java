/*
 * Friend store contract over a generic server entity. It queries friends as Cursors, optionally
 * filtered by group, saves and removes single friends, and deletes one with network exceptions. It
 * also looks up nickname, pair data, friendship and mutual status by user id. Default methods
 * route change notification, reset, cache clearing and display names to the declared methods, so
 * they behave as those implementations do.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.SerializePair;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.net.ConnectException;
import java.util.List;

public interface FriendProcessor<E extends ServerEntity> extends DataProcessor<E> {

    public void clearFriends();

    /**
     * Each query returns an Android Cursor that the caller owns and must close.
     */
    public Cursor queryFriends(String userId, boolean hasEntity);

    public Cursor queryFriendsFiltered(boolean isShowAll, List<String> groups, boolean isIncludeNoGroup, List<String> groupsFilter);

    public Cursor queryFriendsByGroup(String userId, boolean isShowAll, String group);

    public void saveCacheFriend(CacheFriend friend);

    public void saveFriend(Friend friend);

    /**
     * Takes the whole Friend, returns a boolean and declares network exceptions; removeFriend
     * below takes only a user id and declares none.
     */
    public boolean deleteFriend(Friend friend) throws ConnectException, HttpException, HttpRequestStatusException;

    public void removeFriend(String userId);

    /**
     * Writes the name and avatar into the friend's row and returns the count of rows updated.
     */
    public int updateFriendNameAndAvatar(String userId, String name, String avatar);

    public void refreshFriends();

    public SerializePair<String, Integer> getFriendPair(String userId);

    public String getFriendNickname(String userId);

    public boolean isFriend(String userId);
    public boolean isMutualFriend(String userId);

    CacheFriend getCacheFriend(String id);

    public void markFriendSynced(String id);

    default boolean notifyFriendsChanged() {
        // Alias of the inherited notifyDataChanged, returning its result unchanged.
        return notifyDataChanged();
    }

    /**
     * Rebuilds the in-memory alias map from the stored friends.
     */
    public void rebuildAliasMap();

    // Callers clear the friends and read a friend's shown name under these names too.

    default void reset() {
        // Clears first, then calls onRefresh; clearCache below does only the clearing step.
        clearFriends();
        onRefresh();
    }

    default void clearCache() {
        clearFriends();
    }

    default String getDisplayName(String userId) {
        // Returns whatever getFriendNickname returns, so that method decides what happens for
        // unknown or empty ids.
        return getFriendNickname(userId);
    }
}
