/*
 * Collects a complaint about chosen circle members and submits it. initUIData fills one
 * ComplaintInfo from the launching intent (reported users, community id, task id, current user id)
 * and closes the screen if an extra is missing or the user list is empty. submitReport adds the
 * description, packs the ComplaintInfo and the attachment list into a bundle and starts
 * ReportMembersLoader, which sends both to the complaint endpoint. onReportResult then picks a
 * toast by status code and closes the screen for some codes. submitReport relies on initUIData
 * having filled complaintInfo first.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.presenter.ReportMembersContract;
import com.teltano.loochadroid.circle.view.ComplaintView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.ComplaintInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;

public class ReportMembersPresenter extends BasePresenter2<ComplaintView> implements ReportMembersContract<ComplaintView> {

    /**
     * Created once per presenter and filled in place; submitReport puts this same object in the
     * bundle, so the fields set in initUIData travel together with desc.
     */
    ComplaintInfo complaintInfo = new ComplaintInfo();

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        // All three extras are required; a null intent or any missing extra finishes the activity
        // before the view shows anything.
        if (intent != null && intent.hasExtra("user_list") && intent.hasExtra("community_id") && intent.hasExtra("task_id")) {
            // Read as a raw ArrayList, so the element type is not checked here; the same list goes
            // both into complaintInfo and to the view.
            ArrayList userList = (ArrayList) intent.getSerializableExtra("user_list");
            if (userList == null || userList.isEmpty()) {
                getContext().finish();
                return;
            }
            complaintInfo.idList = userList;
            complaintInfo.communityId = intent.getStringExtra("community_id");
            complaintInfo.taskId = intent.getStringExtra("task_id");
            // Every new complaint starts with these fixed state and disabled values, and its user
            // id comes from LoochaCookie.
            complaintInfo.state = -1;
            complaintInfo.disabled = 0;
            complaintInfo.userId = LoochaCookie.getLoochaUserId();
            getView().showAvatars(userList);
        } else {
            getContext().finish();
        }
    }

    @Override
    public void submitReport(String desc, ArrayList<CacheFile> list) {
        // The progress dialog stays up until onReportResult dismisses it.
        showInteractingProgressDialog("",true);
        complaintInfo.desc = desc;
        Bundle bundle = new Bundle();
        // The keys "cache_element" and "cacheFileList" must match those read back in
        // submitComplaint.
        bundle.putSerializable("cache_element",complaintInfo);
        bundle.putSerializable("cacheFileList",list);
        restartLoader(R.id.id_report_members,bundle,new ReportMembersLoader(getContext(),this));
    }

    private void onReportResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // The HTTP code must be 200 before the status code is looked at; e.g. HTTP 200 with status
        // "0" shows the success toast and closes the screen.
        if (wrapper.getHttpCode() == 200) {
            if (TextUtils.equals(String.valueOf(0),wrapper.getStatusCode())) {
                //提交成功
                SystemUtil.scheduleToast(getContext().getString(R.string.str_submit_report_success),0,1);
                getContext().finish();
            } else if (TextUtils.equals(String.valueOf(1),wrapper.getStatusCode())) {
                // Status "1" shows the failure toast but leaves the screen open with its input.
                SystemUtil.scheduleToast(getContext().getString(R.string.str_operate_fail),0,1);
            } else if (TextUtils.equals(String.valueOf(84212),wrapper.getStatusCode())) {
                //非圈子成员
                SystemUtil.scheduleToast(getContext().getString(R.string.str_not_circle_people),0,1);
                getContext().finish();
            } else if (TextUtils.equals(String.valueOf(84284),wrapper.getStatusCode())) {
                //非任务参与者
                SystemUtil.scheduleToast(getContext().getString(R.string.str_not_task_people),0,1);
                getContext().finish();
            } else {
                if (!wrapper.handleAlert) {
                }

            }

        } else {
            if (!wrapper.handleAlert) {
            }
        }
    }

    static class ReportMembersLoader extends HTTPDataLoader<Void, ReportMembersPresenter> {

        public ReportMembersLoader(Context context, ReportMembersPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return submitComplaint();
        }

        public Void submitComplaint() throws ConnectException, HttpException, HttpRequestStatusException {
            // Both casts assume the bundle holds exactly what submitReport stored under these
            // keys.
            ComplaintInfo complaintInfo = (ComplaintInfo) getBundleArgs().getSerializable("cache_element");
            ArrayList<CacheFile> cacheFiles = (ArrayList) getBundleArgs().getSerializable("cacheFileList");
            // The response body is not used; only the wrapper's HTTP and status codes reach
            // onReportResult.
            ProcessorFactory.create(CircleServerApi.class).submitComplaint(complaintInfo,cacheFiles);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader,data);
            // The result is forwarded only while the loader still has a presenter.
            if (getPresenter()!=null) {
                getPresenter().onReportResult(loader,data);
            }
        }
    }
}
