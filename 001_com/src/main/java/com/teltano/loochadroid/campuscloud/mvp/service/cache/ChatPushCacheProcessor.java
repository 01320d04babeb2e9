package com.teltano.loochadroid.campuscloud.mvp.service.cache;

import com.teltano.loochadroid.campuscloud.mvp.service.ChatPushPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.provider.processor.BaseJsonProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the chat pushes ("cp") that the push connection delivers. Each one syncs the chat room it
 * names; that sync then applies the push to the room's publisher and members and writes the
 * notice for its type.
 */
public class ChatPushCacheProcessor extends BaseJsonProcessor<ChatPush> implements ChatPushPresenter {

    @Override
    protected Class<ChatPush> getEntityClass() {
        return ChatPush.class;
    }

    /**
     * A push that does not parse is dropped.
     */
    @Override
    public ChatPush fromJson(String json) {
        ChatPush push = super.fromJson(json);
        if (push != null) {
            List<Long> rooms = new ArrayList<Long>(1);
            rooms.add(push.ownerId);
            ProcessorFactory.getProcessor(ChatRoomPresenter.class).pushToChatRoom(rooms, push);
        }
        return push;
    }
}
