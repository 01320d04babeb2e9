/*
 * Pages a list of groups through a ViewPager, three groups per page. Page views come from the
 * itemViews pool. A null position tag marks a view as free; instantiateItem claims it and
 * destroyItem frees it again. Each page fills its three slots through bindGroupItem. A tap on a
 * slot opens that group by id.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochashareutil.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门小组 Adapter，每页显示三个小组
 */
public class AdapterGroupHot extends PagerAdapter implements OnClickListener {
	/**
	 * Holds every page view ever inflated. A view's position tag is its page index while it is
	 * attached, and null while it is free for reuse.
	 */
	private List<View> itemViews = new ArrayList<View>();

	private List<Group> groups;
	private Context context;

	public AdapterGroupHot(Context context) {
		this.context = context;
		groups = new ArrayList<Group>();
	}

	/**
	 * Rounds up, so a partly filled last page still counts. For example, 7 groups give ceil(7/3) =
	 * 3 pages, and 0 groups give 0 pages. The float cast keeps integer division from dropping the
	 * last page.
	 */
	@Override
	public int getCount() {
		// 每页三个小组，不足三个也占一页
		return (int) Math.ceil((float)(groups.size()) / 3);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Finds the view by its stored page index. Clearing the tag lets obtainItemView reuse it.
		View itemView = findItemViewByPosition(position);
		if (itemView != null) {
			container.removeView(itemView);
			itemView.setTag(R.id.position, null);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = obtainItemView();
		container.addView(itemView);
		// The tag must be set here so that destroyItem can find this view later.
		itemView.setTag(R.id.position, position);
		GroupHotHolder holder = (GroupHotHolder) itemView.getTag();
		bindGroupItem(holder, position, 0);
		bindGroupItem(holder, position, 1);
		bindGroupItem(holder, position, 2);
		return itemView;
	}

	public void bindGroupItem(GroupHotHolder holder, final int position, int index) {
		// 将页内位置换算为小组列表中的下标
		index = position * 3 + index;
		// Turns a slot into an absolute group index. For example, page 2, slot 1 gives index 7,
		// and 7 % 3 = 1 picks the slot. With 7 groups, index 7 is past the end, so that slot is
		// hidden. The default image is set first so a slot bound again does not keep an old logo.
		holder.logoViews[index % 3].setDefaultImage(com.teltano.loochadroid.R.drawable.ic_group_default);
		if (index < groups.size()) {
			final Group model = groups.get(index);
			holder.groupViews[index % 3].setVisibility(View.VISIBLE);
			holder.logoViews[index % 3].setAvatar(model.logo);
			holder.nameViews[index % 3].setText(model.name);
			holder.memberCountViews[index % 3].setText(context.getString(
					com.teltano.loochadroid.college.R.string.new_group_member_count,
					TextUtils.isEmpty(model.member_count) ? "0" : model.member_count));
			holder.logoViews[index % 3].setInnerClickable(false);
			holder.groupViews[index % 3].setOnClickListener(this);
			// Stores the absolute group index that onClick reads back.
			holder.groupViews[index % 3].setTag(R.id.position, index);
		} else {
			// INVISIBLE keeps the empty slot's width, so the groups on a short last page stay in
			// their columns. Removing the listener stops taps on the hidden slot.
			holder.groupViews[index % 3].setVisibility(View.INVISIBLE);
			holder.groupViews[index % 3].setOnClickListener(null);
		}
	}

	/**
	 * 按页面位置查找对应的itemView
	 */
	private View findItemViewByPosition(int position) {
		View itemView = null;
		for (View view : itemViews) {
			Integer itemPosition = (Integer) view.getTag(R.id.position);
			if (itemPosition != null && itemPosition == position) {
				itemView = view;
				break;
			}
		}
		return itemView;
	}

	/**
	 * 从队列中获取可用的itemView，没有则新建
	 */
	private View obtainItemView() {
		View itemView = null;
		// A view with no position tag is not attached to any page and can be reused.
		for (View view : itemViews) {
			Integer position = (Integer) view.getTag(R.id.position);
			if (position == null) {
				itemView = view;
				break;
			}
		}
		if (itemView == null) {
			// Inflates a new page and keeps its three slots in the holder arrays at indexes 0 to
			// 2, matching index % 3 in bindGroupItem.
			itemView = LayoutInflater.from(context).inflate(com.teltano.loochadroid.college.R.layout.layout_group_hot_item, null);
			GroupHotHolder holder = new GroupHotHolder();
			holder.groupViews[0] = itemView.findViewById(com.teltano.loochadroid.college.R.id.id_new_group_1);
			holder.groupViews[1] = itemView.findViewById(com.teltano.loochadroid.college.R.id.id_new_group_2);
			holder.groupViews[2] = itemView.findViewById(com.teltano.loochadroid.college.R.id.id_new_group_3);
			holder.logoViews[0] = (UserAvatarView) itemView.findViewById(com.teltano.loochadroid.college.R.id.id_new_group_logo_1);
			holder.logoViews[1] = (UserAvatarView) itemView.findViewById(com.teltano.loochadroid.college.R.id.id_new_group_logo_2);
			holder.logoViews[2] = (UserAvatarView) itemView.findViewById(com.teltano.loochadroid.college.R.id.id_new_group_logo_3);
			holder.nameViews[0] = (TextView) itemView.findViewById(com.teltano.loochadroid.college.R.id.id_group_name_1);
			holder.nameViews[1] = (TextView) itemView.findViewById(com.teltano.loochadroid.college.R.id.id_group_name_2);
			holder.nameViews[2] = (TextView) itemView.findViewById(com.teltano.loochadroid.college.R.id.id_group_name_3);
			holder.memberCountViews[0] = (TextView) itemView.findViewById(com.teltano.loochadroid.college.R.id.id_new_group_member_count_1);
			holder.memberCountViews[1] = (TextView) itemView.findViewById(com.teltano.loochadroid.college.R.id.id_new_group_member_count_2);
			holder.memberCountViews[2] = (TextView) itemView.findViewById(com.teltano.loochadroid.college.R.id.id_new_group_member_count_3);
			itemView.setTag(holder);
			itemViews.add(itemView);
		}
		return itemView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the absolute index into groups set by bindGroupItem.
		int id = (Integer) v.getTag(R.id.position);
		final Group model = groups.get(id);
		GroupOpener.openGroupById(context, model.id);
	}
}
