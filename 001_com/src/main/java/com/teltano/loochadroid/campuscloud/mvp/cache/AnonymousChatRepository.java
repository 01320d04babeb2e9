/*
 * Wraps the cloud endpoints of the anonymous chat feature behind GpChatPresenter. Most methods
 * build a query map whose user_id comes from LoochaCookie: the visitor anonymous id when visitor
 * is true, otherwise the logged-in user id. They also add is_visitor_anony_user, then call
 * NewBaseProcessor.postToCloud or queryFromCloud and unwrap the response. Calls that return a chat
 * usually save it through GpChatProcessor.saveChat with -3 before returning it. Request failures
 * reach the caller as the declared exceptions, except status 7017 in saveGpChat.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.text.TextUtils;
import android.util.Log;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.GossipResponse;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.GpResponse;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.CacheFileUploader;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields, so every call reads identity from LoochaCookie at the moment it runs rather
 * than caching it.
 */
public class AnonymousChatRepository implements GpChatPresenter {

    /**
     * Posts gender as a form parameter to ApiUrlConstants.autoReg, with a User that carries only
     * the device password. A non-empty response body is stored through
     * ServerSetting.updateVisitorAnonymousId and then returned. An empty body is returned without
     * being stored, and a missing response gives null. chatId is not sent.
     */
    @Override
    public String getGpChatText(String chatId, int gender) throws HttpRequestStatusException, ConnectException, HttpException {
        BaseServerResponse response = null;
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("gender");
        paramSendEntity.setContenBody(String.valueOf(gender));
        paramEntities.add(paramSendEntity);
        User user = new User();
        user.password = LoochaCookie.getDevicePassword();
        UrlConstant auto_reg_url = ApiUrlConstants.autoReg;
        response = NewBaseProcessor.postToCloud(null, auto_reg_url, user, paramEntities, BaseServerResponse.class);
        String result = null;
        if (response != null) {
            if (!TextUtils.isEmpty(response.response)) {
                ServerSetting.getServerSetting().updateVisitorAnonymousId(response.response);
            }
            result = response.response;
        }
        return result;
    }

    /**
     * Sends the caller's userId rather than a cookie id, through a query (queryFromCloud) rather
     * than a post. Returns the member inside the response, or null when there is no response.
     */
    @Override
    public GpMember fetchGpMember(String userId, boolean visitor) throws HttpRequestStatusException, ConnectException, HttpException {
        UrlConstant url = ApiUrlConstants.gossipMembers;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", userId);
        hashMap.put("is_visitor_anony_user", String.valueOf(visitor));
        GossipResponse gossipResponse =
                NewBaseProcessor.queryFromCloud(hashMap, url, null, GossipResponse.class);
        return gossipResponse != null ? gossipResponse.gpMember : null;
    }

    /**
     * Sends user_id and otherId as query parameters with no body. A returned chat is saved locally
     * with -3 before it is returned. If the response or its chat is null, null comes back and the
     * local store is left untouched.
     */
    @Override
    public GpChat fetchGpChatByUser(String otherId, String userId, boolean visitor) throws HttpRequestStatusException, ConnectException, HttpException {
        GpChat result = null;
        UrlConstant url = ApiUrlConstants.gossipChatTrick;
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("user_id", userId);
        queryParams.put("otherId", otherId);
        queryParams.put("is_visitor_anony_user", String.valueOf(visitor));
        GpResponse gpResponse = NewBaseProcessor.postToCloud(queryParams, url, null, GpResponse.class);
        if (gpResponse != null && gpResponse.chat != null) {
            GpChatProcessor gpChatProcessor = ProcessorFactory.getProcessor(GpChatProcessor.class);
            gpChatProcessor.saveChat(gpResponse.chat, -3);
            result = gpResponse.chat;
        }
        return result;
    }

