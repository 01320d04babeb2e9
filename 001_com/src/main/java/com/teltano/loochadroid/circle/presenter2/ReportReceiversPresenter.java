/*
 * Builds the list of people who can be reported for a circle task and hands the chosen ones to the
 * report screen. initUIData reads the task id, community id, task object and task state from the
 * intent; for states "2" and "3" it starts ReceiversLoader and onReceiversLoaded shows the fetched
 * receivers, otherwise it shows one entry. In both cases an entry built from the task object's id,
 * name and avatar comes first. startReport passes the chosen users with both ids to ActReport and
 * closes this screen. The three fields set in initUIData are later read by startReport and
 * onReceiversLoaded.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.circle.ActReport;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.presenter.ReportReceiversContract;
import com.teltano.loochadroid.circle.view.ReportReceiversView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.model.server.TaskReceiveInfo;
import com.teltano.loochadroid.model.server.TaskReceiveListObj;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ReportReceiversPresenter extends BasePresenter2<ReportReceiversView> implements ReportReceiversContract<ReportReceiversView> {

    String taskId;
    String communityId;
    /**
     * Kept so that onReceiversLoaded can build the leading entry once the load finishes.
     */
    CommunityTask communityTask;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        // All four extras are required; if one is missing nothing is loaded or shown, and unlike
        // ReportMembersPresenter this screen stays open.
        if (intent!=null&&intent.hasExtra("task_id") && intent.hasExtra("community_id") && intent.hasExtra("cacheContent") && intent.hasExtra("task_state")) {
            taskId = intent.getStringExtra("task_id");
            communityId = intent.getStringExtra("community_id");
            communityTask = (CommunityTask) intent.getSerializableExtra("cacheContent");
            String taskState = intent.getStringExtra("task_state");

            // in task states "2" and "3" the receivers are loaded from the server
            if (TextUtils.equals(taskState, "2")||TextUtils.equals(taskState,"3")) {
                Bundle bundle = new Bundle();
                bundle.putString("task_id",taskId);
                // The community id goes under "enterprise_id", the key loadReceivers reads.
                bundle.putString("enterprise_id",communityId);
                restartLoader(R.id.id_select_report,bundle,new ReceiversLoader(getContext(),this));
            } else {
                // Any other state, e.g. "1" or a null state, gives a one-item list holding only
                // the task entry.
                List<TaskReceiveInfo> list = new ArrayList<>();
                TaskReceiveInfo info = new TaskReceiveInfo();
                UserEntity userEntity = new UserEntity();
                userEntity.id = communityTask.id;
                userEntity.name = communityTask.name;
                userEntity.avatar = communityTask.avatar;
                info.user = userEntity;
                // Inserting at index 0 puts the entry first, as onReceiversLoaded also does.
                list.add(0,info);
                getView().showReceivers(list,false);
            }

        }

    }

    @Override
    public void startReport(ArrayList<UserEntity> list) {
        // An empty selection shows a prompt toast and keeps this screen open.
        if (list.isEmpty()) {
            SystemUtil.scheduleToast(getContext().getString(R.string.str_select_reported_people),0,1);
            return;
        }
        Intent intent = new Intent(getContext(), ActReport.class);
        intent.putExtra("task_id",taskId);
        intent.putExtra("community_id", communityId);
        // The keys "task_id", "community_id" and "user_list" match the three extras
        // ReportMembersPresenter requires before it will show anything.
        intent.putExtra("user_list",list);
        getContext().startActivity(intent);
        getContext().finish();
    }


    static class ReceiversLoader extends HTTPDataLoader<TaskReceiveListObj, ReportReceiversPresenter> {

        public ReceiversLoader(Context context, ReportReceiversPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public TaskReceiveListObj doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadReceivers();
        }

        public TaskReceiveListObj loadReceivers() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String taskId = bundle.getString("task_id");
            String communityId = bundle.getString("enterprise_id");
            // The endpoint takes the community id before the task id, the reverse of the order
            // they are read from the bundle.
            return ProcessorFactory.create(CircleServerApi.class).getTaskReceiveList(communityId, taskId, 0);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<TaskReceiveListObj>> loader, EntityWrapper<TaskReceiveListObj> data) {
            super.onLoadFinished(loader, data);
            // Can call the private onReceiversLoaded because the loader is nested inside the
            // presenter class.
            getPresenter().onReceiversLoaded(loader, data);
        }
    }

    private void onReceiversLoaded(Loader<EntityWrapper<TaskReceiveListObj>> loader, EntityWrapper<TaskReceiveListObj> wrapper) {
        // The loader is destroyed first so a later start can reuse the same id.
        destroyLoader(loader.getId());
        // Only the presence of the wrapper and its entity is checked, not the status code; if
        // either is null the view is not updated.
        if (wrapper != null) {
            TaskReceiveListObj obj = wrapper.getEntity();
            if (obj != null) {
                List<TaskReceiveInfo> list = obj.list;
                TaskReceiveInfo info = new TaskReceiveInfo();
                UserEntity userEntity = new UserEntity();
                userEntity.id = communityTask.id;
                userEntity.name = communityTask.name;
                userEntity.avatar = communityTask.avatar;
                info.user = userEntity;
                // The task entry goes into the fetched list itself at index 0, so e.g. two fetched
                // receivers are shown as three entries with the task entry first.
                list.add(0,info);
                getView().showReceivers(list,false);
            }
        }
    }

}
