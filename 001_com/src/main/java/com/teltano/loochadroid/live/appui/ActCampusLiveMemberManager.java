/*
 * Lists the users of a live video room in a pull-to-refresh list under a member-count header, and
 * lets a manager mute or unmute them. The base class calls createPullRefreshView to build the
 * list, which is first filled with the room members held by LiveHelper; the presenter then pushes
 * updates through showMembers, showMemberCount and setManager. Each row's clickable views carry
 * their VideoRoomUser as a tag, so one click handler in the adapter sends avatar or row taps to
 * the profile and manager-button taps to showMuteDialog.
 */
package com.teltano.loochadroid.live.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LiveHelper;
import com.teltano.loochadroid.live.model.server.VideoRoomUser;
import com.teltano.loochadroid.live.mvp.presenter.LiveMemberManagerPresenter;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveUserListPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveMemberManagerView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.TranslationDialog;

import java.util.ArrayList;
import java.util.List;

public class ActCampusLiveMemberManager extends ActSlidingPullToRefreshBase<LiveMemberManagerPresenter<LiveMemberManagerView>,ListView> implements LiveMemberManagerView {
	PullToRefreshListView listView;
	MemberAdapter adapter;
	TextView countView;
	/**
	 * Decides whether rows show the manager button; false by default, so the button stays hidden
	 * until the presenter calls setManager.
	 */
	boolean isManager = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.live_memeber_manager);
		setPresenter(new LiveUserListPresenter());
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	/**
	 * The list is looked up by id, so the body layout from getBodyLayoutId must already be
	 * inflated when the base class calls this. The header is added before setAdapter, which older
	 * ListView versions require, and it occupies the first position of the inner ListView.
	 */
	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		View groupView = LayoutInflater.from(this).inflate(R.layout.layout_live_group_view, null);
		countView = (TextView) groupView.findViewById(R.id.id_group_title);
		listView = (PullToRefreshListView) findViewById(R.id.id_member_list);
		listView.getRefreshableView().addHeaderView(groupView);
		adapter = new MemberAdapter(this);
		listView.getRefreshableView().setAdapter(adapter);
		showMembers(LiveHelper.getInstance().getRoomMembers());
		return listView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_live_fans_manager;
	}

	@Override
	public void showMembers(List<VideoRoomUser> beans) {
		adapter.setMembers(beans);
	}

	@Override
	public void showMemberCount(String count) {
		// The count string is passed as the format argument of the live_member_count resource.
		countView.setText(getResources().getString(R.string.live_member_count,count));
	}

	@Override
	public void setManager(boolean isManager) {
		// Rows already on screen are bound again so their button visibility follows the new value.
		this.isManager = isManager;
		adapter.notifyDataSetChanged();
	}

	/**
	 * State 1 is treated as muted: the dialog offers only cancel-mute, which sends state 0; any
	 * other state offers only mute, which sends 1. The single menu item is index 0 in both cases.
	 */
	public void showMuteDialog(final VideoRoomUser user){

		TranslationDialog dialogView ;
		if(user.state == 1){
			String[] menuItems = new String[]{
					getString(R.string.str_live_cancel_mute)
			};
			dialogView= new TranslationDialog.Builder(this, 0).setItems(menuItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							getPresenter().changeUserState(user.user.id, 0);
							break;
					}
				}
			}).build();
		} else {
			String[] menuItems = new String[]{
					getString(R.string.live_mute)
			};
			dialogView= new TranslationDialog.Builder(this, 0).setItems(menuItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							getPresenter().changeUserState(user.user.id, 1);
							break;
					}
				}
			}).build();
		}
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.show();
	}

	class MemberAdapter extends BaseAdapter implements View.OnClickListener {
		Context context;
		List<VideoRoomUser> members;
		/**
		 * Keeps the passed list reference itself; it must be non-null because getCount calls size
		 * on it.
		 */
		public void setMembers(List<VideoRoomUser> members) {
			this.members= members ;
			notifyDataSetChanged();
		}

		public MemberAdapter(Context context) {
			this.context = context;
			this.members = new ArrayList<VideoRoomUser>();
		}


		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are inflated and listeners attached once per new row. Tags are rewritten on every
		 * bind, so a recycled row's clicks resolve to its current bean.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder memberViewHolder;
			if (convertView == null) {
				memberViewHolder = new MemberViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_fans_manager_item, null);
				memberViewHolder.contentArea = convertView.findViewById(R.id.id_content_area);
				memberViewHolder.avatarView = (LoadableImageView) convertView.findViewById(com.teltano.loochashareutil.R.id.id_avatar);
				memberViewHolder.nameView = (TextView) convertView.findViewById(com.teltano.loochashareutil.R.id.id_name);
				memberViewHolder.conditionView = (TextView) convertView.findViewById(R.id.id_condition);
				memberViewHolder.managerButton = (TextView) convertView.findViewById(R.id.id_manager);
				memberViewHolder.avatarView.setOnClickListener(this);
				memberViewHolder.managerButton.setOnClickListener(this);
				memberViewHolder.contentArea.setOnClickListener(this);
				convertView.setTag(memberViewHolder);
			} else {
				memberViewHolder = (MemberViewHolder) convertView.getTag();
			}
			// Set on every bind because a recycled row keeps the visibility of the member it
			// showed before.
			if(isManager){
				memberViewHolder.managerButton.setVisibility(View.VISIBLE);
			}else{
				memberViewHolder.managerButton.setVisibility(View.GONE);
			}
			VideoRoomUser bean = (VideoRoomUser) getItem(position);
			if(bean !=null){
				memberViewHolder.avatarView.load(bean.user.avatar);
				memberViewHolder.nameView.setText(bean.user.name);
				// The muted label is visible only for state 1, matching showMuteDialog; states 0,
				// 2 and 3 hide it, and any other value leaves a recycled row's label as it was.
				switch (bean.state){
					case 0:
					case 2:
					case 3:
						memberViewHolder.conditionView.setVisibility(View.GONE);
						break;
					case 1:
						memberViewHolder.conditionView.setVisibility(View.VISIBLE);
						break;
				}
			}
			// Tags are written even when the bean is null.
			memberViewHolder.avatarView.setTag(R.id.cache_element,bean);
			memberViewHolder.managerButton.setTag(R.id.cache_element, bean);
			memberViewHolder.contentArea.setTag(R.id.cache_element, bean);
			return convertView;
		}

		/**
		 * The avatar id comes from the shared util R class; the avatar and the content area both
		 * open the profile.
		 */
		@Override
		public void onClick(View v) {
			VideoRoomUser bean = (VideoRoomUser) v.getTag(R.id.cache_element);
			switch (v.getId()){
				case com.teltano.loochashareutil.R.id.id_avatar:
				case R.id.id_content_area:
					getPresenter().openUserProfile(bean);
					break;
				case R.id.id_manager:
					showMuteDialog(bean);
					break;
			}
		}

		private class MemberViewHolder{
			View contentArea;
			LoadableImageView avatarView;
			TextView nameView;
			TextView conditionView;
			TextView managerButton;
		}
	}
}
