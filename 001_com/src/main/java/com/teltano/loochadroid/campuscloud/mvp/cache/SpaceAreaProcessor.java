/*
 * Maintains the _space_area index, which links a space message id to a numbered area and an owner.
 * Each fetch method requests one page of a feed, using start times that SyncTimeStore keeps under
 * a key for that feed. It tags every returned message with the feed's area and passes the page to
 * enqueueQuery along with a where clause naming that feed's rows. insertOrUpdate writes the index
 * row and then passes the full message to SpaceMessageProcessor.saveSpaceMessage on the same
 * database handle. notifyDataChanged likewise notifies both the area URI and
 * SpaceMessageProcessor.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceArea;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.CompeteInfo;
import com.teltano.loochadroid.model.server.ServerResponseCampusSpace;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.WordMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.campuscloud.mvp.model.IUser;
import com.teltano.loochadroid.campuscloud.mvp.model.SpaceAreaService;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpaceAreaProcessor extends NewBaseProcessor<SpaceMessage> implements
		SpaceMessageCache<SpaceMessage>, IUser, SpaceAreaService {

	private StringPairCache convertHelper = new StringPairCache();

	@Override
	public String getTableName() {
		return "_space_area";
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver()
				.notifyChange(ContentUris2.spaceAreaQueryUri, null);
		ProcessorFactory.getProcessor(SpaceMessageProcessor.class).notifyChanged();
		return true;
	}

	@Override
	public void insertOrUpdate(SpaceMessage d, SQLiteDatabase ci) throws Exception {
		ContentValues values = new ContentValues();
		values.put("_id", d.getId());
		values.put("_area", d.area);
		values.put("_owner", d.owner);
		// _order is added only for some areas; other rows are written without that column.
		putOrder(values, d);
		// replace inserts the row, or first removes any row that conflicts with it on the table's
		// unique constraints.
		ci.replace(getTableName(), null, values);
		// The area row is written before the message is saved through SpaceMessageProcessor, and
		// both writes use the same handle ci.
		ProcessorFactory.getProcessor(SpaceMessageProcessor.class).saveSpaceMessage(d, ci);
	}

	private void putOrder(ContentValues values, SpaceMessage d) {
		// Only areas 3 and 4 carry an order, taken from what messageInfo holds at 12. A null
		// messageInfo or an empty value leaves _order unset.
		if(d.area == 4 || d.area == 3){
			if(d.messageInfo != null) {
				String order = d.messageInfo.get(12);
				if(!TextUtils.isEmpty(order)) {
					values.put("_order", order);
				}
			}
		}
	}

	@Override
	public void saveSpaceMessage(CacheSpaceMessage d, SQLiteDatabase ci) {
		// isSpaceArea returns -1 when the space and message types fit no area, and in that case
		// nothing is written or notified.
		int area = CacheSpaceArea.isSpaceArea(d.getSpace_type(), d.getMessage_type());
		if (area != -1) {
			ContentValues values = new ContentValues();
			values.put("_id", d.getMessage_id());
			values.put("_area", area);
			values.put("_owner", d.getOwner_id());
			ci.replace(getTableName(), null, values);
			notifyDataChanged();
		}
	}

	/**
	 * Moves the area row stored under originId to d's message id, so the row keeps its area and
	 * owner but takes the new id.
	 */
	@Override
	public void saveSpaceMessageForOwner(CacheSpaceMessage d, String originId,
			SQLiteDatabase ci) {
		ContentValues values = new ContentValues();
		values.put("_id", d.getMessage_id());
		if (!TextUtils.equals(d.getMessage_id(), originId)) {
			// a reload may have indexed the server's copy in the same area first: the sent row takes its place
			ci.delete(getTableName(), "_id=? AND _area IN (SELECT _area FROM " + getTableName() + " WHERE _id=?)", new String[] { d.getMessage_id(), originId });
		}
		// Notifies only when a row under originId existed. When the two ids are equal the update
		// rewrites the same id and still counts as a change.
		int count = ci.update(getTableName(), values, "_id=?", new String[] { originId });
		if (count > 0) {
			notifyDataChanged();
		}
	}

	/**
	 * Shared path for the feeds with a fixed area number (1 to 4); the group feeds have their own
	 * copies of this flow.
	 */
	protected int loadSpaceArea(String space_version, int type,
			HashMap<String, String> params, UrlConstant url)
			throws HttpRequestStatusException, HttpException, ConnectException {
		// Version 0 fetches from the up time; any other version pages older items from the down
		// time.
		int version = ConvertUtil.stringToInt(space_version);
		String timeKey = "_space_area_" + type;
		SyncTimeStore timeStore = SyncTimeStore.getInstance();
		// 从SyncTimeStore获取time版本号
		Pair<String, String> timePair = timeStore.getTimePair(timeKey);
		String startTimeUp = version == 0 ? timePair.first : null;
		String startTimeDown = version == 0 ? null : timePair.second;
		// "&&" binds before "||", so version 0 always sends "1" as the up time and ignores the
		// stored first time. Version "2" with stored second time "T" sends up null and down "T";
		// version "2" with an empty second time sends up "1" and down null.
		ServerResponseCampusSpace spaceResponse = queryFromCloud(
				params, url, TextUtils.isEmpty(startTimeUp) && TextUtils.isEmpty(startTimeDown) || version == 0 ? "1"
						: startTimeUp, startTimeDown, defaultLimit,
				ServerResponseCampusSpace.class);
		int result = 0;
		if (spaceResponse != null && spaceResponse.area != null) {
			// The where clause names only this area's rows when the page goes to enqueueQuery.
			String where = "_area=" + type;
			// Each element is cast to SpaceMessage and given this area, so insertOrUpdate later
			// writes it into _area; an element of any other type would throw ClassCastException.
			for (CompeteInfo info : spaceResponse.area.getList()) {
				((SpaceMessage) info).area = type;
			}
			enqueueQuery(spaceResponse.area, timeKey, version, timeStore,
					where, SpaceMessageCache.class);
			// Returns the size of the page, or 0 when the response or its area list is null.
			result = spaceResponse.area.getList().size();
		}
		return result;
	}

	@Override
	public int loadAreaRank(String space_version)
			throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		// Area 3, the week's message rank.
		return loadSpaceArea(space_version, 3, params, UrlConstant.rankMessage);
	}

	@Override
	public int loadSpaceAreas(String space_version)
			throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		// Area 4, the rank of the two-person posts.
		return loadSpaceArea(space_version, 4, params, UrlConstant.rankDouble);
	}

	@Override
	public int fetchDoubleArea(String space_version)
			throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		// Area 2 uses the myspaceArea feed filtered to message_type 13.
		params.put("message_type", String.valueOf(13));
		return loadSpaceArea(space_version, 2, params, UrlConstant.myspaceArea);
	}

	@Override
	public int fetchCompeteArea(String space_version)
			throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		// Area 1 uses the compete feed with compete_id 0.
		params.put("compete_id", String.valueOf(0));
		return loadSpaceArea(space_version, 1, params, UrlConstant.competeArea);
	}

	/**
	 * Unlike loadSpaceArea, version 0 here sends the stored up time when there is one, and "1"
	 * only when both stored times are empty. Both the time key and the where clause include
	 * group_id, so each group keeps its own sync times and area-5 rows.
	 */
	@Override
	public int fetchGroupMessageArea(String space_version, String group_id)
			throws HttpRequestStatusException, HttpException, ConnectException {
		int version = ConvertUtil.stringToInt(space_version);
		String timeKey = "_space_area_5_" + group_id;
		SyncTimeStore timeStore = SyncTimeStore.getInstance();
		// 从SyncTimeStore获取time版本号
		Pair<String, String> timePair = timeStore
				.getTimePair(timeKey);
		String startTimeUp = version == 0 ? timePair.first : null;
		String startTimeDown = version == 0 ? null : timePair.second;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("group_id", group_id);
		params.put("enterprise_id", String.valueOf(1));
		params.put("message_type", String.valueOf(2004));
		ServerResponseSpace spaceResponse = queryFromCloud(
				params, UrlConstant.enterpriseGroupMessages, TextUtils.isEmpty(startTimeUp)
						&& TextUtils.isEmpty(startTimeDown) ? "1"
						: startTimeUp, startTimeDown, defaultLimit,
				ServerResponseSpace.class);
		int result = 0;
		if (spaceResponse != null && spaceResponse.myspace != null) {
			// sqlEscapeString quotes the group id as an SQL literal, so a group id of a'b becomes
			// 'a''b' in the where clause.
			String where = "_area=5 AND _owner=" + DatabaseUtils.sqlEscapeString(group_id);
			for (SpaceMessage s : spaceResponse.myspace.getList()) {
				s.area = 5;
			}
			enqueueQuery(spaceResponse.myspace, timeKey, version,
					timeStore, where, SpaceMessageCache.class);
			result = spaceResponse.myspace.getList().size();
		}
		return result;
	}

	/**
	 * Follows the same flow as fetchGroupMessageArea, but for area 7, with message_type 0 on the
	 * groupMyspaceType feed and a time key for each group.
	 */
	@Override
	public int fetchCollegeArea(String space_version,
			String group_id) throws HttpRequestStatusException,
			HttpException, ConnectException {
		int version = ConvertUtil.stringToInt(space_version);
		String timeKey = "_space_area_7_" + group_id;
		SyncTimeStore timeStore = SyncTimeStore.getInstance();
		// 从SyncTimeStore获取time版本号
		Pair<String, String> timePair = timeStore
				.getTimePair(timeKey);
		String startTimeUp = version == 0 ? timePair.first : null;
		String startTimeDown = version == 0 ? null : timePair.second;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("message_type", String.valueOf(0));
		params.put("group_id", group_id);
		ServerResponseSpace spaceResponse = queryFromCloud(
				params,
				UrlConstant.groupMyspaceType,
				TextUtils.isEmpty(startTimeUp)
						&& TextUtils.isEmpty(startTimeDown) ? "1"
						: startTimeUp, startTimeDown, defaultLimit,
				ServerResponseSpace.class);
		int result = 0;
		if (spaceResponse != null && spaceResponse.myspace != null) {
			String where = "_area=7 AND _owner=" + DatabaseUtils.sqlEscapeString(group_id);
			for (SpaceMessage s : spaceResponse.myspace.getList()) {
				s.area = 7;
			}
			enqueueQuery(spaceResponse.myspace, timeKey, version,
					timeStore, where, SpaceMessageCache.class);
			result = spaceResponse.myspace.getList().size();
		}
		return result;
	}

	/**
	 * Uses the same endpoint as the college area but with message_type 1706 and area 8. The
	 * separate time key keeps its paging apart from area 7 even for the same group_id.
	 */
	@Override
	public int fetchActivityCommentArea(String space_version, String group_id)
			throws HttpRequestStatusException, HttpException, ConnectException {
		int version = ConvertUtil.stringToInt(space_version);
		String timeKey = "_space_area_8_" + group_id;
		SyncTimeStore timeStore = SyncTimeStore.getInstance();
		// 从SyncTimeStore获取time版本号
		Pair<String, String> timePair = timeStore
				.getTimePair(timeKey);
		String startTimeUp = version == 0 ? timePair.first : null;
		String startTimeDown = version == 0 ? null : timePair.second;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("message_type", String.valueOf(1706));
		params.put("group_id", group_id);
		ServerResponseSpace spaceResponse = queryFromCloud(
				params,
				UrlConstant.groupMyspaceType,
				TextUtils.isEmpty(startTimeUp)
						&& TextUtils.isEmpty(startTimeDown) ? "1"
						: startTimeUp, startTimeDown, defaultLimit,
				ServerResponseSpace.class);
		int result = 0;
		if (spaceResponse != null && spaceResponse.myspace != null) {
			String where = "_area=8 AND _owner=" + DatabaseUtils.sqlEscapeString(group_id);
			for (SpaceMessage s : spaceResponse.myspace.getList()) {
				s.area = 8;
			}
			enqueueQuery(spaceResponse.myspace, timeKey, version,
					timeStore, where, SpaceMessageCache.class);
			result = spaceResponse.myspace.getList().size();
		}
		return result;
	}

	@Override
	public WordMessage getWordMessage(Integer type)
			throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		List<ParamEntity> paramEntity = null;
		// The type part is sent only when type is non-null; a null type sends no extra parts.
		if (type != null) {
			paramEntity = new ArrayList<ParamEntity>();
			ParamEntity paramEntity0 = new ParamSendEntity();
			paramEntity0.setParaName("type");
			paramEntity0.setContenBody(String.valueOf(type));
			paramEntity.add(paramEntity0);
		}
		CampusServerResponse result = queryFromCloud(
				params,
				ApiUrlConstants.myspaceWord,
				paramEntity,
				CampusServerResponse.class);
		// Returns null when the request returns no response object.
		return result != null ? result.wordMessage : null;
	}

	/**
	 * Fetches a single message with the part v set to "5" and builds a CacheSpaceMessage from
	 * result.spacemessage via fillContentValues, without writing anything to the database. Returns
	 * null when the response or its spacemessage is null.
	 */
	@Override
	public CacheSpaceMessage fetchSpaceMessage(String spaceOwnerId,
			String messageId)
    		throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("space_owner_id", spaceOwnerId);
		params.put("message_id", messageId);
		List<ParamEntity> paramEntity = new ArrayList<ParamEntity>();
		ParamSendEntity paramEntity0 = new ParamSendEntity();
		paramEntity0.setParaName("v");
		paramEntity0.setContenBody("5");
		paramEntity.add(paramEntity0);
		ServerResponseSpace result = queryFromCloud(
				params,
				UrlConstant.spaceMessage, paramEntity,
				ServerResponseSpace.class);
		CacheSpaceMessage cacheSpaceMessage = null;
		if (result != null && result.spacemessage!= null) {
			cacheSpaceMessage = new CacheSpaceMessage();
			cacheSpaceMessage.fillContentValues(null, result.spacemessage);
		}
		return cacheSpaceMessage;
	}

	/**
	 * Indexes only pk messages, always in area 1, with _order taken from extraInfo.rankScore; any
	 * other message is ignored. It writes straight to the writable database on the calling thread
	 * and then notifies.
	 */
	@Override
	public void cacheSpaceMessage(CacheSpaceMessage d) {
		ContentValues values = new ContentValues();
		if (d.isPkMessage()) {
			values.put("_id", d.getMessage_id());
			values.put("_owner", d.getOwner_id());
			values.put("_area", 1);
			values.put("_order",d.extraInfo.rankScore);
			DatabaseHelper2.getInstance().getWritableDatabase()
					.replace(getTableName(), null, values);
			notifyDataChanged();
		}
	}
}
