/*
 * Lists nearby groups in a ListView and lets the user filter them or open the group search screen.
 * The constructor inflates the layout, attaches a NearbyGroupPresenterImpl, and sets a
 * GroupListAdapter on the list. Search text goes to the presenter through searchGroups, with an
 * empty string when the search is cleared. Group lists come in through setGroup, which swaps the
 * adapter's list and redraws it. The adapter binds each Group to a recycled row and forwards row
 * taps to the presenter's openGroup.
 */
package com.teltano.loochadroid.college.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.NearbyGroupPresenterBase;
import com.teltano.loochadroid.college.mvp.presenter.impl.NearbyGroupPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.NearbyGroupView;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupSearch;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;
import java.util.List;

public class NearbyGroupClusterView extends BaseLayout<NearbyGroupPresenterBase<NearbyGroupView>> implements View.OnClickListener, NearbyGroupView, SearchEditText.SearchListener {
	/**
	 * Caches a row's child views in its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class GroupViewHolder {
		public UserAvatarView avatarView;
		public TextView nameView;
		public TextView memberCountView;
		public TextView descView;
		public ImageView notifyIcon;
	}

	RelativeLayout searchLayout;
	GroupListAdapter groupAdapter = null;

	ListView groupListView = null;

	public NearbyGroupClusterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_near_by_group_cluster_view, this);
		// 按钮
		searchLayout = (RelativeLayout) findViewById(R.id.id_search);
		searchLayout.setOnClickListener(this);
		setPresenter(new NearbyGroupPresenterImpl());

		// 内容
		groupAdapter = new GroupListAdapter();
		groupListView = (ListView) findViewById(R.id.content);
		// The list's own divider is set to zero height because each row draws its own id_divider.
		groupListView.setDividerHeight(0);
		groupListView.setAdapter(groupAdapter);
	}

	@Override
	public void setGroup(List<Group> list) {
		// The adapter keeps the given list reference rather than a copy. A null list shows no
		// rows.
		groupAdapter.setGroups(list);
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the search row is handled here, and it opens the group search screen.
		if (id == R.id.id_search) {
			Intent intent = new Intent(getContext(), ActNewGroupSearch.class);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

	@Override
	public void onPageStarted(String url) {

	}

	@Override
	public void onPageFinished(String url) {

	}

	@Override
	public void onPageError() {

	}

	public class GroupListAdapter extends BaseAdapter {
		/**
		 * The list starts empty, so getCount is 0 before the first setGroup.
		 */
		private List<Group> groups = new ArrayList<Group>();

		public void setGroups(List<Group> groups) {
			this.groups = groups;
		}

		@Override
		public int getCount() {
			return (groups == null ? 0 : groups.size());
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_my_group_view_content_item, null);
				viewHolder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_new_group_my_group_logo);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_group_name);
				viewHolder.memberCountView = (TextView) convertView.findViewById(R.id.id_member_count);
				viewHolder.descView = (TextView) convertView.findViewById(R.id.id_group_desc);
				viewHolder.notifyIcon = (ImageView) convertView.findViewById(R.id.id_notify);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			// A fresh listener is set on every bind and captures this row's position, so a
			// recycled row opens the group it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getPresenter().openGroup(groups.get(position));
				}
			});

			String logo = groups.get(position).logo;
			final String groupName = groups.get(position).name;
			String memberCount = groups.get(position).member_count;
			final String groupDesc = groups.get(position).description;
			// A null receiveMsg is read as Group.NOTIFY.
			int notifyFlag = groups.get(position).receiveMsg == null ? Group.NOTIFY : groups.get(position).receiveMsg;
			// A group without a logo gets the default group icon.
			if (logo != null) {
				viewHolder.avatarView.setAvatar(logo);
			} else {
				viewHolder.avatarView.setImageResource(R.drawable.ic_group_default);
			}

			if (groupName != null) {
				viewHolder.nameView.setText(groupName);
			} else {
				viewHolder.nameView.setText("");
			}
			// An empty member count is shown as 0, and max_member is appended as it stands. For
			// example, "" with a max of 50 shows "0/50".
			if (TextUtils.isEmpty(memberCount)) {
				memberCount = "0";
			}

			viewHolder.memberCountView.setText(memberCount + "/" + groups.get(position).max_member);

			if (groupDesc != null) {
				viewHolder.descView.setText(groupDesc);
			} else {
				viewHolder.descView.setText("");
			}
			// Only the last row hides its divider, and INVISIBLE keeps its space. The else branch
			// is needed because a recycled row may arrive with its divider hidden.
			if (position == getCount() - 1) {
				convertView.findViewById(R.id.id_divider).setVisibility(View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.id_divider).setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	@Override
	public void onSearchChanged(String text) {
		// Every text change sends the whole current text to the presenter.
		getPresenter().searchGroups(text);
	}

	@Override
	public void onSearchCleared() {
		getPresenter().searchGroups("");
	}
}
