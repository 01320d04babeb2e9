/*
 * Runs a login-required screen whose fragment switches between three visible tabs: conversations
 * with multi-select delete, close friends, and group space messages. Tab index 3 shows a profile
 * edit control with an optional guide overlay. Each tab control is created lazily the first time
 * its tab is shown. After that the fragment pauses and hides it on a tab switch, passes lifecycle
 * calls to every control it has created, and routes activity results to the control that owns the
 * request code. A nested AsyncTask sends a friend's alias to the server, writes it to the local
 * database only when the status is "0", then shows a toast and notifies an optional weakly held
 * listener.
 */
package com.teltano.loochadroid.college.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.api.ServerUrls;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.callback.ContentCallbacks;
import com.teltano.loochadroid.ui.controls.CloseFriendsControl;
import com.teltano.loochadroid.ui.controls.ConversationsControl;
import com.teltano.loochadroid.ui.controls.ProfileEditControl;
import com.teltano.loochadroid.ui.controls.ProfileGuideControl;
import com.teltano.loochadroid.ui.controls.SpaceMessageStudentControl;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

@com.teltano.loochadroid.annotation.ActivityConfig(needLogin = true)
public class ActCampusConversations extends BaseActivity implements ContentCallbacks.ContentListener {

	/**
	 * Intent extra and saved-state key for the tab to open. The values 0 to 3 match the cases in
	 * showCurrentTab.
	 */
	public static final String BUNDLE_KEY_TAB_INDEX = "tab_index";

	/**
	 * Built on the first createFragment call and reused after that, so refresh and back presses
	 * reach the same fragment instance. Until createFragment runs it is null, and both of those
	 * calls do nothing.
	 */
	private CampusConversationsFragment contentFragment;

	@Override
	protected Fragment createFragment() {
		if(contentFragment == null){
			contentFragment = new CampusConversationsFragment();
		}
		return contentFragment;
	}

	@Override
	public void refresh() {
		if(contentFragment!=null){
			contentFragment.refresh();
		}
	}

