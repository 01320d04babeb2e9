/*
 * A friends list limited to close friends. It builds on FriendsControl but swaps in its own
 * layout, list view id, query token, URI, empty text and search header. Its adapter adds a
 * delete-close-friend menu entry ahead of the inherited friend menu entries.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.FriendListAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

import java.util.ArrayList;

public class FriendsCloseControl extends FriendsControl {

	public FriendsCloseControl(Context context) {
		super(context);
	}

	public FriendsCloseControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		// The adapter is created once and kept in the inherited field, so repeated calls return
		// the same instance.
		if(friendsAdapter == null) {
			friendsAdapter = new CloseFriendAdapter(getContext());
		}
		
		return friendsAdapter;
	}

	private static class CloseFriendAdapter extends FriendListAdapter{
		public CloseFriendAdapter(Context context) {
			super(context);
		}

		@Override
		protected void addMenuItems(ArrayList<Integer> list) {
			// Added before the super call, so this entry comes first in the menu.
			list.add(R.string.menu_close_friend_delete);
			super.addMenuItems(list);
		}
	}

	@Override
	protected int getListViewId() {
		return R.id.id_loocha_close_friend_list;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_close_friend_content_control;
	}

	@Override
	public int getAsyncQueryToken() {
		return 1204;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.CLOSE_FRIENDS_URI;
	}

	@Override
	protected int getEmptyString() {
		return R.string.str_no_data_close_friend_page;
	}
	
	@Override
	public View getHeadView() {
		// The header is built on first request and then reused. The control listens to its search
		// panel, and the add button takes the value of getVisibilityAdd at creation time only.
		if (searchHeadView == null) {
			searchHeadView=new AutoSearchWithAdd(getContext());
			searchHeadView.setSearchPanelListener(this);
			searchHeadView.setSearchHint(R.string.hint_search_close_friend_list);
			searchHeadView.setAddVisibility(getVisibilityAdd());
			searchHeadView.setForCloseFriends(true);
		}
		return searchHeadView;
	}
}
