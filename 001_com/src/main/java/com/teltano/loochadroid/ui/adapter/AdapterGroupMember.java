/*
 * Lists group members from a cursor, showing avatar, verified name, optional school name and an
 * admin badge when _admin is 1. In selection mode each row has a checkbox, except the logged-in
 * user's own row. Tapping a member opens function page 5 for oneself or a profile screen for
 * anyone else. For admins or a privileged viewer, that profile also gets a GMember rebuilt from
 * the row, but only if the member's privilege is "52". buildMemberAt is the shared path that turns
 * a cursor row into a GMember, for both the click and getCheckedMembers.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterGroupMember extends LongClickSelectAdapter {

	private boolean adminMode = false;
	/**
	 * Set only while bindView binds the current user's own row, so it stays false until that row
	 * has been bound at least once.
	 */
	private boolean privileged = false;

	public AdapterGroupMember(Context context) {
		super(context, R.layout.layout_group_member_item);
	}

	public void setAdminMode(boolean adminMode) {
		this.adminMode = adminMode;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View newView = super.newView(context, cursor, parent);
		newView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMemberClick(v);
			}
		});
		GroupMemberViewHolder holder = new GroupMemberViewHolder();
		holder.avatar = (UserAvatarView) newView.findViewById(R.id.id_loocha_group_member_item_avatar);
		holder.name = (TextView) newView.findViewById(R.id.id_loocha_group_member_item_name);
		holder.check = (CheckBox) newView.findViewById(R.id.id_group_member_item_check);
		newView.setTag(holder);
		return newView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		GroupMemberViewHolder holder = (GroupMemberViewHolder) view.getTag();
		String avatar = cursor.getString(cursor.getColumnIndex("_member_avatar"));
		String name = cursor.getString(cursor.getColumnIndex("_member_name"));
		String id = cursor.getString(cursor.getColumnIndex("_user_id"));
		int schoolColumnIndex = cursor.getColumnIndex("_school_name");
		int admin = cursor.getInt(cursor.getColumnIndex("_admin"));
		final int position = cursor.getPosition();

		// The row's cursor position is stored on the view so onMemberClick can find the row again
		// after recycling.
		view.setTag(com.teltano.loochadroid.vr.R.id.position, position);

		// The viewer counts as privileged when their own row's _privilege column equals the string
		// "116".
		if (TextUtils.equals(id, LoochaCookie.getLoochaUserId())) {
			privileged = TextUtils.equals(cursor.getString(cursor.getColumnIndex("_privilege")),
					String.valueOf(116));
		}
		CacheUser cacheUser = new CacheUser(id, name, avatar);
		holder.avatar.setCacheUser(cacheUser);
		holder.name.setText(cacheUser.getDisplayName());
		LoochaNavigation.setVerifyNameText(holder.name, id);
		// The current user's own row never shows a checkbox, so it cannot be selected through the
		// row.
		if (getChoiceMode() == 0 || LoochaCookie.getLoochaUserId().equals(id)) {
			holder.check.setVisibility(View.GONE);
		} else {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setChecked(isSelected(position));
		}
		// The admin badge and school text views are looked up on every bind instead of being kept
		// in the holder.
		ImageView t = (ImageView) view.findViewById(R.id.id_loocha_group_member_item_admin);
		TextView s = (TextView) view.findViewById(R.id.id_loocha_friends_item_phone);
		t.setVisibility((admin == 1 ? View.VISIBLE : View.GONE));
		// The school column is optional; getColumnIndex returns -1 when it is absent, and the text
		// is then empty.
		s.setText((schoolColumnIndex != -1 ? cursor.getString(schoolColumnIndex) : ""));
	}

	protected void onMemberClick(View v) {
		final int position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
		Cursor cursor = getCursor();
		// If the stored position is no longer in the cursor, the click does nothing.
		if (cursor.moveToPosition(position)) {
			String avatar = cursor.getString(cursor.getColumnIndex("_member_avatar"));
			String name = cursor.getString(cursor.getColumnIndex("_member_name"));
			String id = cursor.getString(cursor.getColumnIndex("_user_id"));
			CacheUser cacheUser = new CacheUser(id, name, avatar);

			if (null != cacheUser) {
				StatisticsAgentUtil.onEvent(getHostContext(), "E_15_14_2");

				if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(cacheUser.getUserId())) {
					LoochaNavigation.openFunctionPage(getHostContext(), 5);
				} else {
					Intent intent = new Intent(getHostContext(), ActSimpleProfile.class);
					intent.putExtra("cache_user", cacheUser);
					// Attach the member only for admins, and only if its privilege is 52
					if (adminMode || privileged) {
						// buildMemberAt moves the same cursor to the same position again and
						// rereads the row, including its _privilege.
						GMember member = this.buildMemberAt(position);
						if (TextUtils.equals(member.privilege, String.valueOf(52))) {
							intent.putExtra("campus_group_member", member);
						}
					}
					CampusActivityManager.launchIntent(getHostContext(), intent);
				}
			}
		}
	}

	/**
	 * The members of the selected rows, in list order.
	 */
	public List<GMember> getCheckedMembers() {
		List<GMember> members = new ArrayList<GMember>();
		List<Integer> positions = getSelectedPositions();
		// Positions are sorted ascending so the members come out in list order, whatever order
		// they were selected in.
		Collections.sort(positions);
		for (int position : positions) {
			GMember member = buildMemberAt(position);
			if (member != null) {
				members.add(member);
			}
		}
		return members;
	}

	/**
	 * Returns null when there is no cursor or the position is out of range. The member name is
	 * CacheUser's display name, and school_name is null when the column is missing.
	 */
	private GMember buildMemberAt(final int position) {
		GMember member = null;
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
			String name = cursor.getString(cursor.getColumnIndex("_member_name"));
			String avatar = cursor.getString(cursor.getColumnIndex("_member_avatar"));
			CacheUser cacheUser = new CacheUser(userId, name, avatar);
			UserEntity user = new UserEntity(userId, cacheUser.getDisplayName());
			user.avatar = avatar;
			member = new GMember();
			member.group_id = cursor.getString(cursor.getColumnIndex("_group_id"));
			member.member = user;
			member.privilege = cursor.getString(cursor.getColumnIndex("_privilege"));
			int schoolColumnIndex = cursor.getColumnIndex("_school_name");
			member.school_name = (schoolColumnIndex != -1 ? cursor.getString(schoolColumnIndex) : null);
			member.time = cursor.getString(cursor.getColumnIndex("_create_time"));
			member.update_time = cursor.getString(cursor.getColumnIndex("_update_time"));
			member.setId(cursor.getString(cursor.getColumnIndex("_member_id")));
		}
		return member;
	}

	public static class GroupMemberViewHolder {
		UserAvatarView avatar;
		public TextView name;
		public CheckBox check;
	}
}
