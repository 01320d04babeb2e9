/*
 * Lets an admin delete a post with a reason and, on success, removes it from the local cache that
 * matches its type. handle accepts either a space post or a speak message. A speak message is
 * mapped onto a new CacheSpaceMessage, and isSpeakMessage records where it came from.
 * onReasonsSelected sends the admin delete request built from target. The server callback picks
 * the cache by the target's runtime class, then by the speak flag, and otherwise uses the general
 * space-message cache.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeletePostAction extends ReasonDialogBase implements CompoundButton.OnCheckedChangeListener {

    /**
     * The post to delete. handle writes it, and onReasonsSelected and the server callback read it.
     */
    CacheSpaceBase target;
    Context context;
    /**
     * True only when target was built from a CacheSpeakMessage; it routes the cache removal to the
     * speak message stores. The CacheSpaceBase branch resets it to false, so a flag left by an
     * earlier speak message does not apply to the next post.
     */
    boolean isSpeakMessage = false;

    @Override
    public void handle(Intent intent, Context context, Object data) {
        this.context = context;
        if (intent.hasExtra("cache_element")) {
            Serializable serializable = intent.getSerializableExtra("cache_element");
            if (serializable instanceof CacheSpaceBase) {

                target = (CacheSpaceBase) serializable;
                isSpeakMessage = false;
            } else if (serializable instanceof CacheSpeakMessage) {
                CacheSpeakMessage speakMessage = (CacheSpeakMessage) serializable;
                // The speak message is mapped onto a CacheSpaceMessage so the rest of the class
                // can handle both kinds through the CacheSpaceBase getters. Only the id, space
                // type, message type and owner are carried over.
                target = new CacheSpaceMessage();
                target.setMessage_id(speakMessage.getMessageId());
                target.setSpace_type(speakMessage.getSpaceType());
                target.setMessage_type(speakMessage.getMessageType());
                target.setOwner_id(speakMessage.getSpaceOwnerId());

                isSpeakMessage = true;
            }
            showHandleDetailDialog(context, context.getString(R.string.menu_delete_post));
        }
    }

    @Override
    protected void onReasonsSelected(String reason) {
        if (target != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaCookie.getLoochaUserId());
            // A null publisher or owner id is sent as "0".
            params.put("other_user_id", target.getPublisher().publisher_id == null ? "0" : target.getPublisher().publisher_id);
            params.put("space_owner_id", target.getOwner_id() == null ? "0" : target.getOwner_id());
            params.put("message_id", target.getMessage_id());
            List<ParamEntity> deques = new ArrayList<ParamEntity>();

            // Two extra parameters are sent: flag "0" and the reason. Each has its own try, so a
            // failure setting one body still lets the other be added, and the request is sent
            // either way.
            ParamEntity extendParam = null;
            try {
                extendParam = new ParamSendEntity();
                extendParam.setParaName("flag");
                extendParam.setContenBody("0");
                deques.add(extendParam);
            } catch (HttpRequestStatusException e1) {
            }

            try {
                extendParam = new ParamSendEntity();
                extendParam.setParaName("reason");
                extendParam.setContenBody(reason);
                deques.add(extendParam);
            } catch (HttpRequestStatusException e1) {
            }

            ServerRequest.postAsync(ApiUrlConstants.adminDeleteMessage(), params, deques, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
                @Override
                public void onResult(EntityWrapper<BaseServerResponse> entity) {
                    // The callback takes the application instance for its toasts; the context
                    // field is not used here.
                    Application context = LoochaApplication.getInstance();

                    // On HTTP 200, body status "0" is the only success. "1", "2" and "448" show
                    // specific failures, and any other status shows nothing. HTTP 403 reports
                    // missing admin rights, and any other code a network error.
                    if (entity.getHttpCode() == 200) {
                        if (("1").equals(entity.getStatusCode())) {
                            ToastHelper.showToast(context, R.string.fail_to_delete_space_message, Toast.LENGTH_SHORT, 1);
                        } else if (("2").equals(entity.getStatusCode())) {
                            ToastHelper.showToast(context, R.string.msg_ownerid_mismatch, Toast.LENGTH_SHORT, 1);
                        } else if (("448").equals(entity.getStatusCode())) {
                            ToastHelper.showToast(context, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
                        } else if (("0").equals(entity.getStatusCode())) {
                            ToastHelper.showToast(context, R.string.operation_success, Toast.LENGTH_SHORT, 1);
                            // The class checks run before the speak flag, so a target of one of
                            // these three classes is routed by its class. For example, a
                            // CacheGroupMsg is deleted from SpaceMessageBaseProcessor, and a
                            // converted speak message from both speak message stores.
                            if (target instanceof CacheThemeDetail) {
                                ProcessorFactory.getProcessor(ThemeService.class).deleteByIdAsync(target.getMessage_id());
                            } else if (target instanceof CacheGroupMsg) {
                                ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).deleteByIdAsync(target.getMessage_id());
                            } else if (target instanceof CacheSignature) {
                                ProcessorFactory.getProcessor(SpaceMessageService.class).deleteByIdAsync(target.getMessage_id());
                            } else if (isSpeakMessage) {
                                ProcessorFactory.getProcessor(SpeakMessageService.class).deleteByIdAsync(target.getMessage_id());
                                ProcessorFactory.getProcessor(SpeakMessageProcessor.class).deleteByIdAsync(target.getMessage_id());
                            } else {
                                ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).deleteByIdAsync(target.getMessage_id());
                            }
                            // Runs after whichever branch above was taken, so the id is also
                            // removed through SpeakMessageService for every target type.
                            ProcessorFactory.getProcessor(SpeakMessageService.class).deleteByIdAsync(target.getMessage_id());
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
