/*
 * Lists the user's tasks in two tabs, sent (type 1) and accepted (type 2), each with its own
 * TaskListAdapter, while one pull-to-refresh ListView shows whichever adapter is current. Checking
 * a radio button records the type in selectedType, asks the presenter to switchTab and swaps the
 * adapter. The presenter pushes rows back through showMissions. The adapters' action callbacks
 * forward a task's community and task ids to the matching presenter call, and state changes and
 * deletion first go through a non-cancelable confirmation dialog.
 */
package com.teltano.loochadroid.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.adapter.TaskListAdapter;
import com.teltano.loochadroid.circle.cache.CircleTask;
import com.teltano.loochadroid.circle.common.ContentTypeRegistry;
import com.teltano.loochadroid.circle.presenter.MessageListContract;
import com.teltano.loochadroid.circle.presenter2.MessageListPresenter;
import com.teltano.loochadroid.circle.view.MessageListView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import java.util.List;

public class ActMyTask extends ActCirclePullToRefreshBase<MessageListContract<MessageListView>, ListView> implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, TaskListAdapter.TaskActionListener, MessageListView {
    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // Refresh is only triggered by pulling at the end of the list.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
	    tabGroup = (RadioGroup) findViewById(R.id.id_mission_radio_group);
	    sendRadio = (RadioButton) tabGroup.findViewById(R.id.id_send_mission);
	    acceptRadio = (RadioButton) tabGroup.findViewById(R.id.id_accept_mission);
	    tabGroup.setOnCheckedChangeListener(this);
	    listView = pullListView.getRefreshableView();
	    listView.setOnItemClickListener(this);
	    // The second argument matches the tab type codes used by selectedType: 1 for sent, 2 for
	    // accepted.
	    sendAdapter = new TaskListAdapter(this, 1);
	    sendAdapter.setListener(this);
	    acceptAdapter = new TaskListAdapter(this, 2);
	    acceptAdapter.setListener(this);
	    // The sent adapter is shown first, in step with the initial selectedType of 1.
	    pullListView.getRefreshableView().setAdapter(sendAdapter);
        return pullListView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_my_mission_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_my_mission_list);
	    setPresenter(new MessageListPresenter());
	    publishButton = (Button) findViewById(R.id.id_publish_mission);
	    // The publish button from the shared layout is hidden on this screen.
	    publishButton.setVisibility(View.GONE);
	    noDataView = findViewById(R.id.id_no_data);
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// switchTab runs before the adapter swap; a checked id other than the two tabs changes
		// nothing.
		if(checkedId == R.id.id_send_mission){
			selectedType = 1;
			getPresenter().switchTab(selectedType);
			listView.setAdapter(sendAdapter);
	    }else if(checkedId == R.id.id_accept_mission){
			selectedType = 2;
			getPresenter().switchTab(selectedType);
			listView.setAdapter(acceptAdapter);
	    }
	}

	@Override
	public void showMissions(boolean isSend, List<CircleTask> list, boolean isRefresh) {
		// isSendTab records the tab the presenter last filled; onItemClick reads from the adapter
		// of the selected tab.
		isSendTab = isSend;
		// A null list still goes to updateItems along with isRefresh, and the empty-state view is
		// shown. Any non-null list, even an empty one, hides it.
		if(isSend){
			if(list!=null){
				sendAdapter.updateItems(list, isRefresh);
				noDataView.setVisibility(View.GONE);
			}else{
				sendAdapter.updateItems(list, isRefresh);
				noDataView.setVisibility(View.VISIBLE);
			}
		}else{
			if(list!=null){
				acceptAdapter.updateItems(list, isRefresh);
				noDataView.setVisibility(View.GONE);
			}else{
				acceptAdapter.updateItems(list, isRefresh);
				noDataView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onChangeState(final CircleTask task, final int type) {
		String msg = null;
		// Type 1 uses the give-up tip and type 0 the confirm-pay tip. Any other type leaves msg
		// null and the dialog still opens.
		if(type == 1){//放弃
			msg = getString(R.string.str_circle_task_give_up_tip);
		}else if(type == 0){
			msg = getString(R.string.str_circle_task_confirm_pay_tip);
		}
		CustomDialog dialog = new CustomDialog.Builder(this).setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button passes the same task and type on to the presenter; the
				// negative button has no listener and only closes the dialog.
				getPresenter().changeTaskState(task, type);
			}
		}).setTextContent((CharSequence) msg).setNegativeButtonRes(R.string.cancel, null).build();
		dialog.setTitle(R.string.download_tips);
		// The back key and touches outside the dialog do not dismiss it, so only its buttons can
		// close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	@Override
	public void onChatUser(CacheUser user) {
        // The target activity class comes from AppDelegate, and the user travels in the
        // "cache_user" extra.
        Intent msgIntent = new Intent(this, AppDelegate.getInstance().getVideoActivity());
        msgIntent.putExtra("cache_user", user);
        startActivity(msgIntent);
	}

	@Override
	public void onAccept(CircleTask task) {
		getPresenter().applyTask(task.communityId, task.taskId);
	}

	@Override
	public void onDone(CircleTask task) {
        getPresenter().completeTask(task.communityId, task.taskId);
	}

	@Override
	public void onRepost(CircleTask task) {
        getPresenter().resendTask(task.communityId, task.taskId);
	}

	@Override
	public void onGiveUp(CircleTask task, int state) {
        getPresenter().cancelTask(task.communityId, task.taskId, state);
	}

	@Override
	public void onItemLongClick(final CircleTask task) {
		// Deletion is offered only when ContentTypeRegistry.isSpecialType accepts the task's
		// community id; otherwise a long press does nothing.
		if(ContentTypeRegistry.isSpecialType(task.communityId)){
			CustomDialog dialog = new CustomDialog.Builder(this).setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Unlike the other actions, deletion also sends the task's messageId.
					getPresenter().deleteTask(task.communityId, task.messageId, task.taskId);
				}
			}).setTextContentRes(R.string.str_task_delete_tip).setNegativeButtonRes(R.string.cancel, null).build();
			dialog.setTitle(R.string.download_tips);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

	}

	@Override
	public void onItemClick2(CircleTask task) {
		getPresenter().openTaskDetail(task.communityId, task.taskId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CircleTask task = null;
		// The position is used directly as an index into the adapter chosen by selectedType, and a
		// null item is skipped.
		if(selectedType == 1){
			task = (CircleTask) sendAdapter.getItem(position);
		}else{
			task = (CircleTask) acceptAdapter.getItem(position);
		}
		if(task!=null){
			getPresenter().openTaskDetail(task.communityId, task.taskId);
		}
	}

	private boolean isSendTab = true;
	RadioGroup tabGroup;
	RadioButton sendRadio;
	RadioButton acceptRadio;
	Button publishButton;
	private ListView listView;
	View noDataView;

	TaskListAdapter sendAdapter;
	TaskListAdapter acceptAdapter;
	/**
	 * 1 selects the sent tab and 2 the accepted tab; onItemClick reads it to pick the adapter.
	 */
	int selectedType = 1;
}
