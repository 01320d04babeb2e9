/*
 * Caches advert records in the "_advert_info" table and carries out the advert-related network
 * calls. getAdvertCount downloads the advert list and replaces the whole table with it inside one
 * transaction, run through DatabaseHelper2.execute, then notifies observers of the advert query
 * URI. fetchAppInfos pages through application entries using before/after timestamps kept in
 * SyncTimeStore, and loadAdvert exchanges a binary-encoded Request for a Response with an external
 * advert endpoint. clickAdvert and reportAdvert send tracking calls; only clickAdvert prints and
 * drops I/O errors instead of raising them.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.campuscloud.mvp.service.AdvertPresenter;
import com.teltano.loochadroid.campuscloud.model.Request;
import com.teltano.loochadroid.campuscloud.model.Response;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiClient;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.campus.AdvertInfo;
import com.teltano.loochadroid.model.server.campus.AdvertInfoes;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AdvertProcessor extends NewBaseProcessor<AdvertInfo> implements AdvertPresenter {

	@Override
	public void insertOrUpdate(AdvertInfo advertInfo, SQLiteDatabase db) throws Exception {
		CacheAdverInfo advertBean = new CacheAdverInfo();
		ContentValues cv = advertBean.fillContentValues(null, advertInfo);
		DatabaseHelper2.upsert(db, getTableName(), cv);
	}

	@Override
	public boolean notifyDataChanged() {
		ContentResolver contentResolver = LoochaApplication.getInstance().getContentResolver();
		contentResolver.notifyChange(ContentUris2.adverInfoQueryUri, null);
		return false;
	}

	@Override
	public String getTableName() {
		return "_advert_info";
	}

	@Override
	public int getAdvertCount(boolean hasNew) throws ConnectException, HttpException, HttpRequestStatusException {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", LoochaCookie.getLoochaUserId());
		List<ParamEntity> paramList = new ArrayList<ParamEntity>();

		ParamEntity paramEntityLimit = new ParamSendEntity();
		paramEntityLimit.setParaName("platform");
		paramEntityLimit.setContenBody("1");
		paramList.add(paramEntityLimit);

		ParamEntity paramEntityVersion = new ParamSendEntity();
		paramEntityVersion.setParaName("v");
		paramEntityVersion.setContenBody("6");
		paramList.add(paramEntityVersion);

		ParamEntity paramEntityTime = new ParamSendEntity();
		paramEntityTime.setParaName("time");
		paramEntityTime.setContenBody("0");
		paramList.add(paramEntityTime);

		ServerResponseCampusActivity response = queryFromCloud(paramMap, ApiUrlConstants.advert, paramList, ServerResponseCampusActivity.class);
		int size = 0;
		if (response != null && response.advertInfoes != null && response.advertInfoes.infos != null) {
			final AdvertInfoes advertInfoes = response.advertInfoes;
			DatabaseHelper2.execute(new Runnable() {
				@Override
				public void run() {
					SQLiteDatabase database = null;
					try {
						database = DatabaseHelper2.getInstance().beginTransaction();
						// Clearing the table inside the transaction makes it hold exactly the
						// latest list; if any insert throws, the transaction is not marked
						// successful and the old rows survive.
						database.delete(getTableName(), null, null);
						for (AdvertInfo info : advertInfoes.infos) {
							insertOrUpdate(info, database);
						}
						DatabaseHelper2.getInstance().setTransactionSuccessful(database);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (database != null) {
							DatabaseHelper2.getInstance().endTransaction(database);
						}
						notifyDataChanged();
					}

				}
			});
			size = response.advertInfoes.infos.size();
		}
		return size;
	}

	@Override
	public List<AppInfo> fetchAppInfos(Context context, String dir, String type, String v) throws ConnectException, HttpException, HttpRequestStatusException {
		CampusServerResponse response = null;
		List<AppInfo> list = null;
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", LoochaCookie.getLoochaUserId());
		String before = null;
		String after = null;
		String keyAppStamp = "App_info_time_stamp_" + type;
		if ("0".equals(dir)) {
			after = "1";
		} else {
			SyncTimeStore.SyncFlag syncFlag = new SyncTimeStore.SyncFlag();
			before = SyncTimeStore.getInstance().getBeforeWithFlag(keyAppStamp, syncFlag);
			if (TextUtils.isEmpty(before)) {
				return list;
			}
		}
		List<ParamEntity> paramList = new ArrayList<ParamEntity>();
		ParamEntity paramEntityLimit = new ParamSendEntity();
		paramEntityLimit.setParaName("limit");
		paramEntityLimit.setContenBody(String.valueOf(24));
		paramList.add(paramEntityLimit);

		ParamEntity paramEntityFlag = new ParamSendEntity();
		paramEntityFlag.setParaName("flag");
		paramEntityFlag.setContenBody(String.valueOf(1));
		paramList.add(paramEntityFlag);

		if (!CommonTextUtils.isBlank(before)) {
			ParamEntity paramEntityBefore = new ParamSendEntity();
			paramEntityBefore.setParaName("before");
			paramEntityBefore.setContenBody(before);
			paramList.add(paramEntityBefore);
		}

		if (!CommonTextUtils.isBlank(after)) {
			ParamEntity paramEntityAfter = new ParamSendEntity();
			paramEntityAfter.setParaName("after");
			paramEntityAfter.setContenBody(after);
			paramList.add(paramEntityAfter);
		}

		if (!TextUtils.isEmpty(type)) {
			ParamEntity paramEntityType = new ParamSendEntity();
			paramEntityType.setParaName("type");
			paramEntityType.setContenBody(type);
			paramList.add(paramEntityType);
		}

		if (!TextUtils.isEmpty(v)) {
			ParamEntity paramEntityV = new ParamSendEntity();
			paramEntityV.setParaName("v");
			paramEntityV.setContenBody(v);
			paramList.add(paramEntityV);
		}

		response = queryFromCloud(paramMap, ApiUrlConstants.campusApplication, paramList, CampusServerResponse.class);
		if (response != null && response.appInfos != null) {
			// Both timestamps from the response are saved through OldDatabaseHelper's database, so
			// the next paging call continues from the new before; a null response leaves them
			// unchanged and returns null.
			SyncTimeStore.getInstance().updateAfterAndBefore(OldDatabaseHelper.getInstance().getWritableDatabase(), keyAppStamp, response.appInfos.after, response.appInfos.before);
			list = response.appInfos.infos;
		}
		return list;
	}

	@Override
	public Response.Seat loadAdvert(Request request) throws ConnectException, HttpException, HttpRequestStatusException {
		Response resp = null;
		byte[] bytes = Request.ADAPTER.encode(request);
		if (bytes != null && bytes.length > 0) {
			try {
				okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url("http://ope.tanx.com/api");
				builder.addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
				builder.addHeader("Content-Type", "application/octet-stream");
				okhttp3.Request httpPost = builder.post(RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build();
				okhttp3.Response resptmp = ApiClient.getInstance().getClient().newCall(httpPost).execute();
				try {
					if (resptmp.code() == 200) {
						resp = Response.ADAPTER.decode(resptmp.body().byteStream());
					}
				} finally {
					resptmp.body().close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				int state = -1;
				if (e instanceof UnknownHostException) {
					state = -5;
				}
				throw new HttpException(state);
			}
		}
		if (resp != null && ConvertUtil.returnInt(resp.status) == 0 && resp.seats != null && !resp.seats.isEmpty()) {
			return resp.seats.get(0);
		}
		return null;
	}

	@Override
	public void clickAdvert(String clickMacroUrl) throws ConnectException, HttpException, HttpRequestStatusException {
		okhttp3.Request httpGet = new okhttp3.Request.Builder().url(clickMacroUrl).build();
		try {
			ApiClient.getInstance().getClient().newCall(httpGet).execute().body().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reportAdvert(String action, String type, String category, String position, String id) throws ConnectException, HttpException, HttpRequestStatusException {
		List<ParamEntity> paramList = new ArrayList<ParamEntity>();

		ParamEntity paramEntityType = new ParamSendEntity();
		paramEntityType.setParaName("type");
		paramEntityType.setContenBody(type);
		paramList.add(paramEntityType);

		ParamEntity paramEntityCategory = new ParamSendEntity();
		paramEntityCategory.setParaName("category");
		paramEntityCategory.setContenBody(category);
		paramList.add(paramEntityCategory);

		ParamEntity paramEntityPosition = new ParamSendEntity();
		paramEntityPosition.setParaName("position");
		paramEntityPosition.setContenBody(position);
		paramList.add(paramEntityPosition);

		ParamEntity paramEntityId = new ParamSendEntity();
		paramEntityId.setParaName("id");
		paramEntityId.setContenBody(id);
		paramList.add(paramEntityId);

		ParamEntity paramEntityUserId = new ParamSendEntity();
		paramEntityUserId.setParaName("userId");
		paramEntityUserId.setContenBody(LoochaCookie.getLoochaUserId());
		paramList.add(paramEntityUserId);

		ParamEntity paramEntityAction = new ParamSendEntity();
		paramEntityAction.setParaName("operation");
		paramEntityAction.setContenBody(action);
		paramList.add(paramEntityAction);

		postToCloud(null, ApiUrlConstants.reportAdvert, paramList);
	}
}