	@Override
	public void onBackPressed() {
		// While the fragment reports selection mode, the back press only hides the delete bar and
		// does not finish the activity.
		if (contentFragment != null && contentFragment.exitSelectionMode()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 with a serialized Friend under "friend" starts an alias upload. The task
		// gets no listener, so its toast is the only feedback.
		if(resultCode == RESULT_OK && requestCode == 50 && data != null) {
			final Friend friend = (Friend) data.getSerializableExtra("friend");
			if (friend != null) {
				new AliasUpdateTask(null).execute(friend);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static class CampusConversationsFragment extends BaseFragment implements LoadContentAdapter.AdapterListener,
			ContentCallbacks.ContentListener, ProfileGuideControl.GuideListener {

		private View headView;
		private View homeTab;
		private TextView conversationTab;
		private TextView friendTab;
		private TextView closeFriendTab;
		private TextView groupTab;
		private ImageView divider1;
		private ImageView divider2;
		private ImageView divider3;

		private ConversationsControl conversationsControl;
		private CloseFriendsControl closeFriendsControl;
		private SpaceMessageStudentControl spaceMessageControl;
		private ProfileEditControl profileEditControl;
		private ProfileGuideControl guideControl;
		private ConfirmDialog deleteDialog;
		private View multiDeleteBar;
		private Button selectAllButton;
		private Button deleteButton;
		private String cropAvatarPath;

		/**
		 * Index of the visible tab: 0 conversations, 1 close friends, 2 space messages, 3 profile
		 * edit. In pendingTabIndex, -1 means no tab was requested.
		 */
		private int currentTab=0;
		private int pendingTabIndex=-1;
		private boolean guideShowing = false;
		private boolean isEditProfile = false;
		/**
		 * Key for the isEditProfile flag, read from the launch intent and from saved state.
		 */
		public static final String BUNDLE_KEY_IS_CHAT_ONLY = "_is_edit_profile";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Intent extras are read first and saved state overwrites them. A recreated fragment
			// therefore returns to the last shown tab, because currentTab is saved under the
			// tab-index key, rather than to the launch tab.
			final Intent intent =getActivity().getIntent();
			if(intent!=null){
				if(intent.hasExtra(BUNDLE_KEY_IS_CHAT_ONLY)){
					isEditProfile = intent.getBooleanExtra(BUNDLE_KEY_IS_CHAT_ONLY, false);
				}
				if(intent.hasExtra(BUNDLE_KEY_TAB_INDEX)){
					pendingTabIndex = intent.getIntExtra(BUNDLE_KEY_TAB_INDEX, pendingTabIndex);
				}
			}
			if (savedInstanceState != null) {
				isEditProfile = savedInstanceState.getBoolean(BUNDLE_KEY_IS_CHAT_ONLY,false);
				pendingTabIndex = savedInstanceState.getInt(BUNDLE_KEY_TAB_INDEX,-1);
				// Restored so that a profile edit control built later gets the crop file that was
				// in progress, through setmCropFilePath.
				cropAvatarPath = savedInstanceState.getString("mCropAvatarPath");
			}
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			outState.putBoolean(BUNDLE_KEY_IS_CHAT_ONLY, isEditProfile);
			outState.putInt(BUNDLE_KEY_TAB_INDEX, currentTab);
			// The crop path is saved only when the profile control exists, has an avatar, and that
			// avatar has a crop photo. Otherwise the key is absent and restore yields null.
			if (profileEditControl != null && profileEditControl.getmECAvatar() != null) {
				File cropFile = profileEditControl.getmECAvatar().getmCropPhoto();
				if (cropFile != null) {
					outState.putString("mCropAvatarPath", cropFile.getPath());
				}
			}
			super.onSaveInstanceState(outState);
		}

		@Override
		protected int getLayoutId() {
			return R.layout.layout_secondary_parent_page_chat;
		}

		@Override
		protected View onCreateContentView(LayoutInflater inflater) {
			View view = super.onCreateContentView(inflater);
			// Select-all flips the adapter's all-selected state, then reads the new state back to
			// choose the button label.
			multiDeleteBar = view.findViewById(R.id.id_campus_multi_delete_bar);
			selectAllButton = (Button) view.findViewById(R.id.id_campus_select_all);
			selectAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (conversationsControl != null) {
						LoadContentAdapter adapter = conversationsControl.getLoadContentAdapter();
						if (adapter != null) {
							adapter.setAllSelected(!adapter.isAllSelected());
							updateSelectAllText(adapter.isAllSelected());
						}
					}
				}
			});
			deleteButton = (Button) view.findViewById(R.id.id_campus_delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion always goes through the confirmation dialog. The dialog is built
					// once and reused.
					getDeleteDialog().show();
				}
			});
			return view;
		}

		@Override
		protected View createHeadView() {
			// The head view is inflated only once, and later calls return the same view.
			if (headView == null) {
				headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_friends_head_control,
						null);
				homeTab = headView.findViewById(R.id.id_campus_friends_head_home);

				conversationTab = (TextView) headView.findViewById(R.id.id_campus_friends_head_conversation);
				// The conversation tab and first divider are hidden. Only the friend, close-friend
				// and group views get click listeners, and they map to tab indices 0, 1 and 2.
				conversationTab.setVisibility(View.GONE);

				friendTab = (TextView) headView.findViewById(R.id.id_campus_friends_head_friend);
				friendTab.setText(R.string.str_campus_waterfall_item_pms_label);

				closeFriendTab = (TextView) headView.findViewById(R.id.id_campus_friends_head_close_friend);
				closeFriendTab.setText(R.string.friends_head_title);

				groupTab = (TextView) headView.findViewById(R.id.id_campus_friends_head_group);
				groupTab.setText(R.string.group_space);

				divider1 = (ImageView) headView.findViewById(R.id.id_campus_head_divider);
				divider1.setVisibility(View.GONE);
				divider2 = (ImageView) headView.findViewById(R.id.id_campus_head_divider2);
				divider3 = (ImageView) headView.findViewById(R.id.id_campus_head_divider3);

				setHomeTab(homeTab);
				setTabItemListeners(new View[]{friendTab, closeFriendTab, groupTab});

			}
			return headView;
		}

		@Override
		protected void selectInitialTab() {
			// A requested index goes straight to the base showTab. Otherwise the base class picks
			// the default tab.
			if(pendingTabIndex != -1){
				super.showTab(pendingTabIndex);
			}else{
				super.selectInitialTab();
			}
		}

		@Override
		protected boolean onTabItemClick(int viewId, Object tag) {
			// The conversation view and unknown ids give -1, which is ignored. Example: with
			// currentTab 0, tapping the group tab gives 2, so hideTab(0) pauses and hides
			// conversations, and showCurrentTab then shows, and on first use creates, the space
			// message control. The method returns true only when the tab changed.
			int tagInt = -1;
			if (viewId == R.id.id_campus_friends_head_conversation) {
				tagInt = -1;
			} else if (viewId == R.id.id_campus_friends_head_friend) {
				tagInt = 0;
			} else if (viewId == R.id.id_campus_friends_head_close_friend) {
				tagInt = 1;
			} else if (viewId == R.id.id_campus_friends_head_group) {
				tagInt = 2;
			}

			int old = currentTab;
			if (old != tagInt && tagInt != -1) {
				currentTab = tagInt;
				//切换页面
				hideTab(old);
				showCurrentTab();
				return true;
			}
			return false;
		}

		/**
		 * Creates the control for currentTab on first use, attaches it to the activity and adds it
		 * to the page, then resumes it and makes it visible.
		 */
		private void showCurrentTab() {
			switch (currentTab) {
			case 0:
				if (conversationsControl == null) {
					conversationsControl = new ConversationsControl(getActivity());
					conversationsControl.onAttachContext(getActivity());
					// The adapter reports selection changes back through onSelectionChanged, which
					// keeps the delete bar's count and label current.
					conversationsControl.getLoadContentAdapter().setAdapterListener(this);
					addTabControl(conversationsControl);
				}
				conversationsControl.onResume();
				conversationsControl.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (closeFriendsControl == null) {
					closeFriendsControl = new CloseFriendsControl(getActivity());
					closeFriendsControl.onAttachContext(getActivity());
					addTabControl(closeFriendsControl);
				}
				closeFriendsControl.onResume();
				closeFriendsControl.setVisibility(View.VISIBLE);
				break;
			case 2:
				if (spaceMessageControl == null) {
					spaceMessageControl = new SpaceMessageStudentControl(getActivity());
					spaceMessageControl.setFragmentRef(this);
					// The space message control is scoped to the logged-in user's id. It is added
					// through addSpaceMessageControl rather than addTabControl.
					spaceMessageControl.setSpaceOwnerId(AccountManager.getUserId());
					spaceMessageControl.onAttachContext(getActivity());
					addSpaceMessageControl(spaceMessageControl);
				}
				spaceMessageControl.onResume();
				spaceMessageControl.setVisibility(View.VISIBLE);
				spaceMessageControl.setVisibility(View.VISIBLE);
				break;
			case 3:
				if (profileEditControl == null) {
					profileEditControl = new ProfileEditControl(getActivity());
					profileEditControl.setmCropFilePath(cropAvatarPath);
					profileEditControl.onAttachContext(getActivity());
					profileEditControl.setFragmentRef(this);
					addTabControl(profileEditControl);
				}
				profileEditControl.onResume();
				profileEditControl.setVisibility(View.VISIBLE);
				// The guide is checked each time the profile tab is shown, not only when the
				// control is created.
				startGuideIfNeeded();
				break;
			}
		}

		/**
		 * Pauses and hides the control for the given index. An index whose control was never
		 * created does nothing.
		 */
		private void hideTab(int tag) {
			switch (tag) {
			case 0:
				if (conversationsControl != null) {
					conversationsControl.onPause();
					conversationsControl.setVisibility(View.GONE);
				}
				break;
			case 1:
				if (closeFriendsControl != null) {
					closeFriendsControl.onPause();
					closeFriendsControl.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (spaceMessageControl != null) {
					spaceMessageControl.onPause();
					spaceMessageControl.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (profileEditControl != null) {
					profileEditControl.onPause();
					profileEditControl.setVisibility(View.GONE);
				}
				break;
			}
		}

		@Override
		public void onDestroyView() {
			// Detaches every control created so far. The guide is dismissed and its field cleared
			// so that a fresh guide is built next time, while the control fields keep their
			// instances.
			if(conversationsControl!=null){
				conversationsControl.onDetach();
			}
			if(closeFriendsControl!=null){
				closeFriendsControl.onDetach();
			}
			if(spaceMessageControl!=null){
				spaceMessageControl.onDetach();
			}
			if (guideControl != null) {
				guideControl.dismiss();
				guideControl = null;
			}
			if (profileEditControl != null) {
				profileEditControl.onDetach();
			}
			super.onDestroyView();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Resumes all created controls, not only the visible one. onPause mirrors this for
			// every control.
			if (conversationsControl != null) {
				conversationsControl.onResume();
			}
			if (closeFriendsControl != null) {
				closeFriendsControl.onResume();
			}
			if (spaceMessageControl != null) {
				spaceMessageControl.onResume();
			}
			if (profileEditControl != null) {
				profileEditControl.onResume();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Showing the current tab on start and hiding it on stop ties the visible control to
			// the fragment's started state. On the very first start this creates the conversations
			// control, because currentTab begins at 0.
			showCurrentTab();
		}

		@Override
		public void onPause() {
			super.onPause();
			if (conversationsControl != null) {
				conversationsControl.onPause();
			}
			if (closeFriendsControl != null) {
				closeFriendsControl.onPause();
			}
			if (spaceMessageControl != null) {
				spaceMessageControl.onPause();
			}
			if (profileEditControl != null) {
				profileEditControl.onPause();
			}
		}

		@Override
		public void onStop() {
			super.onStop();
			hideTab(currentTab);
		}

		@Override
		public void onClick(View view) {
			// Resets every tab background and highlights the tapped view. Padding is set again
			// afterwards because setting a background can replace a view's padding with the
			// drawable's padding.
			int viewId = view.getId();
			Object tag = view.getTag();

			// 恢复全部tab的背景色
			if (tabViews != null) {
				for (int i = 0; i < tabViews.length; i++) {
					tabViews[i].setBackgroundResource(R.drawable.transparent_background);
				}
			}
			view.setBackgroundResource(R.drawable.ic_page_head_icon_selected);
			view.setPadding(this.getResources().getDimensionPixelSize(R.dimen.padding_head_label), 0,
					this.getResources().getDimensionPixelSize(R.dimen.padding_head_label), 0);
			onTabItemClick(viewId, tag);
		}

		private void startGuideIfNeeded() {
			// guideShowing routes activity results to the guide until onGuideDismissed clears it.
			if (LoochaCookie.firstMeSettingGuide) {
				guideShowing = true;
				getGuideControl().onAttachContext(getActivity());
				getGuideControl().setGuideListener(this);
				AccountManager.markGuideShown("firstCampusMeSettingGuide");
			}
		}

		/**
		 * Creates the guide once and ties it to this fragment. The fragment reference is cleared
		 * again in onDestroyView.
		 */
		private ProfileGuideControl getGuideControl() {
			if (guideControl == null) {
				guideControl = new ProfileGuideControl(getActivity());
				guideControl.setFragment(this);
			}
			return guideControl;
		}

		@Override
		public void onSelectionChanged(boolean allSelected, int count) {
			updateDeleteCount(count);
			updateSelectAllText(allSelected);
		}

		@Override
		public void refresh() {
			// After a refresh the count resets to 0 and the bar is shown only while the
			// conversations control is in edit mode.
			if (conversationsControl != null) {
				conversationsControl.refresh();
				updateDeleteCount(0);
				multiDeleteBar.setVisibility(conversationsControl.isEditMode() ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Returns true, hiding the delete bar, only when the conversations control exists and is
		 * in edit mode. The activity uses this result to decide whether to consume a back press.
		 */
		public boolean exitSelectionMode() {
			if (conversationsControl != null && conversationsControl.isEditMode()) {
				multiDeleteBar.setVisibility(View.GONE);
				return true;
			}
			return false;
		}

		private void updateDeleteCount(int count) {
			if (deleteButton != null) {
				deleteButton.setEnabled(count > 0);
				// The button is disabled at 0. Example: 3 selected rows fill the delete_counted
				// string with "3" and enable the button.
				deleteButton.setText(getResources().getString(R.string.delete_counted, String.valueOf(count)));
			}
		}

		private void updateSelectAllText(boolean allSelected) {
			if (selectAllButton != null) {
				if (allSelected) {
					selectAllButton.setText(R.string.unselect_all);
				} else {
					selectAllButton.setText(R.string.select_all);
				}
			}
		}

		private ConfirmDialog getDeleteDialog() {
			if (deleteDialog == null) {
				// Both buttons end by calling exitSelectionMode. Confirm first dismisses the
				// dialog and deletes the selected conversations.
				deleteDialog = new ConfirmDialog.Builder(getActivity())
						.setTitle(getActivity().getString(R.string.string_loocha_exit_application_title))
						.setMessage(R.string.tips_confirm_multi_delete)
						.setPositiveButton(getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (conversationsControl != null) {
									conversationsControl.deleteSelected();
								}
								exitSelectionMode();
							}
						}).setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								exitSelectionMode();
							}
						}).create();
			}
			return deleteDialog;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// While the guide is showing, the guide receives the result and so does one control.
			// Codes 30, 31, 36, 38, 39 and 40 go to the space message control; every other code,
			// for example 50, goes to the profile edit control when it exists.
			if (guideControl != null && guideShowing) {
				guideControl.forwardActivityResult(requestCode, resultCode, data);
			}

			switch (requestCode) {
			case 30:
			case 31:
			case 36:
			case 38:
			case 39:
			case 40:
				if (spaceMessageControl != null) {
					spaceMessageControl.forwardActivityResult(requestCode, resultCode, data);
				}
				break;
			default:
				if (profileEditControl != null) {
					profileEditControl.forwardActivityResult(requestCode, resultCode, data);
				}
				break;
			}
		}

		@Override
		public void onStartActivityForResult(Intent intent, int requestCode) {
			// Controls ask the fragment to start activities so that results come back through
			// onActivityResult above. A null intent is ignored.
			if (intent != null) {
				startActivityForResult(intent, requestCode);
			}
		}

		@Override
		public void onGuideDismissed() {
			guideShowing = false;
		}
	}

	/**
	 * Callbacks run on the main thread from AliasUpdateTask.showResult, chosen by whether the
	 * server status was "0".
	 */
	public static interface AliasUpdateListener{
		public void onAliasUpdated();
		public void onAliasUpdateFailed();
	}


	public static class AliasUpdateTask extends AsyncTask<Friend,Void,String> {
		/**
		 * Held weakly so that a pending task does not keep the listener alive. It stays null when
		 * the task is built without a listener.
		 */
		private WeakReference<AliasUpdateListener>listener;

		public AliasUpdateTask(AliasUpdateListener listener){
			if(listener!=null)
				this.listener = new WeakReference<AliasUpdateListener>(listener);
		}
		@Override
		protected String doInBackground(Friend... params) {
			return updateAlias(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected String updateAlias(Friend... params){
			// Only the first Friend is used, so calling execute with no arguments throws here. The
			// request carries the current user id, the friend record id and the friend's user id.
			final Friend friend = params[0];
			String status = null; //返回结果状态
			HashMap<String,String> parameters = new HashMap<String, String>();
			parameters.put("user_id", AccountManager.getUserId());
			parameters.put("friend_record_id", friend.getId());
			parameters.put("friend_user_id", friend.getFriend());
			ServerResponse response = null;
			try {
				response = FriendProcessor.getInstance().updateFriend(parameters, ServerUrls.FRIEND_ALIAS_URL,friend);
			} catch (Exception e) {
				// A failed request is logged and leaves response null, so the status is null and
				// the task reports failure.
				e.printStackTrace();
			}
			// Status "0" counts as success. Only then is the local database updated with the
			// friend's user id, alias and name.
			if(response != null && "0".equals(response.getStatus())){
				SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
				FriendProcessor.getInstance().updateFriendAlias(friend.getFriend(),friend.getAlias(),friend.getName(),db);

			}
			status = response != null ? response.getStatus() : null;
			return status;
		}

		protected void showResult(String status){
			//显示修改结果
			String msg;
			// The toast uses the application context, so it still shows if the screen that started
			// the task is gone.
			if("0".equals(status)){
				msg = AppContext.getContext().getString(com.teltano.loochadroid.college.R.string.alias_modified_successfully);
			}else{
				msg = AppContext.getContext().getString(com.teltano.loochadroid.college.R.string.alias_modified_fail);
			}
			Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();

			// The listener is notified only if one was given and it is still reachable. The
			// success branch uses the same "0" check as the toast.
			if(listener!=null && listener.get()!=null){
				if("0".equals(status)){
					listener.get().onAliasUpdated();
				}else{
					listener.get().onAliasUpdateFailed();
				}
			}
		}
	}
}
