package com.teltano.loochadroid.ui.controls;

import android.content.Context;

import com.teltano.loochadroid.ui.adapter.FriendListAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

/**
 * The friends tab of the college friend list: all the user's friends (FriendsControl's query),
 * one row each with its menu. The screens that hold it resume, pause and release it as they show
 * and leave the tab.
 */
public class CloseFriendsControl extends FriendsControl {

	public CloseFriendsControl(Context context) {
		super(context);
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (friendsAdapter == null) {
			friendsAdapter = new FriendListAdapter(getContext());
		}
		return friendsAdapter;
	}

	public void resume() {
		onResume();
	}

	public void pause() {
		onPause();
	}

	public void release() {
		onDestroy();
	}
}
