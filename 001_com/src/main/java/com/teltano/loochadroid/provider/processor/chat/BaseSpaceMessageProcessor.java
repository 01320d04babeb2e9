/*
 * Common persistence for space messages. An incoming message is either upserted as a full row or,
 * when it carries only counters, reduced to a realtime-info update on the existing row. hasEntity
 * and isEntityDeleted move the comment counter on the message row up or down. onLoaded passes
 * usable results to putEntity, and queryMessage fetches a single message from the server for
 * subclasses.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageBaseProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseSpaceMessageProcessor <E extends SpaceMessageBase<? extends Comment>> extends NewBaseProcessor<E> implements SpaceMessageBaseProcessor<E>{
	protected static final String TAG = BaseSpaceMessageProcessor.class.getSimpleName();
	
	@Override
	public void insertOrUpdate(E entity,SQLiteDatabase database) throws Exception {
		// A message with no content and no message info is a counters-only payload. Upserting it
		// would overwrite the stored row with empty fields, so only the realtime columns are
		// written.
		if(entity.content == null && (entity.messageInfo == null || entity.messageInfo.isEmpty())){
			updateRealtimeInfo(entity.realtimeInfo,entity.getId(),database);
		} else {
			DatabaseHelper2.upsert(database,this.getTableName(), toContentValues(entity));
		}
	}

	protected abstract ContentValues toContentValues(E entity);

	public void updateRealtimeInfo(SpaceRealtimeInfo realtimeInfo,String messageId,SQLiteDatabase database){
		// 当更新评论/点赞数时,只修改对应的字段,不修改其它字段.
		if(realtimeInfo != null){
			CacheRealtimeInfo cacheRealtimeInfo = new CacheRealtimeInfo();
			// fillContentValues is given only the realtime info, so the update touches just those
			// columns. If no row has messageId, nothing is inserted and zero rows change.
			ContentValues values = cacheRealtimeInfo.fillContentValues(null, realtimeInfo);
			database.update(this.getTableName(),values,"_id=?",new String[]{messageId});
		}
	}
	
	@Override
	public boolean hasEntity(String id) {
		boolean has = true;
		SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
		// An unknown id returns false with no write. A known id gets _comment_count raised by one,
		// for example 4 becomes 5, and no notification is sent.
		if (exists2(id)) {
			database.execSQL("UPDATE " + this.getTableName() + " SET _comment_count = _comment_count + 1 WHERE _id =? ",
					new Object[] { id });
		} else {
			has = false;
		}
		return has;
	}

	@Override
	public boolean isEntityDeleted(String id) {
		boolean has = true;
		SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
		// Mirror of hasEntity that lowers _comment_count by one and, unlike it, calls
		// notifyDataChanged.
		if (exists2(id)) {
			database.execSQL("UPDATE " + this.getTableName() + " SET _comment_count = _comment_count - 1 WHERE _id =? ",
					new Object[] { id });
			notifyDataChanged();
		} else {
			has = false;
		}
		return has;
	}
	
	@Override
	public void onLoaded(E entity) {
		// Entities with an empty id, or with neither realtimeInfo nor messageInfo, are not passed
		// to putEntity.
		if (!TextUtils.isEmpty(entity.getId()) && (entity.realtimeInfo != null || entity.messageInfo != null)) {
			putEntity(entity);
		}
	}
	
	protected <R extends BaseServerResponse> R queryMessage(String fromUserId,String spaceMessageId,Class<R> tClass) throws HttpRequestStatusException, HttpException, ConnectException{
		HashMap<String, String> params = new HashMap<String, String>();
		// The request names the current user, the space owner and the message; the v parameter is
		// fixed at 5 for this endpoint.
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("space_owner_id", fromUserId);
		params.put("message_id", spaceMessageId);
		List <ParamEntity> listParams = new ArrayList<ParamEntity>();
		ParamEntity version = new ParamSendEntity();
		version.setParaName("v");
		version.setContenBody("5");
		listParams.add(version);
		return queryFromCloud(params, UrlConstant.spaceMessage, listParams, tClass);
	}
}
