/*
 * Converts a ChatFriend into an upload content item with the type string "20", the friend id as
 * its item and a UserEntity built from the friend's id and name as its object data; a null friend
 * yields null.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.UserEntity;

public class ChatFriendConverter extends ContentConverter<ChatFriend> {


    @Override
    public Class getEntityClass() {
        return ChatFriend.class;
    }

    @Override
    public MContent buildContent(ChatFriend object) {
        if (object == null) return null;
        MContent mc = new MContent();
        mc.setType(String.valueOf(20));
        mc.setItem(object.friendId);
        mc.setObject_data(new UserEntity(object.friendId, object.friendName));
        return mc;
    }


}
