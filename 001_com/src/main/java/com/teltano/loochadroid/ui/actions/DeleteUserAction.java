/*
 * Lets an admin delete a user account with a reason. handle finds the user either directly in the
 * "cache_user" extra or through the publisher of a post or comment in "cache_element". It shows
 * the reason dialog only when a user was found. onReasonsSelected posts the acting user's id, the
 * target's id and the reason to the admin delete-account endpoint and reports the result with
 * toasts. Nothing is removed locally.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.util.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeleteUserAction extends ReasonDialogBase{

    /**
     * Written by handle and read by onReasonsSelected. When both extras are present, "cache_user"
     * wins.
     */
    private CacheUser user;

    @Override
    public void handle(Intent intent, Context context, Object data) {
        if (intent.hasExtra("cache_user")) {
            user = (CacheUser) intent.getSerializableExtra("cache_user");
        }else if(intent.hasExtra("cache_element")){
            Serializable serializable = intent.getSerializableExtra("cache_element");
            // For a post the user comes from getPublisher(), and for a comment from its publisher
            // field. Any other element type sets nothing here.
            if(serializable instanceof CacheSpaceBase){
                user = ((CacheSpaceBase)serializable).getPublisher().getCacheUser();
            }else if(serializable instanceof CacheComment){
                user = ((CacheComment)serializable).publisher.getCacheUser();
            }
        }
        if(user != null){
            showHandleDetailDialog(context,context.getString(R.string.menu_delete_user_account) );
        }
    }

    @Override
    protected void onReasonsSelected(String reason) {
        if(user != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaCookie.getLoochaUserId());
            // The target account is identified only by userId; no message or space ids are sent.
            params.put("other_user_id", user.userId);
            List<ParamEntity> deques = new ArrayList<ParamEntity>();
            // A failure setting the reason body drops the reason entry, and the request still goes
            // out with the map alone.
            try {
                ParamEntity extendParam = new ParamSendEntity();
                extendParam.setParaName("reason");
                extendParam.setContenBody(reason);
                deques.add(extendParam);
            } catch (HttpRequestStatusException e) {
            }
            ServerRequest.postAsync(ApiUrlConstants.adminDeleteUserAccount(),params, deques ,BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
                @Override
                public void onResult(EntityWrapper<BaseServerResponse> entity) {
                    Application context = LoochaApplication.getInstance();
                    // On HTTP 200 the body status picks the toast: "1" means the delete failed,
                    // "450" means the user is missing or already deleted, "448" means not an
                    // admin, and "0" means success. Other statuses show nothing. HTTP 403 also
                    // reports not an admin, and any other code a network error.
                    if (entity.getHttpCode() == 200) {
                        if (("1").equals(entity.getStatusCode())) {
                            ToastHelper.showToast(context, R.string.fail_to_delete_user_account, Toast.LENGTH_SHORT, 1);
                        } else if (("450").equals(entity.getStatusCode())) {
                            ToastHelper.showToast(context, R.string.user_not_exist_or_deleted, Toast.LENGTH_SHORT, 1);
                        } else if(("448").equals(entity.getStatusCode())){
                            ToastHelper.showToast(context, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
                        }else if (("0").equals(entity.getStatusCode())) {
                            ToastHelper.showToast(context, R.string.operation_success, Toast.LENGTH_SHORT, 1);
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
