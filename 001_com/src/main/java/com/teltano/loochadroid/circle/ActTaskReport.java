package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.circle.presenter.TaskReportContract;
import com.teltano.loochadroid.circle.presenter2.TaskReportPresenter;
import com.teltano.loochadroid.circle.view.TaskReportView;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.model.server.TaskReceiveInfo;
import com.teltano.loochadroid.model.server.TaskReceiveListObj;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A circle task's page (extras "enterprise_id" and "task_id"): its words, pay and takers. The poster
 * of an open task picks takers among those who applied; a chosen taker reports and finishes.
 */
public class ActTaskReport extends ActSlidingFrame<TaskReportContract<TaskReportView>> implements View.OnClickListener, TaskReportView {
	TextView contentView;
	TextView payView;
	ListView listView;
	TextView pickButton;
	TextView reportButton;
	TextView finishButton;
	ReceiverAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_task_report);
		setTitleResource(R.string.str_task_detail);
		contentView = (TextView) findViewById(R.id.id_content_text);
		payView = (TextView) findViewById(R.id.id_content_task_pay);
		listView = (ListView) findViewById(R.id.id_circle_station_list);
		pickButton = (TextView) findViewById(R.id.id_confirm);
		reportButton = (TextView) findViewById(R.id.id_report);
		finishButton = (TextView) findViewById(R.id.id_content_done);
		adapter = new ReceiverAdapter(this);
		listView.setAdapter(adapter);
		pickButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		setPresenter2(new TaskReportPresenter());
	}

	@Override
	public void showTask(CommunityTask task) {
		if (task.attaches != null && !task.attaches.isEmpty()) {
			contentView.setText(task.attaches.get(0).m);
		}
		payView.setText(getString(R.string.str_pay_price, StringUtil.formatPrice(task.everyPrice == null ? 0 : task.everyPrice)));
		int state = task.state == null ? CommunityTask.STATE_TASK_CREATE : task.state;
		int personalState = task.personalState == null ? CommunityTask.PERSONAL_STATE_TASK_UNAPPLY : task.personalState;
		// the poster picks while the task is open; reports follow once takers are chosen
		adapter.picking = personalState == CommunityTask.PERSONAL_STATE_TASK_PUBLISHER && state == CommunityTask.STATE_TASK_CREATE;
		adapter.notifyDataSetChanged();
		pickButton.setVisibility(adapter.picking ? View.VISIBLE : View.GONE);
		reportButton.setVisibility(state == CommunityTask.STATE_TASK_SELECT_APPLYER ? View.VISIBLE : View.GONE);
		finishButton.setVisibility(personalState == CommunityTask.PERSONAL_STATE_TASK_ASSIGN ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showReceivers(TaskReceiveListObj receivers) {
		adapter.receivers.clear();
		if (receivers.list != null) {
			adapter.receivers.addAll(receivers.list);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_confirm) {
			CommunityTask picked = new CommunityTask();
			picked.applyUserIds = new ArrayList<UserEntity>(adapter.selectedUsers);
			picked.choiceNum = picked.applyUserIds.size();
			getPresenter().executeTask(picked);
		} else if (v.getId() == R.id.id_content_done) {
			getPresenter().finishTask();
		} else {
			getPresenter().onViewClick(v.getId());
		}
	}

	private class ReceiverAdapter extends BaseAdapter implements View.OnClickListener {
		Context context;
		List<TaskReceiveInfo> receivers = new ArrayList<TaskReceiveInfo>();
		ArrayList<UserEntity> selectedUsers = new ArrayList<UserEntity>();
		boolean picking;

		public ReceiverAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return receivers.size();
		}

		@Override
		public Object getItem(int i) {
			return receivers.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_select_report_item, null);
				convertView.findViewById(R.id.id_report_post).setVisibility(View.GONE);
				convertView.findViewById(R.id.id_select_check).setOnClickListener(this);
			}
			UserEntity user = receivers.get(i).user;
			((LoadableImageView) convertView.findViewById(R.id.id_avatar)).load(user.avatar);
			((TextView) convertView.findViewById(R.id.id_name)).setText(user.name);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.id_select_check);
			check.setTag(R.id.id_content, user);
			check.setChecked(selectedUsers.contains(user));
			check.setVisibility(picking ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			UserEntity user = (UserEntity) v.getTag(R.id.id_content);
			selectedUsers.remove(user);
			if (((CheckBox) v).isChecked()) {
				selectedUsers.add(user);
			}
		}
	}
}
