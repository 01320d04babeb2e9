/*
 * Drives the admin actions that set or remove a message's top state, or recommend it for the home
 * page, chosen by the mode given at construction. Modes 1 and 2 each pick their own confirm text;
 * any other mode picks the removal text. handle gathers the target ids from the intent into fields
 * and shows the ReasonDialogBase confirm dialog. onConfirm reads those fields, so it depends on
 * handle having run first. Mode 2 posts to the recommend endpoint and passes the outcome to
 * MessageRecommendAction. Other modes post a "top" parameter and, on success, write the mode into
 * the cached speak message or theme.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.college.R;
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

public class TopMessageAction extends ReasonDialogBase {

    /**
     * Fixed per instance. Besides choosing the endpoint, it is the value sent as "top" and stored
     * in top or up.
     */
    private int mode;
    private String classifyId;
    private String messageId;
    private CacheSpeakMessage speakMessage;
    private CacheTheme theme;
    /**
     * A value of "2" sends the cache write to SpeakService rather than SpeakMessageService.
     */
    private String type;

    public TopMessageAction(int mode) {
        this.mode = mode;
    }

    @Override
    public void handle(Intent intent, final Context context, Object extra) {
        // Reset on each call so ids from an earlier intent cannot be sent for this one.
        classifyId = null;
        messageId = null;
        type  = null;
        speakMessage = null;
        theme = null;
        if (intent.hasExtra("cache_element")) {
            Serializable value = intent.getSerializableExtra("cache_element");
            // A CacheTheme provides only messageId, so classifyId stays null unless the
            // "classify_id" extra sets it.
            if (value instanceof CacheSpeakMessage) {
                speakMessage = (CacheSpeakMessage) value;
                classifyId = speakMessage.getClassifyId();
                messageId = speakMessage.getMessageId();
            } else if (value instanceof CacheTheme) {
                theme = (CacheTheme) value;
                messageId = theme.messageId;
            }
        }

        // Extras take priority over ids read from the cached element.
        if ((intent.hasExtra("message_id"))) {
            messageId = intent.getStringExtra("message_id");
        }
        if ((intent.hasExtra("classify_id"))) {
            classifyId = intent.getStringExtra("classify_id");
        }
        if ((intent.hasExtra("type"))) {
            type = intent.getStringExtra("type");
        }
        // One non-empty id is enough to show the dialog; with neither, the call does nothing.
        if (!TextUtils.isEmpty(classifyId) || !TextUtils.isEmpty(messageId)) {
            showDialog(
                    context,R.string.admin_operations,
                    mode == 1 ? R.string.sure_to_set_theme_top : (mode == 2 ? R.string.sure_to_recommend_home : R.string.sure_to_set_theme_top_remove),
                    com.teltano.loochadroid.vr.R.string.string_campus_confirm,
                    R.string.string_campus_cancel);
        }
    }

    @Override
    protected void onConfirm() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("user_id", LoochaCookie.getLoochaUserId());
        urlParams.put("other_user_id", String.valueOf(0));
        urlParams.put("classify_id", classifyId);
        urlParams.put("message_id", messageId);
        // The recommend request carries no body parameters and does not touch the local cache.
        // MessageRecommendAction.handleResult judges the HTTP and status codes, called with the
        // value 4.
        if (mode == 2) {
            ServerRequest.postAsync(ApiUrlConstants.adminRecommendHome(), urlParams,
                    null,
                    BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
                @Override
                public void onResult(EntityWrapper<BaseServerResponse> result) {
                    MessageRecommendAction.handleResult(result.getHttpCode(), result.getStatusCode(), 4);
                }
            });
        } else {
            List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
            // A failure while building the "top" parameter is printed, and the request is sent
            // with an empty list.
            try {
                ParamSendEntity paramSendEntity = new ParamSendEntity();
                paramSendEntity.setParaName("top");
                paramSendEntity.setContenBody(String.valueOf(mode));
                paramEntities.add(paramSendEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }
            ServerRequest.postAsync(ApiUrlConstants.adminThemeTop(), urlParams,
                    paramEntities,
                    BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
                @Override
                public void onResult(EntityWrapper<BaseServerResponse> result) {
                    // Toasts use the application instance, since the callback holds no reference
                    // to the Context given to handle.
                    final Application context = LoochaApplication.getInstance();
                    String code = result.getStatusCode();
                    // HTTP 200 with status "0" is success, and "2" and "6" show dedicated
                    // messages. Any other status, or any other HTTP code, shows operation_fail.
                    if (result.getHttpCode() == 200) {
                        if (TextUtils.equals(code, String.valueOf(0))) {
                            ToastHelper.showToastWithDuration(context,R.string.operation_success,0,1);
                            // Fields are read when the response arrives, so a later handle call on
                            // this instance before then changes the item that gets updated.
                            if (speakMessage != null) {
                                speakMessage.top = mode;
                                if (!TextUtils.equals(String.valueOf(2), type)) {
                                    ProcessorFactory.getProcessor(SpeakMessageService.class).cacheSpeakMessage(speakMessage);
                                } else {
                                    ProcessorFactory.getProcessor(SpeakService.class).cacheSpeak(speakMessage);
                                }

                            }
                            if (theme != null) {
                                // A theme keeps the mode in up, while a speak message keeps it in
                                // top. Unlike the hot action, nothing clears cached messages here.
                                theme.up = mode;
                                ProcessorFactory.getProcessor(ThemeService.class).cacheTheme(theme);
                            }
                        } else if (TextUtils.equals(code, String.valueOf(2))) {
                            ToastHelper.showToastWithDuration(context,R.string.str_message_no_exists,0,1);
                        } else if (TextUtils.equals(code, String.valueOf(6))) {
                            ToastHelper.showToastWithDuration(context,R.string.str_error_6,0,1);
                        } else {
                            ToastHelper.showToastWithDuration(context,R.string.operation_fail,0,1);
                        }
                    } else {
                        ToastHelper.showToastWithDuration(context,R.string.operation_fail,0,1);
                    }
                }
            });
        }
    }

}
