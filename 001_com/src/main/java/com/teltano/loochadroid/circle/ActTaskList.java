/*
 * Shows a pull-to-refresh list of circle tasks and serves both as the view the presenter drives
 * and as the listener for each row's action buttons. The presenter set in onCreate pushes data in
 * through showTasks and showEmpty. Row actions (accept, repost, done, give up, open detail,
 * delete) become presenter calls keyed by the task's community id and task id, and tapping a user
 * opens that user's profile. State changes and deletion ask for confirmation in a dialog first,
 * and deletion is offered only on tasks the signed-in user posted.
 */
package com.teltano.loochadroid.circle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.adapter.TaskListAdapter;
import com.teltano.loochadroid.circle.cache.CircleTask;
import com.teltano.loochadroid.circle.common.UserProfileNavigator;
import com.teltano.loochadroid.circle.presenter.CommunityTaskPresenter;
import com.teltano.loochadroid.circle.presenter2.CommunityTaskListPresenterImpl;
import com.teltano.loochadroid.circle.view.CommunityTaskView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import java.util.List;

public class ActTaskList extends ActCirclePullToRefreshBase<CommunityTaskPresenter<CommunityTaskView>, ListView> implements View.OnClickListener, AdapterView.OnItemClickListener, TaskListAdapter.TaskActionListener, CommunityTaskView {
    TaskListAdapter adapter;
    Button publishButton;
    View emptyView;

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // Only a pull from the bottom of the list triggers a load, which suits appending further
        // pages rather than reloading the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        // Builds the adapter here so that row clicks and the adapter's per-task callbacks both
        // land on this activity before the list is handed to the base class.
        PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        adapter = new TaskListAdapter(this, 0);
        adapter.setListener(this);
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
        setTitleResource(R.string.str_mission_list);
        setPresenter(new CommunityTaskListPresenterImpl());
        publishButton = (Button) findViewById(R.id.id_publish_mission);
        publishButton.setOnClickListener(this);
        emptyView = findViewById(R.id.id_no_data);
    }

    @Override
    public void onItemSelected(int view) {
        super.onItemSelected(view);
        // Only the "my tasks" menu entry goes to the presenter; every other id is handled by the
        // base class alone.
        if (view == R.id.id_my_misson) {
            getPresenter().onViewClick(view);
        }
    }

    @Override
    public void showTasks(List<CircleTask> list, boolean append) {
        // With append true the items are added to what is shown; with false they replace it.
        adapter.updateItems(list, append);
    }

    @Override
    public void showEmpty(boolean visibel) {
        emptyView.setVisibility(visibel ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageId() {
        return "P_35_5";
    }

    @Override
    public void onChangeState(final CircleTask task, final int type) {
        // Type 1 picks the give-up prompt and type 0 the confirm-payment prompt; any other type
        // leaves the dialog text null.
        String msg = null;
        if (type == 1) {
            msg = getString(R.string.str_circle_task_give_up_tip);
        } else if (type == 0) {
            msg = getString(R.string.str_circle_task_confirm_pay_tip);
        }

        CustomDialog customDialog = new CustomDialog.Builder(ActTaskList.this)
                .setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The same task and type are passed back unchanged, so the presenter
                        // decides what the new state is.
                        getPresenter().changeTaskState(task, type);
                    }
                })
                .setTextContent(msg)
                .setNegativeButtonRes(R.string.cancel, null).build();
        customDialog.setTitle(R.string.download_tips);
        // Back and outside taps cannot close the dialog, so it ends only through confirm or
        // cancel.
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    @Override
    public void onChatUser(CacheUser user) {
        UserProfileNavigator.openProfile(this, user);
    }

    @Override
    public void onAccept(CircleTask item) {
        getPresenter().applyTask(item.communityId, item.taskId);
    }

    @Override
    public void onRepost(CircleTask item) {
        getPresenter().resendTask(item.communityId, item.taskId);
    }

    @Override
    public void onDone(CircleTask item) {
        getPresenter().completeTask(item.communityId, item.taskId);
    }

    @Override
    public void onGiveUp(CircleTask item, int state) {
        getPresenter().cancelTask(item.communityId, item.taskId, state);
    }

    @Override
    public void onItemLongClick(final CircleTask item) {
        // The delete dialog appears only when the task's author id equals the signed-in user id; a
        // long press on anyone else's task does nothing.
        if (TextUtils.equals(item.userId, LoochaCookie.getLoochaUserId())) {
            CustomDialog customDialog = new CustomDialog.Builder(ActTaskList.this)
                    .setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deletion also needs the message id, unlike the other task calls,
                            // which use only the community and task ids.
                            getPresenter().deleteTask(item.communityId, item.messageId, item.taskId);
                        }
                    })
                    .setTextContentRes(R.string.str_task_delete_tip)
                    .setNegativeButtonRes(R.string.cancel, null).build();
            customDialog.setTitle(R.string.download_tips);
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }

    }

    @Override
    public void onItemClick2(CircleTask item) {
        getPresenter().openTaskDetail(item.communityId, item.taskId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CircleTask taskItem = (CircleTask) adapter.getItem(position);
        // A null row is ignored, so a tap that maps to no task opens nothing.
        if (taskItem != null) {
            getPresenter().openTaskDetail(taskItem.communityId, taskItem.taskId);
        }
    }

    @Override
    public void onClick(View v) {
        getPresenter().onViewClick(v.getId());
    }
}