    /**
     * Follows the same flow as fetchGpChatByUser, except that the user id is taken from the
     * cookie, chatId is added and option travels as a form parameter. Only a non-null chat is
     * saved and returned.
     */
    @Override
    public GpChat sendGpChat(String otherId, String chatId, String option, boolean visitor) throws HttpRequestStatusException, ConnectException, HttpException {
        GpChat result = null;
        UrlConstant url = ApiUrlConstants.gossipChatTrickUpdate;
        HashMap<String, String> queryParams = new HashMap<>();
        // With visitor true the visitor anonymous id is sent, with false the logged-in id. The
        // same choice is repeated in most of the methods below.
        queryParams.put("user_id", visitor ? LoochaCookie.getVisitorAnonymousId() : LoochaCookie.getLoochaUserId());
        queryParams.put("otherId", otherId);
        queryParams.put("chatId", chatId);
        queryParams.put("is_visitor_anony_user", String.valueOf(visitor));

        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("option");
        paramSendEntity.setContenBody(option);
        paramEntities.add(paramSendEntity);

        GpResponse gpResponse = NewBaseProcessor.postToCloud(queryParams, url, paramEntities, GpResponse.class);
        if (gpResponse != null && gpResponse.chat != null) {
            GpChatProcessor gpChatProcessor = ProcessorFactory.getProcessor(GpChatProcessor.class);
            gpChatProcessor.saveChat(gpResponse.chat, -3);
            result = gpResponse.chat;
        }
        return result;
    }

    /**
     * Spells the other user's key as other_id here, not otherId as in the chat calls. chatId goes
     * as the form parameter chat. The response is discarded, so a failure shows up only as an
     * exception.
     */
    @Override
    public void markGpChatRead(String otherId, String chatId, boolean visitor) throws HttpRequestStatusException, ConnectException, HttpException {
        UrlConstant url = ApiUrlConstants.gossipBlock;
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("user_id", visitor ? LoochaCookie.getVisitorAnonymousId() : LoochaCookie.getLoochaUserId());
        queryParams.put("other_id", otherId);
        queryParams.put("is_visitor_anony_user", String.valueOf(visitor));
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("chat");
        paramSendEntity.setContenBody(chatId);
        paramEntities.add(paramSendEntity);
        NewBaseProcessor.postToCloud(queryParams, url, null, paramEntities, BaseServerResponse.class);
    }

    /**
     * Always adds the form parameter v=1. Returns the response object itself, or null when the
     * server sent none.
     */
    @Override
    public GossipResponse fetchGossip(boolean visitor) throws HttpRequestStatusException, ConnectException, HttpException {
        UrlConstant url = ApiUrlConstants.gossipMatch;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", visitor ? LoochaCookie.getVisitorAnonymousId() : LoochaCookie.getLoochaUserId());
        hashMap.put("is_visitor_anony_user", String.valueOf(visitor));
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("v");
        paramEntity.setContenBody("1");
        paramEntities.add(paramEntity);
        GossipResponse gossipResponse =
                NewBaseProcessor.postToCloud(hashMap, url, paramEntities, GossipResponse.class);
        return gossipResponse == null ? null : gossipResponse;
    }

    /**
     * Posts only the identity and the visitor flag to gossipMatchCancel. The ServerResponse is
     * ignored, so failures surface only as exceptions.
     */
    @Override
    public void setGpChatEnabled(boolean visitor) throws HttpRequestStatusException, ConnectException, HttpException {
        UrlConstant url = ApiUrlConstants.gossipMatchCancel;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", visitor ? LoochaCookie.getVisitorAnonymousId() : LoochaCookie.getLoochaUserId());
        hashMap.put("is_visitor_anony_user", String.valueOf(visitor));
        NewBaseProcessor.postToCloud(hashMap, url, null, ServerResponse.class);
    }

    /**
     * Makes two requests in order. First the file is uploaded through
     * CacheFileUploader.uploadAndGetId with 3 and UrlConstant.uploadAvatar. The returned id is
     * then posted as avatar_id. If the upload throws, the second request is never made.
     */
    @Override
    public GpMember getGpMember(String file, boolean visitor) throws HttpRequestStatusException, ConnectException, HttpException {
        UrlConstant url = UrlConstant.uploadAvatar;
        long avatarId = CacheFileUploader.uploadAndGetId(visitor, file, Integer.valueOf(3), url);
        UrlConstant createUrl = ApiUrlConstants.gossipMemberAvatar;
        HashMap<String, String> hashMap = new HashMap<>();
        if (visitor) {
            hashMap.put("user_id", LoochaCookie.getVisitorAnonymousId());
        } else {
            hashMap.put("user_id", LoochaCookie.getLoochaUserId());
        }
        hashMap.put("avatar_id", String.valueOf(avatarId));
        hashMap.put("is_visitor_anony_user", String.valueOf(visitor));
        GossipResponse gossipResponse =
                NewBaseProcessor.postToCloud(hashMap, createUrl, null, GossipResponse.class);
        return gossipResponse != null ? gossipResponse.gpMember : null;
    }

