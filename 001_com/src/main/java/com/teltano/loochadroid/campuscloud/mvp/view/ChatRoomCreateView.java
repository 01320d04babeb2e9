package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.ArrayList;
import java.util.List;

public interface ChatRoomCreateView extends IViewDataLoading {

    void setMyChatRoomEntryVisible(boolean visible);

    ArrayList<String> getSelectedIds();

    List<CacheChatRoomMember> getSelectedMembers();

    /**
     * Hands the new chat room's id back to the screen that asked for it.
     */
    void returnChatRoomId(String chatRoomId);

    void close();
}
