/*
 * Friends-tab list built on FriendListBase: it adds a search row and a function row as list
 * headers and uses a FriendsTabPresenter. Clicks on the search row and on each function entry are
 * all forwarded to the presenter's selectIndex with the clicked view's id. The presenter calls
 * showContactFriends to fill the new-friends entry with up to four avatars and a count, and
 * setContactFriendVisibility to show or hide the recommend entry. Statistics are registered while
 * resumed, and each onScroll call asks the stored Reloadable to reload.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ListPageCallback;
import com.teltano.loochadroid.campuscloud.appui.view.callback.LoadListener;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FriendsTabPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ContactFriendView;
import com.teltano.loochadroid.f.DoubleTapListener;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.statistic.ModelProvider;
import com.teltano.loochadroid.ui.view.callback.BackgroundAware;

public class FriendListView extends FriendListBase<ContactFriendView, FriendPresenter<ContactFriendView>> implements View.OnClickListener, AbsListView.OnScrollListener, ListPageCallback,
		LoadListener, ContactFriendView, DoubleTapListener, ModelProvider, BackgroundAware {

	public FriendListView(Context context) {
		super(context);
	}

	public FriendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Runs from the base constructor before the adapter is set. The returned 2 becomes
     * headerCount, so it must match the number of addHeaderView calls.
     */
    @Override
    protected int addHeaders(ListView listView) {
		listView.addHeaderView(getSearchView());
		listView.addHeaderView(getFunctionView());
        return 2;
    }

	@Override
	protected FriendPresenter<ContactFriendView> getFriendListPresenter() {
		return new FriendsTabPresenter();
	}

	/**
	 * The whole search row is one click target; its id goes to selectIndex like the function
	 * entries.
	 */
	public View getSearchView() {
		View searchView = LayoutInflater.from(getContext()).inflate(R.layout.layout_friend_list_search_view, null);
		searchView.setOnClickListener(this);
		return searchView;
	}

	/**
	 * getFunctionView assigns these during the base constructor, before this class's field
	 * initializers run. They must stay without initializers, or those initializers would reset
	 * them to null.
	 */
	private View newFriendsView;
	private View newBadgeView;
	private View buzzingFriendsView;
	private View chatRoomListView;
	private View recommendDividerView;
	private View recommendView;

	public View getFunctionView() {
		View functionView = LayoutInflater.from(getContext()).inflate(R.layout.layout_friend_list_function, null);
		newFriendsView = functionView.findViewById(R.id.id_new_friends);
		newBadgeView = functionView.findViewById(R.id.id_new);
		buzzingFriendsView = functionView.findViewById(R.id.id_buzzing_friends);
		chatRoomListView = functionView.findViewById(R.id.id_my_chat_room_list);
		recommendView = functionView.findViewById(R.id.id_recommend);
		recommendDividerView = functionView.findViewById(R.id.id_recommend_divider);
		newFriendsView.setOnClickListener(this);
		newBadgeView.setOnClickListener(this);
		buzzingFriendsView.setOnClickListener(this);
		chatRoomListView.setOnClickListener(this);
		recommendView.setOnClickListener(this);
		functionView.setClickable(true);
		return functionView;
	}

	@Override
	public void onClick(View v) {
		getPresenter().selectIndex(v.getId());
	}

	@Override
	public void setInvalidateListener(Reloadable reloadable) {
		invalidateListener = reloadable;
	}

	private Reloadable invalidateListener;

	@Override
	public void scrollToTop() {
		listView.setSelection(0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
		// The listener may be unset, and it is called on every onScroll callback, however small
		// the move.
		if (invalidateListener != null) {
			invalidateListener.reload();
		}
	}

	@Override
	public void onDoubleTap() {
		getListView().setSelection(0);
	}

	@Override
	public void showContactFriends(String[] avatars, String count) {
		// A null avatar array or a count of exactly "0" hides the new-friends entry and shows the
		// badge view in its place; an empty array does the same below.
		if (avatars == null || TextUtils.equals(count, "0")) {
			newFriendsView.setVisibility(View.GONE);
			newBadgeView.setVisibility(View.VISIBLE);
		} else {
			if (avatars.length <= 0) {
				newFriendsView.setVisibility(View.GONE);
				newBadgeView.setVisibility(View.VISIBLE);
			} else {
				UserAvatarView avatar1 = (UserAvatarView) newFriendsView.findViewById(R.id.id_image1);
				UserAvatarView avatar2 = (UserAvatarView) newFriendsView.findViewById(R.id.id_image2);
				UserAvatarView avatar3 = (UserAvatarView) newFriendsView.findViewById(R.id.id_image3);
				UserAvatarView avatar4 = (UserAvatarView) newFriendsView.findViewById(R.id.id_image4);
				TextView textView = (TextView) newFriendsView.findViewById(R.id.id_unread);
				// All four slots are hidden first, so slots filled by a longer earlier array do
				// not stay visible.
				avatar1.setVisibility(View.GONE);
				avatar2.setVisibility(View.GONE);
				avatar3.setVisibility(View.GONE);
				avatar4.setVisibility(View.GONE);
				// Cases fall through: a length of n fills avatars n down to 1, and default sends
				// any length above four into case 4, so only the first four appear. For example,
				// length 2 sets avatar2 from avatars[1], then avatar1 from avatars[0].
				switch (avatars.length) {
				default:
				case 4:
					avatar4.setVisibility(View.VISIBLE);
					avatar4.setAvatar(avatars[3].trim());
				case 3:
					avatar3.setVisibility(View.VISIBLE);
					avatar3.setAvatar(avatars[2].trim());
				case 2:
					avatar2.setVisibility(View.VISIBLE);
					avatar2.setAvatar(avatars[1].trim());
				case 1:
					avatar1.setVisibility(View.VISIBLE);
					avatar1.setAvatar(avatars[0].trim());
				}
				textView.setText(count);
				newBadgeView.setVisibility(View.GONE);
				newFriendsView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		registerStatistics();
	}

	@Override
	public void onPause() {
		// Statistics are unregistered before super.onPause, the reverse of onResume, which
		// registers them after super.onResume.
		unregisterStatistics();
		super.onPause();
	}

	@Override
	public void setContactFriendVisibility(int visibility) {
		// recommendView exists only once getFunctionView has run, and its divider is toggled
		// together with it.
		if (null != recommendView) {
			recommendView.setVisibility(visibility);
			recommendDividerView.setVisibility(visibility);
		}
	}

	@Override
	public void setBackground(int resId) {
		getListView().setBackgroundColor(resId);
	}

	@Override
	public void onLoadStarted() {

	}

	@Override
	public void onLoadFinished() {

	}

}
