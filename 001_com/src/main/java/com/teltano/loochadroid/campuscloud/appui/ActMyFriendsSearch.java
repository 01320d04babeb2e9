/*
 * Runs a friend search in a translucent overlay. Text from the SearchEditText is held back for 300
 * ms, and a new keystroke restarts that wait. When the wait ends, the presenter searches with the
 * latest keyword and sends the results back through updateCursor into a cursor adapter. Each row's
 * avatar presenter is registered as a sub-presenter, and a tap on a row is passed to that
 * presenter. The screen closes on a tap on the backdrop that did not move, and also when the
 * search becomes empty. onDestroy cancels any waiting search and releases the cursor.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorRefreshView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ContactSearchPresenterContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ContactSearchPresenter;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.util.LoochaNavigation;

/**
 * 我的好友列表搜索
 */
@ActivityConfig(needLogin = true)
public class ActMyFriendsSearch extends ActSlidingBase<ContactSearchPresenterContract<CursorRefreshView>> implements CursorRefreshView, SearchEditText.SearchListener {

	private ListView listView;
	private View hiddenView;
	private SearchEditText searchView;
	/**
	 * Written by the backdrop's touch listener and read by its click listener, so a drag on the
	 * backdrop does not close the screen.
	 */
	boolean touching = false;
	/**
	 * Holds the latest text. The runnable reads it when it fires, so only the last text typed
	 * within the wait is searched.
	 */
	String keyword;
	private FriendCursorAdapter adapter;
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			getPresenter().search(keyword);
		}
	};

	@Override
	public int getThemeResId() {
		// Uses the translucent no-title theme when the DeviceUtils check passes. Otherwise it uses
		// the base theme.
		if(DeviceUtils.isNotSamsungA5009()) {
			return R.style.TransNoTitleBar;
		}
		return super.getThemeResId();
	}

	@Override
	protected int getBackgroundColorId() {
		return R.color.trans_gray;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlidingEnabled(true);;
		setForegroundResource(R.drawable.bg_friend_search);
		setBodyLayout(R.layout.layout_search_my_friends);
		listView = (ListView) findViewById(R.id.id_list);
		hiddenView = findViewById(R.id.id_hidden);
		searchView = (SearchEditText) findViewById(R.id.id_search);
		searchView.setOnSearchListener(this);
		hiddenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes only if no move was seen since the last down event.
				if(!touching)
					finish();
			}
		});
		hiddenView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A down event resets the flag and any move event sets it, so the flag describes
				// the current gesture.
				if(motionEvent.getAction()== MotionEvent.ACTION_MOVE){
					touching = true;
				}else if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
					touching = false;
				}
				// Returning false lets the click listener still receive the gesture.
				return false;
			}
		});
		listView.setDivider(new ColorDrawable(Color.parseColor("#e7e0d0")));
		listView.setDividerHeight(1);
		// The adapter starts with no cursor and no auto-requery. Rows appear only through
		// updateCursor.
		adapter = new FriendCursorAdapter(this,R.layout.layout_search_friend_list_item);
		listView.setAdapter(adapter);
		setPresenter(new ContactSearchPresenter());
	}

	@Override
	protected View getPaddingTarget() {
		// Pads the search field itself: 11 dp on the sides and bottom, and the status bar height
		// on top, so the field sits below the status bar.
		int padding = CommonTextUtils.dpToPx(this,11);
		findViewById(R.id.id_search).setPadding(padding,ApplicationUtil.getStatusBarHeight(this),padding,padding);
		return null;
	}

	@Override
	protected int[] getMargins() {
		// No margins and no padding are applied to the body.
		return new int[]{0,0};
	}

	@Override
	protected int[] getPadding() {
		return new int[]{0,0};
	}

	@Override
	public void updateCursor(Cursor cursor) {
		// changeCursor closes the previous result cursor.
		adapter.changeCursor(cursor);
	}

	@Override
	protected void onDestroy() {
		// Cancels any waiting search so the presenter is not called after destroy. Passing null
		// closes the last cursor.
		searchView.removeCallbacks(searchRunnable);
		adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onSearch(String text) {
		// Each call cancels the waiting search and schedules a new one. Typing "a" and then "ab"
		// 100 ms apart gives a single search for "ab", 300 ms after the second keystroke.
		searchView.removeCallbacks(searchRunnable);
		keyword = text;
		searchView.postDelayed(searchRunnable,300);
	}

	@Override
	public void onEmptySearch() {
		// Clearing the search box closes the screen.
		finish();
	}

	@Override
	public boolean isSwipeBackEnabled() {
		return true;
	}

	class FriendCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener {

		public FriendCursorAdapter(Context context, int layout) {
			super(context, layout, null,false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			// A freshly inflated row has no tag, so the holder, listeners and sub-presenter setup
			// run once for each new row view.
			FriendViewHolder holder = (FriendViewHolder) view.getTag();
			if(holder==null){
				holder = new FriendViewHolder();
				holder.avatarView = UserAvatarView.findAvatarView(view);
				holder.nameView = (TextView) view.findViewById(R.id.id_name);
				view.setTag(holder);
				// The avatar view is stored under its own key so onClick can find it without the
				// holder.
				view.setTag(R.id.object,holder.avatarView);
				view.setOnClickListener(this);
				// Registers the row's avatar presenter with the screen's presenter. This happens
				// once for each inflated row, not for each bind.
				getPresenter().addSubPresenter(holder.avatarView.getPresenter());
			}
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			FriendViewHolder holder = (FriendViewHolder) view.getTag();
			CacheFriend friend = new CacheFriend();
			friend.fromCursor(cursor);
			String displayName = friend.getDisplayName();
			// Friend ids that belong to a campus admin show the campus admin user's name instead
			// of the friend's display name.
			String name = LoochaCookie.isAdminCampus(String.valueOf(friend.getFriend_id()))?
					LoochaCookie.getCampusAdminUser().name:displayName;
			holder.avatarView.setCacheUser(friend.getCacheUser());
			holder.nameView.setText(name);
			LoochaNavigation.setVerifyNameText(holder.nameView,String.valueOf(friend.getFriend_id()));
		}

		@Override
		public void onClick(View view) {
			UserAvatarView avatarView = (UserAvatarView) view.getTag(R.id.object);
			// A tap anywhere on the row acts like a tap on its avatar.
			avatarView.getPresenter().onClick(avatarView);
		}
	}

	static class FriendViewHolder {
		public UserAvatarView avatarView;
		public TextView nameView;
	}
}
