/*
 * Campus-friends page of the invite screen: a FriendsControl backed by a single
 * CampusFriendsAdapter that reports its row count after each load.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import com.teltano.loochadroid.ui.adapter.CampusFriendsAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class CloseFriendInviteCampusControl extends FriendsControl {

	public CloseFriendInviteCampusControl(Context context) {
		super(context);
	}

	public CloseFriendInviteCampusControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		// Created on the first call and reused afterwards.
		if(null == campusAdapter) {
			campusAdapter = new CampusFriendsAdapter(getContext());
		}
		return campusAdapter;
	}

	@Override
	public void onDataLoaded(Cursor data) {
		super.onDataLoaded(data);
		if(shouldShowCount()){
			// A null cursor is reported as a count of 0.
			setCount(String.valueOf(data == null ? 0 : data.getCount()));
		}
	}

	@Override
	protected int getVisibilityAdd() {
		return GONE;
	}

}
