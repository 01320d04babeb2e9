/*
 * Drives a group chat screen for the group id read from the launching intent. initUIData starts
 * background loaders for the room record, member count, group name, membership flag and saved
 * draft. Each loader calls back into a presenter method that destroys it and updates the view, and
 * content observers restart the matching loader when the message, room or member data changes. The
 * message list comes from ChatRoomMessageLoader, whose row limit grows with pageIndex; refreshData
 * raises pageIndex and saved state keeps it. onPause stores the editor text as a draft, and
 * onResume and onPause set and clear the group's notification flag on a background thread.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupChatRoomSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TabPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EditMsgPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CommentView2;
import com.teltano.loochadroid.campuscloud.task.EditMsgLoader;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.ChatMEditMsg;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.provider.processor.chat.PersonalMessageProcessorImpl;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.view.CommentBase;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.SettingsCache;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

/**
 * 群聊presenter
 * 
 */
public class GroupChatRoomPresenter extends BasePresenter3<CommentView2> implements TabPresenter<CommentView2>,
		EditMsgPresenter<CommentView2> {
	/**
	 * Group id as a String from the "group_Id" extra. If it is null or empty, initUIData finishes
	 * the activity before any loader starts.
	 */
	String groupId;

	private CacheChatRoom chatRoom;
	/**
	 * Number of message pages shown, starting at 1. The message query keeps pageIndex times
	 * PAGE_LIMIT of the newest rows.
	 */
	private int pageIndex = 1;
	/**
	 * Last positive member count loaded. While it is 0, the title shows no count.
	 */
	private int memberCount = 0;
	@Override
	
	public void onSaveInstanceState(Bundle args) {
		super.onSaveInstanceState(args);
		// Keeps the number of loaded pages across recreation, so the list does not fall back to
		// one page.
		args.putInt("page_index", pageIndex);
	}

	@Override
	public void onRestoreInstanceState(Bundle args) {
		super.onRestoreInstanceState(args);
		pageIndex = args.getInt("page_index", 1);
	}

	@Override
	public void initUIData() {
		super.initUIData();
		groupId = getContext().getIntent().getStringExtra("group_Id");
		if (TextUtils.isEmpty(groupId)) {
			((Activity) (getContext())).finish();
			return;
		}
		getView().setCommentId(ConvertUtil.stringToLong(groupId));

		Bundle bundle = new Bundle();
		bundle.putString("group_Id", this.groupId);
		initLoader(R.id.id_query_chat_room, bundle, new ChatRoomLoader(getContext(), this));
		initLoader(R.id.id_query_chat_room_member, bundle, new MemberCountLoader(getContext(), this));

		String groupName = getContext().getIntent().getStringExtra("group_name");
		if (TextUtils.isEmpty(groupName)) {
			// The name is queried only when the intent did not carry one.
			initLoader(R.id.id_query_chat_room_name, bundle, new GroupNameLoader(getContext(), this));
		} else {
			getView().setContent(groupName);
		}

		// deleteMessages is called for this group here and again in onPause.
		ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).deleteMessages(groupId);

		Bundle args = new Bundle();
		args.putString("group_Id", groupId);
		// The membership flag decides whether the comment input is enabled; see
		// onChatRoomFlagLoaded.
		restartLoader(R.id.id_query_limit, args, new ChatRoomFlagLoader(getContext(), this));
		// These three Uri constants are the same objects that onContentChange compares against by
		// reference.
		registerContentObserver(getLocalDBQueryUri());
		registerContentObserver(ContentUris2.chatroomQueryUri);
		registerContentObserver(ContentUris2.chatroomMemberQueryUri);

		Bundle inputBundle = new Bundle();
		inputBundle.putString("type", ChatMEditMsg.class.getName());
		inputBundle.putString("userId", groupId);
		// Restores the draft that onPause saved under this group id; onEditLoaded applies it.
		initLoader(R.id.id_edit_chat_restore, inputBundle, new EditMsgLoader(getContext(), this, ChatMEditMsg.class));
	}

	@Override
	public void onInnerStart() {
		if (!refreshLoaded && needLoadNetDataOnStart()) {
			// Calls the base refresh rather than the override below, so starting the screen does
			// not add a page.
			super.refreshData();
		}
		if (needAutoRefreshDataOnlyOnce()) {
			refreshLoaded = true;
		}
		// Messages are reloaded on every start, whatever the refresh flag says.
		loadMessages();
	}

	@Override
	public void onDestroy() {
		unregisterAllContentObservers();
		super.onDestroy();
	}

	@Override
	public void onEditLoaded(Loader<EditMsg> loader, EditMsg editMsg) {
		destroyLoader(loader.getId());
		CommentBase commentView = getView().getCommentView();
		// The draft is applied only while the editor is still empty, so text already typed is not
		// overwritten.
		if (editMsg != null && editMsg.message != null && TextUtils.isEmpty(commentView.getEditText())) {
			commentView.setEditText(TextFormatUtil.format(editMsg.message, getContext()));
		}
	}

	@Override
	protected void onContentChange(Uri uri) {
		// A room change restarts both the room loader and the membership flag loader. A member
		// change restarts only the count loader.
		if (uri == getLocalDBQueryUri()) {
			loadMessages();
		} else if (uri == ContentUris2.chatroomQueryUri) {
			Bundle bundle = new Bundle();
			bundle.putString("group_Id", this.groupId);
			restartLoader(R.id.id_query_chat_room, bundle, new ChatRoomLoader(getContext(), this));
			Bundle args = new Bundle();
			args.putString("group_Id", groupId);
			restartLoader(R.id.id_query_limit, args, new ChatRoomFlagLoader(getContext(), this));
		} else if (uri == ContentUris2.chatroomMemberQueryUri) {
			Bundle bundle = new Bundle();
			bundle.putString("group_Id", this.groupId);
			restartLoader(R.id.id_query_chat_room_member, bundle, new MemberCountLoader(getContext(), this));
		}
	}

	@Override
	public void refreshData() {
		// Each refresh loads one more page of older messages. For example, pageIndex 1 becomes 2,
		// and the query keeps twice as many of the newest rows.
		pageIndex++;
		loadMessages();
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return ContentUris2.chatroomMessageQueryUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		return "_owner_id=?";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return new String[] { groupId };
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_time";
	}

	/**
	 * The base query's cursor is not shown here; the list is fed by ChatRoomMessageLoader through
	 * onMessagesLoaded.
	 */
	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {

	}
	private void loadMessages() {
		// Nothing is queried when no group id was read.
		if (!TextUtils.isEmpty(groupId)) {
			Bundle args = new Bundle();
			args.putString("group_Id", this.groupId);
			args.putInt("page_index", pageIndex);
			// Each call starts the message query with the current pageIndex.
			restartLoader(R.id.id_group_chat, args, new ChatRoomMessageLoader(getContext(), this));
		}
	}

	void onMessagesLoaded(Loader<Cursor> loader, Cursor data) {
		destroyLoader(loader.getId());
		// Ends the refresh begun by refreshData before the new cursor is shown.
		onRefreshCompleted();
		getView().showCursor(data, false);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// No network data is fetched for this screen; the base refresh gets null.
		return null;
	}


	@Override
	public void selectTab(int index) {
		switch (index){
		case R.id.id_jump:
			Intent i = new Intent(getContext(), ActGroupChatRoomSettings.class);
			i.putExtra("group_Id", groupId);
			// chatRoom is still null if the room loader has not finished.
			i.putExtra("group", chatRoom);
			// Request code 7 is the one onActivityResult checks before forwarding messages.
			CampusActivityManager.launchIntentForResult(getContext(), i, 7);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		if(data == null){
			return ;
		}
		// A deleted room closes this screen, whatever the request code.
		if (data.getBooleanExtra("delChatRoom", false)) {
			getContext().finish();
		} else if(requestCode == 7 &&resultCode == Activity.RESULT_OK && data != null){
			ArrayList newFriendList = (ArrayList) data.getSerializableExtra("chat_friend_list");
			MessageContent messageContent = (MessageContent) data.getSerializableExtra("message_content");
			// Forwarding needs both extras, at least one friend and at least one content item.
			if (messageContent != null && newFriendList != null && !newFriendList.isEmpty()) {
				List<Object> contentList = messageContent.getContentList();
				if (!contentList.isEmpty()) {
					PrivateChatPresenter.forwardMessages(newFriendList, contentList);
				}
			}
		}
	}

	void onChatRoomLoaded(Loader<CacheChatRoom> loader, CacheChatRoom cacheChatRoom) {
		destroyLoader(loader.getId());
		this.chatRoom = cacheChatRoom;
		refreshTitle();
	}

	public void refreshTitle() {
		// The title stays unchanged until the room record has loaded.
		if (null == chatRoom) {
			return;
		}
		if (null != chatRoom.getDisplayName() && !TextUtils.isEmpty(chatRoom.getDisplayName())) {
			String roomName = TextUtils.isEmpty(chatRoom.name) ? getContext().getString(R.string.chat_room) : chatRoom.name;
			// For example, the name "Study" with 12 members gives "Study(12)". With memberCount 0
			// only the name is shown, and an empty name falls back to the chat_room string.
			String title = roomName + (memberCount != 0 ? "(" + memberCount + ")" : "");
			// isChatRoomNoDisturb is read on every call, so onResume shows a setting changed
			// elsewhere.
			if (CampusSettings.isChatRoomNoDisturb(groupId)) {
				getView().insertComment(title, 0, 0);
			} else {
				// 群消息免打扰
				getView().insertComment(title, 0, R.drawable.no_disturbing);
			}
		} else {
			// An empty display name clears the title.
			getView().insertComment("", 0, 0);
		}
	}

	@Override
	public void onResume() {
		// Notification calls run on the thread pool, off the main thread.
		ThreadPool.getNormalInstance().execute(new Runnable() {
			public void run() {
				NotifyManager.getInstance().cancelNotifications(new int[] { NotifyManager.INotification.NOTIFY_TYPE_3 });
				NotifyManager.getInstance().addFlag(NotifyManager.INotification.NOTIFY_TYPE_3, groupId);
			}
		});
		super.onResume();

		// Rebuilds the title after returning to this screen, so a changed setting or count is
		// shown.
		refreshTitle();
	}

	@Override
	public void onPause() {
		// The editor text is saved on every pause, even when empty. It goes to the universe data
		// store and to SettingsCache under String.valueOf(9) and the group id.
		String content = getView().getCommentView().getEditText();
			ChatMEditMsg editMsg = new ChatMEditMsg();
			editMsg.message = content;
			UniverseDataCollection<ChatMEditMsg> data = new UniverseDataCollection<ChatMEditMsg>();
			data.userId = groupId;
			data.type = ChatMEditMsg.class.getName();
			data.dataList = new ArrayList<ChatMEditMsg>();
			data.dataList.add(editMsg);
			ProcessorFactory.getProcessor(UniverseDataProcessor.class).loadUniverseData(data, "", null, null, null, 1, null);
			SettingsCache.getInstance().save(String.valueOf(9), groupId, content);

		ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).deleteMessages(groupId);
		super.onPause();
		// Removes the flag added in onResume and cancels pending notifications of that type.
		ThreadPool.getNormalInstance().execute(new Runnable() {
			public void run() {
				NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_TYPE_3, groupId);
				NotifyManager.getInstance().cancelNotifications(new int[] { NotifyManager.INotification.NOTIFY_TYPE_3 });
			}
		});
	}

	static class GroupNameLoader extends PresenterDataLoader<String, IPresenter> {
		@Override
		public String loadInBackground() {
			return queryGroupName();
		}

		public GroupNameLoader(Context context, GroupChatRoomPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String data) {
			onGroupNameResult(loader, data);
		}

		public void onGroupNameResult(Loader<String> loader, String data) {
			((GroupChatRoomPresenter) getPresenter()).onGroupNameLoaded(loader, data);
		}

		/**
		 * Reads the group id from the loader's bundle and returns the room description.
		 * onGroupNameLoaded shows it only when it is not null.
		 */
		public String queryGroupName() {
			Bundle args = getBundleArgs();
			String id = args.getString("group_Id");
			ChatRoomPresenter chatRoomPresenter = ProcessorFactory.getProcessor(ChatRoomPresenter.class);
			return chatRoomPresenter.getChatRoomDescription(id);
		}
	}

	private void onGroupNameLoaded(Loader<String> loader, String data) {
		destroyLoader(loader.getId());
		if (data != null) {
			getView().setContent(data);
		}
	}

	static class ChatRoomLoader extends PresenterDataLoader<CacheChatRoom, IPresenter> {
		@Override
		public CacheChatRoom loadInBackground() {
			return queryChatRoom();
		}

		public ChatRoomLoader(Context context, GroupChatRoomPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public void onLoadFinished(Loader<CacheChatRoom> loader, CacheChatRoom data) {
			onChatRoomResult(loader, data);
		}

		public void onChatRoomResult(Loader<CacheChatRoom> loader, CacheChatRoom data) {
			((GroupChatRoomPresenter) getPresenter()).onChatRoomLoaded(loader, data);
		}

		/**
		 * Returns the first matching room row, or null. The cursor is closed in finally on both
		 * paths, after fromCursor has copied the row.
		 */
		public CacheChatRoom queryChatRoom() {
			Cursor cursor = null;
			try {
				Bundle args = getBundleArgs();
				String id = args.getString("group_Id");
				ChatRoomPresenter chatRoomPresenter = ProcessorFactory.getProcessor(ChatRoomPresenter.class);
				cursor = chatRoomPresenter.queryChatRoomById(id);
				if (cursor != null && cursor.moveToFirst()) {
					CacheChatRoom room = new CacheChatRoom();
					room.fromCursor(cursor);
					return room;
				} else {
					return null;
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}

	void onMemberCountLoaded(Loader<Integer> loader, Integer count) {
		destroyLoader(loader.getId());
		// A null or zero count keeps the previous count and leaves the title alone.
		if (count != null && count > 0) {
			memberCount = count;
			refreshTitle();
		}
	}

	static class MemberCountLoader extends PresenterDataLoader<Integer, IPresenter> {
		public MemberCountLoader(Context context, GroupChatRoomPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Integer loadInBackground() {
			return queryMemberCount();
		}

		@Override
		public void onLoadFinished(Loader<Integer> loader, Integer data) {
			onMemberCountResult(loader, data);
		}

		public void onMemberCountResult(Loader<Integer> loader, Integer data) {
			((GroupChatRoomPresenter) getPresenter()).onMemberCountLoaded(loader, data);
		}

		public Integer queryMemberCount() {
			Bundle args = getBundleArgs();
			String id = args.getString("group_Id");
			ChatRoomMemberPresenter chatRoomMemberPresenter = ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class);
			// Long.parseLong throws NumberFormatException when the group id is not a number.
			return chatRoomMemberPresenter.getMemberCount(Long.parseLong(id));
		}
	};

	static class ChatRoomFlagLoader extends PresenterDataLoader<Boolean, IPresenter> {
		@Override
		public Boolean loadInBackground() {
			return queryFlag();
		}

		public ChatRoomFlagLoader(Context context, GroupChatRoomPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
			onFlagResult(loader, data);
		}

		public void onFlagResult(Loader<Boolean> loader, Boolean data) {
			((GroupChatRoomPresenter) getPresenter()).onChatRoomFlagLoaded(loader, data);
		}

		public Boolean queryFlag() {
			Bundle args = getBundleArgs();
			String id = args.getString("group_Id");
			ChatRoomPresenter chatRoomPresenter = ProcessorFactory.getProcessor(ChatRoomPresenter.class);
			// Long.parseLong fails the same way here for an id that is not a number.
			return chatRoomPresenter.isChatRoomMember(Long.parseLong(id));
		}
	}

	void onChatRoomFlagLoaded(Loader<Boolean> loader, Boolean flag) {
		destroyLoader(loader.getId());
		// A null result leaves the comment input as it is.
		if (flag != null) {
			getView().setCommentEnabled(flag);
		}
	}

	static class ChatRoomMessageLoader extends PresenterDataLoader<Cursor, IPresenter> {

		@Override
		public Cursor loadInBackground() {
			return queryMessages();
		}

		public ChatRoomMessageLoader(Context context, GroupChatRoomPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			onMessagesResult(loader, data);
		}

		public Cursor queryMessages() {
			Bundle args = getBundleArgs();
			String groupId = args.getString("group_Id");
			StringBuilder queryMessages = new StringBuilder();
			// The inner query joins this group's messages with the sender's member row, matched on
			// publisher and group. It sorts newest first and keeps page_index times PAGE_LIMIT
			// rows, so page 3 keeps the 3 × PAGE_LIMIT newest.
			queryMessages
					.append("SELECT * FROM")
					.append(" ")
					.append("(SELECT * FROM _chat_room_message_v2")
					.append(" msg LEFT JOIN (SELECT _uid, _owner, _name, _avatar, _nick FROM _chat_room_member) meb")
					.append(" ON msg._publisher_id=meb._uid AND msg._owner_id=meb._owner").append(" WHERE msg._owner_id=?")
					.append(" ORDER BY _time DESC LIMIT " + args.getInt("page_index") * PersonalMessageProcessorImpl.PAGE_LIMIT + ")")
					.append(" ");
			// The outer sort puts the kept rows back in oldest-first order for display.
			queryMessages.append(" ORDER BY _time ASC ");
			// The group id is bound as a selection argument. The database opened is the one for
			// the logged-in user id.
			return DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getReadableDatabase()
					.rawQuery(queryMessages.toString(), new String[] { groupId });
		}
		public void onMessagesResult(Loader<Cursor> loader, Cursor data) {
			// The presenter may already be gone when a late result arrives, so it is checked
			// first.
			if (this.getPresenter() != null) {
				((GroupChatRoomPresenter) getPresenter()).onMessagesLoaded(loader, data);
			}
		}
	};
}
