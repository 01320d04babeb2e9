/*
 * Serializable friend descriptor identified by friendId together with enterpriseId, which both
 * constructors set to "1". It can lazily build a CacheUser from its id, name and avatar.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;

@Deprecated
public class ChatFriend implements Serializable {

    public String friendId;
    public String friendName;
    public String friendAvatar;
    public String friendAlias;
    public String enterpriseId = "1";
    public boolean official;
    /**
     * Built on the first getCacheUser call and then reused, so later changes to friendId,
     * friendName or friendAvatar do not reach it.
     */
    private CacheUser friend;

    public ChatFriend() {
        this.enterpriseId = "1";
    }

    public ChatFriend(String id, String name, String avatar) {
        this.friendId = id;
        this.friendName = name;
        this.friendAvatar = avatar;
        this.enterpriseId = "1";
    }

    public CacheUser getCacheUser(){

        if(friend == null) {
            friend = new CacheUser(friendId, friendName, friendAvatar);
        }
        return friend;
    }
    @Override
    public boolean equals(Object o) {
        // Equal when friendId matches, with null equal to null, and enterpriseId matches;
        // enterpriseId is called with equals here, so it needs to be non-null.
        return o instanceof ChatFriend && (friendId == null ? ((ChatFriend) o).friendId == null : friendId.equals(((ChatFriend) o).friendId))&&enterpriseId.equals(((ChatFriend) o).enterpriseId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal friends hash alike; a null friendId
        // contributes 0.
        return 31 * (friendId != null ? friendId.hashCode() : 0) + (enterpriseId != null ? enterpriseId.hashCode() : 0);
    }

    @Override
    public String toString() {
        // A null name gives an empty string rather than "null".
        return friendName!=null?friendName:"";
    }
}