    /**
     * Posts the identity and conversationId with no other parameters. Unlike fetchGpChatByUser,
     * the returned chat is not saved locally.
     */
    @Override
    public GpChat getGpChat(String chatId, boolean visitor) throws HttpRequestStatusException, ConnectException, HttpException {
        GpChat result = null;
        UrlConstant createUrl = ApiUrlConstants.gossipChatAvatarCreate;
        HashMap<String, String> hashMap = new HashMap<>();
        if (visitor) {
            hashMap.put("user_id", LoochaCookie.getVisitorAnonymousId());
        } else {
            hashMap.put("user_id", LoochaCookie.getLoochaUserId());
        }
        hashMap.put("is_visitor_anony_user", String.valueOf(visitor));
        hashMap.put("conversationId", chatId);
        GpResponse gpResponse =
                NewBaseProcessor.postToCloud(hashMap, createUrl, GpResponse.class);
        if (gpResponse != null && gpResponse.chat != null) {
            result = gpResponse.chat;
        }
        return result;
    }

    /**
     * chat is dereferenced at once for otherMid, and chat.attach on success, so neither may be
     * null. On success the local copy is built from the passed CacheGpChat, not the server chat.
     * Its title is set to str_agree and only the two avatar fields come from the response. The
     * caller gets the server's chat back.
     */
    @Override
    public GpChat saveGpChat(CacheGpChat chat, boolean visitor) throws HttpRequestStatusException, ConnectException, HttpException {
        GpChat result = null;
        UrlConstant url = ApiUrlConstants.gossipChatAvatarUpdate;
        HashMap<String, String> hashMap = new HashMap<>();
        if (visitor) {
            hashMap.put("user_id", LoochaCookie.getVisitorAnonymousId());
        } else {
            hashMap.put("user_id", LoochaCookie.getLoochaUserId());
        }
        hashMap.put("is_visitor_anony_user", String.valueOf(visitor));
        hashMap.put("conversationId", chat.otherMid);
        try {
            GpResponse gpResponse =
                    NewBaseProcessor.postToCloud(hashMap, url, GpResponse.class);
            if (gpResponse != null && gpResponse.chat != null) {
                chat.attach.title = LoochaApplication.getInstance().getString(R.string.str_agree);
                GpChat gpChat = chat.convertToGpChat();
                gpChat.otherAvatar = gpResponse.chat.otherAvatar;
                gpChat.uAvatar = gpResponse.chat.uAvatar;
                GpChatProcessor gpChatProcessor = ProcessorFactory.getProcessor(GpChatProcessor.class);
                gpChatProcessor.saveChat(gpChat, -3);
                result = gpResponse.chat;
            }
        } catch (HttpRequestStatusException e) {
            // Status 7017 still stores the agreed chat locally, other statuses are rethrown
            if (TextUtils.equals(e.getStatusCode(), "7017")) {
                // No response exists in this branch, so the avatars are not copied. result also
                // stays null, so the caller gets null even though the chat was saved.
                chat.attach.title = LoochaApplication.getInstance().getString(R.string.str_agree);
                GpChat gpChat = chat.convertToGpChat();
                GpChatProcessor gpChatProcessor = ProcessorFactory.getProcessor(GpChatProcessor.class);
                gpChatProcessor.saveChat(gpChat, -3);
            } else {
                throw e;
            }
        }
        return result;
    }

