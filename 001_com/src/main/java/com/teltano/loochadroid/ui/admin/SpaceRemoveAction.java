/*
 * Removes a space message from the home feed, with a reason. prepareDialog keeps the
 * CacheSpaceBase from the "cache_element" extra and shows a confirmation dialog built from the
 * remove-from-home text. sendRequest(reason) needs space to have been set. It sends the admin,
 * publisher, owner and message ids, plus "flag"="1" and the reason as body parameters, to the
 * delete-message URL. The callback maps the reply codes to broadcasts, removes the message from
 * SpaceMessageProcessor on success, and refreshes the filter processor on any HTTP 200 reply.
 */
package com.teltano.loochadroid.ui.admin;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.mvp.processor.MessageFilterProcessor;
import com.teltano.loochadroid.campuscloud.mvp.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpaceRemoveAction extends BaseAction {

    /**
     * Set by prepareDialog; sendRequest does nothing while it is null.
     */
    CacheSpaceBase space;

    public SpaceRemoveAction() {
    }

    @Override
    public void prepareDialog(Intent intent, Context context, Object objectExtra) {
        // Without the extra no dialog appears and space keeps its previous value.
        if (intent.hasExtra("cache_element")) {
            //Some action need read content from extras ...
            space = (CacheSpaceBase) intent.getSerializableExtra("cache_element");
            // Passes a ready-made string instead of the resource ids the other admin actions pass.
            showConfirmDialog(context, context.getString(R.string.menu_remove_space_from_home));
        }
    }

    @Override
    protected void sendRequest(String reason) {
        if (space != null) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("user_id", LoochaCookie.getLoochaUserId());
            // other_user_id is the publisher and space_owner_id is the owner of the space that
            // holds the message.
            parameters.put("other_user_id", space.getPublisher().publisher_id);
            parameters.put("space_owner_id", space.getOwner_id());
            parameters.put("message_id", space.getMessage_id());

            List<ParamEntity> httpParams = new ArrayList<ParamEntity>();
            // One variable is reused for both entries; each object is added before the next is
            // created, so the list holds two separate entries.
            ParamSendEntity wrapperSpaceDelete = null;
            // If building the flag entry throws HttpRequestStatusException, that entry is skipped
            // and the request is sent without it; the reason entry below is handled the same way.
            try {
                wrapperSpaceDelete = new ParamSendEntity();
                wrapperSpaceDelete.setParaName("flag");
                // Every removal sends flag "1".
                wrapperSpaceDelete.setContenBody("1");
                httpParams.add(wrapperSpaceDelete);
            } catch (HttpRequestStatusException e1) {
            }
            try {
                wrapperSpaceDelete = new ParamSendEntity();
                wrapperSpaceDelete.setParaName("reason");
                // The reason is sent unchanged.
                wrapperSpaceDelete.setContenBody(reason);
                httpParams.add(wrapperSpaceDelete);
            } catch (HttpRequestStatusException e) {
            }
            HttpRequests.execute2(ServerUrls.getDeleteMessageUrl(), parameters, httpParams,
                    BaseServerResponse.class,
                    new HttpRequests.ResponseCallback<BaseServerResponse>() {
                        @Override
                        public void onResult(EntityWrapper<BaseServerResponse> entityWrapper) {
                            Context loochaApplication = LoochaApplication.getInstance();
                            // Server status codes are read only on HTTP 200; 403 means not admin
                            // and any other HTTP code means a network error.
                            if (entityWrapper.getHttpCode() == 200) {
                                LogUtil.log(tag, "status code: ", entityWrapper.getStatusCode());
                                if ("1".equals(entityWrapper.getStatusCode())) {
                                    BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.fail_to_delete_space_message, 0, 1);
                                } else if ("2".equals(entityWrapper.getStatusCode())) {
                                    BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.msg_ownerid_mismatch, 0, 1);
                                } else if ("448".equals(entityWrapper.getStatusCode())) {
                                    BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.user_is_not_admin, 0, 1);
                                } else if ("0".equals(entityWrapper.getStatusCode())) {
                                    BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.operation_success, 0, 1);
                                    // The message is removed from the space message processor only
                                    // on status "0".
                                    ProcessorFactory.getProcessor(SpaceMessageProcessor.class).remove(space.getMessage_id());
                                }
                                // The filter refresh runs for every HTTP 200 reply, whatever the
                                // status, including the failure codes above.
                                ProcessorFactory.getProcessor(MessageFilterProcessor.class).refresh(space.getMessage_id());
                            } else if(entityWrapper.getHttpCode()==403){
                                BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.user_is_not_admin, 0, 1);
                            } else {
                                BroadcastScheduler.sendDelayedResource(loochaApplication, R.string.network_error_try_later,0);
                            }
                        }
                    });
        }
    }
}
