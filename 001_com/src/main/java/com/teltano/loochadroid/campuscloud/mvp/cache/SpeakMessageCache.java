/*
 * Keeps a local SQLite table of one school's speak messages, filled page by page from the server,
 * and deletes rows by message id or failed job id. Both sync methods follow the same path. Each
 * reads the saved paging index and "all fetched" flag for a per-school key, requests that page,
 * and stamps every returned message with the school id. It then hands the page to
 * enqueueQueryFlagged with a where clause naming the rows the page covers, and saves the server's
 * new index and flag. A first-page school sync also stores the school's MemeTab for getMemeTab.
 * Deletes that remove rows call notifyDataChanged, which notifies two content URIs.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.mvp.processor.SpeakMessageProcessor;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.SpeakMsgResponse;
import com.teltano.loochadroid.model.server.campus.MemeTab;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.StringPairCache;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches school speak messages in table _meme_secondary. The paging cursor for each sync lives in
 * StringPairCache, not in the table.
 */
public class SpeakMessageCache extends NewBaseProcessor<SpeakMessage> implements SpeakMessageProcessor<SpeakMessage> {
	/**
	 * Holds one pair per key: first is the server index for the next page, second is a string read
	 * as a boolean meaning every page has been fetched. Keys are "_meme_secondary_" or
	 * "_meme_answer_" followed by the school id.
	 */
	StringPairCache cache = new StringPairCache();
	/**
	 * Keyed by school id and written only when syncSchoolSpeaks fetches page "0".
	 */
	private final Map<String, MemeTab> memeTabs = new ConcurrentHashMap<String, MemeTab>();

	@Override
	public String getTableName() {
		return "_meme_secondary";
	}

	@Override
	public boolean notifyDataChanged() {
		// Observers of either URI are told to requery.
		LoochaApplication.getInstance().getContentResolver().notifyChange(FeatureUris.memeSecondaryQuery, null);
		// the meme school's home lists the same posts
		LoochaApplication.getInstance().getContentResolver().notifyChange(FeatureUris.memeQuery, null);
		return false;
	}

	@Override
	public void insertOrUpdate(SpeakMessage entity, SQLiteDatabase db) throws Exception {
		CacheSpeakMessage cacheSpeakMessage = new CacheSpeakMessage();
		ContentValues values = cacheSpeakMessage.fillContentValues(null, entity);
		// Upsert means a message fetched again replaces its stored row instead of adding a second
		// one.
		DatabaseHelper2.upsert(db, getTableName(), values);
	}