    /**
     * friendId, not chatId, is sent as the chatId parameter; chatId only decides message_type
     * through FriendProcessor.isMutualFriend. With realImg true, gossipSnapshot is queried with
     * the identity chosen by visitor. With false, accostMessage is queried always as the logged-in
     * user, without the visitor flag. Returns the response body, or null.
     */
    @Override
    public String sendGpMessage(boolean visitor, String friendId, boolean realImg, String chatId) throws HttpRequestStatusException, ConnectException, HttpException {
        BaseServerResponse baseServerResponse = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("chatId", friendId);
        if (realImg) {
            Log.d("processoranonymouschatimpl", "carry out querySnapchatRealImg if");
            UrlConstant url = ApiUrlConstants.gossipSnapshot;
            if (visitor) {
                params.put("user_id", LoochaCookie.getVisitorAnonymousId());
            } else {
                params.put("user_id", LoochaCookie.getLoochaUserId());
            }
            params.put("is_visitor_anony_user", String.valueOf(visitor));
            baseServerResponse = NewBaseProcessor.queryFromCloud(params, url, null, BaseServerResponse.class);
        } else {
            Log.d("processoranonymouschatimpl", "carry out querySnapchatRealImg else");
            UrlConstant url = ApiUrlConstants.accostMessage;
            params.put("user_id", LoochaCookie.getLoochaUserId());
            if (ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(chatId)) {
                // message_type is 0 for a mutual friend and 2 otherwise.
                params.put("message_type", String.valueOf(0));
            } else {
                params.put("message_type", String.valueOf(2));
            }
            baseServerResponse = NewBaseProcessor.queryFromCloud(params, url, null, BaseServerResponse.class);
        }
        return baseServerResponse != null ? baseServerResponse.response : null;
    }

    /**
     * Builds the same parameters as sendGpMessage on the same branches, but posts to
     * gossipSnapshotDelete or accostDelete. The result is discarded, so only an exception reports
     * a failure.
     */
    @Override
    public void updateGpChat(boolean visitor, String friendId, String chatId, boolean realImg) throws HttpRequestStatusException, ConnectException, HttpException {
        UrlConstant url;
        HashMap<String, String> params = new HashMap<>();
        params.put("chatId", friendId);
        if (realImg) {
            Log.d("processoranonymouschatimpl", "carry out deleteSnapchatImg if");
            url = ApiUrlConstants.gossipSnapshotDelete;
            if (visitor) {
                params.put("user_id", LoochaCookie.getVisitorAnonymousId());
            } else {
                params.put("user_id", LoochaCookie.getLoochaUserId());
            }
            params.put("is_visitor_anony_user", String.valueOf(visitor));
            NewBaseProcessor.postToCloud(params, url);
        } else {
            Log.d("processoranonymouschatimpl", "carry out deleteSnapchatImg else");
            url = ApiUrlConstants.accostDelete;
            params.put("user_id", LoochaCookie.getLoochaUserId());
            if (ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(chatId)) {
                params.put("message_type", String.valueOf(0));
            } else {
                params.put("message_type", String.valueOf(2));
            }
            NewBaseProcessor.postToCloud(params, url);
        }
    }

    /**
     * Works locally with no network call. It returns the cached chat id for userId. If there is
     * none, it returns userAvatar, and if that is empty too it uses the avatar of a cookie member.
     * That member is the user's own anonymous member when userId equals the logged-in id,
     * otherwise getAnonymousMember(). The result can be null or empty when no member is cached or
     * the avatar is empty.
     */
    @Override
    public String buildGpChatKey(String userId, String userAvatar) {
        GpChatProcessor gpChatProcessor = ProcessorFactory.getProcessor(GpChatProcessor.class);
        String chatId = gpChatProcessor.getChatId(userId);
        if (TextUtils.isEmpty(chatId)) {
            // Fall back to the avatar of the cached member
            if (TextUtils.isEmpty(userAvatar)) {
                GpMember gpMember = null;
                if (TextUtils.equals(userId, LoochaCookie.getLoochaUserId())) {
                    gpMember = LoochaCookie.getUserAnonymousMember();
                } else {
                    gpMember = LoochaCookie.getAnonymousMember();
                }
                if (gpMember != null) {
                    userAvatar = gpMember.avatar;
                }
            }
            chatId = userAvatar;
        }
        return chatId;
    }

    /**
     * Only clears the locally stored messages for chatId; nothing is sent to the server.
     */
    @Override
    public void removeGpChat(String chatId) {
        GpChatProcessor gpChatProcessor = ProcessorFactory.getProcessor(GpChatProcessor.class);
        gpChatProcessor.clearChatMessages(chatId);
    }
}
