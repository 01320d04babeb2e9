/*
 * Shows a list of groups with pull-to-refresh at both ends. UserGroupPresenter drives the loading:
 * it pushes pages back through setGroups, which replaces or appends to the adapter's list, and it
 * receives taps through onGroupClick. The list gets an empty header view. The "title" extra
 * changes the title, and the "click_to_back" extra changes the reported page name.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupListContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserGroupPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupListView3;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusGroupsList extends ActSlidingPullToRefreshBase<GroupListContract<GroupListView3>,ListView> implements AdapterView.OnItemClickListener,GroupListView3 {
    private PullToRefreshListView listView;
	private GroupsAdapter adapter;
	/**
	 * Set from the "click_to_back" extra; in this class it only switches getPageName to a fixed
	 * page name.
	 */
	boolean clickToBack = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource title is the default, and a "title" extra replaces it.
		setTitleResource(R.string.relate_group_to_ta);
		if (getIntent() != null && getIntent().hasExtra("title")) {
			setTitleText(getIntent().getStringExtra("title"));
		}
		if(getIntent() != null && getIntent().hasExtra("click_to_back")){
			clickToBack = getIntent().getBooleanExtra("click_to_back", false);
		}
		setPresenter(new UserGroupPresenter());
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	/**
	 * Configures the list with no selector highlight and no divider, adds an empty header row, and
	 * wires the adapter and click listener before handing the view to the base class.
	 */
	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_list);
        listView.getRefreshableView().setSelector(R.drawable.transparent);
        listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
        listView.getRefreshableView().setDividerHeight(0);
		// Because of this empty header view, ListView wraps the adapter, so click positions count
		// the header row.
		View headerView = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(params);
		listView.getRefreshableView().addHeaderView(headerView);
		adapter = new GroupsAdapter(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_campus_groups_list;
	}

	@Override
	public String getPageName() {
		return clickToBack ? "P_5_10" : super.getPageName();
	}

	@Override
	public void setGroups(List<CacheGroup> groups, boolean append) {
		adapter.updateGroups(groups, append);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Takes the wrapping adapter from the AdapterView, which accounts for the header offset;
		// the header row yields null and is skipped by the check below.
		CacheGroup group = (CacheGroup) adapterView.getAdapter().getItem(position);
		if (group != null) {
			getPresenter().onGroupClick(group);
		}
	}

	static class GroupViewHolder {
		public LoadableImageView logoView;
		public TextView nameView;
		public TextView signatureView;
		public TextView countView;
	}

	class GroupsAdapter extends BaseAdapter {
		private Context context;
		private List<CacheGroup> groups;

		public GroupsAdapter(Context context) {
			this.context = context;
			this.groups = new ArrayList<CacheGroup>();
		}

		/**
		 * When append is true, a page is added after the current rows; when false, the whole list
		 * is replaced. Either way the list view is redrawn.
		 */
		public void updateGroups(List<CacheGroup> groups, boolean append) {
			if (append)
				this.groups.addAll(groups);
			else {
				this.groups.clear();
				this.groups.addAll(groups);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions yield null instead of throwing.
			return position < 0 || position >= groups.size() ? null : groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			// A new row inflates the item layout and caches its child views in the tag; a recycled
			// row reuses them.
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_loocha_groups_item, null);
				holder = new GroupViewHolder();
				holder.logoView = (LoadableImageView) convertView.findViewById(R.id.id_loocha_groups_item_logo);
				// The logo is made non-clickable so that taps on it reach the row's item click.
				holder.logoView.setClickable(false);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_loocha_groups_item_name);
				holder.signatureView = (TextView) convertView.findViewById(R.id.id_loocha_groups_item_signature);
				holder.countView = (TextView) convertView.findViewById(R.id.id_loocha_groups_item_count);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			CacheGroup group = groups.get(position);
			if (group == null) {
				convertView = null;
			} else {
				holder.logoView.load(group.logo);
				holder.nameView.setText(group.name);
				holder.signatureView.setText(group.description);
				// For example, member_count 12 and max_member 200 fill the count text with "12"
				// and "200"; a member count of 0 or less hides the count line.
				int memberCount = Integer.valueOf(group.member_count);
				int maxCount = Integer.valueOf(group.max_member);
				if (memberCount > 0) {
					holder.countView.setVisibility(View.VISIBLE);
					holder.countView.setText(context.getString(R.string.group_member_item_count_new,
						String.valueOf(memberCount),String.valueOf(maxCount)));
				} else {
					holder.countView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}
}
