/*
 * Routes space messages through the upload pipeline and reports upload results to the user. The
 * lifecycle callbacks map across: onMessageSaved goes to updateMessage, onMessageUpdated to
 * saveMessage, and onMessageReady to onMessageQueued. These paths skip accept-challenge and double
 * messages, and also circle-banner ones (except personal messages in onMessageQueued); personal
 * space messages go through MessageSendProcessor and the rest to the inherited uploader.
 * updateMessage also sets status 1 and, for space type 4 with message type 1609 or 0, records a
 * local speak message and broadcasts the upload status, while onUploadResult picks at most one
 * toast from the server status and the message kind.
 */
package com.teltano.loochadroid.comment;

import android.content.Intent;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceArea;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.processor.MessageSendProcessor;
import com.teltano.loochadroid.campuscloud.mvp.processor.SpeakMessageProcessor;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.circle.api.CommunityMemberApi;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.SayMediaBuilder;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.LogUtil;

import java.util.List;

public class SpaceMessageUploader extends BaseMessageUploader {

    @Override
    protected void onMessageSaved(CacheSpaceBase element, Object localMessageId) {
        updateMessage((CacheSpaceMessage) element, localMessageId);
    }

    @Override
    protected void onMessageUpdated(CacheSpaceBase element, Object localMessageId) {
        saveMessage((CacheSpaceMessage) element, localMessageId);
    }

    @Override
    protected void onMessageReady(CacheSpaceBase element) {
        onMessageQueued((CacheSpaceMessage) element);
    }

    //消息进入上传队列
    protected void onMessageQueued(CacheSpaceMessage element) {
        LogUtil.trace("usersapcemessage_log", "localMessageId", " ===> ", element.getMessage_id());
        // Accept-challenge messages only show a waiting toast here and are not handed on; double
        // messages are dropped without notice.
        if (element.isAcceptChallenge()) {
            showToast(R.string.accept_challenge_wait);
        } else if (!element.isDoubleMessage()) {
            if (isUserSpaceMessage(element.getSpace_type(), element.getMessage_type()))
                ProcessorFactory.getProcessor(MessageSendProcessor.class).sendMessage(element);
            else if (!element.isCircleMsgBanner()) {
                super.onMessageReady(element);
            }
        }
    }

    @Override
    protected void saveMessage(CacheSpaceMessage element, Object localMessageId) {
        // Personal space messages are prepared first, so the send processor stores the updated
        // fields under the local id, which must be a String.
        if (!element.isAcceptChallenge() && !element.isDoubleMessage() && !element.isCircleMsgBanner()) {
            if (isUserSpaceMessage(element.getSpace_type(), element.getMessage_type())) {
                prepareMessage(element);
                ProcessorFactory.getProcessor(MessageSendProcessor.class).updateMessage(element, (String) localMessageId);
            } else {
                super.saveMessage(element, localMessageId);
            }
        }
    }

    //消息更新队列
    protected void updateMessage(CacheSpaceMessage element, Object localMessageId) {
        // Status 1 is set even for accept-challenge, double or banner messages, which this method
        // otherwise leaves alone.
        element.setStatus(1);
        if (!element.isAcceptChallenge() && !element.isDoubleMessage() && !element.isCircleMsgBanner()) {
            if (isUserSpaceMessage(element.getSpace_type(), element.getMessage_type())) {
                prepareMessage(element);
                ProcessorFactory.getProcessor(MessageSendProcessor.class).updateMessage(element, (String) localMessageId);
            } else
                super.onMessageSaved(element, localMessageId);
            // The broadcast follows either send route, but only for space type 4 with message type
            // 1609 or 0.
            if (element.getSpace_type() == 4 && (element.getMessage_type() == 1609 || element.getMessage_type() == 0))
                broadcastUploadStatus(element);
        }
    }

