/*
 * Friend picker that returns the chosen friends to its caller as an activity result. The launching
 * intent can set four things: the title, a page name, whether an empty selection may be returned,
 * and a choice mode where any value above 1 means multi-select. In single mode the first pick
 * returns at once. In multi mode each pick updates a counter title button, and pressing that
 * button returns the list. The presenter calls setInputLimit to choose between a search area and
 * group or chat-room entries, whose clicks are passed back to the presenter as tab selections.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TabPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChooseSourcePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SelectableInputView;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusFriendsSelect extends ActFriendSelectBase implements
		View.OnClickListener,SelectableInputView {
	private boolean multiSelect = false;// 是否为多选，不单击列表项选择

	private boolean allowEmpty = false;// 复选模式下，是否允许返回空

	private String pageName;

	@Override
	protected ListPresenter createPresenter() {
		return newPresenterImpl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so multiSelect, allowEmpty and pageName are
		// already set during the base class's setup.
		String label = getString(R.string.str_friend_list);
		Intent data = getIntent();
		if (null != data) {
			if (data.hasExtra("title")) {
				label = data.getStringExtra("title");
			}
			if(data.hasExtra("page_name")){
				pageName = data.getStringExtra("page_name");
			}
			allowEmpty = data.getBooleanExtra("is_allow_empty", false);
			// Example: friend_choice_mode missing or 1 gives single select; 2 or more gives
			// multi-select.
			multiSelect = 1 < data.getIntExtra("friend_choice_mode", 1);

		}
		super.onCreate(savedInstanceState);
		setTitleText(label);
		if (multiSelect){
			// Counter button starts at a count of 0.
			setTitleButtonText(R.id.id_count, getString(R.string.commit_count, 0));
		}
	}

	@Override
	public String getPageName() {
		// A missing or empty page_name falls back to the base class's page name.
		if(!TextUtils.isEmpty(pageName)){
			return pageName;
		} else{
			return super.getPageName();
		}
	}

	/**
	 * Overridable factory that createPresenter delegates to.
	 */
	protected TabPresenter2<SelectableInputView> newPresenterImpl() {
		return new ChooseSourcePresenter();
	}

	@Override
	protected int getSearchEditId() {
		return R.id.id_search_content;
	}

	@Override
	protected int getSelectedListId() {
		return R.id.id_image_list;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_friend_select_new;
	}

	@Override
	protected int getListLayoutId() {
		return R.layout.layout_friends_select_view;
	}

	@Override
	public void onFriendSelected(CacheFriend friend) {
		// Multi-select only refreshes the count from getSelectedFriends; returning waits for the
		// counter button.
		if (multiSelect) {// 多选
			setTitleButtonText(R.id.id_count,
					getString(R.string.commit_count,
							getSelectedFriends().size()));
		} else {
			// Single select wraps the one friend in a list and returns it immediately.
			List<CacheFriend> selected = new ArrayList<CacheFriend>();
			selected.add(friend);
			returnSelectedFriends(selected);
		}
	}

	@Override
	public void onCommitClicked(int id) {
		switch (id) {
		case R.id.id_count:
			List<CacheFriend> selectedFriends = getSelectedFriends();
			// Committing with nothing selected shows a toast and keeps the screen open, unless
			// is_allow_empty was true.
			if (!allowEmpty && selectedFriends.isEmpty()) {
				ToastHelper.showToastWithDuration(this, R.string.select_friends, Toast.LENGTH_SHORT, 1);
				return;
			}
			returnSelectedFriends(selectedFriends);
			break;
		default:
			break;
		}
	}

	/**
	 * limit 0 shows the search area and hides the items area; any other value hides the search
	 * area and uses the two low bits to pick which entries show.
	 */
	@Override
	public void setInputLimit(int limit) {

		// bit 1: group list, bit 2: chat room list
		if (limit == 0) {
			findViewById(R.id.id_search_area).setVisibility(View.VISIBLE);
			findViewById(R.id.id_items_area).setVisibility(View.GONE);
		}else{
			findViewById(R.id.id_search_area).setVisibility(View.GONE);
			// Example: limit 3 or 7 shows the items area and leaves the two entries and the
			// divider as the layout sets them.
			if((limit & 3) == 3){
				findViewById(R.id.id_items_area).setVisibility(View.VISIBLE);
				findViewById(R.id.id_group_list).setOnClickListener(this);
				findViewById(R.id.id_my_chat_room_list).setOnClickListener(this);
			}else {
				// Example: limit 1 or 5 shows only the group entry and limit 2 or 6 only the
				// chat-room entry, both hiding the divider. A value such as 4 that sets neither
				// bit hides the search area without touching the items area.
				if((limit & 1) > 0) {
					findViewById(R.id.id_items_area).setVisibility(View.VISIBLE);
					findViewById(R.id.id_group_list).setVisibility(View.VISIBLE);
					findViewById(R.id.id_my_chat_room_list).setVisibility(View.GONE);
					findViewById(R.id.id_divider_head).setVisibility(View.GONE);
					findViewById(R.id.id_group_list).setOnClickListener(this);
					findViewById(R.id.id_my_chat_room_list).setOnClickListener(this);
				}
				else if((limit & 2) > 0) {
					findViewById(R.id.id_items_area).setVisibility(View.VISIBLE);
					findViewById(R.id.id_group_list).setVisibility(View.GONE);
					findViewById(R.id.id_my_chat_room_list).setVisibility(View.VISIBLE);
					findViewById(R.id.id_divider_head).setVisibility(View.GONE);
					findViewById(R.id.id_group_list).setOnClickListener(this);
					findViewById(R.id.id_my_chat_room_list).setOnClickListener(this);
				}
			}
		}

	}

	/**
	 * Entry clicks pass their view id to the presenter as the tab to select; the cast relies on
	 * the presenter being the TabPresenter2 that newPresenterImpl returns.
	 */
	@Override
	public void onClick(View v) {
		((TabPresenter2)getPresenter()).selectTab(v.getId());
	}

	public void returnSelectedFriends(List<CacheFriend> selectedFriends) {

		ArrayList<CacheFriend> result = new ArrayList<CacheFriend>();
		// Copied into an ArrayList so the Serializable putExtra overload can carry it.
		result.addAll(selectedFriends);
		Intent intent = new Intent();
		Intent data = getIntent();
		if (null != data) {
			Bundle extras = data.getExtras();
			if (null != extras) {
				// Incoming extras are echoed back, so the caller gets its own title, mode and
				// other extras alongside chat_friend_list.
				intent.putExtras(extras);
			}
		}
		intent.putExtra("chat_friend_list", result);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
