/*
 * Keeps a local SQLite cache of space messages and mirrors server calls on those messages into it.
 * saveMessage sends each message to one of four other processors from ProcessorFactory, chosen by
 * space and message type, and stores the rest in this class's own table through the superclass;
 * deleteById spreads a delete across several processors in a similar way. The network methods put
 * the current user id into a parameter map, call queryFromCloud or postToCloud, and usually store
 * the result with putEntity. insertElement, updateElement and clearSpaceMessageCache do their
 * writes as DatabaseTasks on the database thread. The two paging list methods share one lazily
 * created StringPairCache that holds an after/before cursor pair for each key, and count changes
 * go out on EventBus through postWaterInfoEvent.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheDigMessage;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.cachebean.CacheSpaceGift;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.mvp.service.NewsService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCloudProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCountService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks.DatabaseTask;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.WaterInfoEvent;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.processor.DataProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the chat SpaceMessageProcessor, which supplies the table, the network helpers and the
 * fallback storage, and adds routing and server operations specific to space messages.
 */
public class SpaceMessageCacheProcessor extends SpaceMessageProcessor implements
		com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter {

	/**
	 * Paging cursors for the two list methods, where first is the after cursor and second is the
	 * before cursor. The field is null until one of those methods first runs and creates it.
	 */
	private StringPairCache cache;

	@Override
	public void insertOrUpdate(ServerEntity entity, SQLiteDatabase db) throws Exception {
		// The entity must really be a SpaceMessage, or the cast throws ClassCastException before
		// anything is saved.
		saveMessage((SpaceMessage) entity, db);
	}

	@Override
	public void insertOrUpdate(SpaceMessageBase spaceMessage, SQLiteDatabase db) throws Exception {
		saveMessage((SpaceMessage) spaceMessage, db);
	}

	/**
	 * The type checks run in a fixed order and the first match wins, so a type pair accepted by
	 * two cache beans goes to the earlier processor. Only messages that match none of the checks
	 * land in this class's own table.
	 */
	@Override
	public void saveMessage(SpaceMessage message, SQLiteDatabase db) throws Exception {
		int spaceType = ConvertUtil.stringToInt(message.space_type);
		int messageType = ConvertUtil.stringToInt(message.message_type);
		// presenter stays null only in the fallback branch, so a message saved by super is not
		// also given to another processor.
		Class presenter = null;
		if (CacheFunnyTest.isCommonType(spaceType, messageType)) {
			presenter = SpaceMessageCloudProcessor.class;
		} else if (CachePhoto.isCommonType(spaceType, messageType)) {
			presenter = SpaceMessageStatService.class;
		} else if (CacheSignature.isCommonType(spaceType, messageType)) {
			presenter = SpaceMessageService.class;
		} else if (CacheSpaceGift.isCommonType(spaceType, messageType)) {
			presenter = SpaceMessageCountService.class;
		} else {
			super.saveMessage(message, db);
		}
		// The routed processor stores the message as a one-element list and is then told its data
		// changed, so its observers refresh.
		if (presenter != null) {
			((DataProcessor) ProcessorFactory.getProcessor(presenter)).saveEntities(Collections.singletonList(message), db);
			((DataProcessor) ProcessorFactory.getProcessor(presenter)).notifyChanged();
		}
	}

	/**
	 * Skips the type routing in saveMessage and always writes to this class's own table.
	 */
	@Override
	public void saveSpaceMessage(SpaceMessage message, SQLiteDatabase db) throws Exception {
		super.saveMessage(message, db);
	}

	/**
	 * Overwrites only the columns that CacheRealtimeInfo fills, in the row whose _id is messageId.
	 * If realtimeInfo is null nothing happens, and if no row matches, the update touches zero rows
	 * and nothing is inserted.
	 */
	@Override
	public void updateRealtimeInfo(SpaceRealtimeInfo realtimeInfo, String messageId, SQLiteDatabase db) {
		if (realtimeInfo != null) {
			CacheRealtimeInfo cacheRealtimeInfo = new CacheRealtimeInfo();
			ContentValues values = cacheRealtimeInfo.fillContentValues(null, realtimeInfo);
			db.update(getTableName(), values, "_id=?", new String[]
			{ messageId });
		}
	}

	@Override
	public void onLoaded(Object loaded) {
		super.onLoaded(loaded);
		// The loaded object must be a SpaceMessage; the superclass has already handled it before
		// this cast.
		SpaceMessage entity = (SpaceMessage) loaded;
		// Posts the praise and comment counts only for a message that has an id and carries
		// realtime info.
		if (!TextUtils.isEmpty(entity.getId()) && entity.realtimeInfo != null) {
			postWaterInfoEvent(entity.getId(), entity.realtimeInfo.commendation_count, entity.realtimeInfo.comment_count);
		}
	}

	/**
	 * Besides answering the lookup, a hit posts a comment-count event with the value "INC_COUNT";
	 * a miss posts nothing.
	 */
	@Override
	public boolean hasEntity(String id) {
		boolean isExist = super.hasEntity(id);
		if (isExist) {
			postWaterInfoEvent(id, null, "INC_COUNT");
		}
		return isExist;
	}

	/**
	 * Adds one to _share_count of an existing row on the caller's thread. If exists2 reports no
	 * row, no SQL runs at all.
	 */
	@Override
	public void evictSpaceMessage(String messageId) {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		if (exists2(messageId)) {
			db.execSQL("UPDATE " + getTableName() + " SET _share_count = _share_count + 1 WHERE _id =? ", new Object[]
			{ messageId });
		}
	}

	/**
	 * Passes the id and database to the waterfall processor's saveToDatabase first, then deletes
	 * from two further processors and finally from this table. Only the count from this table is
	 * returned; the other processors' counts only decide whether they get notifyChanged.
	 */
	@Override
	public int deleteById(String id, SQLiteDatabase db) throws Exception {
		ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter.class).saveToDatabase(id, db);
		DataProcessor processor = null;
		for (Class presenter : new Class[]
		{ SpaceInfoService.class, com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache.class }) {
			processor = (DataProcessor) ProcessorFactory.getProcessor(presenter);
			int count = processor.deleteById(id, db);
			// Notifies each processor only when its own delete removed at least one row.
			if (count > 0) {
				processor.notifyChanged();
			}
		}
		return super.deleteById(id, db);
	}

	/**
	 * A null element is ignored. Otherwise the element's values are upserted into this table on
	 * the database thread, and observers are notified even if nothing changed.
	 */
	@Override
	public void insertElement(final CacheElement element) {
		if (element != null) {
			runOnDbThread(new DatabaseTask() {
				@Override
				public boolean execute() throws Exception {
					SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
					ContentValues values = element.fillContentValues(null, null);
					DatabaseHelper2.upsert(db, getTableName(), values);
					// A CacheSpaceMessage is also passed with the same database to the
					// SpaceMessageCache processor, so that store sees the message as well.
					if (element instanceof CacheSpaceMessage) {
						ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache.class).saveSpaceMessage((CacheSpaceMessage) element, db);
					}
					notifyChanged();
					return false;
				}
			});
		}
	}

	/**
	 * id is the row's current key, and the element's values may carry a different _id, so the
	 * update can re-key the row. Null elements and empty ids are ignored.
	 */
	@Override
	public void updateElement(final CacheElement element, final String id) {
		if (element != null && !TextUtils.isEmpty(id)) {
			runOnDbThread(new DatabaseTask() {
				@Override
				public boolean execute() throws Exception {
					SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
					ContentValues values = element.fillContentValues(null, null);
					String newId = values.getAsString("_id");
					// Example: with id "local-1" and a new _id "9001", the row "9001" is deleted
					// only if a row "local-1" exists, and then "local-1" is rewritten as "9001".
					// If "local-1" is already gone, row "9001" is kept and the update below
					// matches zero rows.
					if (newId != null && !newId.equals(id)) {
						// the space's reload may have stored the server's copy first: the sent row takes its place
						db.delete(getTableName(), "_id=? AND EXISTS (SELECT 1 FROM " + getTableName() + " WHERE _id=?)", new String[]
						{ newId, id });
					}
					// count counts rows matched by the old id; it decides whether observers are
					// notified.
					int count = db.update(getTableName(), values, "_id=?", new String[]
					{ id });
					// The SpaceMessageCache processor gets the element and old id even when count
					// is zero.
					if (element instanceof CacheSpaceMessage) {
						ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache.class).saveSpaceMessageForOwner((CacheSpaceMessage) element, id, db);
					}
					if (count > 0) {
						notifyChanged();
					}
					return false;
				}
			});
		}
	}

	/**
	 * Asks the news, stat, message and cloud processors first, in that order, and stops at the
	 * first one that reports the id. Only when none of them do is this table checked, and only a
	 * hit there posts a "DESC_COUNT" comment event.
	 */
	@Override
	public boolean isEntityDeleted(String id) {
		boolean isFound = ProcessorFactory.getProcessor(NewsService.class).isEntityDeleted(id)
				|| ProcessorFactory.getProcessor(SpaceMessageStatService.class).isEntityDeleted(id)
				|| ProcessorFactory.getProcessor(SpaceMessageService.class).isEntityDeleted(id)
				|| ProcessorFactory.getProcessor(SpaceMessageCloudProcessor.class).isEntityDeleted(id);
		if (!isFound) {
			isFound = super.isEntityDeleted(id);
			if (isFound) {
				postWaterInfoEvent(id, null, "DESC_COUNT");
			}
		}
		return isFound;
	}

	@Override
	public void applyQuery(QueryCollection collection) {
		// Queues the collection under the SpaceMessageCachePresenter key by way of the superclass.
		super.enqueueQueryDefault(collection, SpaceMessageCachePresenter.class);
	}

	/**
	 * With update set, a fetched message is stored locally. A status exception whose code is "19"
	 * deletes the local copy through deleteById, which also spreads to the other processors. A
	 * failure during that delete is printed and ignored, and the original exception is always
	 * rethrown; other exceptions pass through untouched.
	 */
	@Override
	public SpaceMessage fetchSpaceMessageDetail(String fromId, final String messageId, boolean update) throws HttpRequestStatusException, HttpException, ConnectException {
		SpaceMessage message = null;
		try {
			message = fetchSpaceMessage(fromId, messageId);
			if (update && message != null) {
				putEntity((ServerEntity) message);
			}
			return message;
		} catch (HttpRequestStatusException e) {
			if (update && TextUtils.equals(e.getStatusCode(), String.valueOf(19))) {// 状态码19时删除本地缓存
				try {
					deleteById(messageId, DatabaseHelper2.getInstance().getWritableDatabase());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
			throw e;
		}
	}

	/**
	 * Posts the user and last message id with a limit parameter of "2". When the response holds a
	 * credit message, that message is wrapped for the caller, queued as a query, and its
	 * all_credit value is given to the student processor. Otherwise the method returns null.
	 */
	@Override
	public CacheDigMessage getDigMessage(String lastMessageId) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", LoochaCookie.getLoochaUserId());
		paras.put("message_id", lastMessageId);
		List<ParamEntity> params = new ArrayList<>();
		ParamSendEntity limitEntity = new ParamSendEntity();
		limitEntity.setParaName("limit");
		limitEntity.setContenBody(String.valueOf(2));
		params.add(limitEntity);
		ServerResponseProps response = postToCloud(paras, UrlConstant.digMessage, null, params, ServerResponseProps.class);
		CacheDigMessage digMessage = null;
		if (response != null && response.creditMessage != null) {
			digMessage = new CacheDigMessage(response.creditMessage);
			enqueueQueryDefault(response.creditMessage, com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter.class);
			ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.StudentService.class).updateStudentInfo(response.creditMessage.all_credit, null, null);
		}
		return digMessage;
	}

	/**
	 * Fetches one compete entry by messageId and stores it; an empty response changes nothing.
	 */
	@Override
	public void refreshSpaceMessages(String messageId) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", LoochaCookie.getLoochaUserId());
		paras.put("compete_id", messageId);
		ServerResponseSpace response = queryFromCloud(paras, UrlConstant.compete, null, ServerResponseSpace.class);
		if (response != null && response.competeInfo != null) {
			SpaceMessage competeInfo = response.competeInfo;
			putEntity(competeInfo);
		}
	}

	/**
	 * Queries the myspace break-info endpoint and stores whatever compete entry comes back. The
	 * method deletes no local row itself.
	 */
	@Override
	public void removeSpaceMessage(String messageId) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", LoochaCookie.getLoochaUserId());
		paras.put("message_id", messageId);
		ServerResponseSpace response = queryFromCloud(paras, ApiUrlConstants.myspaceBreakInfo, null, ServerResponseSpace.class);
		if (response != null && response.competeInfo != null) {
			SpaceMessage competeInfo = response.competeInfo;
			putEntity(competeInfo);
		}
	}

	/**
	 * The local write happens only after postToCloud returns, so a network failure leaves the
	 * cache unchanged. The stored message carries just the id and messageInfo entry 3 set to the
	 * vote user.
	 */
	@Override
	public void markSpaceMessageRead(String messageId, String voteUserId) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", LoochaCookie.getLoochaUserId());
		paras.put("compete_id", messageId);
		paras.put("vote_user_id", voteUserId);
		postToCloud(paras, UrlConstant.voteCompete);
		SpaceMessage spaceMessage = new SpaceMessage();
		spaceMessage.setId(messageId);
		Map<Integer, String> messageInfo = new HashMap<Integer, String>();
		messageInfo.put(3, voteUserId);
		spaceMessage.messageInfo = messageInfo;
		putEntity((ServerEntity) spaceMessage);
	}

	/**
	 * Stores a partial message only when the server sent back response text. That text goes in
	 * messageInfo entry 2, and the bet user and score go in entries 4 and 5.
	 */
	@Override
	public void updateSpaceMessageStatus(String messageId, String betUserId, String betScore) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", LoochaCookie.getLoochaUserId());
		paras.put("compete_id", messageId);
		paras.put("bet_user_id", betUserId);
		List<ParamEntity> params = new ArrayList<>();
		ParamSendEntity param = new ParamSendEntity();
		param.setParaName("bet_score");
		param.setContenBody(betScore);
		params.add(param);
		ServerResponseSpace response = postToCloud(paras, UrlConstant.betCompete, null, params, ServerResponseSpace.class);
		if (response != null && response.response != null) {
			SpaceMessage spaceMessage = new SpaceMessage();
			spaceMessage.setId(messageId);
			Map<Integer, String> messageInfo = new HashMap<Integer, String>();
			messageInfo.put(2, response.response);
			messageInfo.put(4, betUserId);
			messageInfo.put(5, betScore);
			spaceMessage.messageInfo = messageInfo;
			putEntity((ServerEntity) spaceMessage);
		}
	}

	/**
	 * A flag that parses to 0 reloads from the top; any other value asks for the next older page
	 * using the stored before cursor. An older-page request with no before cursor returns an empty
	 * list without calling the server.
	 */
	@Override
	public List<CacheSpaceMessage> listSpaceMessages(String flag, final String groupId) throws HttpRequestStatusException, HttpException, ConnectException {
		List<CacheSpaceMessage> datas = new ArrayList<>();
		CacheSpaceMessage cacheSpaceMessage = null;

		int flags = ConvertUtil.stringToInt(flag);

		String before_ = null, after_ = null;

		// The cursor key is per group, so paging in one group does not move another group's
		// position.
		String cacheKey = "_space_group_announce_" + groupId;
		if (cache == null) {
			cache = new StringPairCache();
		}
		Pair<String, String> pair = cache.get(cacheKey);

		if (pair != null) {
			if (flags == 0) {
				after_ = pair.first;
			} else {
				before_ = pair.second;

				if (before_ == null) {
					return datas;
				}

			}
		}

		// With no usable cursor, after defaults to "1". Example: the first call has no pair, so
		// after is "1"; a response whose before is "B1" is stored as (null, "B1"); a following
		// flag "1" call sends before "B1", while a flag "0" call finds a null after and sends "1"
		// again.
		if (TextUtils.isEmpty(after_) && TextUtils.isEmpty(before_)) {
			after_ = "1";
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("group_id", groupId);

		// enterprise_id and message_type are fixed values sent with every request from this
		// method.
		params.put("enterprise_id", "1");
		params.put("message_type", String.valueOf(2002));

		ServerResponseSpace response = queryFromCloud(params, UrlConstant.groupMessageType, after_, before_, pageSize, ServerResponseSpace.class);

		if (response != null && response.myspace != null) {
			List<SpaceMessage> messages = response.myspace.getList();
			for (SpaceMessage element : messages) {
				cacheSpaceMessage = new CacheSpaceMessage();
				cacheSpaceMessage.parserElement(element);
				datas.add(cacheSpaceMessage);
			}
			// after is always stored as null, so a later reload always restarts from "1", while
			// before moves to the server's next cursor.
			cache.putPair(cacheKey, null, response.myspace.getBefore());
		}
		return datas;

	}

	/**
	 * Changes the passed message: its content is replaced by the parsed contents before anything
	 * is sent. The upload uses the message's owner id as group_id and returns the server's copy,
	 * or null when the response has no spacemessage.
	 */
	@Override
	public CacheSpaceMessage mergeSpaceMessage(CacheSpaceMessage cacheSpaceMessage, List<MContent> contents) throws HttpRequestStatusException,
			HttpException, ConnectException {
		cacheSpaceMessage.getMessage_content().parserElement(contents);

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("group_id", cacheSpaceMessage.getOwner_id());
		params.put("enterprise_id", "1");

		// toSpaceMessage copies the content list, but it is then replaced with the raw contents
		// list that was passed in, so the server receives those.
		SpaceMessage message = toSpaceMessage(cacheSpaceMessage);
		message.content.content = contents;
		ServerResponseSpace response = postToCloud(params, UrlConstant.groupSpaceMessage, message, null, ServerResponseSpace.class);
		CacheSpaceMessage spaceMessage = null;
		if (response != null && response.spacemessage != null) {
			spaceMessage = new CacheSpaceMessage();
			spaceMessage.parserElement(response.spacemessage);
		}
		return spaceMessage;
	}

	/**
	 * Builds the upload form of a cached message. The id is set only when uploadInfo exists, and
	 * the space and message types are turned back into strings.
	 */
	protected SpaceMessage toSpaceMessage(CacheSpaceMessage element) {
		Content content = new Content();
		content.content = element.getMessage_content().getContents();
		SpaceMessage message = new SpaceMessage();
		if (element.uploadInfo != null) {
			message.setId(element.uploadInfo.msgId);
		}
		message.space_type = String.valueOf(element.getSpace_type());
		message.message_type = String.valueOf(element.getMessage_type());
		message.owner = element.getOwner_id();
		message.content = content;
		return message;
	}

	/**
	 * Requests a campus link using the message id and a type parameter, and returns the server's
	 * response text, or null when there is no response.
	 */
	@Override
	public String getSpaceMessageKey(String messageId, String type) throws HttpRequestStatusException, HttpException, ConnectException {
		String key = null;
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", LoochaCookie.getLoochaUserId());
		paras.put("message_id", messageId);
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamSendEntity param = new ParamSendEntity();
		param.setParaName("type");
		param.setContenBody(type);
		params.add(param);
		ServerResponse response = queryFromCloud(paras, UrlConstant.campusLink, params, ServerResponse.class);
		if (response != null) {
			key = response.response;
		}
		return key;
	}

	/**
	 * Pages the same way as listSpaceMessages, but the cursor key is per activity and place, the
	 * flag is compared as the string "0", and pages hold up to 500 entries. Each parsed message is
	 * tagged with activityId in its uploadInfo.
	 */
	@Override
	public List<CacheSpaceMessage> listSpaceMessagesByGroup(String flag, final String activityId, String placeId) throws HttpRequestStatusException,
			HttpException, ConnectException {
		List<CacheSpaceMessage> list = new ArrayList<>();
		String before = null;
		CacheSpaceMessage cacheSpaceMessage = null;

		String activityKey = "queryActivityPhotosFromServer_0_" + activityId + "_" + placeId;
		String after = null;
		if (cache == null) {
			cache = new StringPairCache();
		}
		Pair<String, String> pair = cache.get(activityKey);
		if (pair != null) {
			if ("0".equals(flag)) {
				after = pair.first;
			} else {
				before = pair.second;
				if (before == null) {
					return list;
				}
			}
		}

		// Example: with no pair, after is "1". The result is stored as ("1", before), so a later
		// flag "0" call again sends after "1", and a flag "1" call sends the stored before.
		if (TextUtils.isEmpty(after) && TextUtils.isEmpty(before)) {
			after = "1";
		}
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", LoochaCookie.getLoochaUserId());
		paras.put("other_user_id", placeId);
		paras.put("activity_id", activityId);
		// 参数
		List<ParamEntity> params = new ArrayList<>();
		ParamSendEntity flagEntity = new ParamSendEntity();
		flagEntity.setParaName("flag");
		flagEntity.setContenBody(String.valueOf(0));
		params.add(flagEntity);
		ParamSendEntity limitEntity = new ParamSendEntity();
		limitEntity.setParaName("limit");
		limitEntity.setContenBody(String.valueOf(500));
		params.add(limitEntity);
		if (!CommonTextUtils.isBlank(before)) {
			ParamSendEntity beforeEntity = new ParamSendEntity();
			beforeEntity.setParaName("before");
			beforeEntity.setContenBody(before);
			params.add(beforeEntity);
		}
		if (!CommonTextUtils.isBlank(after)) {
			ParamSendEntity afterEntity = new ParamSendEntity();
			afterEntity.setParaName("after");
			afterEntity.setContenBody(after);
			params.add(afterEntity);
		}

		// The page size of 500 here matches the limit value put in the parameter list above.
		ServerResponseSpace paginationEntity = queryFromCloud(paras, ApiUrlConstants.telecomUserMessages, after, before, 500, ServerResponseSpace.class);

		if (paginationEntity != null && paginationEntity.myspace != null && paginationEntity.myspace.messages != null) {
			List<SpaceMessage> elements;
			elements = paginationEntity.myspace.messages;
			for (SpaceMessage element : elements) {
				cacheSpaceMessage = new CacheSpaceMessage(false);
				cacheSpaceMessage.parserElement(element);
				cacheSpaceMessage.uploadInfo.activityId = activityId;
				list.add(cacheSpaceMessage);
			}
			// This stores the after that was sent with this request and the before taken from the
			// response.
			cache.putPair(activityKey, after, paginationEntity.myspace.getBefore());
		}
		return list;
	}

	/**
	 * Posts nothing when both counts are null or empty. A single non-empty count is enough to post
	 * the waterfall-info event with type 1.
	 */
	private void postWaterInfoEvent(String messageId, String praiseCount, String commentCount) {
		if (!TextUtils.isEmpty(praiseCount) || !TextUtils.isEmpty(commentCount)) {
			EventBus.getDefault().post(new WaterInfoEvent(BroadcastActions.waterfallInfoAction, messageId, 1,
					praiseCount, commentCount));
		}
	}

	/**
	 * On the database thread, reads the row by id, calls canotRush on its extra info, and writes
	 * the whole row back. A missing row means no update and no notification.
	 */
	@Override
	public void clearSpaceMessageCache(final String messageId) {
		runOnDbThread(new DatabaseTask() {
			@Override
			public boolean execute() throws Exception {
				SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
				CacheSpaceMessage target = null;
				Cursor query = db.query(getTableName(), null, "_id=?", new String[]
				{ messageId }, null, null, null);
				if (query != null) {
					if (query.moveToFirst()) {
						target = new CacheSpaceMessage();
						target.fromCursor(query);
					}
					// The cursor is closed before the update runs, whether or not a row was found.
					query.close();
				}
				int n = 0;
				if (target != null) {
					target.extraInfo.canotRush();
					ContentValues values = target.fillContentValues(null, null);
					n = db.update(getTableName(), values, "_id=?", new String[]
					{ messageId });
				}
				if (n > 0) {
					notifyChanged();
				}
				return false;
			}
		});
	}
}
