package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.ServerEntity;

/**
 * The friend store as the sync handlers and notifications use it.
 */
public interface FriendSyncProcessor extends FriendProcessor<Friend> {

    /**
     * The campus administrator (flag "1") is never removed or changed by a friend sync.
     */
    default boolean shouldSkip(String flag) {
        return "1".equals(flag);
    }

    default String getRemarkName(String userId) {
        return getFriendNickname(userId);
    }

    default CacheFriend getFriend(String userId) {
        return getCacheFriend(userId);
    }

    default void updateFriend(ServerEntity friend) {
        putEntity((Friend) friend);
    }

    default void removeFriend(ServerEntity friend) {
        removeEntity((Friend) friend);
    }
}
