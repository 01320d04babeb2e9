/*
 * Routes a space message's local storage and send-result feedback by its kind. The three storage
 * hooks of SpaceMessageUploader are redirected: storeMessage to sendDirect, updateMessage to
 * sendWithContent and storeMessageId to resendWithContent. Each drops accept-challenge and double
 * messages, writes user-space messages through the SpaceInfoService processor and passes the rest
 * to the superclass; the two update paths drop circle banners up front, while sendDirect drops
 * them only on the superclass path. handleResponse runs the superclass handling first and then
 * chooses one user message from the body status.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceArea;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.FileUtils;

/**
 * 用于SpaceMessage的发送
 */
public class SpaceMessageSendTask extends SpaceMessageUploader {

    @Override
    protected void storeMessageId(CacheSpaceMessage object, Object file_path_mapping) {
        CacheSpaceMessage message = object;
        resendWithContent(message, file_path_mapping);
    }

    @Override
    protected void updateMessage(CacheSpaceMessage object, Object file_path_mapping) {
        CacheSpaceMessage message = object;
        sendWithContent(message, file_path_mapping);
    }

    @Override
    protected void storeMessage(CacheSpaceMessage object) {
        CacheSpaceMessage message = object;
        sendDirect(message);
    }

    protected void sendDirect(CacheSpaceMessage message) {
        // Only this path tells the user to wait on an accept-challenge message; the other two
        // return silently.
        if (message.isAcceptChallenge()) {
            showErrorOnce(R.string.accept_challenge_wait);
            return;
        }
        if (message.isDoubleMessage()) return;
        // User-space messages are inserted through SpaceInfoService instead of the superclass
        // store, so a circle banner of that kind is still stored here.
        if (isSpaceMessageType(message.getSpace_type(), message.getMessage_type())) {
            ProcessorFactory.getProcessor(SpaceInfoService.class).insertElement(message);
        } else {
            if (message.isCircleMsgBanner()) {
                return;
            }

            super.storeMessage(message);
        }
    }

    protected void sendWithContent(CacheSpaceMessage message, Object file_path_mapping) {

        if (message.isAcceptChallenge() || message.isDoubleMessage()) {
            return;
        }
        if (message.isCircleMsgBanner()) {
            return;
        }

        if (isSpaceMessageType(message.getSpace_type(), message.getMessage_type())) {
            // dispatchByStatus runs before the update, and file_path_mapping is cast to String as
            // the update key, so it must be a String or null.
            dispatchByStatus(message);
            ProcessorFactory.getProcessor(SpaceInfoService.class).updateElement(message, (String) file_path_mapping);
        } else {
            super.updateMessage(message, file_path_mapping);
        }
    }



    protected void resendWithContent(CacheSpaceMessage message, Object file_path_mapping) {
        // The status is set to 1 before the filters, so even a message that is then skipped stays
        // marked 1.
        message.setStatus(1);

        if (message.isAcceptChallenge() || message.isDoubleMessage()) {
            return;
        }
        if (message.isCircleMsgBanner()) {
            return;
        }

        if (isSpaceMessageType(message.getSpace_type(), message.getMessage_type())) {
            dispatchByStatus(message);
            ProcessorFactory.getProcessor(SpaceInfoService.class).updateElement(message, (String) file_path_mapping);
        } else {
            super.storeMessageId(message, file_path_mapping);
        }


    }

    private boolean isSpaceMessageType(int space_type, int message_type) {
        // A result of 7 from isSpaceArea excludes the message even when isUserSpaceSpaceMessage
        // would accept it.
        if (CacheSpaceArea.isSpaceArea(space_type, message_type) == 7) {
            return false;
        }
        return CacheSpaceBase.isUserSpaceSpaceMessage(space_type, message_type);
    }

    @Override
    protected void handleResponse(int status, ServerEntityResponse<SpaceMessage> response, CacheSpaceMessage message) {
        super.handleResponse(status, response, message);
        // Checks run in order and only the first match shows a message: 96 first, then
        // accept-challenge messages, then space type 0 with message type 210 or 212, then 265,
        // then the generic result. For example status 265 on a type 210 message lands in the
        // switch default and shows error_telecom_upload_fail, not the upper-limit text.
        if (status == 96) {
            showErrorOnce(R.string.credit_not_enough);
        } else if (message.isAcceptChallenge()) {
            if (status == 0) {
                showErrorOnce(R.string.accept_challenge_success);
            } else {
                showErrorOnce(R.string.accept_challenge_failed);
            }

        } else if (message.getSpace_type() == 0
                && (message.getMessage_type() == 210 || message.getMessage_type() == 212)) {
            //电信活动短信
            switch (status) {
                case 650:
                    showErrorOnce(R.string.error_telecom_activity_declaration_null);
                    break;
                case 651:
                    showErrorOnce(R.string.error_telecom_activity_mobile);
                    break;
                case 652:
                    showErrorOnce(R.string.error_telecom_activity_photo_null);
                    break;
                case 653:
                    showErrorOnce(R.string.error_telecom_activity_music_null);
                    break;
                case 654:
                    showErrorOnce(R.string.error_telecom_activity_has_enrolled);
                    break;
                case 0:
                    showErrorOnce(R.string.learn_pa_upload_success);
                    break;
                default:
                    showErrorOnce(R.string.error_telecom_upload_fail);
                    break;
            }
        } else if (status == 265) {
            showErrorOnce(com.teltano.loochadroid.R.string.create_space_message_fail_upper_limit);
        } else {
            // On the generic path only 0 is success; any other status shows send_fail unless the
            // message is for sharing.
            if (status == 0) {
                if (!message.isMicroVideo()) {
                    // A success posted to another user's home (isForHome with an owner other than
                    // the current user) gets its own message instead of send_success.
                    if (message.uploadInfo != null && message.uploadInfo.isForHome && !LoochaCookie.getLoochaUserId().equals(message.getOwner_id())){
                        showErrorOnce(R.string.str_show_to_home_success);
                    } else {
                        if (message.isCircleMsgBanner()) {
                            SpaceContent content = message.getMessage_content();
                            if (content != null) {
                                content.getThumb();
                                String url = content.text_message;
                            }
                        }
                        if (!message.isUseForshare()) {
                            showErrorOnce(com.teltano.loochadroid.vr.R.string.send_success);
                        }
                    }

                } else {

                    // After a micro video is sent successfully, the local files of its type-7
                    // content, local_uri and sub_uri, are deleted.
                    SpaceContent content = message.getMessage_content();
                    MContent mContent = content.mMContents.getMContentByType(7);
                    if (mContent != null) {
                        SyncFile base = (SyncFile) mContent.getBase();
                        if (base != null) {
                            FileUtils.deleteFile(base.local_uri);
                            FileUtils.deleteFile(base.sub_uri);
                        }
                    }
                    if (!message.isUseForshare()) {
                        showErrorOnce(com.teltano.loochadroid.vr.R.string.send_success);
                    }
                }

            } else {
                if (!message.isUseForshare()) {
                    showErrorOnce(R.string.send_fail);
                }
            }
        }
    }
}
