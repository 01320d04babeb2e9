/*
 * Persists the user's small classifies into "_my_small_classify" and tracks their read state in
 * two independent ways. insertOrUpdate writes a classify row plus two speak messages through
 * SpeakMessageService on the same database handle. A count map is loaded from the
 * "MyClassifyCountMap" preference at construction and rewritten as JSON on each
 * markRead(classifyId, count); isUnread compares the stored count string against the current
 * count. markRead(id) clears the row's _has_new column on DatabaseHelper2's executor and notifies
 * myClassifyInfoQueryUri when a row changed.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheMyClassifyInfo;
import com.teltano.loochadroid.campuscloud.mvp.service.PlainService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.campus.ClassifyInfo;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * ClassName: MyClassifyCache</br>
 * Description: Cache of the user's small classifies.
 */
public class MyClassifyCache
		extends NewBaseProcessor<ClassifyInfo> implements PlainService {

	@Override
	public String getTableName() {
		return "_my_small_classify";
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.myClassifyInfoQueryUri, null);
		return false;
	}

	@Override
	public void insertOrUpdate(ClassifyInfo info,SQLiteDatabase db) throws Exception {
		List<SpeakMessage> speaks = info.speaks;
		// Classifies with fewer than two speaks are not stored at all.
		if(info!=null && speaks!=null && speaks.size()>=2){
			CacheMyClassifyInfo cacheMyClassifyInfo = new CacheMyClassifyInfo();
			ContentValues values = cacheMyClassifyInfo.fillContentValues(null, info);
			DatabaseHelper2.upsert(db,getTableName(),values);
			// fillContentValues fills cacheSpeakMessage1 and cacheSpeakMessage2 on the cache bean,
			// and both are saved with the caller's db.
			ProcessorFactory.getProcessor(SpeakMessageService.class).saveSpeakMessage(cacheMyClassifyInfo.cacheSpeakMessage1,db);
			ProcessorFactory.getProcessor(SpeakMessageService.class).saveSpeakMessage(cacheMyClassifyInfo.cacheSpeakMessage2,db);
		}
	}

	/**
	 * The lock guards every read and write of countMap.
	 */
	private final Object lock = new Object();
	private final ClassifyCountMap countMap = new ClassifyCountMap();
	public MyClassifyCache(){
		synchronized (lock){
			String countMapJson = ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "MyClassifyCountMap");
			if(!TextUtils.isEmpty(countMapJson)){
				try {
					ClassifyCountMap countMap = JsonUtil.toObject(countMapJson, ClassifyCountMap.class);
					if(countMap!=null){
						// Parsed entries are copied into the final map. If parsing fails or the
						// JSON is empty, the map stays empty and every classify reads as unread.
						this.countMap.counts.putAll(countMap.counts);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public boolean isUnread(String classifyId, Long count) {
		synchronized (lock) {
			// Counts are compared as strings. For example, a stored "5" with count 5 is read,
			// while count 6 is unread. A classify with no entry gets null from the map and is
			// therefore unread.
			return !TextUtils.equals(countMap.counts.get(classifyId), String.valueOf(count));
		}
	}

	@Override
	public void markRead(String classifyId, Long count) {
		String json;
		synchronized (lock) {
			countMap.counts.put(classifyId, String.valueOf(count));
			// The JSON snapshot is taken inside the lock; the preference write happens outside it.
			json = JsonUtil.getJsonString(countMap);
		}
		ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "MyClassifyCountMap", json);
	}

	@Override
	public void markRead(final String id) {
		DatabaseHelper2.execute(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("_has_new", 0);
				int count = DatabaseHelper2.getInstance().getWritableDatabase().update(getTableName(), values, "_id=?", new String[]{id});
				// Observers are notified only when the update matched at least one row.
				if (count > 0) {
					notifyDataChanged();
				}
			}
		});
	}

	/**
	 * Maps classify id to the last count marked read, both kept as strings so the map round-trips
	 * through JSON.
	 */
	public static class ClassifyCountMap implements Serializable{
		public HashMap<String,String> counts = new HashMap<String, String>();
	}
}
