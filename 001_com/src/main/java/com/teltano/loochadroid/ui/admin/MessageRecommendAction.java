/*
 * Runs admin actions on a posted message, chosen by the action code passed to the constructor. 0
 * removes a recommendation, 1 adds one, 2 opens a screen to change the message's tag, 3 sets a
 * heavy recommendation and 4 a home-page recommendation. prepareDialog resolves the message id and
 * type, either from a CacheSpeakMessage in the "cache_element" extra or from the "message_id" and
 * "type" string extras. It then shows a confirmation dialog for every action except 2, which calls
 * sendRequest at once. sendRequest calls the endpoint for the action, and the callbacks pass the
 * reply codes to showResult for a broadcast message.
 */
package com.teltano.loochadroid.ui.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.appui.ActSelectTagForEditor;
import com.teltano.loochadroid.campuscloud.mvp.processor.MessageFilterProcessor;
import com.teltano.loochadroid.campuscloud.mvp.processor.MessageListProcessor;
import com.teltano.loochadroid.campuscloud.mvp.processor.SpeakMessageProcessor;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.HashMap;

/**
 * 帖子操作 删除推荐,添加推荐, 添加重磅推荐, 添加到首页推荐
 */
public class MessageRecommendAction extends BaseAction {

    /**
     * Message type sent to the server: "1" when the message came from the cache extra, otherwise
     * the raw "type" extra.
     */
    private String type;
    private String messageId;
    /**
     * Fixed at construction; action 2 skips confirmation and never calls the server.
     */
    int action;
    CacheSpeakMessage message;

    public MessageRecommendAction(int action) {
        this.action = action;
    }

    /**
     * Kept from prepareDialog because action 2 starts an activity from sendRequest, casting this
     * to Activity.
     */
    private Context context;

    @Override
    public void prepareDialog(Intent intent, Context context, Object objectExtra) {
        this.context = context;
        // Cleared first so a message from an earlier call can't carry over when this intent lacks
        // the extra.
        message = null;
        if(intent.hasExtra("cache_element")&&intent.hasExtra("cache_element")){
            try {
                // If the extra is not a CacheSpeakMessage, the cast throws and the code falls back
                // to the string extras.
                message=(CacheSpeakMessage)intent.getSerializableExtra("cache_element");
            }catch (Exception e){
                message=null;
            }
        }
        if(message!= null){
            messageId = message.getMessageId();
            // The type is set to "1" whenever the cache object is present, whatever
            // message.getType() holds.
            type =String.valueOf(1);
        }else {
            messageId = intent.getStringExtra("message_id");
            type = intent.getStringExtra("type");
        }
        if(action!=2) {
            int msg;
            if (action==0){
                msg = R.string.sure_to_recommend_remove;
            }else if(action==1){
                msg = R.string.sure_to_recommend_add;
            }else if(action==4){
                msg = R.string.sure_to_recommend_home;
            }else{
                msg = R.string.sure_to_heavy_stick;
            }
            showConfirmDialog(context, R.string.admin_operations,msg,
                    com.teltano.loochashareutil.R.string.string_campus_confirm,
                    R.string.string_campus_cancel);
        }else{
            // Action 2 skips the dialog and runs sendRequest right away.
            sendRequest();
        }
    }

