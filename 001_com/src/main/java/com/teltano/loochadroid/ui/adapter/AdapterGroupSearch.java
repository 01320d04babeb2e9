/*
 * Shows group search results from an in-memory list of CacheGroup objects, which starts empty.
 * Each row shows the logo or a default image, the name, the member count, the description and a
 * notify icon. Rows reuse recycled views through a holder. Tapping a row records an event and
 * opens that group's detail through GroupOpener.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterGroupSearch extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<CacheGroup> groups;
	
	public AdapterGroupSearch(Context context) {
		this.context = context;
		this.groups = new ArrayList<CacheGroup>();
	}
	
	@Override
	public int getCount() {
		return groups.size();
	}
	
	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable if the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupSearchViewHolder holder;
		// Only a new view is inflated and gets the click listener and holder; recycled views reuse
		// them from the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_my_group_content_item, null);
			holder = new GroupSearchViewHolder();
			holder.logo = (UserAvatarView) convertView
					.findViewById(R.id.id_new_group_my_group_logo);
			holder.name = (TextView) convertView
					.findViewById(R.id.id_group_name);
			holder.memberCount = (TextView) convertView
					.findViewById(R.id.id_member_count);
			holder.description = (TextView) convertView
					.findViewById(R.id.id_group_desc);
			holder.moreIcon = (ImageView) convertView
					.findViewById(com.teltano.loochadroid.vr.R.id.id_more);
			holder.notifyIcon = (ImageView) convertView
					.findViewById(R.id.id_notify);
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (GroupSearchViewHolder) convertView.getTag();
		}

		CacheGroup group = (CacheGroup)getItem(position);
		String logo = group.logo;
		// An empty or null logo falls back to the default group drawable instead of loading an
		// avatar.
		if (!TextUtils.isEmpty(logo)) {
			holder.logo.setAvatar(logo);
		} else {
			holder.logo.setImageResource(R.drawable.ic_group_default);
		}
		holder.name.setText(group.name);
		// member_count is a string; for example "12" becomes 12 in the formatted text, while null
		// or non-numeric text makes parseInt throw.
		int memberCount = Integer.parseInt(group.member_count);
		holder.memberCount.setText(context.getString(
				R.string.str_students_counts, memberCount));
		holder.description.setText(group.description);
		// The notify icon is shown only when notifyFlag is 0; any other value hides it.
		holder.notifyIcon.setVisibility(group.notifyFlag == 0 ? View.VISIBLE
				: View.GONE);

		// The bound group is retagged on every bind, so onClick opens the group the recycled row
		// currently shows.
		convertView.setTag(R.id.id_group, group);
		return convertView;
	}

	@Override
	public void onClick(View v) {
        StatisticsAgentUtil.onEvent(context, "E_15_22_1");
		CacheGroup group = (CacheGroup) v.getTag(R.id.id_group);
		openGroup(context, group);
	}

	/**
	 * Passes the group with the fixed arguments null, null, false and 1 to
	 * GroupOpener.openGroupDetail.
	 */
	public static void openGroup(Context context, CacheGroup group) {
		GroupOpener.openGroupDetail(context, group, null, null, false, 1);
	}

	class GroupSearchViewHolder{
		public UserAvatarView logo;
		public TextView name;
		public TextView memberCount;
		public TextView description;
		public ImageView moreIcon;
		public ImageView notifyIcon;
	}
}
