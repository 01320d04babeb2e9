/*
 * Drives the admin action that sets or clears a message's hot state; mode 1 shows the set prompt
 * and any other mode the removal prompt. handle collects the target from the intent into fields
 * and shows the confirm dialog from ReasonDialogBase. onConfirm reads those same fields, so it
 * relies on handle having run first on this instance. It posts the mode to the admin essence
 * endpoint. The asynchronous callback reports the result by toast and, on success, writes the mode
 * into the cached speak message or theme and saves it.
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

public class HotMessageAction2 extends ReasonDialogBase {

    /**
     * Fixed per instance; it is the value sent as the "hot" parameter and written to the cached
     * item on success.
     */
    private int mode;
    private String classifyId;
    private String messageId;
    private CacheSpeakMessage speakMessage;
    private CacheTheme theme;
    /**
     * A value of "2" routes the cache write to SpeakService instead of SpeakMessageService.
     */
    private String type;
    /**
     * When true, a successful response also clears the SpeakMessageService messages stored for
     * messageId.
     */
    private boolean cancelHot;

    public HotMessageAction2(int mode) {
        this.mode = mode;
    }

    @Override
    public void handle(Intent intent, final Context context, Object extra) {
        // Targets are reset on each call, so values from an earlier intent cannot be sent for this
        // one.
        classifyId = null;
        messageId = null;
        type  = null;
        speakMessage = null;
        theme = null;
        if (intent.hasExtra("cache_element")) {
            Serializable value = intent.getSerializableExtra("cache_element");
            // A CacheSpeakMessage supplies both ids. A CacheTheme supplies only the message id, so
            // classifyId stays null unless the extra below sets it.
            if (value instanceof CacheSpeakMessage) {
                speakMessage = (CacheSpeakMessage) value;
                classifyId = speakMessage.getClassifyId();
                messageId = speakMessage.getMessageId();
            } else if (value instanceof CacheTheme) {
                theme = (CacheTheme) value;
                messageId = theme.messageId;
            }
        }

        // Explicit extras override whatever the cached element supplied.
        if ((intent.hasExtra("message_id"))) {
            messageId = intent.getStringExtra("message_id");
        }
        if ((intent.hasExtra("classify_id"))) {
            classifyId = intent.getStringExtra("classify_id");
        }
        if ((intent.hasExtra("type"))) {
            type = intent.getStringExtra("type");
        }
        // The dialog is shown only when at least one id is present; with neither, the call does
        // nothing.
        if (!TextUtils.isEmpty(classifyId) || !TextUtils.isEmpty(messageId)) {
            cancelHot = intent.getBooleanExtra("cancel_hot", false);
            showDialog(
                    context,R.string.admin_operations,
                    mode == 1 ? R.string.sure_to_set_theme_essence : R.string.sure_to_set_theme_essence_remove,
                    com.teltano.loochadroid.vr.R.string.string_campus_confirm,
                    R.string.string_campus_cancel);
        }
    }

    @Override
    protected void onConfirm() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("user_id", LoochaCookie.getLoochaUserId());
        urlParams.put("other_user_id", String.valueOf(0));
        // Either id may be null here, since handle requires only one of them.
        urlParams.put("classify_id", classifyId);
        urlParams.put("message_id", messageId);

        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        // If building the parameter throws, the error is printed and the request still goes out
        // with an empty parameter list.
        try {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("hot");
            paramSendEntity.setContenBody(String.valueOf(mode));
            paramEntities.add(paramSendEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerRequest.postAsync(ApiUrlConstants.adminThemeEssence(), urlParams,
                paramEntities,
                BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
                    @Override
                    public void onResult(EntityWrapper<BaseServerResponse> result) {
                        // The callback holds no reference to the Context passed to handle, so
                        // toasts use the application instance.
                        final Application context = LoochaApplication.getInstance();
                        String code = result.getStatusCode();
                        // The server status is read only after HTTP 200. A status of "0" succeeds
                        // and "2" and "6" get their own messages; any other status, or any other
                        // HTTP code, shows operation_fail.
                        if (result.getHttpCode() == 200) {
                            if (TextUtils.equals(code, String.valueOf(0))) {
                                ToastHelper.showToastWithDuration(context,R.string.operation_success,0,1);
                                // The callback reads the fields when the response arrives, so a
                                // new handle call before then changes which item gets updated.
                                if (speakMessage != null) {
                                    speakMessage.hot = mode;
                                    if (!TextUtils.equals(String.valueOf(2), type)) {
                                        ProcessorFactory.getProcessor(SpeakMessageService.class).cacheSpeakMessage(speakMessage);
                                    } else {
                                        ProcessorFactory.getProcessor(SpeakService.class).cacheSpeak(speakMessage);
                                    }

                                }
                                if (theme != null) {
                                    theme.best = mode;
                                    ProcessorFactory.getProcessor(ThemeService.class).cacheTheme(theme);
                                }
                                if (cancelHot) {
                                    ProcessorFactory.getProcessor(SpeakMessageService.class).clearSpeakMessages(messageId);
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
