/*
 * Declares chat room member operations over DataProcessor, typed on ChatRoomMember. Only
 * fetchChatRoomMembers declares the checked network exceptions; the other eleven methods declare
 * none. Its ChatMemberIds argument is the type that ChatRoomPresenter.buildChatMemberIds returns.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.ChatMemberIds;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.model.server.campus.ChatRoomMember;
import com.teltano.loochadroid.model.server.campus.ChatRoomMembers;
import com.teltano.loochadroid.provider.processor.DataProcessor;
import com.teltano.loochadroid.utils.PathInfo;

import java.net.ConnectException;
import java.util.List;

public interface ChatRoomMemberPresenter extends DataProcessor<ChatRoomMember> {
    /**
     * The returned Cursor should be closed by its holder after reading.
     */
    Cursor queryMembers(String mid);
    ChatRoomMembers fetchChatRoomMembers(ChatMemberIds chatMemberIds) throws ConnectException, HttpException, HttpRequestStatusException;
    /**
     * Both ids are long, topicId first and id second, so swapping them still compiles and the
     * compiler cannot catch the mistake.
     */
    CacheChatRoomMember getCacheMember(long topicId, long id);
    /**
     * Takes a long chatId and declares no exceptions, unlike
     * ChatRoomPresenter.getChatRoomMemberCount, which takes String ids and declares the network
     * exceptions.
     */
    int getMemberCount(long chatId);
    void pushMember(ChatPush chatPush);
    void pushToMembers(List<Long> pushToMembers, ChatPush chatPush, boolean upperCase);
    void cacheMemberMessage(CacheChatRoomMessage chatRoomMessage);
    String buildMemberNames(String chatId, List<PathInfo> pathInfo);
    /**
     * mid comes before id, and both are long, so the compiler does not check their order; the same
     * holds for removeMember and addMember.
     */
    void updateMemberName(long mid, long id, String name);
    void removeMember(long mid, long id);
    void addMember(long mid, long id);
    /**
     * The varargs let callers pass any number of names. A call with none passes an empty array,
     * not null, while an explicit null array arrives as null.
     */
    public void notifyMembers(boolean isChatRoomNotify, String... chatRoomMember);
}
