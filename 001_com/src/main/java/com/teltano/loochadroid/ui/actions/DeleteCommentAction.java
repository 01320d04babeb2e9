/*
 * Lets an admin delete a comment after choosing a reason, then drops it from the local caches.
 * handle stores the comment from the intent and shows the reason dialog; onReasonsSelected reads
 * that field, so it does nothing unless handle stored a comment first. A comment whose status is 1
 * is only removed locally. Any other comment is first posted to the admin delete endpoint and is
 * removed locally only when the server answers status "0". removeComment picks the cache pair from
 * the comment's space and message type.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentListService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.provider.processor.CommentListProcessor;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeleteCommentAction extends ReasonDialogBase {

    /**
     * Written by handle and read by onReasonsSelected and removeComment; it holds the last comment
     * handled.
     */
    private CacheComment comment;

    @Override
    public void handle(Intent intent, Context context, Object data) {
        if (intent.hasExtra("cache_element")) {
            comment = (CacheComment) intent.getSerializableExtra("cache_element");
            showHandleDetailDialog(context, context.getString(R.string.menu_delete_comment_post));
        }
    }

    @Override
    protected void onReasonsSelected(String reason) {
        if (comment != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaCookie.getLoochaUserId());
            // A missing publisher or owner id is sent as "0" rather than left out of the map.
            params.put("other_user_id", comment.publisher.publisher_id == null ? "0" : comment.publisher.publisher_id);
            params.put("space_owner_id", comment.spaceInfo.ownerId == null ? "0" : comment.spaceInfo.ownerId);
            params.put("message_id", comment.replied_msg_id);
            params.put("comment_id", comment.comment_id);
            // Named parameters sent beside the map: the chosen reason, plus mType for some spaces.
            List<ParamEntity> deques = new ArrayList<ParamEntity>();
            try {
                ParamEntity extendParam = new ParamSendEntity();
                extendParam.setParaName("reason");
                extendParam.setContenBody(reason);
                deques.add(extendParam);

                // mType is added, with value 3, only for message types that isBigWorldType
                // accepts. It shares the try with the reason entry, so a failure while setting the
                // reason body skips both entries, and the request is still sent.
                if (comment.spaceInfo != null && LoochaNavigation.isBigWorldType(ConvertUtil.stringToInt(comment.spaceInfo.messageType))) {
                    ParamEntity params2 = new ParamSendEntity();
                    params2.setParaName("mType");
                    params2.setContenBody(String.valueOf(3));
                    deques.add(params2);
                }

            } catch (HttpRequestStatusException e) {
            }

            // Status 1 skips the server call and only clears the local caches.
            if (comment.getStatus() == 1) {

                removeComment();

            } else {
                ServerRequest.postAsync(ApiUrlConstants.adminDeleteComment(), params, deques, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
                    @Override
                    public void onResult(EntityWrapper<BaseServerResponse> entity) {
                        Application context = LoochaApplication.getInstance();

                        // On HTTP 200 the body status decides the outcome: "1", "2" and "448" show
                        // failure messages, "0" confirms and clears the caches, and any other
                        // status shows nothing. HTTP 403 means the user lacks admin rights, and
                        // any other code is reported as a network error.
                        if (entity.getHttpCode() == 200) {
                            if (("1").equals(entity.getStatusCode())) {
                                ToastHelper.showToast(context, R.string.fail_to_delete_space_message, Toast.LENGTH_SHORT, 1);
                            } else if (("2").equals(entity.getStatusCode())) {
                                ToastHelper.showToast(context, R.string.msg_ownerid_mismatch, Toast.LENGTH_SHORT, 1);
                            } else if (("448").equals(entity.getStatusCode())) {
                                ToastHelper.showToast(context, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
                            } else if (("0").equals(entity.getStatusCode())) {
                                ToastHelper.showToast(context, R.string.operation_success, Toast.LENGTH_SHORT, 1);
                                removeComment();
                            }
                        } else if (entity.getHttpCode() == 403) {
                            ToastHelper.showToast(context, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
                        } else {
                            ToastHelper.showToast(context, com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

        }
    }

    /**
     * Builds a TopicComment that carries only the comment id and the replied message id; these are
     * all the removal calls receive.
     */
    void removeComment() {

        TopicComment comment2 = new TopicComment();
        comment2.setId(comment.comment_id);
        comment2.relatedSpaceMessageId = comment.replied_msg_id;
        int spaceType = ConvertUtil.stringToInt(comment.spaceInfo.spaceType);
        int messageType = ConvertUtil.stringToInt(comment.spaceInfo.messageType);
        // Space type 0 with message type 15, 17 or 18 goes to the topic comment services. For
        // example, spaceType "0" with messageType "17" clears TopicCommentService and
        // TopicCommentListService. Every other pair, such as "0" with "16", goes to the comment
        // sync and comment list processors.
        if (spaceType == 0 && (15 == messageType || 17 == messageType || 18 == messageType)) {
            ProcessorFactory.getProcessor(TopicCommentService.class).removeEntity(comment2);
            ProcessorFactory.getProcessor(TopicCommentListService.class).removeEntity(comment2);
        } else {
            ProcessorFactory.getProcessor(CommentSyncProcessor.class).deleteComment(comment2);
            ProcessorFactory.getProcessor(CommentListProcessor.class).deleteComment(comment2);
        }
    }
}
