/*
 * Lets the user pick people from a task's receiver list and submit them for a report through a
 * ReportReceiversPresenter. The presenter delivers the list through showReceivers, which fills the
 * adapter and resets the title bar counts. Each row has a check box. The adapter keeps the chosen
 * users in selectedUsers and updates the title's selected count on every check change. The confirm
 * button passes that same list to the presenter's startReport.
 */
package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.presenter2.ReportReceiversPresenter;
import com.teltano.loochadroid.circle.presenter.ReportReceiversContract;
import com.teltano.loochadroid.circle.view.ReportReceiversView;
import com.teltano.loochadroid.model.server.TaskReceiveInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActSelectReport extends ActSlidingFrame<ReportReceiversContract<ReportReceiversView>> implements View.OnClickListener,ReportReceiversView {
	ListView listView;
	TextView titleView;
	TextView confirmView;
	ReceiverAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_select_report);
		setTitleResource(R.string.str_select_report);
		titleView = (TextView) findViewById(R.id.id_name_tip);
		confirmView = (TextView) findViewById(R.id.id_confirm);
		listView = (ListView) findViewById(R.id.id_circle_station_list);
		adapter = new ReceiverAdapter(this);
		listView.setAdapter(adapter);
		// The title starts at zero people and zero selected until receivers arrive.
		titleView.setText(getString(R.string.str_select_report_people_title_bar, "0", "0"));
		confirmView.setOnClickListener(this);
		setPresenter2(new ReportReceiversPresenter());
	}

	@Override
	public void showReceivers(List<TaskReceiveInfo> receivers,boolean append) {
		// The total drops one entry and floors at zero, so 5 receivers show 4 and an empty list
		// shows 0 rather than -1. The selected count shown is set to 0 here.
		adapter.updateReceivers(receivers,append);
		// the first entry is the task publisher, so it is not counted
		titleView.setText(getString(R.string.str_select_report_people_title_bar, String.valueOf(Math.max(receivers.size() - 1,0)), "0"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_confirm) {
			// The adapter's live selectedUsers list is passed, not a copy.
			getPresenter().startReport(adapter.selectedUsers);
		}
	}

	private class ReceiverAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
		Context context;
		List<TaskReceiveInfo> receivers;
		/**
		 * Holds the users whose check box is on. contains and remove rely on UserEntity.equals.
		 */
		ArrayList<UserEntity> selectedUsers;

		public ReceiverAdapter(Context context) {
			this.context = context;
			this.receivers = new ArrayList<TaskReceiveInfo>();
			this.selectedUsers = new ArrayList<UserEntity>();
		}

		/**
		 * append=false replaces all rows and append=true adds the page after them. selectedUsers
		 * is left untouched either way.
		 */
		public void updateReceivers(List<TaskReceiveInfo> apartReceivers,boolean append) {
			if(!append){
				this.receivers.clear();
			}
			this.receivers.addAll(apartReceivers);
			notifyDataSetChanged();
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
			ReceiverViewHolder receiverViewHolder;
			if (convertView == null) {
				receiverViewHolder = new ReceiverViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_select_report_item, null);
				receiverViewHolder.avatarView = (LoadableImageView) convertView.findViewById(R.id.id_avatar);
				receiverViewHolder.nameView = (TextView) convertView.findViewById(R.id.id_name);
				receiverViewHolder.postView = (TextView) convertView.findViewById(R.id.id_report_post);
				receiverViewHolder.selectCheck = (CheckBox) convertView.findViewById(R.id.id_select_check);
				// The listener is attached once per inflated view; which user it changes comes
				// from the tag set on each bind.
				receiverViewHolder.selectCheck.setOnCheckedChangeListener(this);
				convertView.setTag(receiverViewHolder);
			} else {
				receiverViewHolder = (ReceiverViewHolder) convertView.getTag();
			}
			TaskReceiveInfo taskReceiveInfo = receivers.get(i);
			UserEntity user = taskReceiveInfo.user;
			receiverViewHolder.avatarView.load(user.avatar);
			receiverViewHolder.nameView.setText(user.name);
			// Row 0 is labelled and coloured as the task sender, and every other row as a
			// receiver.
			receiverViewHolder.postView.setText(i == 0 ? R.string.str_task_send_people : R.string.str_task_receive_people);
			receiverViewHolder.postView.setBackgroundResource(i == 0 ? R.drawable.bg_task_send : R.drawable.bg_task_receive);
			// The tag must be set before setChecked. setChecked calls onCheckedChanged when the
			// state changes, and that handler reads this tag. With the old tag, a recycled row
			// would add or remove the user it showed before.
			receiverViewHolder.selectCheck.setTag(R.id.id_content, user);
			// Restoring the state from selectedUsers keeps a recycled check box from carrying over
			// another row's check.
			receiverViewHolder.selectCheck.setChecked(selectedUsers.contains(user));
			// the current user cannot select himself
			if(TextUtils.equals(taskReceiveInfo.user.id, LoochaCookie.getLoochaUserId())){
				receiverViewHolder.selectCheck.setVisibility(View.GONE);
			}else {
				// Both branches set visibility because a recycled row may come from the current
				// user's row. TextUtils.equals also counts two null ids as equal.
				receiverViewHolder.selectCheck.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			UserEntity user = (UserEntity) buttonView.getTag(R.id.id_content);
			if (!isChecked) {
				selectedUsers.remove(user);
			} else if (!selectedUsers.contains(user)) {
				selectedUsers.add(user);
			}
			titleView.setText(getString(R.string.str_select_report_people_title_bar, String.valueOf(Math.max(receivers.size() - 1, 0)), String.valueOf(selectedUsers.size())));
		}

		private class ReceiverViewHolder {
			LoadableImageView avatarView;
			TextView nameView;
			TextView postView;
			CheckBox selectCheck;
		}
	}
}
