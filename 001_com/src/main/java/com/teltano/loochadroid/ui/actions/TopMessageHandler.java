/*
 * Sends a top request for a speak message or a theme, with the top value fixed when the handler is
 * built, and on a successful reply stores that value in the local cache. handle reads ids from a
 * cached element in the intent, replaces them with explicit extras where present, and posts one
 * asynchronous request. Its callback turns the server status into a toast and, on success, updates
 * the cached message through the speak or speak-message service, or the theme through the theme
 * service.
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
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopMessageHandler implements IntentHandler {

    private String classifyId;
    private String messageId;
    private String type;
    private CacheSpeakMessage speakMessage;
    private CacheTheme theme;
    /**
     * Sent as the "top" parameter; after success it is copied to the message's top field or the
     * theme's up field. Only the constructor assigns it.
     */
    private int top;

    public TopMessageHandler(int top) {
        this.top = top;
    }

    @Override
    public void handle(Intent intent, Context context, Object message) {
        // These fields are reset on every call. The response callback reads copies of them taken
        // when its request is sent.
        classifyId = null;
        messageId = null;
        type = null;
        speakMessage = null;
        theme = null;
        if (intent.hasExtra("cache_element")) {
            Object object = intent.getSerializableExtra("cache_element");
            if (object instanceof CacheSpeakMessage) {
                speakMessage = (CacheSpeakMessage) object;
                classifyId = speakMessage.getClassifyId();
                messageId = speakMessage.getMessageId();
            } else if (object instanceof CacheTheme) {
                theme = (CacheTheme) object;
                messageId = theme.messageId;
            }
        }
        // The "message_id" and "classify_id" extras replace any ids taken from the cached element.
        if (intent.hasExtra("message_id")) {
            messageId = intent.getStringExtra("message_id");
        }
        if (intent.hasExtra("classify_id")) {
            classifyId = intent.getStringExtra("classify_id");
        }
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        // Nothing is sent unless the classify id or the message id is non-empty; either may still
        // go into the map as null.
        if (!TextUtils.isEmpty(classifyId) || !TextUtils.isEmpty(messageId)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaCookie.getLoochaUserId());
            params.put("classify_id", classifyId);
            params.put("message_id", messageId);
            List<ParamEntity> contentParams = new ArrayList<>();
            // A failure while building the parameter only prints the stack trace; the request then
            // goes out without a top value.
            try {
                ParamEntity paraTopped = new ParamSendEntity();
                paraTopped.setParaName("top");
                paraTopped.setContenBody(String.valueOf(top));
                contentParams.add(paraTopped);
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
            final CacheSpeakMessage sentMessage = speakMessage;
            final CacheTheme sentTheme = theme;
            final String sentType = type;
            ServerRequest.postAsync(ApiUrlConstants.studentSayTop, params, contentParams, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
                @Override
                public void onResult(EntityWrapper<BaseServerResponse> wrapper) {
                    Application context = LoochaApplication.getInstance();
                    String code = wrapper.getStatusCode();
                    // A non-200 HTTP code shows the generic failure toast without reading the
                    // status.
                    if (wrapper.getHttpCode() == 200) {
                        // On status "0" the local objects sent with the request are updated to
                        // match the server.
                        if (TextUtils.equals(code, String.valueOf(0))) {
                            ToastHelper.showToastWithDuration(context, R.string.operation_success, 0, 1);
                            if (sentMessage != null) {
                                sentMessage.top = TopMessageHandler.this.top;
                                // Only type "2" goes to SpeakService; a missing type extra leaves
                                // sentType null, which goes to SpeakMessageService.
                                if (!TextUtils.equals(String.valueOf(2), sentType))
                                    ProcessorFactory.getProcessor(SpeakMessageService.class).cacheSpeakMessage(sentMessage);
                                else
                                    ProcessorFactory.getProcessor(SpeakService.class).cacheSpeak(sentMessage);
                            }
                            if (sentTheme != null) {
                                // A theme keeps the top value in its up field.
                                sentTheme.up = TopMessageHandler.this.top;
                                ProcessorFactory.getProcessor(ThemeService.class).cacheTheme(sentTheme);
                            }
                        } else if (TextUtils.equals(code, String.valueOf(2))) {
                            ToastHelper.showToastWithDuration(context, R.string.str_message_no_exists, 0, 1);
                        } else if (TextUtils.equals(code, String.valueOf(83012))) {
                            ToastHelper.showToastWithDuration(context, R.string.str_not_theme_manager, 0, 1);
                        } else if (TextUtils.equals(code, String.valueOf(6))) {
                            ToastHelper.showToastWithDuration(context, R.string.str_error_6, 0, 1);
                        } else {
                            ToastHelper.showToastWithDuration(context, R.string.operation_fail, 0, 1);
                        }
                    } else {
                        ToastHelper.showToastWithDuration(context, R.string.operation_fail, 0, 1);
                    }
                }
            });
        }
    }
}
