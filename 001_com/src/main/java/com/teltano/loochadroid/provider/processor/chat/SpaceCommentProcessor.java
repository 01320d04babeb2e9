/*
 * Loads, caches and changes the comments of space messages in the _space_comments table.
 * postComment picks the endpoint and request fields from the comment type. loadCommentPage pages
 * through comments with after/before cursors kept in SyncTimeStore under a key per type and parent
 * message. It stamps each comment with its parent id and type, then hands the page, its hot
 * comments, a CommentEvent and the parent message on to other processors. The other methods delete
 * a cached comment, send a comment request to the server, and raise a comment's praise count,
 * notifying SPACE_COMMENT_URI after the local changes.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.CommentEvent;
import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.CommentListProcessor;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpaceCommentProcessor extends BaseCommentProcessor<Comment> implements CommentSyncProcessor<Comment>{

	/**
	 * Adapts a SpaceMessage response to the CollectionBase paging shape by copying its
	 * all/after/before markers and exposing its comment list.
	 */
	public static class SpaceCommentList extends CollectionBase<Comment>{
		
		private List<Comment> comments ;

		/**
		 * Stamps every comment with its parent message id and type, so rows can be picked by
		 * _replied_msg_id and _type. A null comment list is taken as an empty page.
		 */
		public SpaceCommentList(SpaceMessage spaceMessage,String relatedSpaceMessageId,int type){
			this.setAll(spaceMessage.all);
			this.setAfter(spaceMessage.after);
			this.setBefore(spaceMessage.before);
			// The response's own Comment objects are stamped in place, so the same instances seen
			// through the response also carry the parent id and type.
			comments = spaceMessage.getComments() == null ? new ArrayList<Comment>() : spaceMessage.getComments();
			for (Comment comment : comments) {
				comment.relatedSpaceMessageId = relatedSpaceMessageId;
				comment.type = type;
			}
		}

		@Override
		public List<Comment> getList() {
			return comments;
		}
		
	}
	
	@Override
	public String getTableName() {
		return "_space_comments";
	}
	
	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.SPACE_COMMENT_URI, null);
		return true;
	}

	@Override
	protected ContentValues toContentValues(Comment entity) {
		return new CacheSpaceComment(entity.type).fillContentValues(null, entity);
	}
	
	@Override
	public void saveCacheComment(final CacheComment cacheComment){
		final String commentId = cacheComment.comment_id;
		final String repliedMsgId = cacheComment.replied_msg_id;
		// Both ids are required because the delete matches on the pair; with either one missing,
		// nothing is queued.
		if(TextUtils.isEmpty(commentId) || TextUtils.isEmpty(repliedMsgId)){
			return ;
		}
		DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
			@Override
			public boolean execute() throws Exception {
				// Inside the queued task, the row is removed first, then the parent message's
				// processor is told through isEntityDeleted, and observers are notified last.
				DatabaseHelper2.getInstance().getWritableDatabase().delete(getTableName(), "_id=? AND _replied_msg_id=?", new String[]{commentId,repliedMsgId});
				SpaceMessageProcessor spaceMessageProcessor = ProcessorFactory.getProcessor(SpaceMessageProcessor.class);
				spaceMessageProcessor.isEntityDeleted(repliedMsgId);
				notifyDataChanged();
				return false;
			}
		};
		databaseTask.setPriority(-1);
		runOnDbThread(databaseTask);
	}

	@Override
	public int postComment(String commentId, String repliedMsgId,String groupId,int type,Class<EntityProcessor> callBack,String viewFilter)
			throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		// Type 1 sends only message_id, to informationComments. Type 2 goes to
		// groupMyspaceComments and every other type goes to spaceComments; both send groupId as
		// group_id and again as other_user_id.
		if(type == 1){
			params.put("message_id", repliedMsgId);
		}else{
			params.put("group_id", groupId);
			params.put("other_user_id", groupId);
			params.put("message_id", repliedMsgId);
		}
		UrlConstant url = null;
		if(type == 1){
			url = UrlConstant.informationComments ;
		}else if(type == 2){
			url = UrlConstant.groupMyspaceComments;
		}else{
			url = UrlConstant.spaceComments ;
		}
		return loadCommentPage(commentId, repliedMsgId,type,params,url,callBack,viewFilter);
	}
	
	private int loadCommentPage(String commentId, String repliedMsgId,int type,HashMap<String, String> params,UrlConstant url,Class<EntityProcessor> callBack,String viewFilter)
			throws HttpRequestStatusException, HttpException, ConnectException {
		// commentId chooses the direction: 0 means refresh using the stored after cursor, and any
		// other value means load older comments using before. The key is per type and parent; for
		// example, type 3 and message m1 give _space_comments_3_m1.
		int commentIdInt = ConvertUtil.stringToInt(commentId);
		String key = "_space_comments_" + type + "_" + repliedMsgId;
		CacheStore cacheStore = SyncTimeStore.getInstance();
		Pair<String, String> afterAndBefore = cacheStore.getAfterAndBefore(key);
		String before = null;
		String after = null;
		if(commentIdInt == 0){
			// 下拉刷新时,before为空,取after
			before = null;
			after = afterAndBefore.first;
		}else{
			// 上拉加载更多时,after为空,取before
			before = afterAndBefore.second;
			// An empty stored before cursor returns 0 without any network call, which ends
			// load-more.
			if(TextUtils.isEmpty(before)){
				// 上拉加载更多时 before为空表示已经没有更多数据
				return 0 ;
			}
			after = null;
		}
		// 首次加载时,before和after均为空
		if(TextUtils.isEmpty(after) && TextUtils.isEmpty(before)){
			// With no stored cursors, as on the first load of a thread, after is set to 1 so the
			// request still carries a cursor.
			after = "1";
		}
		List <ParamEntity> listParams = new ArrayList<ParamEntity>();
		//设置单页显示数目
		ParamEntity limitParameter = new ParamSendEntity();
		limitParameter.setParaName("limit");
		limitParameter.setContenBody(String.valueOf(defaultLimit));
		listParams.add(limitParameter);
		//设置before,表示上一页ID
		if(!CommonTextUtils.isBlank(before)){
			ParamEntity beforeParameter = new ParamSendEntity();
			beforeParameter.setParaName("before");
			beforeParameter.setContenBody(before);
			listParams.add(beforeParameter);
		} 
		//设置after,表示下一页ID
		if(!CommonTextUtils.isBlank(after)){
			ParamEntity afterParameter = new ParamSendEntity();
			afterParameter.setParaName("after");
			afterParameter.setContenBody(after);
			listParams.add(afterParameter);
		}
		// 版本
		ParamEntity version = new ParamSendEntity();
		version.setParaName("v");
		// The comment endpoints use v=3, while the single-message query in
		// BaseSpaceMessageProcessor sends 5.
		version.setContenBody(String.valueOf(3));
		listParams.add(version);
		
		// vf
		if (viewFilter != null) {
			ParamEntity paramEntity = new ParamSendEntity();
			paramEntity.setParaName("vf");
			paramEntity.setContenBody(viewFilter);
			listParams.add(paramEntity);
		}

		// 评论所属的SpaceMessage
		ServerResponseSpace response = queryFromCloud(params, url, listParams,ServerResponseSpace.class);
		if (response != null && response.spacemessage != null) {
			SpaceCommentList spaceCommentList = new SpaceCommentList(response.spacemessage,repliedMsgId,type);
			// The parent id goes through sqlEscapeString because this condition is built as raw
			// SQL. It limits the stored page to one parent and one type.
			String comment_key_condition = "_replied_msg_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(repliedMsgId)) + " AND "
					+ "_type=" + type;
			enqueueQuery(spaceCommentList, key, commentIdInt, cacheStore, comment_key_condition, CommentSyncProcessor.class);
			//热门评论
			if (response.spacemessage.hotComments != null) {
				// Hot comments use the same condition but are marked isHotComment = 1 and saved
				// through CommentListProcessor, apart from the paged list.
				String hotComment_key_condition = "_replied_msg_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(repliedMsgId)) + " AND "
						+ "_type=" + type;
				for (Comment cmt : response.spacemessage.hotComments) {
					cmt.relatedSpaceMessageId = repliedMsgId;
					cmt.type = type;
					cmt.isHotComment = 1;
				}
				CommentListProcessor commentListProcessor = ProcessorFactory.getProcessor(CommentListProcessor.class);
				commentListProcessor.saveCommentList(response.spacemessage.hotComments, hotComment_key_condition);
			}
			// The event's flag is true when the page has no comments or when the server's all
			// marker converts to true, with false as the conversion default.
			EventBus.getDefault().post(new CommentEvent(repliedMsgId,response.spacemessage.getComments() == null
							|| response.spacemessage.getComments().isEmpty()
							|| ConvertUtil.stringToBoolean(response.spacemessage.all, false)));

			// The parent message itself is handed to the onLoaded method of the processor the
			// caller chose.
			EntityProcessor callBackProcessor = ProcessorFactory.getProcessor(callBack);
			callBackProcessor.onLoaded(response.spacemessage);

			// The returned count covers only the comments in this page, not the hot comments. A
			// missing response or message gives 0.
			return spaceCommentList.getList().size();
		}
		return 0 ;
	}

	@Override
	public void deleteComment(String messageId, String commentId) throws HttpRequestStatusException, HttpException,
			ConnectException{
		// Sends the user, comment and message ids to the praiseComment endpoint; nothing local is
		// changed here.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("comment_id", commentId);
		params.put("message_id", messageId);
		postToCloud(params, UrlConstant.praiseComment);
	}

	@Override
	public void clearComments(String commentId) {
		SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query(getTableName(), null, "_id=?", new String[]{commentId}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The stored _praisecount is read as text, parsed with 0 as the fallback, and
				// written back one higher with _praised set to true, for example 7 becomes 8. No
				// row for commentId means no write and no notification.
				int count = ConvertUtil.stringToInt(cursor.getString(cursor.getColumnIndex("_praisecount")), 0);
				count++;
				ContentValues values = new ContentValues();
				values.put("_id", commentId);
				values.put("_praised", "true");
				values.put("_praisecount", String.valueOf(count));
				DatabaseHelper2.upsert(database, getTableName(), values);
				notifyDataChanged();
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, so callers never see a failure from this
			// method.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
}
