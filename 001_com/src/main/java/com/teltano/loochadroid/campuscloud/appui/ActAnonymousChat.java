package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AnonymousChatSendEditorView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BlockPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatListView;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.ui.adapter.AnonymousChatAdapter;
import com.teltano.loochadroid.ui.adapter.PersonalMessageAdapter;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.EditorPresenter;

public class ActAnonymousChat extends ActChatBase<BasePresenter<ChatListView>, AnonymousChatSendEditorView> implements ChatListView {
	private CacheUser user;
	private String targetUserId;
	private boolean fromHomepage = false;
	private boolean fromNotice = false;

	/**
	 * Returns the same lazily built ChatPresenter the adapter gets, so both share one instance
	 * whichever runs first.
	 */
	@Override
	protected BasePresenter createPresenter() {
		return startTrickAnimation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		if (intent != null) {
			// Saved state wins over intent extras so the entry flags survive recreation. Keys
			// match onSaveInstanceState.
			Bundle bundle = savedInstanceState;
			if (bundle == null)
				bundle = intent.getExtras();
			if (bundle != null) {
				fromHomepage = bundle.getBoolean("from_homepage", false);
				fromNotice = bundle.getBoolean("is_from_notice", false);
			}
		}
		// Only the anonymous adapter gets the send editor.
		if (chatAdapter instanceof AnonymousChatAdapter)
			((AnonymousChatAdapter) chatAdapter).setSendEditor(sendEditor);
	}

	private BlockPresenter presenter;

	protected BlockPresenter<ChatListView> startTrickAnimation() {
		if (presenter == null) {
			presenter = new ChatPresenter();
		}
		return presenter;
	}

	@Override
	public void showChatCount(final int count) {
		noticeButton.setVisibility(View.VISIBLE);
		// The unread count kept here is read back when the button is tapped.
		noticeButton.setTag(count);
		noticeButton.setText(getResources().getString(R.string.str_new_unread_message, String.valueOf(count)));

		// After 2 s, hides the button if enough rows are already visible.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasEnoughVisibleItems(count))
					animationOut(noticeButton);
			}
		}, 2000);

		setOnScrollListener2(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Rows from the first visible one to the end. With 50 rows and the first visible
				// at 45 this is 5, so a count of 5 or less hides the button 1 s later. Each scroll
				// while the button is visible posts another hide.
				int lastitem = getListView().getCount() - getListView().getFirstVisiblePosition();
				if (lastitem >= count && noticeButton.getVisibility() == View.VISIBLE) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							animationOut(noticeButton);
						}
					}, 1000);
				}
			}
		});
	}

	@Override
	public void showChats(Cursor cursor, boolean resetCursor, boolean scrollToEnd) {
		showCursor(cursor, resetCursor);
		// With an empty adapter this selects -1.
		if (scrollToEnd)
			refreshListView.getRefreshableView().setSelection(chatAdapter.getCount() - 1);
	}

	@Override
	public String getPageId() {
		return "P_10_6";
	}

	@Override
	protected int getSendEditorLayoutId() {
		return R.layout.layout_anonymous_chat_send_editor;
	}

	@Override
	protected PersonalMessageAdapter createAdapter(ViewGroup viewGroup) {
		return new AnonymousChatAdapter(this, startTrickAnimation(), viewGroup);
	}

	@Override
	protected EditorPresenter createEditorPresenter() {
		return new AnonymousChatSendEditorView.AnonymousChatPresenter();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("from_homepage", fromHomepage);
		outState.putBoolean("is_from_notice", fromNotice);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupMenu();
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	protected void setupMenu() {
		// Menu is rebuilt from scratch, so items never accumulate across resumes.
		clearPopupItems();
		if (!LoochaCookie.isLoggedIn()) {
			addPopupTextItem(R.id.id_campus_register, getString(R.string.register));
			addPopupTextItem(R.id.id_enter, getString(R.string.guide_experience));
		}
		// Block item appears only once showChatUser and showChatTitle have both supplied ids.
		if (user != null && targetUserId != null) {
			// The pair is already in the block set, so the item offers to enable messages again.
			if (LoochaCookie.containsGroupMember("anony_block_user_set", user.userId, targetUserId))
				addPopupTextItem(R.id.id_block, getString(R.string.enable_message));
			else
				addPopupTextItem(R.id.id_block, getString(R.string.ignore_message));
		}
		addPopupTextItem(R.id.id_match, getString(R.string.re_match_user));
		addPopupTextItem(R.id.id_user_forbid, getString(R.string.group_chat_report));
	}
	
	@Override
	protected void onDeleteAll() {
	}

	@Override
	public void onItemSelected(int operateType) {
		((BlockPresenter) getPresenter()).setStatus(operateType);
		super.onItemSelected(operateType);
	}

	@Override
	public void showChatUser(CacheUser user) {
		this.user = user;
		((AnonymousChatAdapter) chatAdapter).setCurrentUser(user);
		setTitleText((CharSequence) user.userId);
		AnonymousChatSendEditorView.AnonymousChatPresenter editorPresenter = (AnonymousChatSendEditorView.AnonymousChatPresenter) sendEditor.getPresenter();
		editorPresenter.reset();
		editorPresenter.setUser(user);
	}

	@Override
	public void showChatTitle(String userId) {
		targetUserId = userId;
		((AnonymousChatSendEditorView.AnonymousChatPresenter) sendEditor.getPresenter()).setUserId(userId);
		((AnonymousChatAdapter) chatAdapter).setMyMid(userId);
		// Tease mode follows the visitor's anonymous member gender or the user's own profile
		// gender. Any other id leaves it unchanged.
		if (TextUtils.equals(userId, LoochaCookie.getVisitorAnonymousId())) {
			GpMember member = LoochaCookie.getAnonymousMember();
			if (member != null)
				setTeaseMode(member.gender);
		} else if (TextUtils.equals(userId, LoochaCookie.getLoochaUserId())) {
			CacheStudent student = CampusSettings.getSelfProfile();
			if (student != null) {
				setTeaseMode(student.gender);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.id_btn_notice_2) {
			// Drops every pending hide before hiding right away.
			handler.removeCallbacksAndMessages(null);
			animationOut(noticeButton);
			// Relies on the count stored in the tag by showChatCount.
			smoothScrollToItem((int) noticeButton.getTag());
		} else
			((BlockPresenter) getPresenter()).setStatus(v.getId());
	}

	@Override
	public void setCommentEnabled(boolean block) {
		// true means messages are currently blocked, so the item offers to enable them.
		if (block)
			addPopupTextItem(R.id.id_block, getString(R.string.enable_message));
		else
			addPopupTextItem(R.id.id_block, getString(R.string.ignore_message));
	}

	@Override
	public void scrollToEnd() {
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void showChatError(String errorCode) {
		((AnonymousChatAdapter) chatAdapter).showDialog("", false, errorCode);
	}

	@Override
	public void onBackPressed() {
		// Not opened from a notice or the homepage, so the main screen is launched first and back
		// does not leave the app.
		if (!fromNotice && !fromHomepage) {
			Intent anonymousIntent = new Intent(this, ActNewMain.class);
			CampusActivityManager.launchIntent(this, anonymousIntent);
			finish();
		} else {
			if (CampusSettings.finishOnBack) {
				finish();
			} else
				super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (chatAdapter != null)
			((AnonymousChatAdapter) chatAdapter).dispatchActivityResult(requestCode, resultCode, data);
	}
}
