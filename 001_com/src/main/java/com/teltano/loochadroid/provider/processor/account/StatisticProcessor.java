/*
 * Keeps per-function usage counts and durations in the local table "_statistic_page", and per-app
 * usage time in the "key_app_statistic" preference string, then uploads both together.
 * incrementCount, addDuration and clear wrap their database work in DatabaseTasks run through
 * submitTask with pool type 2. The two updaters each read the row for an id, adjust it and write
 * it back with insertOrUpdate. upload calls collectStatistics, which merges the preference entries
 * with all table rows and empties the preference string. It then posts the merged list.
 */
package com.teltano.loochadroid.provider.processor.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ClientFuncNewInfo;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.StatClientNewInfos;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.StatisticOperations;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.SystemUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatisticProcessor extends NewBaseProcessor<ClientFuncNewInfo> implements StatisticOperations{

	@Override
	public String getTableName() {
		return "_statistic_page";
	}

	@Override
	protected String getDatabaseId() {
		// The database id is fixed at "0", so DatabaseHelper2 returns the same instance whichever
		// user is logged in.
		return "0";
	}

	protected SQLiteDatabase getWritableDb(){
		return DatabaseHelper2.getInstanceForUser(getDatabaseId()).getWritableDatabase();
	}

	@Override
	public void insertOrUpdate(ClientFuncNewInfo info, SQLiteDatabase writableDataBase)
			throws Exception {
		ContentValues values = info.getContentValues();
		// SQLite replace deletes any row that clashes on a unique or primary key before inserting.
		// A repeated function id therefore overwrites its row only when the table's schema makes
		// that id unique.
		writableDataBase.replace(getTableName(), null, values);
	}

	@Override
	public boolean needsSync() {
		return false;
	}

	@Override
	public void incrementCount(final long id) {
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {

			@Override
			public boolean execute() throws Exception {
				try{
					SQLiteDatabase db = getWritableDb();
					// Read-modify-write of the count. A missing row starts at c=1, and a row
					// holding c=4 becomes 5. Any exception is caught and ignored.
					ClientFuncNewInfo info = queryInfo(id, db);
					if(info == null){
						info = new ClientFuncNewInfo();
						info.c = 1;
					}else{
						info.c++;
					}
					info.id = id;
					insertOrUpdate(info, db);
				}catch(Exception e){
					
				}
				return false;
			}
		};
		task.setPoolType(2);
		submitTask(task);
	}

	@Override
	public void addDuration(final long id, final long msecs) {
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
			
			@Override
			public boolean execute() throws Exception {
				try{
					SQLiteDatabase db = getWritableDb();
					ClientFuncNewInfo info = queryInfo(id, db);
					// A new row starts with t equal to msecs, and an existing row adds to its
					// total. For example, 300 plus 200 gives 500. The count c is left as
					// ClientFuncNewInfo initialises it or as it was read.
					if(info == null){
						info = new ClientFuncNewInfo();
						info.t = msecs;
					}else{
						info.t += msecs;
					}
					info.id = id;
					insertOrUpdate(info, db);
				}catch(Exception e){
					
				}
				return false;
			}
		};
		task.setPoolType(2);
		submitTask(task);
	}

	@Override
	public void clear() {
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {

			@Override
			public boolean execute() throws Exception {
				// Deletes every row. Unlike the two updaters, this task has no try, so an
				// exception propagates out of execute.
				getWritableDb().delete(getTableName(), null, null);
				return false;
			}
		};
		task.setPoolType(2);
		submitTask(task);
	}
	
	private StatClientNewInfos collectStatistics(){
		// Runs directly on the caller's thread, not through a DatabaseTask.
		SQLiteDatabase db = DatabaseHelper2.getInstanceForUser(getDatabaseId()).getReadableDatabase();
		Cursor cursor = db.query(getTableName(), null, null, null, null, null, null);
		StatClientNewInfos result = new StatClientNewInfos();
		LoochaApplication application = LoochaApplication.getInstance();
		// pending app usage is stored as "id,time;" entries
		String  strAppPageStatistic = SystemUtil.getLocalStringPreference(application, "key_app_statistic");
		// "12,300;45,50;" splits into "12,300" and "45,50", giving two entries with ids 12 and 45
		// and times 300 and 50. An empty string yields one item with fewer than two parts, which
		// is skipped.
		String[] arrAppPageStatistic = strAppPageStatistic.split(";");
		if(arrAppPageStatistic!= null && arrAppPageStatistic.length > 0){
			for(String item : arrAppPageStatistic){
				String[] arrItem = item.split(",");
				if(arrItem== null || arrItem.length <= 1) continue;
				ClientFuncNewInfo info = new ClientFuncNewInfo();
				info.setAppTime(ConvertUtil.stringToLong(arrItem[0]), ConvertUtil.stringToInt(arrItem[1]));
				result.list.add(info);
			}
		}
		// The preference is emptied as soon as it is read, before any upload is attempted.
		SystemUtil.setLocalStringPreference(application, "key_app_statistic", "");

		if(cursor != null){
			if (cursor.moveToFirst()) {
				do {
					ClientFuncNewInfo info = new ClientFuncNewInfo(cursor);
					result.list.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}

	ClientFuncNewInfo queryInfo(long id, SQLiteDatabase db){
		// Looks up the row whose _function_id matches. Only the first row is used. The cursor is
		// closed on both the normal and the exception path, and the exception is rethrown.
		Cursor cursor = db.query(getTableName(), null, "_function_id=?", new String[]{String.valueOf(id)}, null, null, null);
		ClientFuncNewInfo result = null;
		if (cursor != null) {
			try{
				if (cursor.moveToFirst()) {
					result = new ClientFuncNewInfo(cursor);
				}				
			}catch(Throwable e){
				if (cursor != null) {
					cursor.close();
				}
				throw e;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	@Override
	public void upload() throws HttpRequestStatusException, HttpException,
			ConnectException {
		StatClientNewInfos info = collectStatistics();
		// An empty list sends no request at all.
		if(!info.list.isEmpty()){
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("user_id", LoochaCookie.getLoochaUserId());
			List<ParamEntity> param = new ArrayList<ParamEntity>();
			ParamSendEntity paramPhoneFlag = new ParamSendEntity();
			paramPhoneFlag.setParaName("phone_flag");
			paramPhoneFlag.setContenBody(String.valueOf(1));
			param.add(paramPhoneFlag);
			ParamSendEntity paramGet = new ParamSendEntity();
			paramGet.setParaName("gender");
			paramGet.setContenBody(String.valueOf(LoochaCookie.loochaUserGender));
			param.add(paramGet);
			postToCloud(header, UrlConstant.CLIENT_STATISTIC, info, param, ServerResponse.class);
		}
	}

	@Override
	public void recordAppUsage(long app_id, int msecs) {
		// Calls with a non-positive id or time are ignored. Every other call appends its own
		// entry, so recording app 45 for 50 ms after "12,300;" gives "12,300;45,50;". Repeated ids
		// become separate entries in collectStatistics.
		if(app_id > 0 && msecs > 0) {
			LoochaApplication application = LoochaApplication.getInstance();
			String old = SystemUtil.getLocalStringPreference(application, "key_app_statistic");
			SystemUtil.setLocalStringPreference(application, "key_app_statistic", old + app_id + "," + msecs + ";");
		}
	}
}
