/*
 * Pins a video to the top of the list or unpins it, as an admin action confirmed through a dialog.
 * The constructor's topState fixes the direction for each instance. handle takes the message id
 * from the "message_id" extra, or else from a CacheWaterfall in "cacheContent", and shows the
 * confirm dialog only if an id was found. onConfirm posts that id with the top flag. On success
 * the cached waterfall item, if there is one, gets its new top state and position marker and is
 * saved back, and the presenter is told the data changed.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.database.DatabaseHelper2;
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

public class TopVideoAction extends ReasonDialogBase {

    /**
     * Set only when "cacheContent" holds a CacheWaterfall. It is used only to update the local
     * copy after a successful request.
     */
    CacheWaterfall waterfall;
    String messageId;
    int topState;//1-置顶 0-取消置顶

    public TopVideoAction(int topState) {
        super();
        this.topState = topState;
    }

    @Override
    public void handle(Intent intent, Context context, Object data) {
        // Cleared on every call, so a waterfall from an earlier intent is never updated for a new
        // message.
        waterfall = null;
        messageId = intent.getStringExtra("message_id");
        if (intent.hasExtra("cacheContent")) {
            Serializable serializable = intent.getSerializableExtra("cacheContent");
            if (serializable instanceof CacheWaterfall) {
                waterfall = (CacheWaterfall) serializable;
                // The "message_id" extra wins; the waterfall's info id is used only when that
                // extra is null or empty.
                if (TextUtils.isEmpty(messageId)) messageId = String.valueOf(waterfall.getInfoId());
            }
        }
        // With no id from either source, no dialog is shown. The dialog text comes from topState:
        // 1 asks whether to pin, and any other value asks whether to unpin.
        if (!TextUtils.isEmpty(messageId))
            showDialog(context, 0, topState == 1 ? R.string.str_if_top_video : R.string.str_if_cancel_top_video, R.string.str_confirm, com.teltano.loochadroid.vr.R.string.str_cancel);
    }

    @Override
    protected void onConfirm() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        // No other user is involved, so other_user_id is always "0". The top parameter carries
        // topState.
        params.put("other_user_id", String.valueOf(0));
        params.put("message_id", messageId);
        List<ParamEntity> deques = new ArrayList<ParamEntity>();
        ParamEntity stateParam = new ParamSendEntity();
        stateParam.setParaName("top");
        // Only setting the body sits in the try. On failure the trace is printed and the entry is
        // still added to the list.
        try {
            stateParam.setContenBody(String.valueOf(topState));
        } catch (HttpRequestStatusException e) {
            e.printStackTrace();
        }
        deques.add(stateParam);

        ServerRequest.postAsync(ApiUrlConstants.adminVideoTop(), params, deques, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
            @Override
            public void onResult(EntityWrapper<BaseServerResponse> entity) {
                Application context = LoochaApplication.getInstance();
                String status = entity.getStatusCode();

                // Status "0" on HTTP 200 is the only success. "2" reports that the message no
                // longer exists, and "6" has its own message. Any other status, and any non-200
                // HTTP code, shows the generic failure toast.
                if (entity.getHttpCode() == 200) {
                    if (TextUtils.equals(status, String.valueOf(0))) {
                        ToastHelper.showToast(context, R.string.operation_success, Toast.LENGTH_SHORT, 1);
                        if (waterfall != null) {
                            waterfall.top = topState;
                            // When pinning, the top-video marker is the presenter's current
                            // waterfall count; a count of 12, for example, stores "12". Unpinning
                            // stores "0".
                            if (topState == 1) {
                                int targeteventid = ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).getWaterfallCount();
                                waterfall.setTopVideo(String.valueOf(targeteventid));
                            } else
                                waterfall.setTopVideo("0");
                            // Failures while saving or refreshing are only logged, and the success
                            // toast has already been shown.
                            try {
                                ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).saveWaterfall(waterfall, DatabaseHelper2.getInstance().getWritableDatabase());
                                ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).notifyDataChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (TextUtils.equals(status, String.valueOf(2))) {
                        ToastHelper.showToast(context, R.string.str_message_no_exists, Toast.LENGTH_SHORT, 1);
                    } else if (TextUtils.equals(status, String.valueOf(6))) {
                        ToastHelper.showToast(context, R.string.str_error_6, Toast.LENGTH_SHORT, 1);
                    } else {
                        ToastHelper.showToast(context, R.string.operation_fail, Toast.LENGTH_SHORT, 1);
                    }
                } else {
                    ToastHelper.showToast(context, R.string.operation_fail, Toast.LENGTH_SHORT, 1);
                }
            }
        });
    }
}