    //上传结果的提示处理
    @Override
    protected void onUploadResult(int status, EntityResponse<SpaceMessage> result, CacheSpaceMessage element) {
        // The inherited result handling runs before any toast.
        super.onUploadResult(status, result, element);
        // Branches are checked in order and only one toast is shown. Status 96 wins over every
        // message kind, so an accept-challenge message with 96 shows only the credit toast. A
        // space 0, type 210 message with status 265 shows the generic upload-fail toast, not the
        // upper-limit one.
        if (status == 96) {
            showToast(R.string.credit_not_enough);
        } else if (element.isAcceptChallenge()) {
            if (status == 0) {
                showToast(R.string.accept_challenge_success);
            } else {
                showToast(R.string.accept_challenge_failed);
            }
        } else if (element.getSpace_type() == 0 && (element.getMessage_type() == 210 || element.getMessage_type() == 212)) {
            // For these two message types, 0 shows success, codes 650 to 654 map to specific
            // toasts, and any other code shows the generic failure.
            switch (status) {
                case 0:
                    showToast(R.string.learn_pa_upload_success);
                    break;
                case 650:
                    showToast(R.string.error_telecom_activity_declaration_null);
                    break;
                case 651:
                    showToast(R.string.error_telecom_activity_mobile);
                    break;
                case 652:
                    showToast(R.string.error_telecom_activity_photo_null);
                    break;
                case 653:
                    showToast(R.string.error_telecom_activity_music_null);
                    break;
                case 654:
                    showToast(R.string.error_telecom_activity_has_enrolled);
                    break;
                default:
                    showToast(R.string.error_telecom_upload_fail);
                    break;
            }
        } else if (status == 265) {
            showToast(com.teltano.loochadroid.R.string.create_space_message_fail_upper_limit);
        } else {
            //上传结果，非成功结果，是否给用户提示
            if (status != 0) {
                // Failures stay silent when the message is used for sharing.
                if (!element.isUseForshare()) {
                    showToast(R.string.send_fail);
                }
            } else {
                //上传结果，如果成功，在一些情况下，会有特殊处理，对于不用特殊处理的，直接通知
                if (status == 0 && element.isMicroVideo()) {
                    // After a successful micro-video upload, the local files of the type 7 content
                    // are deleted; the cast requires the message content to be a SpaceContent.
                    MContent mContent = ((SpaceContent) element.getMessage_content()).mMContents.getMContentByType(7);
                    if (mContent != null) {
                        SyncFile videoFile = (SyncFile) mContent.getBase();
                        if (videoFile != null) {
                            FileUtils.deleteFile(videoFile.local_uri);
                            FileUtils.deleteFile(videoFile.sub_uri);
                        }
                    }

                    if (!element.isUseForshare()) {
                        showToast(com.teltano.loochashareutil.R.string.send_success);
                    }
                } else {
                    // Posting to another user's home shows its own success toast and skips the
                    // banner update and the generic success toast.
                    if (element.uploadInfo != null && element.uploadInfo.isForHome && !LoochaCookie.getLoochaUserId().equals(element.getOwner_id())) {
                        showToast(R.string.str_show_to_home_success);
                    } else {
                        if (element.isCircleMsgBanner()) {
                            String thumbUrl = null;
                            String content = null;
                            SpaceContent spaceContent = element.getMessage_content();

                            if (spaceContent != null) {
                                thumbUrl = spaceContent.getThumb();
                                content = spaceContent.text_message;
                            }

                            // Banner messages need a non-null uploadInfo here. The banner gets the
                            // activity id, the message id as a long, and the thumbnail and text
                            // when content exists, otherwise nulls.
                            ProcessorFactory.getProcessor(CommunityMemberApi.class).updateBanner(element.uploadInfo.activityId, ConvertUtil.stringToLong(element.getMessage_id()), thumbUrl, content, null);
                        }

                        if (!element.isUseForshare()) {
                            showToast(com.teltano.loochashareutil.R.string.send_success);
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是不是个人动态,个人动态使用处理器为MessageSendProcessor
     */
    private boolean isUserSpaceMessage(int spaceType, int messageType) {
        // A space-area result of 7 keeps the message off the personal path even when the type pair
        // counts as a user space message.
        if (CacheSpaceArea.isSpaceArea(spaceType, messageType) == 7)
            return false;
        else
            return CacheSpaceBase.isUserSpaceSpaceMessage(spaceType, messageType);
    }

    /**
     * 广播上传的状态
     */
    private void broadcastUploadStatus(CacheSpaceMessage element) {
        // Builds a speak message for the local list from the user's own profile and the uploaded
        // message, then broadcasts upload_status 1 on the resend action.
        SpeakMessage message = new SpeakMessage();
        message.genId = ProcessorFactory.getProcessor(SpeakMessageProcessor.class).nextGenId();
        UserInfo user = new UserInfo();
        user.name = CampusSettings.getSelfProfile().name;
        user.id = CampusSettings.getSelfProfile().user_id;
        user.avatar = CampusSettings.getSelfProfile().avatar;
        user.schoolName = CampusSettings.getSelfProfile().school;
        message.user = user;

        message.spaceOwnerId = ConvertUtil.stringToLong(element.getOwner_id());
        //type,genid,id,message,photoCount,user_id,time,status,classify_id,fail_job_id,anony
        message.mType = element.getMessage_type();
        message.setId(element.getMessage_id());
        message.userId = ConvertUtil.stringToLong(CampusSettings.getSelfProfile().user_id);

        List<MContent> mContents = ((SpaceContent) element.getMessage_content()).getContents();
        SayMedia say_media = null;
        // If media building throws, media, photoCount and message keep their defaults and the
        // message is still added.
        try {
            say_media = SayMediaBuilder.buildSayMedia(mContents);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (say_media != null) {
            message.media = say_media;
            message.photoCount = say_media.photoCount;
            message.message = say_media.message;
        }

        message.status = element.getStatus();
        message.classifyId = element.classifyId;
        message.time = element.getCreate_time();
        message.fail_job_id = element.getFail_job_id();
        message.anony = 1;

        // Only type 0 keeps its type; because the caller passes only 1609 or 0, a 1609 message is
        // stored as type 40001609 with template 0.
        if (element.getMessage_type() != 0) {
            message.mType = 40001609;
            message.template = 0;
        }

        ProcessorFactory.getProcessor(SpeakMessageProcessor.class).addMessage(message);

        // The broadcast goes out only after the message has been added to the speak message
        // processor.
        Intent intent = new Intent(BroadcastActions.resendMemedaMessageAction);
        intent.putExtra("upload_status", 1);
        LoochaApplication.getInstance().sendBroadcast(intent);
    }
}
