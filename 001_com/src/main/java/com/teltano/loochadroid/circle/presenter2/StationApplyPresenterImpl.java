/*
 * Submits an application for one school's station and reports the server's answer. submitApply
 * shows a progress dialog, fills in the school id read by initUIData, and starts an ApplyLoader
 * with the info and attached files in a Bundle. The loader turns the files into content, sends the
 * application and hands the wrapper back to handleApplyResult. That handler closes the dialog,
 * frees the loader and maps the status code to a toast, finishing the screen on success and on
 * some errors. onViewClick opens a page for either of two views in the activity class supplied by
 * AppDelegate.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.presenter.StationApplyPresenter;
import com.teltano.loochadroid.circle.view.StationApplyView;
import com.teltano.loochadroid.comment.ListStringUtil;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.StationApplyInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;

public class StationApplyPresenterImpl extends BasePresenter2<StationApplyView> implements StationApplyPresenter<StationApplyView> {
    /**
     * Null until initUIData runs, and stays null if the intent lacks the extra; submitApply copies
     * it into every application.
     */
    String schoolServerId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (null != intent) {
            schoolServerId = intent.getStringExtra("school_server_id");
        }
    }

    @Override
    public void submitApply(StationApplyInfo applyInfo,ArrayList<CacheFile > serializableExtra) {
        // The dialog stays up until handleApplyResult dismisses it, which happens for every
        // result, null included.
        showInteractingProgressDialog("",true);
        // Overwrites any group id already present in applyInfo.
        applyInfo.schoolGroupId = schoolServerId;
        Bundle args = new Bundle();
        // Both values travel as Serializable, and ApplyLoader reads them back under the same keys.
        args.putSerializable("cacheContent",applyInfo);
        args.putSerializable("cacheFileList",serializableExtra);
        restartLoader(R.id.id_apply_manage, args, new ApplyLoader(getContext(), this));
    }

    @Override
    public void onViewClick(int viewId) {
        String protocolUrl = null;
        String title = null;
        // Each of the two view ids picks its own AppDelegate value and title string. Any other id
        // leaves both null but still starts the activity.
        if (viewId == R.id.id_attention) {
            protocolUrl = AppDelegate.getInstance().getAppKey();
            title = getContext().getString(R.string.str_attention);
        } else if (viewId == R.id.id_circle_protocol) {
            protocolUrl = AppDelegate.getInstance().getAppSecret();
            title = getContext().getString(R.string.str_circle_protocol);
        }
        // Both ids share the target class and extra keys, with the chosen value going under
        // "intent_url".
        Intent intent = new Intent(getContext(), AppDelegate.getInstance().getPushReceiver());
        intent.putExtra("intent_url", protocolUrl);
        intent.putExtra("title", title);
        getContext().startActivity(intent);
    }

    private void handleApplyResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result){
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if(null != result) {
            // Success needs HTTP 200 as well as status "0"; a toast is then scheduled and the
            // screen closes. A status of "0" with any other HTTP code matches no branch below and
            // shows nothing.
            if(result.getHttpCode() == 200 && TextUtils.equals(result.getStatusCode(),String.valueOf(0))) {
                SystemUtil.scheduleToast(getContext().getString(R.string.str_apply_master_success), Toast.LENGTH_SHORT, 1);
                getContext().finish();
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(1))){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_operate_fail), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(6))){
                // status 6 shows no message here
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(84201))){
                // Codes 84201, 84202, 84215 and 84216 each map to their own over-long-field
                // message and leave the screen open.
                SystemUtil.scheduleToast(getContext().getString(R.string.str_over_long_name), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(84202))){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_over_long_desc), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(84203))){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_unusual_phone), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(84213))){
                // Codes 84213, 84204 and 84205 close the screen after their toast, while the other
                // handled codes keep it open.
                SystemUtil.scheduleToast(getContext().getString(R.string.str_has_master), Toast.LENGTH_SHORT, 1);
                getContext().finish();
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(84215))){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_over_long_school_job), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(84204))){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_not_match_school), Toast.LENGTH_SHORT, 1);
                getContext().finish();
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(84216))){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_over_long_experience), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(24))){
                // Status 24 shows the str_need_real_name text. A code with no branch of its own
                // shows no toast.
                SystemUtil.scheduleToast(getContext().getString(R.string.str_need_real_name), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(result.getStatusCode(),String.valueOf(84205))){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_station_has_apply), Toast.LENGTH_SHORT, 1);
                getContext().finish();
            }else if(!result.handleAlert){}
        }
    }

    /**
     * 申请管理
     */
    static class ApplyLoader extends HTTPDataLoader{

        /**
         * HTTPDataLoader calls this to run the request; it delegates to doApply.
         */
        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return doApply();
        }

        public ApplyLoader(Context context, StationApplyPresenterImpl presenter){
            super(context, presenter);
        }

        public Void doApply() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            StationApplyInfo cacheContent = (StationApplyInfo) args.getSerializable("cacheContent");
            ArrayList<CacheFile> cacheFileList = (ArrayList<CacheFile>) args.getSerializable("cacheFileList");
            // Content is rebuilt only when files are attached; with none, the info is sent with
            // whatever content it already holds.
            if(null != cacheFileList && !cacheFileList.isEmpty()) {
                try {
                    // buildContent receives false as its second argument. If it throws, the trace
                    // is printed and the application is still sent without the built content.
                    cacheContent.content = ListStringUtil.buildContent(cacheFileList, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns null after the call, so handleApplyResult works only from the wrapper's HTTP
            // and status codes.
            ProcessorFactory.getProcessor(CircleServerApi.class).applyStation(cacheContent);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            // The superclass callback runs before handleApplyResult; the cast relies on the
            // StationApplyPresenterImpl given to the constructor.
            super.onLoadFinished(loader, entityWrapper);
            ((StationApplyPresenterImpl)getPresenter()).handleApplyResult((Loader<EntityWrapper<Void>>)loader, entityWrapper);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Casts the untyped result and routes it to the overload above.
            onLoadFinished(loader,(EntityWrapper<Void>)data);
        }
    }
}
