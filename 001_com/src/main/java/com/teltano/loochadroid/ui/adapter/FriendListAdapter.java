package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;

import java.util.ArrayList;

/**
 * The friends of the college friend lists, one row per row of the friends table (the built
 * friend list's row). A long press on a row opens its menu, whose commands get the friend under
 * "friend".
 */
public class FriendListAdapter extends LoadContentAdapter {

	public FriendListAdapter(Context context) {
		super(context, R.layout.layout_friend_list_item);
	}

	@Override
	public CacheElement toElement(Cursor cursor) {
		CacheFriend friend = new CacheFriend();
		friend.fromCursor(cursor);
		return friend;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CacheFriend friend = (CacheFriend) toElement(cursor);
		view.findViewById(R.id.id_item_head).setVisibility(View.GONE);
		UserAvatarView avatar = (UserAvatarView) view.findViewById(R.id.id_avatar);
		avatar.setDefaultImage(R.drawable.ic_face_avatar);
		avatar.setCacheUser(friend.getCacheUser());
		((TextView) view.findViewById(R.id.id_name)).setText(friend.getDisplayName());
		View item = view.findViewById(R.id.id_list_item);
		item.setTag(R.id.cache_element, friend);
		item.setOnLongClickListener(this);
	}

	/** The menu of a friend's row; the college lists add their own entries first. */
	protected void addMenuItems(ArrayList<Integer> list) {
		list.add(R.string.menu_friend_delete);
	}

	@Override
	public boolean handleElement(CacheElement element, Integer position) {
		CacheFriend cacheFriend = (CacheFriend) element;
		Friend friend = new Friend(String.valueOf(cacheFriend.getFriend_id()), cacheFriend.name, cacheFriend.avatar, cacheFriend.alias);
		friend.setId(String.valueOf(cacheFriend.getRecord_id()));
		ArrayList<Integer> items = new ArrayList<Integer>();
		addMenuItems(items);
		AdminActionMenu.showMenu(getContext(), items, cacheFriend.getDisplayName(), new Intent().putExtra("friend", friend));
		return true;
	}
}
