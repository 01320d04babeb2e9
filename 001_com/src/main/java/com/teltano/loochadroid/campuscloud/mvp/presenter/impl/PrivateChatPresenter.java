/*
 * Runs a one-to-one private chat screen. initUIData takes the friend's id from the launching
 * intent, subscribes to EventBus and to changes on the personal-messages URI, and starts one-shot
 * loaders for the unread badge and the saved draft. Local history is read by ChatHistoryLoader,
 * whose cursor goes back through handleHistoryResult; that method records the earliest and latest
 * message times, which the network load, saveReadPosition and reload then use. The trick and
 * response loaders send their status codes back through handleResponseResult and handleTrickResult
 * to handleTrickError. onPause saves the draft and read position, and onResume clears this chat's
 * notifications.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EditMsgPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UserPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PrivateMessageView;
import com.teltano.loochadroid.campuscloud.task.EditMsgLoader;
import com.teltano.loochadroid.campuscloud.task.ShareMessageTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.UserEvent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.model.server.campus.PMEditMsg;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.PersonalMessageProcessorImpl;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.controls.a.FriendRequestTask;
import com.teltano.loochadroid.ui.controls.a.SmsFriendRequestTask;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.SettingsCache;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivateChatPresenter<V extends PrivateMessageView> extends BasePresenter3<V> implements EditMsgPresenter<V>, UserPresenter<V> {

	private static final String TAG = PrivateChatPresenter.class.getSimpleName();

	private FriendRequestTask friendRequestTask;
	private SmsFriendRequestTask friendRequestWithMsgTask;
	CustomDialog errorDialog;
	/**
	 * Chat type set by selectPage; it stays -1 until the view first calls selectPage, and getCount
	 * returns it.
	 */
	private int chatType = -1;
	/**
	 * Number of local pages shown, starting at 1; refreshData raises it, so the history query
	 * grows to pageIndex × PAGE_LIMIT rows.
	 */
	private int pageIndex = 1;

	public PrivateChatPresenter() {
		super();
	}

	/**
	 * Page index of the previous history result; with it, handleHistoryResult asks for a network
	 * load only once per new page.
	 */
	private int lastPageIndex = 0;
	/**
	 * Passed to the view as its first-load flag until a result with at least one row has been
	 * shown.
	 */
	private boolean firstLoad = true;

	protected String friendUserId;
	protected boolean dataLoaded = false;
	/**
	 * _time of the newest loaded message; saveReadPosition, reload and the read-time update depend
	 * on it.
	 */
	protected String lastTime = null;
	/**
	 * _time of the oldest loaded message, sent with the network page request.
	 */
	protected String firstTime = null;

	/**
	 * Runs on the main thread. It reacts only to pmErrorAction for this friend, and only while the
	 * chat type is 0.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(UserEvent userEvent) {
		if (TextUtils.equals(BroadcastActions.pmErrorAction, userEvent.getAction())) {
			if (getCount() == 0 && userEvent.getUserId() != null) {
				if (TextUtils.equals(userEvent.getUserId(), friendUserId)) {
					// The dialog is built once and shown again on later events. Its button starts
					// a local FriendRequestTask, which addUserItems's running-task check does not
					// see.
					if (errorDialog == null) {
						errorDialog = new CustomDialog.Builder(getContext()).setTextContentRes(R.string.pm_send_error_message)
								.setPositiveButtonRes(R.string.do_action, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								FriendRequestTask friendRequestTask = new FriendRequestTask(friendUserId, 0, null, null);
								friendRequestTask.start();
							}
						}).setNegativeButtonRes(R.string.not_doing, null).build();
					}
					errorDialog.show();
				}
			}
		}
	}

	@Override
	public void initUIData() {
		super.initUIData();
		//获取打开页面的参数
		Intent intent = getContext().getIntent();
		if(intent != null){
			CacheUser friend = null;
			if(intent.hasExtra("cache_user")){
				friend = (CacheUser)intent.getSerializableExtra("cache_user");
				if(friend != null){
					this.friendUserId = friend.userId;
				}
			}
			if(friend == null && intent.hasExtra("chat_friend")){
				ChatFriend chatFriend = (ChatFriend)intent.getSerializableExtra("chat_friend");
				if(chatFriend != null) {
					friend = chatFriend.getCacheUser();
					this.friendUserId = chatFriend.friendId;
				}
			}
			if(friend == null){
				this.friendUserId = intent.getStringExtra("userId");
				String firstName = intent.getStringExtra("name");
				String icon = intent.getStringExtra("avatar");
				friend = new CacheUser(this.friendUserId, firstName, icon);
			}
			// An empty id returns before EventBus registration, the content observer and both
			// loaders, so nothing is set up.
			if(TextUtils.isEmpty(this.friendUserId)){
				//账户id为空则不可继续
				return;
			}
			// The view shows send success when the id is a campus admin id, or when the value
			// LoochaCookie gives for it leaves remainder 1 when divided by 2.
			if(LoochaCookie.isCampusAdminId(this.friendUserId) || LoochaCookie.getIntValue(this.friendUserId) % 2 == 1){
				((PrivateMessageView)this.getView()).showSendSuccess();
			}
			((PrivateMessageView)getView()).showReceiver(friend);
		}
		// EventBus throws if this subscriber is already registered; the empty catch lets a
		// repeated call go on.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
		registerContentObserver(getLocalDBQueryUri());

		initLoader(R.id.id_show_unread_message, null, unreadCallbacks);

		// The "type" and "userId" pair here is the same one onPause saves the draft under, so
		// EditMsgLoader can find it again.
		Bundle replyBundle = new Bundle();
		replyBundle.putString("type", PMEditMsg.class.getName());
		replyBundle.putString("userId", this.friendUserId);
		initLoader(R.id.id_edit_msg_restore, replyBundle, new EditMsgLoader(this.getContext(), this, PMEditMsg.class));
	}

	@Override
	public void onInnerStart() {
		if (!refreshLoaded && needLoadNetDataOnStart()) {
			super.refreshData();
		}
		if (needAutoRefreshDataOnlyOnce()) {
			refreshLoaded = true;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		V view = getView();
		((PrivateMessageView) view).showCursor(null, false);
		reloadHistory();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on a pool thread. It clears type-1 notifications and adds a flag for this friend,
		// which onPause removes again, so the flag is set while the chat is in front.
		ThreadPools.ThreadPool.getNormalInstance().execute(new Runnable() {
			@Override
			public void run() {
				NotifyManager.getInstance().cancelNotifications(new int[] {NotifyManager.INotification.NOTIFY_TYPE_1});
				NotifyManager.getInstance().addFlag(NotifyManager.INotification.NOTIFY_TYPE_1, friendUserId);
				saveReadPosition();
				NotificationUtils.getInstance().clearChatNotification();
			}
		});
	}

	@Override
	protected void onContentChange(Uri uri) {
		// Compares references, so it matches only when the notified Uri is the PERSONAL_MESSAGES
		// object itself.
		if (uri == getLocalDBQueryUri()) {
			reloadHistory();
		}
	}

	@Override
	public void onDestroy() {
		unregisterAllContentObservers();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void refreshData() {
		pageIndex++;
		reloadHistory();
	}

	@Override
	public void loadMoreData() {
		super.refreshData();
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		Integer result = 0;
		if (!TextUtils.isEmpty(friendUserId)) {
			result = ProcessorFactory.getProcessor(PersonalMessageProcessor.class).loadMessages(getPageIndex(), friendUserId, firstTime, String.valueOf(this.getCount()));
		}
		return result;
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return ProviderUris.PERSONAL_MESSAGES;
	}

	@Override
	public String getLocalDBQuerySelection() {
		// These five placeholders match getLocalDBQuerySelectionArgs and the history query: the
		// friend id, two allowed message types, and two excluded content types.
		return "_other_id=? AND _message_type IN (?,?) AND _extra_mcontent_type <>? AND _extra_mcontent_type <>? ";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return new String[] {this.friendUserId,String.valueOf(0),String.valueOf(2),String.valueOf(4),String.valueOf(36)};
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_time ASC ";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
	}

	@Override
	public int getCount() {
		// Returns the chat type, not a row count; callers compare it with 0 or 2, or send it as a
		// parameter.
		return this.chatType;
	}

	/**
	 * restartLoader drops any pending history query and starts one with the current page index.
	 * Nothing happens without a friend id.
	 */
	private void reloadHistory() {
		if (!TextUtils.isEmpty(friendUserId)) {
			Bundle args = new Bundle();
			args.putString("friendUserId", friendUserId);
			args.putInt("page_index", pageIndex);
			this.restartLoader(R.id.id_query_token, args, new ChatHistoryLoader(this.getContext(),this));
		}
	}

	/**
	 * Reads history on the loader thread and gives the cursor to the presenter that created it.
	 */
	static class ChatHistoryLoader extends PresenterDataLoader{
		public ChatHistoryLoader(Context context,PrivateChatPresenter presenter){
			super(context,presenter);
		}
		@Override
		public Object loadInBackground() {
			return queryHistory();
		}

		@Override
		public void onLoadFinished(Loader loader, Object cursor) {
			deliverResult(loader, (Cursor) cursor);
		}

		/**
		 * The inner query takes the newest page_index × PAGE_LIMIT rows in descending time order;
		 * the outer SELECT sorts them ascending for display. For example, page_index 2 gives the
		 * newest 2 × PAGE_LIMIT messages, oldest first. The limit is joined into the SQL text
		 * because it is an int from the bundle; the other values are bound.
		 */
		public Cursor queryHistory(){
			String friendUserId = getBundleArgs().getString("friendUserId");
			String selectSQL = "(SELECT * FROM _personal_messages WHERE _other_id=? AND _message_type IN (?,?) AND _extra_mcontent_type <>? AND _extra_mcontent_type <>? ORDER BY _time DESC LIMIT "
					+ getBundleArgs().getInt("page_index") * PersonalMessageProcessorImpl.PAGE_LIMIT + ") "
			;
			return DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getReadableDatabase().rawQuery("SELECT * FROM " + selectSQL + " ORDER BY _time ASC ",
					new String[]{friendUserId, String.valueOf(0), String.valueOf(2),String.valueOf(4),String.valueOf(36)});
		}

		public void deliverResult(Loader<Cursor> loader, Cursor result){
			// The presenter may already be gone when the query ends; then the result is dropped.
			if(getPresenter() != null){
				((PrivateChatPresenter)getPresenter()).handleHistoryResult(loader, result);
			}
		}
	}

	void handleHistoryResult(Loader<Cursor> loader, Cursor result) {
		// The loader is removed once its cursor arrives; reloadHistory creates it again with
		// restartLoader.
		this.destroyLoader(loader.getId());
		//刷新数据完成
		if (result != null && pageIndex != 1 && result.getCount() < pageIndex * PersonalMessageProcessorImpl.PAGE_LIMIT && pageIndex > lastPageIndex) {
			super.loadMoreData();
		} else {
			onRefreshCompleted();
		}
		// Recorded before the times are read, so the next result of the same page goes to
		// onRefreshCompleted.
		lastPageIndex = pageIndex;

		// Both times are reset first, so an empty or null result leaves them null, and reload then
		// shows its "no messages" toast.
		this.firstTime = null;
		this.lastTime = null;
		if (result != null) {
			if (result.moveToFirst()) {
				this.firstTime = result.getString(result.getColumnIndex("_time"));
			}
			if (result.moveToLast()) {
				this.lastTime = result.getString(result.getColumnIndex("_time"));
			}
		}
		((PrivateMessageView) this.getView()).showConversations(result, false, firstLoad);
		//已加载到消息后不再视为首次加载
		if(result != null && result.getCount() > 0)firstLoad = false;
	}

	@Override
	public void clearItems() {
	}

	@Override
	public void addUserItems(final CacheUser newFriend, final String resend_text, final ArrayList<Object> resend_contents, final boolean send_sms) {
		if (send_sms) {
			if (friendRequestWithMsgTask != null && friendRequestWithMsgTask.getStatus() != AsyncTasks.LoochaAsyncTask.Status.FINISHED) {
				ToastHelper.showToast(LoochaApplication.getInstance(), R.string.sending_close_friend_req, Toast.LENGTH_SHORT);
				return;
			}
			friendRequestWithMsgTask = new SmsFriendRequestTask(resend_text, resend_contents);
			friendRequestWithMsgTask.start(newFriend.userId);
		} else {
			if (friendRequestTask != null && friendRequestTask.getStatus() != AsyncTasks.LoochaAsyncTask.Status.FINISHED) {
				ToastHelper.showToast(LoochaApplication.getInstance(), R.string.friend_request_sending, Toast.LENGTH_SHORT);
				return;
			}
			friendRequestTask = new FriendRequestTask(newFriend.userId, 0, resend_text, resend_contents);
			friendRequestTask.start();
		}
	}

	@Override
	public void search(String query) {
		ArrayList<String> exist_friend_ids = new ArrayList<String>();
		exist_friend_ids.add(query);
		Intent intent = new Intent(getContext(), ActCampusChatRoomFriendsSelect.class);
		intent.putStringArrayListExtra("exist_friend_ids", exist_friend_ids);
		intent.putExtra("hide_my_chat_room", true);
		intent.putExtra("from_personal_chat", true);
		intent.putExtra("friend_choice_mode", 100);
		CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 63);
	}

	@Override
	public void showEmpty() {
		// A trick loader that already exists blocks a new one; handleResponseResult destroys it,
		// so the next call can start again.
		Loader<Cursor> hasTrickLoader = this.getContext().getSupportLoaderManager().getLoader(R.id.id_trick);
		if (hasTrickLoader == null) {
			Bundle args = new Bundle();
			args.putString("userId", friendUserId);
			this.restartLoader(R.id.id_trick, args, new TrickToggleLoader(this.getContext(),this));
		}
	}

	static class TrickToggleLoader extends HTTPDataLoader {
		/**
		 * Runs toggleFriend over HTTP and passes the result to handleResponseResult.
		 */
		public TrickToggleLoader(Context context,PrivateChatPresenter presenter){
			super(context,presenter);
		}
		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return toggleFriend();
		}

		@Override
		public void processFinishedResult(Loader loader, EntityWrapper result) {
			if(getPresenter() != null){
				((PrivateChatPresenter)getPresenter()).handleResponseResult(loader, result);
			}
		}

		/**
		 * A mutual friend has their messages cleared; otherwise the conversation is marked read.
		 */
		public Void toggleFriend() throws ConnectException, HttpException, HttpRequestStatusException{
			String friendUserId = getBundleArgs().getString("userId");
			if (ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(friendUserId)) {
				ProcessorFactory.getProcessor(PersonalMessageProcessor.class).clearMessages(friendUserId);
			} else {
				ProcessorFactory.getProcessor(PersonalMessageProcessor.class).markConversationRead(friendUserId);
			}
			return null;
		}
	}

	/**
	 * The result is read without a null check. Status "0" clears the input; any other code goes to
	 * handleTrickError.
	 */
	void handleResponseResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
		this.destroyLoader(loader.getId());
		if (TextUtils.equals(result.getStatusCode(), "0")) {
			((PrivateMessageView) this.getView()).clearInput();
		} else {
			this.handleTrickError(result.getStatusCode());
		}
	}

	@Override
	public void searchIn(String query, String option) {
		Bundle args = new Bundle();
		args.putString("userId", friendUserId);
		args.putString("message_id", query);
		args.putString("option", option);
		this.restartLoader(R.id.id_response, args, new ResponseLoader(this.getContext(),this));
	}

	static class ResponseLoader extends HTTPDataLoader {
		public ResponseLoader(Context context,PrivateChatPresenter presenter){
			super(context,presenter);
		}
		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return submitResponse();
		}

		@Override
		public void processFinishedResult(Loader loader, EntityWrapper result) {
			if(getPresenter() != null){
				((PrivateChatPresenter)getPresenter()).handleTrickResult(loader, result);
			}
		}

		/**
		 * Reads the friend id, message id and option from the loader's bundle and sends them in
		 * one call.
		 */
		public Void submitResponse() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle args = getBundleArgs();
			String friendUserId = args.getString("userId");
			String message_id = args.getString("message_id");
			String option = args.getString("option");
			ProcessorFactory.getProcessor(PersonalMessageProcessor.class).sendResponse(friendUserId, message_id, option);
			return null;
		}
	}

	void handleTrickResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
		// The loader is removed first so a later searchIn starts fresh, whatever the outcome.
		this.destroyLoader(loader.getId());
		String statusCode = result.getStatusCode();
		if (TextUtils.equals(statusCode, "0")) {
			((PrivateMessageView) this.getView()).clearInput();
		} else {
			this.handleTrickError(statusCode);
		}
	}

	/**
	 * Maps known server codes to toasts and returns true for them. For any other code it shows
	 * nothing and returns false. 4009 picks its message from the chat type (2 or not), and 4003
	 * also marks the friend as synced before the toast.
	 */
	boolean handleTrickError(String statusCode) {
		boolean handled = false;
		if (TextUtils.equals(statusCode, "7013")) {
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.no_enough_trick_questions, Toast.LENGTH_SHORT, 1);
			handled = true;
		} else if (TextUtils.equals(statusCode, "4010")) {
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.have_unanswered_question, Toast.LENGTH_SHORT, 1);
			handled = true;
		} else if (TextUtils.equals(statusCode, "4009")) {
			int hint = (getCount() == 2) ? R.string.accost_trick_reach_max : R.string.pm_trick_reach_max;
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), hint, Toast.LENGTH_SHORT, 1);
			handled = true;
		} else if (TextUtils.equals(statusCode, "4003")) {
			ProcessorFactory.getProcessor(FriendProcessor.class).markFriendSynced(friendUserId);
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.pm_send_error_message, Toast.LENGTH_SHORT, 1);
			handled = true;
		} else if (TextUtils.equals(statusCode, "4006")) {
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.u_answered_question, Toast.LENGTH_SHORT, 1);
			handled = true;
		} else if (TextUtils.equals(statusCode, "4004")) {
			ToastHelper.showToastWithDuration(getContext(), R.string.cannot_answer_trick, Toast.LENGTH_SHORT, 1);
			handled = true;
		}
		return handled;
	}

	@Override
	public void selectPage(int chatType) {
		if (this.chatType != chatType) {
			this.chatType = chatType;
			//更改类型
			((PrivateMessageView) this.getView()).showErrorAt(chatType);
			//更新页面本地消息列表
			this.reloadHistory();
		}
	}

	@Override
	public void onPause() {
		saveReadPosition();

		String message = ((PrivateMessageView) getView()).getSendEditor().getEditText();
		PMEditMsg editMsgData = new PMEditMsg();
		editMsgData.message = message;
		// The draft is stored under this friend's id and PMEditMsg's class name, the same key
		// initUIData gives to EditMsgLoader. It is also written to SettingsCache under "0" and the
		// friend id.
		UniverseDataCollection editMsgSave = new UniverseDataCollection<>();
		editMsgSave.userId = friendUserId;
		editMsgSave.type = PMEditMsg.class.getName();
		editMsgSave.dataList = new ArrayList<>();
		editMsgSave.dataList.add(editMsgData);

		ProcessorFactory.getProcessor(UniverseDataProcessor.class).saveData(editMsgSave, "", null, null, null, 1, null);
		SettingsCache.getInstance().save(String.valueOf(0), this.friendUserId, message);
		// Removes the foreground flag that onResume added and clears type-1 notifications on a
		// pool thread.
		ThreadPools.ThreadPool.getNormalInstance().execute(new Runnable() {
			@Override
			public void run() {
				NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_TYPE_1, friendUserId);
				NotifyManager.getInstance().cancelNotifications(new int[] {NotifyManager.INotification.NOTIFY_TYPE_1});
			}
		});
		super.onPause();
	}

	protected void saveReadPosition() {
		// Skips the update when there is no friend, no loaded message, or a time of "0".
		if (!TextUtils.isEmpty(friendUserId) && !TextUtils.isEmpty(lastTime) && !"0".equals(lastTime)) {
			ProcessorFactory.getProcessor(PersonalMessageProcessor.class).updateReadTime(friendUserId, lastTime, String.valueOf(getCount()));
		}
	}


	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The page depth survives recreation; onRestoreInstanceState falls back to 1.
		state.putInt("page_index", pageIndex);
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		pageIndex = state.getInt("page_index", 1);
	}

	/**
	 * One-shot query of this friend's CHAT_FRIENDS row for its _unread count; friendUserId is read
	 * when the loader is created.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> unreadCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle udata) {
			CursorLoader loader = new CursorLoader(getContext());
			loader.setUri(ProviderUris.CHAT_FRIENDS);
			loader.setSelection("_id = ?");
			loader.setSelectionArgs(new String[] {friendUserId});
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
			applyUnreadCount(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		public void applyUnreadCount(Loader<Cursor> loader, Cursor result) {
			int unread = 0;
			// A missing row or missing _unread column leaves the count at 0, and no badge is
			// shown.
			if (result != null && result.moveToFirst()) {
				int unreadIndex = result.getColumnIndex("_unread");
				if (unreadIndex != -1) {
					unread = result.getInt(unreadIndex);
				}
			}
			if (unread > 0) {
				((PrivateMessageView) getView()).showUnreadCount(unread);
			}
			// The loader is destroyed after one delivery, so later database changes do not show
			// the badge again.
			destroyLoader(R.id.id_show_unread_message);
		}
	};

	@Override
	public void onEditLoaded(Loader<EditMsg> loader, EditMsg result) {
		this.destroyLoader(loader.getId());

		PMSendEditorView mEditView = ((PrivateMessageView) getView()).getSendEditor();
		if (result != null && result.message != null && TextUtils.isEmpty(mEditView.getEditText())) {
			mEditView.setEditText(TextFormatUtil.format(result.message, getContext()));
		}
	}

	/**
	 * Builds one MessageSent of type 0 with every selected friend as a receiver and uploads the
	 * contents once. onResult shows a success toast for 0 and a network-error toast for -1; other
	 * values show nothing.
	 */
	public static void forwardMessages(final ArrayList<CacheFriend> toBeSendFriends, List<Object> contentList) {
		// 转发消息
		MessageSent sendMessage = new MessageSent();
		sendMessage.type = 0;
		for (CacheFriend friend : toBeSendFriends) {
			sendMessage.enterpriseId = "1";
			sendMessage.addReceiver(String.valueOf(friend.getFriend_id()));
		}
		// With no receivers or no content, nothing is sent.
		if (!sendMessage.receivers.isEmpty() && !contentList.isEmpty()) {
			UploadManager.getInstance().sendMessage(sendMessage, contentList, new UploadListener() {

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onResult(int sequence) {
					Context cxt = LoochaApplication.getInstance();
					if (sequence == 0) {
						ToastHelper.showTextToast(cxt, cxt.getString(R.string.message_forward_success), Toast.LENGTH_SHORT);
					} else if (sequence == -1) {
						ToastHelper.showTextToast(cxt, cxt.getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
					}
				}
			});
		}
		// Empties the caller's list in every case, whether or not it was sent.
		contentList.clear();
	}

	@Override
	public void reload() {
		if (lastTime != null) {
			new CustomDialog.Builder(getContext()).setTextContentRes(R.string.if_clear_all_pm).setPositiveButtonRes(R.string.clear_up, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CacheConversation conversation = new CacheConversation();
					conversation.id = friendUserId;
					conversation.category = getCount() == 0 ? 0 : 7;
					conversation.setTime(ConvertUtil.stringToLong(lastTime));
					List<Object> sendContents = new ArrayList<Object>();
					sendContents.add(conversation);
					UploadManager.getInstance().sendContents(sendContents);
				}
			}).setNegativeButtonRes(R.string.cancel, null).build().show();

		} else {
			ToastHelper.showToast(LoochaApplication.getInstance(), R.string.delete_all_with_no_message, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		@SuppressWarnings("unchecked")
		ArrayList<CacheFriend> toBeSendFriends = null;
		MessageContent message = null;
		// Both handled request codes read extras from data, so a null intent ends here.
		if (data == null) {
			return;
		}
		// Code 7 forwards a message to the selected friends. Conversation types 9 and 10 go
		// through ShareMessageTask with the raw contents; the others go through forwardMessages
		// when there is content.
		if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
			toBeSendFriends = (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list");
			message = (MessageContent) data.getSerializableExtra("message_content");
			int from_conversation_type = data.getIntExtra("conversation", 0);

			if (toBeSendFriends != null && !toBeSendFriends.isEmpty()) {
				List<Object> contentList = null;
				if (from_conversation_type == 9 || from_conversation_type == 10) {
					new ShareMessageTask(toBeSendFriends, message.mMContents).execute(1);
				} else if (message != null) {
					contentList = message.getContentList();
					if (!contentList.isEmpty()) {
						forwardMessages(toBeSendFriends, contentList);
					}
				}
			}
		} else if (requestCode == 63) {
			String valueReturn = data.getStringExtra("group_Id");
			if (!TextUtils.isEmpty(valueReturn)) {
				Intent intent = new Intent(getContext(), ActChatRoom.class);
				intent.putExtra("group_Id", valueReturn);
				CampusActivityManager.launchIntent(getContext(), intent);
				//进入聊天群并关闭自己
				getContext().finish();
			}
		}

	}

}