	@Override
	public String syncSchoolSpeaks(final String idx, final String schoolId) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> joParams = new HashMap<String, String>();
		joParams.put("user_id", LoochaCookie.getLoochaUserId());
		joParams.put("school_id", schoolId);
		String key = "_meme_secondary_" + schoolId;
		Pair<String, String> cacheIndexInfo = cache.get(key);
		String index = null;
		if (cacheIndexInfo != null) {
			index = cacheIndexInfo.first;
		}
		// Continues from the saved index only for a non-first page. Example: idx "3", saved index
		// "120", flag "false" requests index 120, while flag "true" returns null with no request.
		// An idx of "0", or no saved index, restarts at "0".
		if (!TextUtils.isEmpty(index) && !TextUtils.equals(idx, "0")) {
			if (cacheIndexInfo != null && ConvertUtil.stringToBoolean(cacheIndexInfo.second))//当前记录的数据已全部获取
				return null;
		} else {
			index = "0";
		}
		List<ParamEntity> paramsList = new ArrayList<ParamEntity>();
		ParamEntity indexParam = new ParamSendEntity();
		indexParam.setParaName("index");
		indexParam.setContenBody(index);
		paramsList.add(indexParam);
		SpeakMsgResponse response = NewBaseProcessor.queryFromCloud(joParams, ServerUrls.schoolBar, paramsList, SpeakMsgResponse.class);
		if (response != null && response.mmSchoolHome != null) {
			if (response.mmSchoolHome.getList() != null) {
				for (SpeakMessage message : response.mmSchoolHome.getList()) {
					message.schoolId = ConvertUtil.stringToLong(schoolId);
				}
			}
			// Selects this school's rows with status 0, leaving out type 40001609, which
			// syncAnswerSpeaks covers instead.
			String whereClause = "_school_group_id==" + schoolId + " AND _mtype != 40001609 AND _status == 0";
			// The last argument is true only when idx is "0".
			enqueueQueryFlagged(response.mmSchoolHome, key, ConvertUtil.stringToInt(idx), null,
					whereClause, SpeakMessageProcessor.class, TextUtils.equals(idx, "0"));
			// Saved after the page is queued, so the next non-first call resumes from the index
			// the server returned.
			cache.putPair(key, response.mmSchoolHome.getIndex(), response.mmSchoolHome.getAll());
			if (TextUtils.equals(idx, "0")) {
				memeTabs.put(schoolId, response.mmSchoolHome.getMemeHui());
			}
			// Returns the page's image field, or null when the response or its mmSchoolHome is
			// missing.
			return response.mmSchoolHome.image;
		}
		return null;
	}

	@Override
	public MemeTab getMemeTab(String schoolId) {
		// Null for a null id, or for a school whose first page has not been synced.
		return schoolId == null ? null : memeTabs.get(schoolId);
	}

	@Override
	public String syncAnswerSpeaks(final String idx, final String schoolId) throws HttpRequestStatusException, HttpException, ConnectException {
		Map<String, String> joParams = new HashMap<String, String>();
		joParams.put("user_id", LoochaCookie.getLoochaUserId());
		// Unlike syncSchoolSpeaks, this request names the parameter "schoolId".
		joParams.put("schoolId", schoolId);
		String key = "_meme_answer_" + schoolId;
		Pair<String, String> cacheIndexInfo = cache.get(key);
		String index = null;
		if (cacheIndexInfo != null) {
			index = cacheIndexInfo.first;
		}
		if (!TextUtils.isEmpty(index) && !TextUtils.equals(idx, "0")) {
			if (cacheIndexInfo != null && ConvertUtil.stringToBoolean(cacheIndexInfo.second))//当前记录的数据已全部获取
				return null;
		} else {
			index = "0";
		}
		List<ParamEntity> paramsList = new ArrayList<ParamEntity>();
		ParamEntity indexParam = new ParamSendEntity();
		indexParam.setParaName("index");
		indexParam.setContenBody(index);
		paramsList.add(indexParam);
		SpeakMsgResponse response = queryFromCloud(joParams, ServerUrls.schoolAnswer, paramsList, SpeakMsgResponse.class);
		if (response != null && response.mmSchoolHome != null) {
			if (response.mmSchoolHome.getList() != null) {
				for (SpeakMessage message : response.mmSchoolHome.getList()) {
					message.schoolId = ConvertUtil.stringToLong(schoolId);
				}
			}
			// Matches only this school's status 0 rows of the two answer type codes.
			String whereClause = "_school_group_id==" + schoolId + " AND _status == 0"
					+ " AND (_mtype == " + String.valueOf(40001609) + " OR "
					+ "_mtype == " + String.valueOf(40001610) + ")";
			enqueueQueryFlagged(response.mmSchoolHome, key, ConvertUtil.stringToInt(idx), null,
					whereClause, SpeakMessageProcessor.class, TextUtils.equals(idx, "0"));
			cache.putPair(key, response.mmSchoolHome.getIndex(), response.mmSchoolHome.getAll());
			return response.mmSchoolHome.image;
		}
		return null;
	}

	@Override
	public int getMinId() {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
		// Ordered by _id ascending with limit 1, so the cursor holds at most the smallest id.
		Cursor cursor = db.query(getTableName(), new String[]{"_id"},
				null, null, null, null, "_id", String.valueOf(1));
		// next temporary id below the smallest negative id stored, else -1
		int min = -1;
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int result = cursor.getInt(0);
					// Example: a smallest id of -5 gives -6. A smallest id of 12, or an empty
					// table, leaves -1.
					if (result < 0) {
						min = result - 1;
					}
				}
			}
		} finally {
			cursor.close();
		}
		return min;
	}

	@Override
	public void removeFailJob(Long failJobId) {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		// Deletes every row tagged with this failed job id, and notifies only if at least one row
		// went.
		int result = db.delete(getTableName(), "_fail_job_id=?", new String[]{String.valueOf(failJobId)});
		if (result > 0) {
			notifyDataChanged();
		}
	}

	@Override
	public void removeByMsgId(final String msgId) {
		// The delete and its notification both run inside the Runnable passed to runInBackground,
		// and notify only when a row was removed.
		runInBackground(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
				int result = db.delete(getTableName(), "_msg_id =? ", new String[]{msgId});
				if (result > 0) {
					notifyDataChanged();
				}
			}
		});
	}
}
