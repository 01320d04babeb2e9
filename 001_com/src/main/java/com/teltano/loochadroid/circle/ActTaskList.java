package com.teltano.loochadroid.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.ActivityProvider;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.model.TaskItem;
import com.teltano.loochadroid.circle.adapter.TaskAdapter;
import com.teltano.loochadroid.circle.presenter.Presenter;
import com.teltano.loochadroid.circle.presenter.impl.TaskListPresenter;
import com.teltano.loochadroid.circle.util.TaskUtil;
import com.teltano.loochadroid.circle.view.TaskListView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import java.util.List;

/**
 * Task list screen and the view its presenter drives. Taps on rows, row actions, the publish
 * button and the top menu are all forwarded to the presenter.
 */
public class ActTaskList extends ActCirclePullToRefreshBase<Presenter<TaskListView>, ListView> implements View.OnClickListener, AdapterView.OnItemClickListener, TaskAdapter.OnTaskActionListener, TaskListView {
    TaskAdapter adapter;
    Button publishButton;
    View emptyView;

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // Only pulling past the end of the list triggers a refresh. Pulling down from the top does
        // nothing.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshableView() {
        PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        adapter = new TaskAdapter(this, 0);
        adapter.setOnTaskActionListener(this);
        refreshListView.getRefreshableView().setAdapter(adapter);
        refreshListView.getRefreshableView().setOnItemClickListener(this);
        return refreshListView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_mission_list_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.str_mission_list);
        setPresenter(new TaskListPresenter());
        publishButton = (Button) findViewById(R.id.id_publish_mission);
        publishButton.setOnClickListener(this);
        emptyView = findViewById(R.id.id_no_data);
    }

    @Override
    public void onTopItemSelected(int view) {
        super.onTopItemSelected(view);
        // Only the "my tasks" menu item is handled here. Other ids are left to the superclass.
        if (view == R.id.id_my_misson) {
            getPresenter().showMyTasks();
        }
    }

    @Override
    public void showData(List<TaskItem> list, boolean append) {
        adapter.setData(list, append);
    }

    @Override
    public void setEmptyVisible(boolean visibel) {
        emptyView.setVisibility(visibel ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageId() {
        return "P_35_5";
    }

    @Override
    public void showConfirmDialog(final TaskItem taskItem, final int type) {
        String msg = null;
        // Type 1 is giving up a task and type 0 is confirming payment. Any other value leaves msg
        // null.
        if (type == 1) {
            msg = getString(R.string.str_circle_task_give_up_tip);
        } else if (type == 0) {
            msg = getString(R.string.str_circle_task_confirm_pay_tip);
        }

        CustomDialog customDialog = new CustomDialog.Builder(ActTaskList.this)
                .setPositiveButton(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The same type is handed back so the presenter knows which of the two
                        // actions was confirmed.
                        getPresenter().confirmTaskAction(taskItem, type);
                    }
                })
                .setMessage(msg)
                .setNegativeButton(R.string.cancel, null).create();
        customDialog.setTitle(R.string.download_tips);
        // The dialog can only close through its buttons, not through back or an outside tap.
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    @Override
    public void openUserProfile(CacheUser user) {
        Intent mIntent = new Intent(this, ActivityProvider.getInstance().getUserProfileActivity());
        mIntent.putExtra("cache_user", user);
        startActivity(mIntent);
    }

    @Override
    public void onItemStart(TaskItem item) {
        getPresenter().startTask(item.ownerId, item.id);
    }

    @Override
    public void onItemPause(TaskItem item) {
        getPresenter().pauseTask(item.ownerId, item.id);
    }

    @Override
    public void onItemFinish(TaskItem item) {
        getPresenter().finishTask(item.ownerId, item.id);
    }

    @Override
    public void onItemStateChanged(TaskItem item, int state) {
        getPresenter().changeTaskState(item.ownerId, item.id, state);
    }

    @Override
    public void showDeleteConfirm(final TaskItem item) {
        // Only the task owner gets the delete prompt. For anyone else the request is silently
        // ignored.
        if (TaskUtil.isCurrentUser(item.ownerId)) {
            CustomDialog customDialog = new CustomDialog.Builder(ActTaskList.this)
                    .setPositiveButton(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deleting needs the circle id as well, unlike the other task actions.
                            getPresenter().deleteTask(item.ownerId, item.circleId, item.id);
                        }
                    })
                    .setMessageRes(R.string.str_task_delete_tip)
                    .setNegativeButton(R.string.cancel, null).create();
            customDialog.setTitle(R.string.download_tips);
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }

    }

    @Override
    public void onItemTapped(TaskItem item) {
        getPresenter().openTask(item.ownerId, item.id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaskItem taskItem = (TaskItem) adapter.getItem(position);
        // The adapter may return null for a position, so nothing opens in that case.
        if (taskItem != null) {
            getPresenter().openTask(taskItem.ownerId, taskItem.id);
        }
    }

    @Override
    public void onClick(View v) {
        // All clicks are routed to the presenter by view id. Only the publish button registers
        // here.
        getPresenter().onViewClick(v.getId());
    }
}
