/*
 * Uploads a space message through BaseSpaceSender and tracks its send state in the element's
 * status: uploadItems sets -1 (sending), handleResponse sets 0 or 1 from the server status, and
 * onSendFailure and onUploadFailed set 1. getSendUrl and buildParams run the same ordered checks
 * on space type, message type and owner, so each URL gets its matching parameters. Screens learn
 * the result through broadcastUpdate: updateMessage broadcasts only for status 0 or 1, and
 * handleResponse broadcasts failures itself. Accept-challenge messages instead post an IDEvent on
 * success and skip the server-entity merge.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.IDEvent;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.utils.UploadFilesUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpaceMessageUploader extends BaseSpaceSender<CacheSpaceMessage, SpaceMessage> {


    @Override
    protected UrlConstant getUrl(CacheSpaceMessage element) {
        return getSendUrl(element);
    }

    @Override
    public Class getEntityClass() {
        return CacheSpaceMessage.class;
    }

    @Override
    protected void handleResponse(int statusCode, ServerEntityResponse<SpaceMessage> responseEntity, CacheSpaceMessage element) {
        // status 0: sent, 1: failed
        element.setStatus(statusCode == 0 ? 0 : 1);
        // For an accepted challenge a failure sends nothing from here, and the parent
        // handleResponse is skipped, so no server entity or credit is merged.
        if (element.isAcceptChallenge()) {
            if (statusCode == 0) {
                EventBus.getDefault().post(new IDEvent(BroadcastActions.acceptChallengeAction, element.uploadInfo.msgId));
            }
        } else {
            // a sent message is announced once, by updateMessage, after its server entity is read
            if (statusCode != 0) {
                broadcastUpdate(element);
            }
            super.handleResponse(statusCode, responseEntity, element);
        }
    }

    @Override
    public Object uploadItems(CacheSpaceMessage entity, List<MContent> contentList) throws Exception {
        // Setting -1 before the parent runs means a resend with an existing id goes through
        // updateMessage without a broadcast, since dispatchByStatus ignores -1.
        entity.setStatus(-1);
        return super.uploadItems(entity, contentList);
    }

    @Override
    protected SpaceMessage buildServerEntity(CacheSpaceMessage entity) {
        Content content = new Content();
        // The body content comes from the element's stored contents; upload later replaces it with
        // the list it was given.
        content.content = entity.getMessage_content().getContents();
        SpaceMessage message = new SpaceMessage();
        // With no uploadInfo the server entity is sent without an id.
        if (entity.uploadInfo != null) {
            message.setId(entity.uploadInfo.msgId);
        }
        message.space_type = String.valueOf(entity.getSpace_type());
        message.message_type = String.valueOf(entity.getMessage_type());
        message.owner = entity.getOwner_id();
        message.content = content;
        return message;
    }

    protected UrlConstant getSendUrl(CacheSpaceMessage element) {
        // url is only the fallback for messages that match no branch.
        UrlConstant url = UrlConstant.personalSpacePost;
        int spaceType = element.getSpace_type();
        int messageType = element.getMessage_type();
        // The activity-template check runs first, on message type alone, so it wins over any space
        // type.
        if (CacheSpaceMessage.isActivityTemplate(element.getMessage_type())) {
            return UrlConstant.telecomMusic;
        } else if (spaceType == 0 && 13 == messageType) {
            return UrlConstant.breakMessage;
        } else if (spaceType == 0 && 12 == messageType) {
            return UrlConstant.personalSpacePost;
        } else if (spaceType == 0 && (202 == messageType || 204 == messageType)) {
            return UrlConstant.telecomPersonal;
        } else if (4 == spaceType) {
            if (1707 == messageType || 1712 == messageType) {
                return UrlConstant.activitySpaceHome;
            } else {
                return UrlConstant.myspaceGroup;
            }
        } else if (5 == spaceType) {
            // a group's space by its type, before its owner: a group's id may equal the poster's
            if (element.uploadInfo.isForHome) {
                return UrlConstant.groupSpaceHome;
            } else {
                return UrlConstant.groupMessage;
            }
        } else if (2 == spaceType || 1 == spaceType || LoochaCookie.getLoochaUserId().equals(element.getOwner_id())) {
            // Reached for space types 1 and 2, or for any other space the current user owns;
            // isForHome picks myspacePage over personalSpacePost.
            if (element.uploadInfo.isForHome) {
                return UrlConstant.myspacePage;
            } else {
                return UrlConstant.personalSpacePost;
            }
        } else if (4000 == messageType) {
            // 4000 gets enterCompete only when the space is not 1, 2, 4 or 5 and not owned by the
            // user; for example space 3 with another owner lands here.
            return UrlConstant.enterCompete;
        } else if (element.isCircleMsgBanner()) {
            return UrlConstant.communityBanner;
        }
        return url;
    }

    @Override
    protected List<ParamEntity> buildParams(HashMap<String, String> params, CacheSpaceMessage element) throws HttpRequestStatusException {
        int spaceType = element.getSpace_type();
        int messageType = element.getMessage_type();
        if (CacheSpaceMessage.isActivityTemplate(element.getMessage_type())) {
            // Template messages put activity_id in the query and add music_name only when
            // otherInfo is non-empty, so the returned list may be empty.
            params.put("activity_id", element.uploadInfo.activityId);
            List<ParamEntity> entities = new ArrayList<ParamEntity>();
            if (!TextUtils.isEmpty(element.uploadInfo.otherInfo)) {
                ParamSendEntity selectMusic = new ParamSendEntity();
                selectMusic.setParaName("music_name");
                selectMusic.setContenBody(element.uploadInfo.otherInfo);
                entities.add(selectMusic);
            }
            return entities;
        } else if (spaceType == 0 && 13 == messageType) {
            params.put("message_id", element.uploadInfo.msgId);
        } else if (spaceType == 0 && 12 == element.getMessage_type()) {
            params.put("space_owner_id", element.getOwner_id());
        } else if (spaceType == 0 && (202 == messageType || 204 == messageType)) {
            params.put("space_owner_id", element.getOwner_id());
            params.put("activity_id", element.uploadInfo.activityId);
        } else if (4 == spaceType) {
            params.put("group_id", element.getOwner_id());
        } else if (5 == spaceType) {
            params.put("group_id", element.getOwner_id());
            params.put("enterprise_id", "1");
        } else if (2 == spaceType || 1 == spaceType || LoochaCookie.getLoochaUserId().equals(element.getOwner_id())) {
            // Only a home post of type 4000 sends bet_score here; every other message in this
            // branch adds nothing.
            if (element.uploadInfo.isForHome && 4000 == messageType) {
                List<ParamEntity> entities = new ArrayList<ParamEntity>();
                ParamSendEntity bidCount = new ParamSendEntity();
                bidCount.setParaName("bet_score");
                bidCount.setContenBody(element.uploadInfo.otherInfo);
                entities.add(bidCount);
                return entities;
            }
        } else if (4000 == messageType) {
            // A compete entry sends compete_id from uploadInfo.msgId and bet_score from otherInfo.
            params.put("compete_id", element.uploadInfo.msgId);
            List<ParamEntity> entities = new ArrayList<ParamEntity>();
            ParamSendEntity bidCount = new ParamSendEntity();
            bidCount.setParaName("bet_score");
            bidCount.setContenBody(element.uploadInfo.otherInfo);
            entities.add(bidCount);
            return entities;
        } else if (element.isCircleMsgBanner()) {
            params.put("community_id", element.uploadInfo.activityId);
        }
        // Returning null means no multipart entities for this message.
        return null;
    }

    @Override
    protected void onSendFailure(CacheSpaceMessage element) {
        // Shows the network error text and marks the message failed before upload throws.
        showErrorOnce(R.string.network_error_try_later);
        element.setStatus(1);
    }

    @Override
    protected void updateMessage(CacheSpaceMessage element, Object messageId) {
        // The broadcast runs before the store update, with the element's current status.
        dispatchByStatus(element);
        super.updateMessage(element, messageId);
    }

    @Override
    protected boolean usesFailJob() {
        return true;
    }


    @Override
    public boolean onUploadFailed(CacheSpaceMessage element, Object messageId, int result, long uploadedBytes, boolean canceled) {
        // Status is set to 1 before the parent call, so the row written by storeMessageId is
        // already marked failed.
        element.setStatus(1);
        super.onUploadFailed(element, messageId, result, uploadedBytes, canceled);
        if (element.getMessage_content().mMContents != null) {
            // Then every content of type 7 has its SyncFile's local_uri dropped from
            // UploadFilesUtil; contents with a null base are skipped.
            for (MContent file : element.getMessage_content().mMContents.getMContentsByType(7)) {
                SyncFile base = (SyncFile) file.getBase();
                if (base != null) {
                    UploadFilesUtil.getInstance().removeFile(base.local_uri);
                }
            }
        }
        return true;
    }

    protected void dispatchByStatus(CacheSpaceMessage element) {
        // A failed (1) or finished (0) send is announced to the screens; -1 (sending) is not.
        if (element.getStatus() == 1 || element.getStatus() == 0) {
            broadcastUpdate(element);
        }
    }

    @Override
    protected Class getProcessorClass() {
        return SpaceMessageProcessor.class;
    }

    @Override
    protected Class getResponseClass() {
        return ServerResponseSpace.class;
    }
}
