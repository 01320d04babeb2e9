/*
 * Keeps the _small_classify table and the user's subscription to each small classify.
 * updateSmallClassifyState posts the subscribe change to the server. Only when the reply status is
 * "0" does it write the new state locally through putEntity and notify
 * queryMyClassifyInfoQueryUri. insertOrUpdate chooses between a narrow update of a row that
 * already exists and a full upsert, and saveSmallClassify simply delegates to it.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSmallClassify;
import com.teltano.loochadroid.campuscloud.mvp.service.SmallClassifyService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.SchoolmateServerResponse;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmallClassifyProcessor extends NewBaseProcessor<SmallClassify> implements
		SmallClassifyService {

	@Override
	public void updateSmallClassifyState(final Long classify, final int state)
			throws ConnectException, HttpException, HttpRequestStatusException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("classify_id", classify + "");
		List<ParamEntity> paramEntity = null;
		paramEntity = new ArrayList<ParamEntity>();
		ParamEntity paramEntity0 = new ParamSendEntity();
		paramEntity0.setParaName("type");
		// The "+ \"\"" attaches only to "0", so the sent type is "1" when state is 0 and "0" for
		// any other state: state 0 sends "1", state 1 sends "0".
		paramEntity0.setContenBody(state == 0 ? "1" : "0" + "");
		paramEntity.add(paramEntity0);
		SchoolmateServerResponse result = postToCloud(params, ApiUrlConstants.studentSaySubscribe,
				paramEntity, SchoolmateServerResponse.class);
		// A null reply or any status other than "0" leaves the local row as it was. The local row
		// then stores the caller's state itself, not the inverted type that was sent.
		if (result != null && TextUtils.equals(result.getStatus(), "0"))
			subscribeLocally(classify, state);
	}

	/**
	 * Builds a SmallClassify that carries only the id and the subscribe flag and hands it to the
	 * inherited putEntity. It then notifies the my-classify URI instead of the
	 * smallClassifyQueryUri that notifyDataChanged uses.
	 */
	private void subscribeLocally(Long classify, int subscribe) {
		SmallClassify smallClassify = new SmallClassify();
		smallClassify.setId(classify + "");
		smallClassify.subscribe = subscribe;
		putEntity(smallClassify);
		notifyClassifyChanged();
	}

	public void notifyClassifyChanged() {
		LoochaApplication.getInstance().getContentResolver()
				.notifyChange(ContentUris2.queryMyClassifyInfoQueryUri, null);
	}

	@Override
	public String getTableName() {
		return "_small_classify";
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver()
				.notifyChange(ContentUris2.smallClassifyQueryUri, null);
		return false;
	}

	@Override
	public void saveSmallClassify(SmallClassify smallClassify, SQLiteDatabase db) throws Exception {
		insertOrUpdate(smallClassify, db);
	}

	@Override
	public void insertOrUpdate(SmallClassify st, SQLiteDatabase smallClassify) throws Exception {
		CacheSmallClassify cacheSmallClassify = new CacheSmallClassify();
		ContentValues contentValues = null;
		// An existing row that is not flagged new_smallClassify "true" gets only its
		// _large_classify_id rewritten, so the other columns already stored keep their values. A
		// new row, or one flagged "true", gets every column from CacheSmallClassify through an
		// upsert.
		if (!TextUtils.equals(st.new_smallClassify, "true")
				&& existsInDatabase(st.getId(), smallClassify)) {
			contentValues = new ContentValues();
			contentValues.put("_large_classify_id", st.largeClassifyId);
			smallClassify.update(getTableName(), contentValues, "_id=?",
					new String[] { String.valueOf(st.getId()) });
		} else {
			contentValues = cacheSmallClassify.fillContentValues(null, st);
			DatabaseHelper2.upsert(smallClassify, getTableName(), contentValues);
		}
	}

	private boolean existsInDatabase(String id, SQLiteDatabase smallClassify) {
		Cursor cursor = smallClassify.query(getTableName(), null, "_id=?",
				new String[] { id }, null, null, null);
		// moveToFirst is true only when at least one row matched the id; a null cursor counts as
		// no row.
		boolean result = cursor != null && cursor.moveToFirst();
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return result;
	}

}