    @Override
    protected void sendRequest() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("user_id", LoochaCookie.getLoochaUserId());
        // other_user_id is always sent as "0".
        parameters.put("other_user_id", String.valueOf(0));
        // Falls back to the cached message's id when none was resolved earlier.
        parameters.put("message_id", messageId!=null?messageId:message!=null?message.getMessageId():null);
        // Falls back to the cached message's type, passed through Integer.valueOf, when no type
        // was resolved earlier.
        parameters.put("type", type!=null?type:String.valueOf(message!=null? Integer.valueOf(message.getType()):null));
        switch (action){
            case 0://删除推荐
                HttpRequests.execute2(ServerUrls.getRecommendRemoveUrl(), parameters, null,
                        BaseServerResponse.class,
                        new HttpRequests.ResponseCallback<BaseServerResponse>() {
                            @Override
                            public void onResult(EntityWrapper<BaseServerResponse> entityWrapper) {
                                // The action code is passed on so showResult can pick messages for
                                // this operation.
                                showResult(entityWrapper.getHttpCode(),entityWrapper.getStatusCode(),action);
                            }
                        });
                break;
            case 1://添加推荐
                HttpRequests.execute2(ServerUrls.getRecommendAddUrl(), parameters, null,
                        BaseServerResponse.class,
                        new HttpRequests.ResponseCallback<BaseServerResponse>() {
                            @Override
                            public void onResult(EntityWrapper<BaseServerResponse> entityWrapper) {
                                showResult(entityWrapper.getHttpCode(),entityWrapper.getStatusCode(),action);
                            }
                        });
                break;
            case 2://更换话题下消息下的话题
                // Case 2 sends no request; it opens ActSelectTagForEditor with the message id, and
                // the result returns to the activity under request code 84.
                Intent intent = new Intent(context, ActSelectTagForEditor.class);
                intent.putExtra("message_id", messageId);
                CampusActivityManager.launchIntentForResult((Activity) context, intent, 84);
                break;
            case 3://设置消息为重磅推荐
                // Heavy and home recommendations also send the message's classify id, so message
                // must have been set from the cache extra.
                parameters.put("classify_id", message.getClassifyId());
                HttpRequests.execute2(ServerUrls.getHeavyStickUrl(), parameters, null,
                        BaseServerResponse.class,
                        new HttpRequests.ResponseCallback<BaseServerResponse>() {
                            @Override
                            public void onResult(EntityWrapper<BaseServerResponse> entityWrapper) {
                                showResult(entityWrapper.getHttpCode(),entityWrapper.getStatusCode(),action);
                                // Local processors change only on status "0".
                                if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
                                    // When both the id and the type are known, the filter
                                    // processor records the new type and the message is removed
                                    // from the list and speak-message processors.
                                    if(messageId!=null&&type!=null) {
                                        ProcessorFactory.getProcessor(MessageFilterProcessor.class).updateType(messageId,type);
                                        ProcessorFactory.getProcessor(MessageListProcessor.class).remove(messageId);
                                        ProcessorFactory.getProcessor(SpeakMessageProcessor.class).remove(messageId);
                                    }
                                    // The filter refresh runs on every success, even if the id or
                                    // type was null.
                                    ProcessorFactory.getProcessor(MessageFilterProcessor.class).refresh(messageId);
                                }
                            }
                        });
                break;
            case 4://设置消息为首页推荐
                parameters.put("classify_id", message.getClassifyId());
                HttpRequests.execute2(ServerUrls.getRecommendHomeUrl(), parameters, null,
                        BaseServerResponse.class,
                        new HttpRequests.ResponseCallback<BaseServerResponse>() {
                            @Override
                            public void onResult(EntityWrapper<BaseServerResponse> entityWrapper) {
                                showResult(entityWrapper.getHttpCode(),entityWrapper.getStatusCode(),action);
                            }
                        });
                break;
        }
    }

    /**
     * httpCode decides first: 200 reads the server status, 403 means not admin, and anything else
     * shows a network error.
     */
    public static void showResult(int httpCode,String statusCode,int action){
        Context loochaApplication = LoochaApplication.getInstance();
        if(httpCode==200) {
            // Status "0" shows a tag-change success for action 2 and a generic success for every
            // other action.
            if (TextUtils.equals(statusCode, String.valueOf(0))) {
                if(action==2){
                    BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.str_change_type_success, 0, 1);
                }else{
                    BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.operation_success, 0, 1);
                }
            } else if (TextUtils.equals(statusCode, String.valueOf(1))) {
                // Status "1" shows delete-failed for action 3 and operation-failed for actions 1
                // and 2; actions 0 and 4 show nothing.
                if(action==3){
                    BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.delete_fail, 0, 1);
                }else if(action==2||action==1) {
                    BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.operation_fail, 0, 1);
                }
            } else if (TextUtils.equals(statusCode, String.valueOf(448))) {
                // From here on each status code has one message for all actions; a status not
                // listed shows nothing.
                BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.user_is_not_admin, 0, 1);
            }else if (TextUtils.equals(statusCode, String.valueOf(2))) {
                BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.str_message_no_exists, 0, 1);
            }else if (TextUtils.equals(statusCode, String.valueOf(6))) {
                    BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.str_error_6, 0, 1);
            }else if (TextUtils.equals(statusCode, String.valueOf(85003))) {
                BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.str_error_85003, 0, 1);
            }else if (TextUtils.equals(statusCode, String.valueOf(85004))) {
                BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.str_error_85004, 0, 1);
            }else if (TextUtils.equals(statusCode, String.valueOf(85005))) {
                BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.str_error_85005, 0, 1);
            }else if (TextUtils.equals(statusCode, String.valueOf(85006))) {
                BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.str_error_85006, 0, 1);
            }else if (TextUtils.equals(statusCode, String.valueOf(85008))) {
                BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.str_error_85008, 0, 1);
            }
        }else if(httpCode==403){
            BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.user_is_not_admin, 0, 1);
        } else {
            BroadcastScheduler.sendDelayedResource(loochaApplication, R.string.network_error_try_later,0);
        }
    }
}
