/*
 * Runs an admin action on a live room. prepareDialog reads a LiveItem from the intent's
 * "cache_element" extra and, for mode 1 or 0, shows a confirmation dialog to recommend or delete
 * it. sendRequest needs room to have been set by prepareDialog. It sends the admin's id and the
 * room owner's id to one of two admin endpoints, chosen by mode, and hands the reply codes to
 * showResult. showResult turns status "0" into a success broadcast, and after a successful delete
 * it also posts the room id on EventBus.
 */
package com.teltano.loochadroid.ui.admin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.model.LiveItem;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.util.BroadcastScheduler;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class AnchorRoomAction extends BaseAction {

    /**
     * Set only by prepareDialog; sendRequest and its callbacks read the owner id and room id from
     * it.
     */
    private LiveItem room;
    /**
     * 0 selects delete and 1 selects recommend; any other value shows no dialog and sends no
     * request.
     */
    private int mode = -1;

    public AnchorRoomAction(int mode) {
        this.mode = mode;
    }

    @Override
    public void prepareDialog(Intent intent, Context context, Object objectExtra) {

        // If the extra holds something other than a LiveItem, the cast throws and room is cleared,
        // so no dialog appears.
        if(intent.hasExtra("cache_element")&&intent.hasExtra("cache_element")){
            try {
                room= (LiveItem)intent.getSerializableExtra("cache_element");
            }catch (Exception e){
                room=null;
            }
        }

        if(room!= null){
            if (mode==1){
                showConfirmDialog(context, R.string.admin_operations,R.string.sure_to_recommend_add,
                        com.teltano.loochashareutil.R.string.string_campus_confirm,
                        R.string.string_campus_cancel);

            }else if(mode==0){
                showConfirmDialog(context, R.string.admin_operations,R.string.str_delete_anchor_romm_tip,
                        com.teltano.loochashareutil.R.string.string_campus_confirm,
                        R.string.string_campus_cancel);
            }
        }
    }

    @Override
    protected void sendRequest() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("user_id", LoochaCookie.getLoochaUserId());
        // The room owner's user id goes under other_id in both modes.
        parameters.put("other_id",room.userId);
        switch (mode){
            case 0://取消直播
                // Delete sends only the two user ids and no room id.
                HttpRequests.execute2(ServerUrls.campusAdminVideo, parameters, null,
                        BaseServerResponse.class,
                        new HttpRequests.ResponseCallback<BaseServerResponse>() {
                            @Override
                            public void onResult(EntityWrapper<BaseServerResponse> entityWrapper) {
                                // mode is passed as the action code so showResult takes the delete
                                // branch; room.id is read when the reply arrives.
                                showResult(entityWrapper.getHttpCode(),entityWrapper.getStatusCode(),mode,String.valueOf(room.id));
                            }
                        });
                break;
            case 1://推荐直播
                // Only the recommend request also names the room.
                parameters.put("room_id",String.valueOf(room.id));
                HttpRequests.execute2(ServerUrls.campusAdminVideoRoom, parameters, null,
                        BaseServerResponse.class,
                        new HttpRequests.ResponseCallback<BaseServerResponse>() {
                            @Override
                            public void onResult(EntityWrapper<BaseServerResponse> entityWrapper) {
                                showResult(entityWrapper.getHttpCode(),entityWrapper.getStatusCode(),mode,String.valueOf(room.id));
                            }
                        });
                break;
        }
    }

    /**
     * Looks only at statusCode; httpCode is accepted but not read, so any reply whose status isn't
     * "0" reports failure. Action codes other than 0 and 1 show nothing.
     */
    public static void showResult(int httpCode,String statusCode,int action,String obj){
        Context loochaApplication = LoochaApplication.getInstance();
        switch (action){
            case 0:
                if (TextUtils.equals(statusCode, "0")){
                    BroadcastScheduler.sendDelayedResource(loochaApplication, R.string.delete_success,0);
                    // Only a successful delete posts the event, with the room id as text, e.g.
                    // "42" for room.id 42.
                    EventBus.getDefault().post(new MessageEvent(obj));
                }else{
                    BroadcastScheduler.sendDelayedResource(loochaApplication, R.string.delete_fail,0);
                }
                break;
            case 1:
                if (TextUtils.equals(statusCode, "0"))
                    BroadcastScheduler.sendDelayedResource(loochaApplication, R.string.operation_success, 0);
                else {
                    BroadcastScheduler.sendDelayedResource(loochaApplication, R.string.operation_fail,0);
                }
                break;
        }
    }
}
