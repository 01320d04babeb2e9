/*
 * Loads school lists for a province or city from the server, caches them in the _school table, and
 * answers local queries on that table. fetchSchools goes to the network only when the sync time
 * stored in SyncTimeStore under cacheKey is missing or older than cacheTtl. It then hands the
 * received list to SchoolSaveTask on OldDatabaseHelper's executor. That task replaces the rows for
 * that area and type, records the new sync time and notifies the school query URI through the
 * context last saved by fetchSchools or a query method. fetchSchoolInfo is a separate server call
 * that returns details without storing them.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.SchoolInfo;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolProcessor extends EntityProcessor2 {

	private static SchoolProcessor instance;
	/**
	 * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, computed in int and still within
	 * its range before widening to long.
	 */
	private long cacheTtl = 7 * 24 * 60 * 60 * 1000;
	/**
	 * The context last passed to fetchSchools, querySchools or querySchoolsByArea; notifyChange2
	 * sends nothing until one has been set.
	 */
	private Context context;
	public static SchoolProcessor getInstance() {
		if (null == instance) {
			instance = new SchoolProcessor();
		}
		return instance;
	}

	/**
	 * Uses the city when cityID is non-blank, else the province, plus the type. Type 3 with city
	 * 12 gives _school_city_12_3; type 3 with a blank city and province 4 gives
	 * _school_province_4_3.
	 */
	public static String cacheKey(String type, String provinceID, String cityID) {
		if (!CommonTextUtils.isBlank(cityID)) {
			return "_school_city_" + cityID + "_" + type;
		} else {
			return "_school_province_" + provinceID + "_" + type;
		}
	}

	/**
	 * Returns the number of schools received. It returns 0 when the cache is still fresh, when the
	 * response has no list, or on an error other than a connection failure, and -1 on
	 * ConnectException. The rows are written by a queued task, so they may not be in the table yet
	 * when this returns.
	 */
	public int fetchSchools(Context context, String type, String provinceID, String cityID) {
		this.context = context;
		int result = 0;
		// type 5 is always fetched by province
		if (String.valueOf(5).equals(type)) {
			cityID = null;
		}
		String after = SyncTimeStore.getInstance().getAfter(cacheKey(type, provinceID, cityID));
		// A stored time that is not a number makes parseLong throw NumberFormatException here,
		// before the try, so it reaches the caller.
		if (CommonTextUtils.isBlank(after) || System.currentTimeMillis() - Long.parseLong(after) > cacheTtl) {
			try {
				HashMap<String, String> paraMap = new HashMap<String, String>();
				// user_id is sent as "0" rather than the logged-in user, and cityID goes into the
				// map as is, even when it is null.
				paraMap.put("user_id", "0");
				paraMap.put("province_id", provinceID);
				paraMap.put("city_id", cityID);
				List<ParamEntity> entityList = new ArrayList<ParamEntity>();
				if (!CommonTextUtils.isBlank(type)) {
					ParamEntity entity = new ParamSendEntity();
					entity.setParaName("type");
					entity.setContenBody(type);
					entityList.add(entity);
				}
				ServerResponseArea responseArea = null;
				// A province-wide list comes from schoolColleges and a city list from
				// provinceCities; the type, when given, is sent as a posted field in both cases.
				if (CommonTextUtils.isBlank(cityID)) {
					responseArea = (ServerResponseArea) requestTyped(paraMap, UrlConstant.schoolColleges, entityList, ServerResponseArea.class);
				} else {
					responseArea = (ServerResponseArea) requestTyped(paraMap, UrlConstant.provinceCities, entityList, ServerResponseArea.class);
				}
				if (responseArea != null && responseArea.schools != null) {
					OldDatabaseHelper.getInstance().execute(new SchoolSaveTask(responseArea.schools, type, provinceID, cityID));
					result = responseArea.schools.size();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Account, HTTP and parse errors are only printed and leave result at 0, so
				// callers can tell only connection failures apart.
				if (e instanceof ConnectException) {
					result = -1;
				}
			}
		}
		return result;
	}

	public void saveSchool(School entity, SQLiteDatabase database) throws Exception {
		// Upsert by server id. exists reads through OldDatabaseHelper's own rawQuery, while the
		// write goes to the database that was passed in.
		if (exists(entity)) {
			updateSchool(entity, database);
		} else {
			insertSchool(entity, database);
		}
	}

	public void updateSchool(School entity, SQLiteDatabase database) throws Exception {
		// Only the name and short name change; province, group, type and city keep their inserted
		// values.
		String sql = "UPDATE _school SET _name = ?, _short_name = ? WHERE _server_id = ? ";
		Object[] objects = new Object[] { entity.name, entity.short_name, entity.getId() };
		database.execSQL(sql, objects);
	}

	public void insertSchool(School entity, SQLiteDatabase database) throws Exception {
		String sql = "INSERT INTO _school (_server_id, _name, _province_id, _group_id, _type, _city_id, _short_name) VALUES (?,?,?,?,?,?,?)";
		Object[] objects = new Object[] { entity.getId(), entity.name, entity.province_id, entity.group_id, entity.type, entity.city_id, entity.short_name };
		database.execSQL(sql, objects);
	}

	public void deleteSchool(School entity, SQLiteDatabase database) throws Exception {
		database.execSQL("DELETE FROM _school WHERE _server_id= ?", new Object[] { String.valueOf(entity.getId()) });
	}

	public void deleteSchools(String type, String provinceID, String cityID, SQLiteDatabase database) throws Exception {
		// A blank city deletes by province and type, and a non-blank city deletes by city and
		// type. With both blank, nothing is deleted.
		if (CommonTextUtils.isBlank(cityID) && !CommonTextUtils.isBlank(provinceID)) {
			database.execSQL("DELETE FROM _school WHERE _province_id= ? AND _type = ?", new Object[] { provinceID, String.valueOf(type) });
		}
		if (!CommonTextUtils.isBlank(cityID)) {
			database.execSQL("DELETE FROM _school WHERE _city_id= ? AND _type = ?", new Object[] { cityID, String.valueOf(type) });
		}
	}

	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase database) throws Exception {
		saveSchool((School) entity, database);
	}

	@Override
	public boolean notifyChanged(ServerEntity entity) throws Exception {
		// The result is always false, because notifyChange2 returns false whatever happens.
		return notifyChange2((School) entity);
	}

	@Override
	public void deleteEntity(ServerEntity entity, SQLiteDatabase database) throws Exception {
		deleteSchool((School) entity, database);
	}

	public boolean exists(School entity) throws Exception {
		boolean isExist = false;
		String sql = "SELECT _id FROM _school WHERE 1=1 AND _server_id = ?";
		// A count above zero means present; a null cursor counts as absent.
		Cursor cursor = OldDatabaseHelper.getInstance().rawQuery(sql, new String[] { String.valueOf(entity.getId()) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			cursor.close();
		}
		return isExist;
	}

	public boolean notifyChange2(School entity) throws Exception {
		// The entity is not read, and SchoolSaveTask passes null. The only effect is a change
		// broadcast on schoolQueryUri, so observers of that URI can requery.
		if(context!=null){
			context.getContentResolver()
			.notifyChange(CampusUris.schoolQueryUri, null);
		}
		return false;
	}

	@Override
	protected Class<School> getEntityClass() {
		return School.class;
	}

	/**
	 * @param type
	 *            类型
	 * @param provinceId
	 *            省id
	 * @param cityId
	 *            城市id
	 * @param name
	 *            名称
	 */
	public Cursor querySchools(Context context,String type, String provinceId, String cityId, String name) {
		// Filters by type plus the city when one is given, else the province. The caller gets the
		// open cursor and is the one to close it.
		this.context = context;
		String sql = "SELECT * FROM _school WHERE _type = ?";
		String areaId;
		if (!CommonTextUtils.isBlank(cityId)) {
			sql += " AND _city_id = ?";
			areaId = cityId;
		} else {
			sql += " AND _province_id = ?";
			areaId = String.valueOf(provinceId);
		}
		Cursor cursor = null;
		if (!CommonTextUtils.isBlank(name)) {
			sql += " AND _name like ?";
			// Turns the name into a subsequence pattern: "ab" becomes "a%b%" and then "%a%b%", so
			// any name holding those characters in that order matches.
			String searchName = name.replaceAll("(.)", "$1%");
			searchName = "%" + searchName;
			cursor = OldDatabaseHelper.getInstance().rawQuery(sql, new String[] { String.valueOf(type), areaId, searchName });
		} else {
			cursor = OldDatabaseHelper.getInstance().rawQuery(sql, new String[] { String.valueOf(type), areaId });
		}
		return cursor;
	}
	
	/**
	 * @param provinceId
	 *            省id
	 * @param cityId
	 *            城市id
	 * @param name
	 *            名称
	 */
	public Cursor querySchoolsByArea(Context context,String provinceId, String cityId, String name) {
		// Same area and name filtering as querySchools, but without the type condition, so schools
		// of every type in the area are returned.
		this.context = context;
		String sql = "SELECT * FROM _school WHERE ";
		String areaId;
		if (!CommonTextUtils.isBlank(cityId)) {
			sql += " _city_id = ?";
			areaId = cityId;
		} else {
			sql += " _province_id = ?";
			areaId = String.valueOf(provinceId);
		}
		Cursor cursor = null;
		if (!CommonTextUtils.isBlank(name)) {
			sql += " AND _name like ?";
			String searchName = name.replaceAll("(.)", "$1%");
			searchName = "%" + searchName;
			cursor = OldDatabaseHelper.getInstance().rawQuery(sql, new String[] { areaId, searchName });
		} else {
			cursor = OldDatabaseHelper.getInstance().rawQuery(sql, new String[] { areaId });
		}
		return cursor;
	}

	/**
	 * Returns null for a blank id or a null response. It sends the current user id, the school id
	 * and a version field of 1, and nothing is saved locally.
	 */
	public SchoolInfo fetchSchoolInfo(String schoolId) throws Exception {
		SchoolInfo schoolInfo = null;
		if (!CommonTextUtils.isBlank(schoolId)) {
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("user_id", LoochaCookie.getLoochaUserId());
			paraMap.put("school_id", schoolId);
			List<ParamEntity> entityList = new ArrayList<ParamEntity>();
			ParamEntity entity = new ParamSendEntity();
			entity.setParaName("version");
			entity.setContenBody("1");
			entityList.add(entity);
			CampusServerResponse response = (CampusServerResponse) requestTyped(paraMap, ApiUrlConstants.schoolInfo, entityList, CampusServerResponse.class);
			if (response != null) {
				schoolInfo = response.schoolInfo;
			}
		}
		return schoolInfo;
	}

	/**
	 * Captures the list and the area at construction so that fetchSchools can return before the
	 * write runs; priority is set to -1 for OldDatabaseHelper's queue.
	 */
	static class SchoolSaveTask extends DatabaseTasks.DatabaseTask {

		private List<School> schools;
		private String type;
		private String provinceId;
		private String cityId;

		public SchoolSaveTask(List<School> schools, String type, String provinceId, String cityId) {
			this.schools = schools;
			this.type = type;
			this.provinceId = provinceId;
			this.cityId = cityId;
			setPriority(-1);
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase database = OldDatabaseHelper.getInstance().getWritableDatabase();
			// An empty list changes nothing: the old rows stay and the sync time is not advanced,
			// so the next fetchSchools asks the server again.
			if (schools != null && schools.size() > 0) {
				// Deleting first and then inserting rather than calling saveSchool means schools
				// the server no longer lists for this area and type are dropped.
				SchoolProcessor.getInstance().deleteSchools(type, provinceId, cityId, database);
				for (School school : schools) {
					// Each school gets the requested province and type written over the server's
					// values, while city_id keeps what the server sent.
					school.province_id = provinceId;
					school.type = type;
					SchoolProcessor.getInstance().insertSchool(school, database);
				}
				// The sync time is written to the same database only after all inserts, so the
				// cache counts as fresh only once the rows are in.
				SyncTimeStore.getInstance().updateAfter(database, cacheKey(type, provinceId, cityId),
						String.valueOf(System.currentTimeMillis()));
				SchoolProcessor.getInstance().notifyChange2(null);
			}
			return false;
		}

	}

}
