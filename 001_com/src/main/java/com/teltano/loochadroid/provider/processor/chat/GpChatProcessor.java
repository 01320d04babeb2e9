/*
 * Stores gossip chat messages in each user's "_gp_chat" table and talks to the server to send,
 * list, create and update chats. Database writes are wrapped in DatabaseTasks, most of them queued
 * through runOnDbThread. After a write, notifyDataChanged notifies both chat URIs and refreshes
 * ChatRoomCacheProcessor. Syncing starts in onThrottled, which lazily builds one ChatSyncTask for
 * the visitor id and one for the logged-in user and runs them on a pool; each task pages through
 * fetchChatList. onRefresh drops both tasks. A four-entry LRU cache, fed by insertOrUpdate and
 * mergeGpChat, keeps for each local id the avatar from the highest chat id seen.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.GpChats;
import com.teltano.loochadroid.model.server.GpResponse;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.KeyedPageLoader;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ThreadPools;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GpChatProcessor extends NewBaseProcessor<GpChat> implements com.teltano.loochadroid.provider.processor.GpChatProcessor<GpChat> {
	private static final String TAG = GpChatProcessor.class.getSimpleName();
	/*
	 * 记录最近一个chat num最大的头像
	 * */
	private LruCache<String, Pair<String, String>> lastAvatarCache = new LruCache<>(4);
	private ChatSyncTask visitorSyncTask;//游客同步线程
	private ChatSyncTask userSyncTask;//用户同步线程
	/**
	 * This id stays null until setMyUserId is called. It is one of the ids that updateChatRole
	 * accepts.
	 */
	private String myUserId;

	/*聊天室消息更改*/
	@Override
	public void onChatChanged(GpChat chat) {
		// The notification is posted when chat is null, as in the sync task's notifyChanged, or
		// when the chat's direction string equals "false".
		if (chat == null || (chat != null && TextUtils.equals(chat.direction, String.valueOf(false)))) {
			NotifyManager.getInstance().postNotification(NotifyManager.INotification.NOTIFY_TYPE_4);
		}
	}

	@Override
	protected Class<GpChat> getEntityClass() {
		return GpChat.class;
	}

	@Override
	public String getTableName() {
		return "_gp_chat";
	}

	@Override
	public void insertOrUpdate(GpChat chat, SQLiteDatabase database) throws Exception {
		CacheGpChat cache = new CacheGpChat();
		ContentValues values = cache.fillContentValues(new ContentValues(), chat);
		// For the "normal_4096" type, older rows with the same type and other mid are removed
		// first, so only the newest such message is kept for each peer.
		if (TextUtils.equals(cache.msgType, "normal_4096")) {//删除旧的普通消息
			database.delete(getTableName(), "_msg_type=? AND _mid=? ", new String[]{cache.msgType, cache.otherMid});
		}
		DatabaseHelper2.upsert(database, getTableName(), values);
		// A notification is raised only for received messages that are still unread. This also
		// enables notice type 14, which deleteGpChats and updateChatMember disable again.
		if (!cache.send && cache.unread == 1) {//需要弹出notification
			MessageNoticeManager.getInstance().enableType(14);
			NotifyManager.getInstance().addNotification(cache);
		}
		// Both participants are offered to the avatar cache, but updateChatRole keeps only local
		// ids.
		updateChatRole(chat.otherId, chat.otherAvatar, chat.getId());
		updateChatRole(chat.userId, chat.uAvatar, chat.getId());
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_GP_CHAT, null);
		LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_GP_CHAT_LIST, null);
		// The method returns true in every case.
		ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).refresh();
		return true;
	}

	@Override
	public void saveEntity(final GpChat chat, int priority) {
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
			@Override
			public boolean execute() throws Exception {
				// The database is chosen per user from chat.userId, not taken from the default
				// instance.
				SQLiteDatabase database = DatabaseHelper2.getInstanceForUser(chat.userId).getWritableDatabase();
				// A chat whose disabled flag is the string "true" is deleted instead of being
				// upserted. Both paths notify observers and run onChatChanged.
				if ("true".equals(chat.getDisabled())) {
					deleteEntity(chat, database);
				} else {
					insertOrUpdate(chat, database);
				}
				notifyDataChanged();
				onChatChanged(chat);
				return false;
			}
		};
		task.setPriority(priority);
		runOnDbThread(task);
	}

	@Override
	public GpChat sendGpChat(boolean isVisitor, GpChat chat, String fid) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> param = new HashMap<String, String>();
		List<ParamEntity> heads = new ArrayList<ParamEntity>();
		// The sender is the anonymous visitor id when isVisitor is true, and the logged-in user id
		// otherwise.
		param.put("user_id", isVisitor ? LoochaCookie.getVisitorAnonymousId() : LoochaCookie.getLoochaUserId());
		param.put("other_id", fid);
		param.put("is_visitor_anony_user", String.valueOf(isVisitor));
		ParamEntity paramEntity = new ParamSendEntity();
		paramEntity.setParaName("sqid");
		// The sqid header carries the current time in milliseconds.
		paramEntity.setContenBody(String.valueOf(System.currentTimeMillis()));
		heads.add(paramEntity);
		GpResponse response = postToCloud(param, UrlConstant.gossipChat, chat, heads, GpResponse.class);
		// The method yields null when there is no response or the response has no chat.
		return response != null && response.chat != null ? response.chat : null;
	}

	@Override
	protected void onThrottled(int syncJob) {
		Log.d("DataSync", "sync anonymous chat message - syncJob: " + syncJob);
		// The visitor task is built only when an anonymous id exists. Once built it is reused with
		// the same id until onRefresh clears it.
		if (visitorSyncTask == null && LoochaCookie.getVisitorAnonymousId() != null) {
			visitorSyncTask = new ChatSyncTask(LoochaCookie.getVisitorAnonymousId());
		}
		if (visitorSyncTask != null) {
			ThreadPools.getInstance().execute(visitorSyncTask);
		}
		// The user task needs a login. It keeps the user id it was built with until onRefresh.
		if (userSyncTask == null && LoochaCookie.isLoggedIn()) {
			userSyncTask = new ChatSyncTask(LoochaCookie.getLoochaUserId());
		}
		if (userSyncTask != null) {
			ThreadPools.getInstance().execute(userSyncTask);
		}
	}

	@Override
	public void onRefresh() {
		// Clearing both tasks makes the next onThrottled build them again from the current cookie
		// ids.
		visitorSyncTask = null;
		userSyncTask = null;
	}

	GpChats fetchChatList(String userId, String after, String before, int limit) throws ConnectException, HttpException, HttpRequestStatusException {
		// The visitor flag is worked out by comparing userId with the anonymous visitor id.
		boolean isVisitor = TextUtils.equals(userId, LoochaCookie.getVisitorAnonymousId());
		Map<String, String> param = new HashMap<String, String>();
		List<ParamEntity> heads = new ArrayList<ParamEntity>();
		param.put("user_id", userId);
		param.put("is_visitor_anony_user", String.valueOf(isVisitor));
		ParamEntity paramEntity;
		// A limit of -1 means no limit header is sent at all.
		if (limit != -1) {
			paramEntity = new ParamSendEntity();
			paramEntity.setParaName("limit");
			paramEntity.setContenBody(String.valueOf(limit));
			heads.add(paramEntity);
		}
		if (!TextUtils.isEmpty(before)) {
			paramEntity = new ParamSendEntity();
			paramEntity.setParaName("before");
			paramEntity.setContenBody(before);
			heads.add(paramEntity);
		}
		if (!TextUtils.isEmpty(after)) {
			paramEntity = new ParamSendEntity();
			paramEntity.setParaName("after");
			paramEntity.setContenBody(after);
			heads.add(paramEntity);
		}
		// The header v=1 is added to every list request.
		paramEntity = new ParamSendEntity();
		paramEntity.setParaName("v");
		paramEntity.setContenBody("1");
		heads.add(paramEntity);
		GpResponse response = queryFromCloud(param, UrlConstant.gossipChatList, heads, GpResponse.class);
		if (response == null) {
			// the same request already in flight (-9) answers nothing: the one in flight keeps the page
			return null;
		}
		//当数据为空时,设置是否全部拉取，直接赋值true
		if (response.chats.getList() == null || response.chats.getList().isEmpty()) {
			// An empty or missing list marks the collection as fully fetched, whatever the server
			// said.
			response.chats.setAll(String.valueOf(true));
		}
		return response.chats;
	}

	@Override
	public void deleteCacheGpChat(CacheGpChat entity) {
		// Only the id and the owner are filled in. That is enough for deleteEntityAsync to choose
		// the user's database and find the row.
		GpChat chat = new GpChat();
		chat.setId(entity.chatId);
		chat.userId = entity.myMid;
		this.deleteEntityAsync(chat, -3);
	}

	@Override
	public void deleteEntityAsync(final GpChat chat, int priority) {
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
			@Override
			public boolean execute() throws Exception {
				// Unlike saveEntity, deletion does not call onChatChanged, so no notification is
				// posted.
				SQLiteDatabase database = DatabaseHelper2.getInstanceForUser(chat.userId).getWritableDatabase();
				deleteEntity(chat, database);
				notifyDataChanged();
				return false;
			}
		};
		task.setPriority(priority);
		runOnDbThread(task);
	}

	@Override
	public void deleteGpChats(SQLiteDatabase database, String chatId) {
		// An empty chatId returns at once and leaves notice type 14 untouched.
		if (TextUtils.isEmpty(chatId))
			return;
		//删除旧消息
		database.delete(getTableName(), "_mid=? ", new String[]{chatId});
		// All rows whose _mid equals chatId are deleted first, then notice type 14 is switched
		// off.
		MessageNoticeManager.getInstance().disableTypes(new int[]{14});
	}

	@Override
	public void setMyUserId(String userId) {
		this.myUserId = userId;
	}

	@Override
	public void createChat(String userId, String otherId, String isVan) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> params = new HashMap<>();
		boolean isVisitor = TextUtils.equals(userId, LoochaCookie.getVisitorAnonymousId());
		params.put("user_id", userId);
		params.put("otherId", otherId);
		params.put("is_visitor_anony_user", String.valueOf(isVisitor));
		List<ParamEntity> heads = new ArrayList<>();
		ParamEntity paramEntity = new ParamSendEntity();
		paramEntity.setParaName("before");
		paramEntity.setContenBody(isVan);
		heads.add(paramEntity);
		postToCloud(params, UrlConstant.updateGossipChat, heads, GpResponse.class);
	}

	@Override
	public void updateChatMember(final String userId, final String otherId, final String isVan) {
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
			@Override
			public boolean execute() throws Exception {
				SQLiteDatabase database = DatabaseHelper2.getInstanceForUser(userId).getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("_unread", String.valueOf(0));
				// Every unread row for otherId is set to read; n counts the rows changed.
				int n = database.update(getTableName(), values, "_mid=? AND _unread=? ", new String[]{otherId, String.valueOf(1)});
				// While notice type 14 is on, unread rows are counted across the whole table. A
				// count of 0 switches the notice off. If the query fails, the notice is switched
				// off as well before the error is rethrown.
				if (MessageNoticeManager.getInstance().isTypeEnabled(14)) {
					boolean needRemove = true;
					Cursor cursor = null;
					try {
						cursor = database.query(getTableName(), new String[]{"COUNT(_id)"}, "_unread=? ", new String[]{String.valueOf(1)}, null, null, null);
						if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
							needRemove = false;
						}
					} catch (Throwable e) {
						if (cursor != null) {
							cursor.close();
						}
						MessageNoticeManager.getInstance().disableTypes(new int[]{14});
						throw e;
					}
					if (cursor != null) {
						cursor.close();
					}
					if (needRemove) {
						//已经没有新消息，关闭气泡
						MessageNoticeManager.getInstance().disableTypes(new int[]{14});
					}
				}
				// The chat room cache entry for otherId, type 10, is marked read even when n is 0.
				ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).markRead(otherId, 10, database);
				// The server call createChat happens only when rows changed. It runs inside this
				// task, so a network error ends the task.
				if (n > 0) {
					notifyDataChanged();
					createChat(userId, otherId, isVan);
				}
				return false;
			}
		};
		task.setPriority(-3);
		// This task is submitted to the normal thread pool instead of going through runOnDbThread.
		ThreadPools.getNormalInstance().submit(task);
	}

	@Override
	public void mergeGpChat(final GpChat oldChat, final GpChat newChat) {
		// The old chat's own avatar is recorded at once, before the task is queued.
		if (oldChat != null)
			this.updateChatRole(oldChat.userId, oldChat.uAvatar, oldChat.getId());
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
			@Override
			public String getUserId() {
				return newChat.userId;
			}

			@Override
			public boolean execute() throws Exception {
				SQLiteDatabase database = null;
				try {
					database = DatabaseHelper2.getInstanceForUser(getUserId()).beginTransaction();
					// chatId keeps the id newChat arrived with, before the merge below may replace
					// it with the old id.
					String chatId = newChat.getId();
					if (oldChat != null) {
						// When merging, newChat takes over the old id, time, attachment, peer
						// data, avatars and local_time, and gets status 0. Without an old chat its
						// status is 1.
						newChat.status = 0;
						newChat.setId(oldChat.getId());
						newChat.time = oldChat.time;
						newChat.attach = oldChat.attach;
						newChat.otherId = oldChat.otherId;
						newChat.otherName = oldChat.otherName;
						newChat.otherAvatar = oldChat.otherAvatar;
						newChat.uAvatar = oldChat.uAvatar;
						newChat.local_time = oldChat.local_time;
					} else {
						newChat.status = 1;
					}
					// If there is no old chat, or the old row is absent, the row under the
					// incoming id is rewritten with the merged values. Otherwise the old row
					// already exists, so the row under the incoming id is deleted. Example: old id
					// 50 is present and the incoming id is 77, so row 77 is deleted.
					if (oldChat == null || !existsIn(database, oldChat.getId())) {
						ContentValues values = new CacheGpChat().fillContentValues(new ContentValues(), newChat);
						database.update(getTableName(), values, "_id=?", new String[]{chatId});
					} else {
						database.delete(getTableName(), "_id=?", new String[]{chatId});
					}
					//单聊状态关系映射
					ContentValues values = new ContentValues();
					if (!TextUtils.isEmpty(newChat.getId())) {
						values.put("_original_id", newChat.getId());
					}
					values.put("_status", newChat.status);
					// The chat room cache message stored under the incoming chatId for peer
					// otherId, type 10, gets the final id and status.
					ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).updateMessage(newChat.otherId, 10, chatId, values);
					// The transaction is marked successful only after every write above has been
					// issued. If an exception is thrown earlier, it is printed and endTransaction
					// runs without success.
					DatabaseHelper2.getInstanceForUser(getUserId()).setTransactionSuccessful(database);
					notifyDataChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						DatabaseHelper2.getInstanceForUser(getUserId()).endTransaction(database);
					}
				}
				return false;
			}
		};
		task.setPriority(-3);
		runOnDbThread(task);
	}

	@Override
	public synchronized void updateChatRole(String userId, String avatar, String chatId) {
		// Only local ids are tracked: the id set through setMyUserId, the logged-in id and the
		// anonymous visitor id. Any other participant is ignored.
		if(TextUtils.equals(userId, myUserId) || TextUtils.equals(userId, LoochaCookie.getLoochaUserId()) || TextUtils.equals(userId, LoochaCookie.getVisitorAnonymousId())) {
			Pair<String, String> old = lastAvatarCache.get(userId);
			// An entry is replaced when none is stored, when chatId is null, or when chatId
			// compares numerically at least as high as the stored one. Example: with "120" stored,
			// "95" is ignored and "130" replaces it.
			if (old == null || chatId == null || ConvertUtil.stringToLong(chatId) >= ConvertUtil.stringToLong(old.first)) {
				Pair<String, String> pair = new Pair<>(chatId, avatar);
				lastAvatarCache.put(userId, pair);
			}
		}
	}

	@Override
	public synchronized String getChatId(String userId) {
		// The returned value is the avatar held as the pair's second element, not a chat id.
		Pair<String, String> pair = lastAvatarCache.get(userId);
		return pair != null ? pair.second : null;
	}

	@Override
	public void updateChatInfo(final String chatId, final String userId, final String otherAvatar, final String uAvatar) {
		// otherAvatar, chatId and userId must all be non-empty; uAvatar may be empty.
		if (TextUtils.isEmpty(otherAvatar) || TextUtils.isEmpty(chatId) || TextUtils.isEmpty(userId))
			return;
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
			@Override
			public boolean execute() throws Exception {
				SQLiteDatabase database = null;
				try {
					database = DatabaseHelper2.getInstanceForUser(userId).beginTransaction();
					ContentValues values = new ContentValues();
					MessageContent.putContentValuesNotNull(values, "_avatar", otherAvatar);
					MessageContent.putContentValuesNotNull(values, "_my_avatar", uAvatar);
					// The update matches _mid against chatId, not _id.
					database.update(getTableName(), values, "_mid=? ", new String[]{chatId});
					DatabaseHelper2.getInstanceForUser(userId).setTransactionSuccessful(database);
					notifyDataChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						DatabaseHelper2.getInstanceForUser(userId).endTransaction(database);
					}
				}
				return false;
			}
		};
		// This runs at priority -1, while merges and deletes use -3.
		task.setPriority(-1);
		runOnDbThread(task);
	}

	@Override
	public void updateChatState(final String seqId, final String userId) {
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
			@Override
			public boolean execute() throws Exception {
				SQLiteDatabase database = DatabaseHelper2.getInstanceForUser(userId).getWritableDatabase();
				Cursor cursor = database.query(getTableName(), null, "_id=? ", new String[]{seqId}, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							CacheGpChat chat = new CacheGpChat();
							chat.fromCursor(cursor);
							// The attachment's src is cleared, then the row loaded from the cursor
							// is written back under the same id. Any exception is ignored.
							if(chat.attach != null) {
								chat.attach.src = "";
							}
							ContentValues values = chat.fillContentValues(null, null);
							database.update(getTableName(), values, "_id=? ", new String[]{seqId});
							notifyDataChanged();
						}
					} catch (Exception ignored) {
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				return false;
			}
		};
		task.setPriority(-3);
		runOnDbThread(task);
	}

	@Override
	public void clearChatMessages(final String chatId) {
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
			@Override
			public String getUserId() {
				return LoochaCookie.getLoochaUserId();
			}

			@Override
			public boolean execute() throws Exception {
				// The default database instance is used here, while getUserId reports the
				// logged-in user.
				SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("_unread", 0);
				// This only sets _unread to 0 on the row whose _id is chatId. No rows are deleted.
				database.update(getTableName(), values, "_id=?", new String[]{chatId});
				notifyDataChanged();
				return false;
			}
		};
		task.setPriority(-1);
		runOnDbThread(task);
	}

	@Override
	public void markChatRead(final String chatId) {
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
			@Override
			public String getUserId() {
				return LoochaCookie.getLoochaUserId();
			}

			@Override
			public boolean execute() throws Exception {
				SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
				ContentValues values = new ContentValues();
				// This sets _direction to true and _retreat to 2 on the row with that _id.
				values.put("_direction", true);
				values.put("_retreat", 2);
				database.update(getTableName(), values, "_id=?", new String[]{chatId});
				notifyDataChanged();
				return false;
			}
		};
		task.setPriority(-1);
		runOnDbThread(task);
	}

	@Override
	public String fetchChatName(String chatId) throws HttpRequestStatusException, ConnectException, HttpException {
		Map<String, String> param = new HashMap<String, String>();
		List<ParamEntity> heads = new ArrayList<ParamEntity>();
		param.put("user_id", LoochaCookie.getLoochaUserId());
		param.put("chatId", chatId);
		ParamEntity paramEntity = new ParamSendEntity();
		paramEntity.setParaName("disabled");
		paramEntity.setContenBody("2");
		heads.add(paramEntity);
		// The request goes to the deleteGossipChat endpoint with disabled=2. The server's status
		// string is returned, or "-1" when there is no response.
		ServerResponse response = postToCloud(param, UrlConstant.deleteGossipChat, heads);
		return response != null ? response.getStatus() : "-1";
	}

	/**
	 * Each sync task belongs to one user id and shares the page cache key "_gossip_chat". Its
	 * fetch, store and notify calls go through the registered processor.
	 */
	private static class ChatSyncTask extends KeyedPageLoader {
		String userId;

		public ChatSyncTask(String userId) {
			this.userId = userId;
		}

		@Override
		public String getCacheKey() {
			return "_gossip_chat";
		}

		@Override
		protected String getUserId() {
			return userId;
		}

		/**
		 * The registered processor is cast to this class so the package-private fetchChatList can
		 * be reached.
		 */
		public GpChats fetchChats(String after, String before, int limit) throws Exception {
			return ((GpChatProcessor) ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.GpChatProcessor.class)).fetchChatList(userId, after, before, limit);
		}

		/**
		 * Each fetched page is handed to the processor's saveEmotions together with the database
		 * given by the loader.
		 */
		@Override
		public void storeItems(SQLiteDatabase database, List list) throws Exception {
			((GpChatProcessor) ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.GpChatProcessor.class)).saveEmotions(list, database);
		}

		@Override
		public void notifyChanged() throws Exception {
			// After notifying observers, onChatChanged(null) always posts the chat notification.
			ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.GpChatProcessor.class).notifyDataChanged();
			((GpChatProcessor) ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.GpChatProcessor.class)).onChatChanged(null);
		}

		@Override
		public QueryCollection queryPage(String after, String before, int limit) throws Exception {
			return fetchChats(after, before, limit);
		}

		@Override
		protected DatabaseTasks.DatabaseTask createSaveTask(QueryCollection collection, List list, String cursor, String hasNext, boolean replace) {
			return createItemTask((GpChats) collection, list, cursor, hasNext, replace);
		}

		/**
		 * Each page is saved by a ChatSyncItemTask that is bound to this sync task's user.
		 */
		protected DatabaseTasks.DatabaseTask createItemTask(GpChats chats, List<GpChat> list, String cursor, String after, boolean replace) {
			return new ChatSyncItemTask(chats, list, cursor, replace);
		}

		class ChatSyncItemTask extends PageSaveTask {

			public ChatSyncItemTask(GpChats chats, List<GpChat> list, String nextCursor, boolean replace) {
				super(chats, list, nextCursor, replace);
			}

			@Override
			public String getUserId() {
				// The save task reports the sync task's user id as its user.
				return ChatSyncTask.this.userId;
			}
		}
	}
}
