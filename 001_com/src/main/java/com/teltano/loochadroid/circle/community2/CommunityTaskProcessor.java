/*
 * Keeps community tasks in step between the server and the local SQLite database. The two fetch
 * methods ask the server for one page, starting from an index read from the shared cache, and tag
 * each task with its list type. They save the server's next index and hand the page to
 * TaskSaveTask, which writes it in one transaction and clears old rows when the first page loads.
 * The action methods call the server and, when the status is "0", queue a database task that
 * upserts a partial CommunityTask through insertOrUpdate and then notifies observers. The taskType
 * field, set by fetchTaskPageOfType, decides which own-task URI notifyDataChanged signals.
 */
package com.teltano.loochadroid.circle.community2;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.cache.CircleTask;
import com.teltano.loochadroid.circle.community.CommunityUrl;
import com.teltano.loochadroid.circle.api.CommunityMessageApi;
import com.teltano.loochadroid.circle.api.CommunityTaskApi;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks.DatabaseTask;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BannerResponse;
import com.teltano.loochadroid.model.server.CommunityResponse;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.model.server.TaskListObj;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.StringPairCache;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityTaskProcessor extends NewBaseProcessor<CommunityTask> implements
		CommunityTaskApi<CommunityTask> {

	/**
	 * Set only by fetchTaskPageOfType. The last type requested there decides which own-task URI
	 * notifyChanged signals.
	 */
	private int taskType;

	/**
	 * Maps each list's cache key to the next server index. The same instance is passed to
	 * TaskSaveTask, so paging reads and writes share one store.
	 */
	private CacheStore cache = new StringPairCache();

	@Override
	public String getTableName() {
		return "_community_task";

	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver()
				.notifyChange(CommunityUris.taskListUri, null);
		if (taskType==3) {
			LoochaApplication.getInstance().getContentResolver()
					.notifyChange(CommunityUris.selfTaskPageUri, null);
		} else {
			LoochaApplication.getInstance().getContentResolver()
					.notifyChange(CommunityUris.selfTaskUri, null);
		}
		LoochaApplication
				.getInstance()
				.getContentResolver()
				.notifyChange(CommunityUris.communityTaskUri, null);
		return false;
	}

	@Override
	public void onLoaded(CommunityTask entity) {
		super.onLoaded(entity);
	}

	@Override
	public boolean hasEntity(String id) {
		// hasEntity and isEntityDeleted are exact opposites, both answered by exists2.
		return exists2(id);
	}

	@Override
	public boolean isEntityDeleted(String id) {
		return !exists2(id);
	}

	@Override
	public void insertOrUpdate(CommunityTask task, SQLiteDatabase db) throws Exception {
		// The full task row goes to _community_task first. Its exceptions are outside the try, so
		// they reach the caller.
		ContentValues item = new CircleTask().toContentValues(null, task);
		DatabaseHelper2.upsert(db, getTableName(), item);
		// Only SQLException from the list-index writes is caught and printed. A failure there
		// leaves the main row written.
		try {
			// type 1 is the community task list, types 2 and 3 are the user's own task lists
			if (task.type == 1) {
				ContentValues tem = new ContentValues();
				tem.put("_id", task.getId());
				tem.put("_community_id", task.communityId);
				tem.put("_time", task.time);
				// replaceOrThrow uses SQLite's REPLACE conflict handling, which removes a
				// conflicting row before inserting. It throws SQLException on other errors, and
				// the catch below handles that.
				db.replaceOrThrow("_task_list", null, tem);
			} else if (task.type == 2 || task.type == 3) {
				ContentValues tem = new ContentValues();
				tem.put("_id", task.getId());
				tem.put("_type", task.type);
				tem.put("_time", task.time);
				db.replaceOrThrow("_self_task", null, tem);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int fetchTaskPage(String index, String communityId) throws ConnectException,
			HttpException, HttpRequestStatusException {
		// The caller's index only picks between a fresh start and a continuation; the server index
		// comes from the cache. For example, index "0" sends "0" and later clears this community's
		// rows, while index "20" with a cached "37" sends "37" and appends.
		int startIndex = ConvertUtil.stringToInt(index);
		String cache_id = "_task_list_" + communityId;
		// The first element of the stored pair is the saved next index. When it is empty, the
		// request falls back to "0".
		String idx = cache.getIndex(cache_id).first;
		if ((startIndex == 0) || TextUtils.isEmpty(idx)) {
			idx = "0";
		}
		HashMap<String, String> numParams = new HashMap<String, String>();
		numParams.put("user_id", LoochaCookie.getLoochaUserId());
		numParams.put("community_id", communityId);

		List<ParamSendEntity> paramSendEntities = new ArrayList<ParamSendEntity>();
		ParamSendEntity param = new ParamSendEntity();
		param.setParaName("index");
		param.setContenBody(idx);
		paramSendEntities.add(param);

		param = new ParamSendEntity();
		param.setParaName("limit");
		param.setContenBody(String.valueOf(pageSize));
		paramSendEntities.add(param);

		CommunityResponse response = queryFromCloud(numParams,
				CommunityUrl.taskManagerList, paramSendEntities, CommunityResponse.class);
		int size = 0;
		// A null response, a null list or an empty page saves nothing, leaves the cached index as
		// it was, and returns 0.
		if (response != null && response.taskList != null && !response.taskList.getList().isEmpty()) {
			for (CommunityTask task : response.taskList.getList()) {
				// Type 1 makes insertOrUpdate index these rows in _task_list.
				task.type = 1;
			}
			// The next index is saved before the database task is queued, so a later call
			// continues from this page's end.
			cache.saveIndex(null, cache_id, String.valueOf(response.taskList.getIndex()), null);
			TaskSaveTask task = new TaskSaveTask(response.taskList, startIndex, "_task_list",
					cache_id, cache, "_community_id="
							+ (communityId == null ? null : DatabaseUtils.sqlEscapeString(communityId)));
			executeDatabaseTask(task);
			// The result counts the tasks received from the server, not the rows written.
			size = response.taskList.getList().size();
		}
		return size;
	}

	/**
	 * Writes one fetched page to the database. The page is cleared after use.
	 */
	public static class TaskSaveTask extends DatabaseTask {

		private TaskListObj taskList = null;
		private int mode = 0;
		private String table;
		private String cacheKey;
		private CacheStore cache;
		private String whereClause = null;

		public TaskSaveTask(TaskListObj taskList, int mode, String table, String cacheKey,
				CacheStore cache, String whereClause) {
			super();
			this.taskList = taskList;
			this.mode = mode;
			this.table = table;
			this.cacheKey = cacheKey;
			this.cache = cache;
			this.whereClause = whereClause;
		}

		@Override
		public boolean execute() throws Exception {
			// The processor comes from ProcessorFactory for CommunityTaskApi and is cast to the
			// raw NewBaseProcessor type so applyQueryResult can be called.
			NewBaseProcessor medalListProcessor = (NewBaseProcessor) ProcessorFactory
					.getProcessor(CommunityTaskApi.class);
			SQLiteDatabase db = null;
			try {
				db = DatabaseHelper2.getInstance().beginTransaction();
				// loading the first page replaces the cached rows
				if (mode == 0 && (whereClause != null)) {
					LogUtil.e("TaskSaveExecuteRobin", "delete cache", whereClause);
					db.delete(table, whereClause, null);
				} else {
					LogUtil.e("TaskSaveExecuteRobin", "no need delete cache");
				}
				// The page is applied inside the same transaction as the delete, so the delete and
				// the new rows are committed together. If this throws, setTransactionSuccessful is
				// skipped.
				medalListProcessor.applyQueryResult(taskList, cacheKey, cache, db);
				DatabaseHelper2.getInstance().setTransactionSuccessful(db);
				medalListProcessor.notifyChanged();
			} catch (Exception e) {
				throw e;
			} finally {
				if (db != null) {
					// endTransaction runs in finally, so the transaction is closed on success and
					// on failure.
					DatabaseHelper2.getInstance().endTransaction(db);
				}
				// onQueried runs whether or not saving succeeded. Nulling taskList makes it run
				// only once for this instance.
				if (taskList != null) {
					medalListProcessor.onQueried(taskList);
					taskList = null;
				}
			}
			return false;
		}
	}

	@Override
	public int fetchTaskPageOfType(String index, String communityId, int type)
			throws ConnectException, HttpException, HttpRequestStatusException {
		// Set before the request, so a failed fetch still changes which URI notifyDataChanged
		// signals.
		taskType=type;
		int startIndex = ConvertUtil.stringToInt(index);
		// Each community and type has its own paging key, for example community "12" with type 3
		// gives "_self_task12_3".
		String cache_id = "_self_task" + communityId + "_" + type;
		String idx = cache.getIndex(cache_id).first;
		if ((startIndex == 0) || TextUtils.isEmpty(idx)) {
			idx = "0";
		}

		HashMap<String, String> numParams = new HashMap<String, String>();
		numParams.put("user_id", LoochaCookie.getLoochaUserId());
		// This request names the id school_group_id, while the other requests use community_id.
		numParams.put("school_group_id", communityId);

		List<ParamSendEntity> paramSendEntities = new ArrayList<ParamSendEntity>();
		ParamSendEntity param = new ParamSendEntity();
		param.setParaName("index");
		param.setContenBody(idx);
		paramSendEntities.add(param);

		param = new ParamSendEntity();
		param.setParaName("limit");
		param.setContenBody(String.valueOf(pageSize));
		paramSendEntities.add(param);

		CommunityResponse response = queryFromCloud(numParams,
				type == 3 ? CommunityUrl.sentList : CommunityUrl.receiveList,
				paramSendEntities, CommunityResponse.class);
		int size = 0;
		if (response != null && response.taskList != null && !response.taskList.getList().isEmpty()) {
			for (CommunityTask task : response.taskList.getList()) {
				// Types 2 and 3 make insertOrUpdate index these rows in _self_task.
				task.type = type;
			}

			cache.saveIndex(null, cache_id, String.valueOf(response.taskList.getIndex()),
					null);
			TaskSaveTask task = new TaskSaveTask(response.taskList, startIndex,
					"_self_task", cache_id, cache, "_type=" + type);
			executeDatabaseTask(task);
			size = response.taskList.getList().size();
		}

		return size;
	}

	@Override
	public void setTaskStatus(String communityId, String taskId, int status)
			throws ConnectException, HttpException, HttpRequestStatusException {

		HashMap<String, String> numParams = new HashMap<String, String>();
		numParams.put("user_id", LoochaCookie.getLoochaUserId());
		numParams.put("community_id", communityId);
		numParams.put("task_id", taskId);

		List<ParamSendEntity> paramSendEntities = new ArrayList<ParamSendEntity>();
		ParamSendEntity param = new ParamSendEntity();
		param.setParaName("state");
		param.setContenBody(String.valueOf(status));
		paramSendEntities.add(param);

		CommunityResponse response = queryFromCloud(numParams, CommunityUrl.taskUpdate,
				paramSendEntities, CommunityResponse.class);
		// The local row changes only when the server answers with status "0". Any other status, or
		// a null response, leaves the database as it was.
		if (response != null && response.getStatus().equals(String.valueOf(0))) {
			// Only taskId and state are set on this task before it is upserted.
			final CommunityTask task = new CommunityTask();
			task.taskId = taskId;
			task.state = status;
			DatabaseTask databaseTask = new DatabaseTask() {
				@Override
				public boolean execute() throws Exception {
					SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
					insertOrUpdate(task, db);
					// Observers are notified inside the database task, after the upsert has
					// finished.
					notifyDataChanged();
					return false;
				}
			};
			executeDatabaseTask(databaseTask);
		}

	}

	@Override
	public void applyTask(String communityId, String taskId) throws ConnectException,
			HttpException, HttpRequestStatusException {

		HashMap<String, String> numParams = new HashMap<String, String>();
		numParams.put("user_id", LoochaCookie.getLoochaUserId());
		numParams.put("community_id", communityId);
		numParams.put("task_id", taskId);

		CommunityResponse response = queryFromCloud(numParams, CommunityUrl.taskApply, null,
				CommunityResponse.class);
		if (response != null && response.getStatus().equals(String.valueOf(0))) {
			// The cancel, apply and complete paths build the same kind of partial task and differ
			// only in the personalState they store.
			final CommunityTask task = new CommunityTask();
			task.taskId = taskId;
			// An applied task is stored with personal state 1. completeTask stores 0.
			task.personalState = 1;
			DatabaseTask databaseTask = new DatabaseTask() {
				@Override
				public boolean execute() throws Exception {
					SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
					insertOrUpdate(task, db);
					notifyDataChanged();
					return false;
				}
			};
			executeDatabaseTask(databaseTask);
		}
	}

	@Override
	public void completeTask(String communityId, String taskId) throws ConnectException,
			HttpException, HttpRequestStatusException {

		HashMap<String, String> numParams = new HashMap<String, String>();
		numParams.put("user_id", LoochaCookie.getLoochaUserId());
		numParams.put("community_id", communityId);
		numParams.put("task_id", taskId);

		CommunityResponse response = queryFromCloud(numParams, CommunityUrl.taskSuccess, null,
				CommunityResponse.class);
		if (response != null && response.getStatus().equals(String.valueOf(0))) {
			final CommunityTask task = new CommunityTask();
			task.taskId = taskId;
			// 0 is stored here, in contrast to the 1 stored by applyTask.
			task.personalState = 0;
			DatabaseTask databaseTask = new DatabaseTask() {
				@Override
				public boolean execute() throws Exception {
					SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
					insertOrUpdate(task, db);
					notifyDataChanged();
					return false;
				}
			};
			executeDatabaseTask(databaseTask);
		}
	}

	@Override
	public void resendTask(String communityId, String taskId) throws ConnectException,
    	   HttpException, HttpRequestStatusException {
       HashMap<String, String> numParams = new HashMap<String, String>();
  		numParams.put("user_id", LoochaCookie.getLoochaUserId());
  		numParams.put("community_id", communityId);
        numParams.put("task_id",taskId);
		BannerResponse response = queryFromCloud(numParams,
				CommunityUrl.taskResend, null, BannerResponse.class);
		// A resend changes no task row. When the reply carries a message, that message is handed
		// to the message processor under the task id.
		if (response!=null&& response.cmessage!=null) {
			final CommunityMessageApi messageApi = ProcessorFactory
					.getProcessor(CommunityMessageApi.class);
			messageApi.updateMessage(taskId, response.cmessage);
		}
	}

	@Override
	public void cancelTask(String communityId, String taskId, int progress)
			throws ConnectException, HttpException, HttpRequestStatusException {

		HashMap<String, String> numParams = new HashMap<String, String>();
		numParams.put("user_id", LoochaCookie.getLoochaUserId());
		numParams.put("community_id", communityId);
		numParams.put("task_id", taskId);

		CommunityResponse response = queryFromCloud(numParams, CommunityUrl.taskCancel, null,
				CommunityResponse.class);
		if (response != null && response.getStatus().equals(String.valueOf(0))) {
			final CommunityTask task = new CommunityTask();
			task.taskId = taskId;
			// The caller's progress value is stored as personalState as given.
			task.personalState = progress;
			DatabaseTask databaseTask = new DatabaseTask() {
				@Override
				public boolean execute() throws Exception {
					SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
					insertOrUpdate(task, db);
					notifyDataChanged();
					return false;
				}
			};
			executeDatabaseTask(databaseTask);
		}
	}

	@Override
	public void deleteTask(String communityId, final String key, final String taskId)
			throws ConnectException, HttpException, HttpRequestStatusException {

		HashMap<String, String> numParams = new HashMap<String, String>();
		numParams.put("user_id", LoochaCookie.getLoochaUserId());
		numParams.put("community_id", communityId);
		numParams.put("task_id", taskId);

		// This is the only request here sent through postToCloud; the others use queryFromCloud.
		CommunityResponse response = postToCloud(numParams, CommunityUrl.taskDelete, null,
				CommunityResponse.class);
		if (response != null && response.getStatus().equals(String.valueOf(0))) {
			DatabaseTask databaseTask = new DatabaseTask() {
				@Override
				public boolean execute() throws Exception {
					SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
					// The message is marked disabled, and observers are told, only when a local
					// row was actually deleted.
					if (deleteById(taskId, db) > 0) {
						final CommunityMessageApi messageApi = ProcessorFactory
								.getProcessor(CommunityMessageApi.class);
						// key names the message to update, and 2 is passed through as the disabled
						// value.
						messageApi.setMessageDisabled(key, 2);
						notifyDataChanged();
					}
					return false;
				}
			};
			executeDatabaseTask(databaseTask);
		}
	}

}
