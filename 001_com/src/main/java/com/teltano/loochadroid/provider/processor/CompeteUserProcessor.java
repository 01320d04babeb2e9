/*
 * Keeps a local SQLite table "_participants" of competition users for each activity in step with a
 * server, and answers list and search queries against it. Server pages come in through
 * requestUsers, either from syncUsers, which reads a per-activity sync cursor and hands the page
 * to ParticipantsSaveTask, or from ParticipantsLoadTask run on the thread pool. The save and
 * vote-count tasks run on the OldDatabaseHelper executor, write rows through saveEntity,
 * deleteEntity, markAnnounced or updateVoteCount, and then call notifyChanged. notifyChanged
 * signals observers through the context stored by the two query methods, so no notification is
 * sent until one of those queries has run.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.CompeteUser;
import com.teltano.loochadroid.model.server.campus.CompeteUsers;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.PlainPageLoader;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.utils.pinyin.PinyinUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompeteUserProcessor extends EntityProcessor2<CompeteUser> {

	private static CompeteUserProcessor instance = null;
	private static final String TAG = CompeteUserProcessor.class.getSimpleName();
	/**
	 * Set by searchParticipants and queryParticipantsByPinyin; while it is null, notifyChanged
	 * sends nothing.
	 */
	private Context context;

	/**
	 * Lazily creates the single instance on the first call; the nested tasks reach the processor
	 * only through this method.
	 */
	public static CompeteUserProcessor getInstance() {
		if (instance == null) {
			instance = new CompeteUserProcessor();
		}
		return instance;
	}

	/**
	 * When all is the string "0", fetches forward from the stored after cursor under key
	 * "CompeteUser_<activityId>", starting from "1" if none is stored; any other value fetches
	 * backward from the stored before cursor. Asks for up to 1000 users and returns how many
	 * arrived, 0 when nothing arrived or on any non-connect error, and -1 on ConnectException.
	 * Saving is queued, so the count can be returned before the rows are written.
	 */
	public int syncUsers(final String activityId, String all) {
		int result = 0;
		String after = null, before = null;
		if(String.valueOf(0).equals(all)){
			after = SyncTimeStore.getInstance().getAfter("CompeteUser_"+activityId);
			if(CommonTextUtils.isBlank(after)){
				after = "1";
			}
		}else{
			before = SyncTimeStore.getInstance().getBefore("CompeteUser_"+activityId);
		}

		try {
			CompeteUsers logs = requestUsers(activityId,after,before,1000);
			if(logs!=null&&logs.users!=null){
				DatabaseTasks.DatabaseTask task = new ParticipantsSaveTask(activityId,logs);
				OldDatabaseHelper.getInstance().execute(task);
				result = logs.users.size();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if(ex instanceof ConnectException){
				result = -1;
			}
		}

		return result;
	}

	/**
	 * Sends a vote to the voteActivity endpoint, with vote_id sent as school_group_id, and returns
	 * the server's response string. When isUpdate is true, that string is queued as the new
	 * _vote_count of the row whose _id is activity_record_id.
	 */
	public String fetchActivityRecord(Context context,String activity_id, String activity_record_id,String vote_id,boolean isUpdate) throws Exception {
		String result = null;
		ServerResponse response = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("activity_id",activity_id);
		params.put("activity_record_id",activity_record_id);
		params.put("school_group_id", vote_id);
		response = requestAs(params,UrlConstant.voteActivity, ServerResponse.class);
		result = response.response;
		if(isUpdate)
			enqueueVoteCountUpdate(activity_record_id,result);
		return result;
	}

	@SuppressWarnings("deprecation")
	public int fetchRestVoteCount(String activityId) throws ConnectException, HttpException, HttpRequestStatusException {
		int result = -2;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("activity_id",activityId);
		params.put("school_group_id", "0");
		ServerResponseCampusUser response = null;
		try {
			response = requestPaged(params, UrlConstant.voteInfo, "1",null, 24, ServerResponseCampusUser.class);
		}catch (Exception e) {
			if(e instanceof ConnectException){
				throw new ConnectException();
			}else if(e instanceof HttpException){
				throw new HttpException(-1);
			}else if(e instanceof HttpRequestStatusException){
				String status = "-1";
				if(response!=null){
					status = response.getStatus();
				}
				throw new HttpRequestStatusException(status);
			}else{
				e.printStackTrace();
			}
		}

		if(response!=null&&response.userVoteInfoes!=null){
			result = Integer.valueOf(response.userVoteInfoes.rest_vote_count);
		}
		return result;
	}

	/**
	 * id is a _participants._id. The write runs on the database executor, not on the caller's
	 * thread.
	 */
	public void enqueueVoteCountUpdate(String id,String count){
		OldDatabaseHelper.getInstance().execute(new VoteCountUpdateTask(id, count));
	}

	/**
	 * Overwrites _vote_count of the row whose _id matches. If no row matches, update changes
	 * nothing and does not throw.
	 */
	public void updateVoteCount(String id,int count,SQLiteDatabase db) throws Exception{
		ContentValues values = new ContentValues();
		values.put("_vote_count", count);
		long rowId = db.update("_participants", values, "_id = ?", new String[]{id});
	}

	/**
	 * Package-private so ParticipantsLoadTask can reuse it. Fetches one page of competeUsers with
	 * school_group_id fixed at "0". Returns null when requestPaged returns null, and the page's
	 * user list may itself be null.
	 */
	CompeteUsers requestUsers(String activityId,String after,String before,int count)throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("activity_id",activityId);
		params.put("school_group_id", "0");
		ServerResponseCampusUser response = requestPaged(params,UrlConstant.competeUsers, after,before, count, ServerResponseCampusUser.class);
		if(response!=null){
			return response.competeUsers;
		}else{
			return null;
		}
	}

	@Override
	public void saveEntity(CompeteUser item, SQLiteDatabase db) throws Exception {
		ContentValues values = new ContentValues();
		values.put("_id", item.getId());
		values.put("_activity_id", item.activityId);
		values.put("_user_id", item.user_id);
		values.put("_user_name", item.user_name);
		values.put("_user_avatar", item.avatar);
		values.put("_schoolname", item.school_name);
		values.put("_departname", item.depart_name);
		values.put("_vote_count", item.vote_count);
		values.put("_enter_time",item.enter_time );
		// If enter_time does not parse as a long, _enter_day stays unset and the row is still
		// written. searchParticipants then leaves that row out.
		try{
			values.put("_enter_day", DateUtil.formatDateOnly(Long.valueOf(item.enter_time)));
		}catch(Exception e){
			e.printStackTrace();
		}
		// Every save clears the flag; markAnnounced sets it again after a batch that carries
		// announcedTime.
		values.put("_is_announced",0);
		values.put("_is_promotion", item.promotion);
		values.put("_gender", item.gender);

		// Stored lower-cased so that ordering by _pinyin is not split by letter case.
		String pinyin = PinyinUtil.toPinyinSearchKey(item.user_name);
		if(!CommonTextUtils.isBlank(pinyin)){
			values.put("_pinyin", pinyin.toLowerCase());
		}
		if(!CommonTextUtils.isBlank(item.url)){
			values.put("_url", item.url);
		}
		db.replace("_participants", null, values);
	}

	/**
	 * Flags all rows of the activity whose _enter_time is below announcedTime; later entries keep
	 * the 0 written by saveEntity.
	 */
	void markAnnounced(String activityId,String announcedTime,SQLiteDatabase db){
		ContentValues values = new ContentValues();
		values.put("_is_announced",1);
		db.update("_participants", values, "_activity_id =? AND _enter_time <? ", new String[]{activityId, announcedTime});
	}

	@Override
	public void deleteEntity(CompeteUser item, SQLiteDatabase db) throws Exception {
		db.delete("_participants", "_id=?", new String[]{item.getId()});
	}

	@Override
	public boolean notifyChanged(CompeteUser item) throws Exception {
		if (context != null) {
			context.getContentResolver().notifyChange(CampusUris.participantsQueryUri, null);
			context.getContentResolver().notifyChange(CampusUris.specialParticipantsQueryUri,null);
		}
		return false;
	}

	@Override
	protected Class<CompeteUser> getEntityClass() {
		return CompeteUser.class;
	}

	public Cursor queryParticipants(Context context,String activityId) {
		return searchParticipants(context,activityId,"");
	}

	/**
	 * An empty name, as passed by queryParticipants, selects every row of the activity. Otherwise
	 * name is matched as a substring of name, school, department and pinyin: for "li" the pattern
	 * "%li%" is bound four times after activityId.
	 */
	public Cursor searchParticipants(Context context,String activityId,String name) {
		this.context = context;
		String sql;
		String[] args;

		if(!CommonTextUtils.areAllEmpty(new String[]{name})){
			// search text is bound as LIKE arguments
			String pattern = "%" + name + "%";
			sql = "SELECT v.* FROM _participants v  WHERE v._activity_id=? AND (v._user_name like ?"
					+ " OR v._schoolname like ?"
					+ " OR v._departname like ?"
					+ " OR v._pinyin like ?) ";
			args = new String[]{activityId, pattern, pattern, pattern, pattern};
		}else{
			sql = "SELECT v.* FROM _participants v  WHERE v._activity_id=? ";
			args = new String[]{activityId};
		}
		// "AND v._enter_day" keeps only rows whose _enter_day evaluates true, which drops rows
		// with a null _enter_day. Results are ordered newest entry first, with ties broken by vote
		// count.
		sql += "AND v._enter_day order by v._enter_time DESC , v._vote_count DESC";
		return OldDatabaseHelper.getInstance().rawQuery(sql, args);
	}

	/**
	 * Uses the same filter as searchParticipants but without the _enter_day condition, sorted by
	 * _pinyin. Rows without pinyin hold null there, and SQLite sorts nulls first in ascending
	 * order.
	 */
	public Cursor queryParticipantsByPinyin(Context context,String activityId,String name) {
		this.context = context;
		String sql;
		String[] args;
		if(!CommonTextUtils.areAllEmpty(new String[]{name})){
			// search text is bound as LIKE arguments
			String pattern = "%" + name + "%";
			sql = "SELECT * FROM _participants WHERE _activity_id=? AND (_user_name like ?"
					+ " OR _schoolname like ?"
					+ " OR _departname like ?"
					+ " OR _pinyin like ?) ";
			args = new String[]{activityId, pattern, pattern, pattern, pattern};
		}else{
			sql = "SELECT * FROM _participants WHERE _activity_id=? ";
			args = new String[]{activityId};
		}
		sql += " order by _pinyin";
		return OldDatabaseHelper.getInstance().rawQuery(sql, args);
	}

	/**
	 * Starts the load on the thread pool and returns 0 at once, whatever the load's outcome.
	 */
	public int refreshParticipants(final String activityId) {
		ParticipantsLoadTask task = new ParticipantsLoadTask(activityId);
		ThreadPool.getInstance().execute(task);
		return 0;
	}

	/**
	 * Page loader for one activity; getCacheKey gives a key unique to that activity, and each page
	 * is fetched through requestUsers.
	 */
	static class ParticipantsLoadTask extends PlainPageLoader {

		private String activityId;
		public ParticipantsLoadTask(String activityId) {
			this.activityId = activityId;
			setPriority2(-1);
		}

		@Override
		public String getCacheKey() {
			return "_special_participants_" + activityId;
		}

		@Override
		public QueryCollection queryPage(String after, String before, int count) throws Exception {
			return fetchUsers(after, before, count);
		}

		public CompeteUsers fetchUsers(String after ,String before,int count) throws Exception{
			return CompeteUserProcessor.getInstance().requestUsers(activityId,after, before, count);
		}

		@Override
		public void storeItems(SQLiteDatabase db, List list) throws Exception {
			for (int i = 0; i < list.size(); i++) {
				CompeteUser item = (CompeteUser) list.get(i);
				item.activityId = activityId;
				if("true".equals(item.getDisabled())){
					CompeteUserProcessor.getInstance().deleteEntity(item, db);// delete
				}else {
					CompeteUserProcessor.getInstance().saveEntity(item, db);
				}
			}
		}
		@Override
		public void notifyChanged() throws Exception {
			// Passes null because the processor's notifyChanged does not read its argument.
			CompeteUserProcessor.getInstance().notifyChanged(null);
		}
	}

	static class ParticipantsSaveTask extends DatabaseTasks.DatabaseTask{

		private String activityId;
		private CompeteUsers users;
		public ParticipantsSaveTask(String activityId, CompeteUsers users){
			this.activityId = activityId;
			this.users = users;
			setPriority2(-1);
		}

		@Override
		public boolean execute() throws Exception {
			if(users!=null){
				SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
				if(!CommonTextUtils.isBlank(users.getAfter())){
					SyncTimeStore.getInstance().updateAfter(db,"CompeteUser_"+activityId,users.getAfter());
				}
				if(!String.valueOf(true).equals(users.getAll())){
					SyncTimeStore.getInstance().updateBefore(db, "CompeteUser_" + activityId, users.getBefore());
				}
				for(CompeteUser item:users.users){
					item.activityId = activityId;
				}
				CompeteUserProcessor.getInstance().saveEntities(db,users.users);
				// Must follow saveEntities, because each save has just reset _is_announced to 0.
				if(!CommonTextUtils.isBlank(users.announcedTime)){
					CompeteUserProcessor.getInstance().markAnnounced(activityId,users.announcedTime,db);
				}
				CompeteUserProcessor.getInstance().notifyChanged(null);
			}
			return false;
		}
	}

	static class VoteCountUpdateTask extends DatabaseTasks.DatabaseTask{

		private String activityId;
		private String voteCount;
		/**
		 * activityId receives the id passed to enqueueVoteCountUpdate and is matched against
		 * _participants._id.
		 */
		public VoteCountUpdateTask(String activityId, String voteCount){
			this.activityId = activityId;
			this.voteCount = voteCount;
			setPriority2(-1);
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
			int count = 0;
			try {
				// A null or non-integer vote count leaves count at 0, so the row's _vote_count is
				// then set to 0.
				count = Integer.parseInt(voteCount);
			}catch (Exception e){
				e.printStackTrace();
			}
			CompeteUserProcessor.getInstance().updateVoteCount(activityId,count,db);
			CompeteUserProcessor.getInstance().notifyChanged(null);
			return false;
		}
	}
}
