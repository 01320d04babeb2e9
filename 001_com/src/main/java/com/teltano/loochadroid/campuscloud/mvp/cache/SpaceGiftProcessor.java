/*
 * Caches the gift messages of a space owner in _space_gift. fetchGiftPage requests message_type 8
 * from the spaceMessages feed, using start times that SyncTimeStore keeps for each owner, and
 * passes the page to enqueueQuery with a where clause on _owner_id. For each message it stores,
 * insertOrUpdate upserts the CacheSpaceGift columns.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceGift;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCountService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.HashMap;

public class SpaceGiftProcessor extends NewBaseProcessor<SpaceMessage>
		implements SpaceMessageCountService {

	@Override
	public String getTableName() {
		return "_space_gift";
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver()
				.notifyChange(ContentUris2.spaceGiftQueryUri, null);
		return true;
	}

	@Override
	public void insertOrUpdate(SpaceMessage d, SQLiteDatabase ci) throws Exception {
		// Messages whose content is null are skipped and never written.
		if (d.content != null) {
			final CacheSpaceGift spaceGift = new CacheSpaceGift();
			final ContentValues values = spaceGift.fillContentValues(null, d);
			DatabaseHelper2.upsert(ci, getTableName(), values);
		} 
	}
	
	@Override
	public int fetchGiftPage(String space_version, final String owner)
			throws HttpRequestStatusException, HttpException, ConnectException {
		// Version 0 sends the stored up time and any other version the stored down time; "1" is
		// sent only when both are empty. For example, version "0" with a stored first time "T"
		// sends up "T" and down null.
		int version = ConvertUtil.stringToInt(space_version);
		String timeKey = "_space_gift_" + owner;
		SyncTimeStore timeStore = SyncTimeStore.getInstance();
		// 从SyncTimeStore获取time版本号
		Pair<String, String> timePair = timeStore.getTimePair(timeKey);
		String startTimeUp = version == 0 ? timePair.first : null;
		String startTimeDown = version == 0 ? null : timePair.second;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("message_type", String.valueOf(8));
		params.put("space_owner_id", owner);
		ServerResponseSpace spaceResponse = queryFromCloud(
				params,
				UrlConstant.spaceMessages, TextUtils.isEmpty(startTimeUp)
						&& TextUtils.isEmpty(startTimeDown) ? "1"
						: startTimeUp, startTimeDown, defaultLimit,
				ServerResponseSpace.class);
		int result = 0;
		if (spaceResponse != null && spaceResponse.myspace != null) {
			// This table names its owner column _owner_id, and the owner id is escaped as an SQL
			// literal.
			final String where = "_owner_id=" + DatabaseUtils.sqlEscapeString(owner);
			enqueueQuery(spaceResponse.myspace, timeKey, version,
					timeStore, where, SpaceMessageCountService.class);
			// Returns the size of the page, or 0 when the response or its myspace list is null.
			result = spaceResponse.myspace.getList().size();
		}
		return result;
	}
}
