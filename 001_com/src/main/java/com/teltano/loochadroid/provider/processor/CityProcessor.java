/*
 * Keeps the cities of each province in the _citys table of OldDatabaseHelper's database, fetching
 * them from the school-cities endpoint at most once per cache period. fetchCitiesByProvince checks
 * the province's last sync time in SyncTimeStore, requests the list and hands a CityUpdateTask to
 * the database helper. That task replaces the province's rows, stamps the sync time that the next
 * fetch reads and notifies cityQueryUri observers. The Context saved by the fetch and query
 * methods is the one later used for that notification; until one of them runs, nothing is
 * notified.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public class CityProcessor extends EntityProcessor2{
	/**
	 * Created on first call to getInstance, and the same instance is returned after that.
	 */
	private static CityProcessor instance;
	private Context context;

	/**
	 * Thirty days in milliseconds: 1000 × 60 × 60 × 24 × 30 = 2,592,000,000. The long suffixes
	 * matter, because this exceeds the int maximum of 2,147,483,647.
	 */
	private static final long DEFAULT_CACHE_DURATION = 1000l * 60l * 60l * 24l * 30l;
	private long cacheDuration = DEFAULT_CACHE_DURATION;
	
	public static CityProcessor getInstance(){
		if(instance == null){
			instance = new CityProcessor();
		}
		return instance;
	}
	
	public int fetchCitiesByProvince(Context context,String province) {
		this.context = context;
		if(CommonTextUtils.isBlank(province)){
			return 0;
		}
		// Query cache first.
		String last = SyncTimeStore.getInstance().getAfter("_citys_" + province);
		// A stamp of 1,000,000 checked at 2,593,000,000 gives a difference exactly equal to the
		// duration, which still counts as fresh, so the method returns 0 without a request.
		if (!CommonTextUtils.isBlank(last) && (System.currentTimeMillis() - Long.parseLong(last)) <= cacheDuration){
			return 0;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries user id "0", not the logged-in user's id.
		params.put("user_id", "0");
		params.put("province_id", province);
		List<City> citiesList = null;
		try {
			ServerResponseArea citiesResponse = (ServerResponseArea) requestTyped(params,UrlConstant.schoolCities,null,ServerResponseArea.class);
			if (citiesResponse != null && citiesResponse.citys != null) {
				citiesList = citiesResponse.citys;
				OldDatabaseHelper.getInstance().execute(new CityUpdateTask(province,citiesList));
				// Returns the server's count right after handing over the task; an empty list
				// returns 0.
				return citiesList.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only a ConnectException yields -1; other failures return 0, the same as a cache hit.
			if (e instanceof ConnectException)
				return -1;
		}
		return 0;
	}
	static class CityUpdateTask extends DatabaseTasks.DatabaseTask {
		private List<City> cities;
		private String provinceId;

		public CityUpdateTask(String provinceId,List<City> cities) {
			this.provinceId = provinceId;
			this.cities = cities;
			setPriority(-1);
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
		// A null or empty list keeps the old rows and writes no stamp, so the next fetch asks the
		// server again.
		if (cities != null && cities.size() > 0) {
				getInstance().deleteCitiesByProvince(db, provinceId);
				for (City city : cities) {
					// buildValues writes city.province_id, so each city is tagged with the
					// requested province before insertion.
					city.province_id = provinceId;
					// Inserts directly instead of calling saveCity, because the province's rows
					// were just deleted.
					getInstance().insertCity(city, db);
				}
				
				String key = "_citys_" + provinceId;
				// The key has the same form that fetchCitiesByProvince reads when checking the
				// cache.
				SyncTimeStore.getInstance().updateAfter(db, key, String.valueOf(System.currentTimeMillis()));
				// 通知更新
				getInstance().notifyCityChanged(null);
			}
			return false;
		}
	}
	@Override
	public void saveEntity(ServerEntity obj, SQLiteDatabase db) throws Exception {
		City city = (City)obj;
		saveCity(city,db);
	}
	/**
	 * Always answers false, after notifying cityQueryUri observers if a context has been saved.
	 */
	public boolean exists(ServerEntity obj) throws Exception {
		City city = (City)obj;
		return notifyCityChanged(city);
	}
	public Cursor queryCitiesByProvince(Context context, String provinceId,String tableName) {
		this.context = context;
		// sqlEscapeString quotes the id; a null id becomes the quoted text "null".
		String statement = "SELECT * FROM _citys where _province_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(provinceId));
		return OldDatabaseHelper.getInstance().rawQuery(statement);
	}
	/**
	 * Updates or inserts by server id. The existence check queries through OldDatabaseHelper
	 * rather than the db passed in.
	 */
	public void saveCity(City city,SQLiteDatabase db) throws Exception{
		if(isCityStored(city)){
			updateCity(city,db);
		}else{
			insertCity(city,db);
		}
	}
	public void updateCity(City city,SQLiteDatabase db) throws Exception{
		ContentValues values = buildValues(city);
		// buildValues returns null for a null city or a blank id, and then nothing is written.
		if(values!=null){
			String[] whereArgs = {city.getId()};
			db.update("_citys", values, "_server_id=?", whereArgs);
		}
	}
	public void insertCity(City city,SQLiteDatabase db) throws Exception{
		ContentValues values =buildValues(city);
		if(values!=null){
			db.insert("_citys", null, values);
		}
	}
	
	private ContentValues buildValues(City city){
		if(city==null || CommonTextUtils.isBlank(city.getId())){
			return null;
		}
		ContentValues values = new ContentValues();
		values.put("_server_id", city.getId());
		values.put("_name", city.name);
		values.put("_province_id", city.province_id);
		return values;
	}
	
	@Override
	public void deleteEntity(ServerEntity obj, SQLiteDatabase db) throws Exception {
		City city = (City)obj;
		deleteCity(city,db);
	}
	public void deleteCity(City city,SQLiteDatabase db)throws Exception{
		// A blank id deletes nothing.
		if (!CommonTextUtils.isBlank(city.getId())) {
			String[] args = {city.getId()};
			db.delete("_citys", "_server_id=?", args);
		}
	}
	public void deleteCitiesByProvince(SQLiteDatabase db,String province)throws Exception{
		String statement = "DELETE FROM _citys where _province_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(province));
		db.execSQL(statement);
	}
	/**
	 * True when at least one _citys row has this server id; the cursor is closed before returning.
	 */
	public boolean isCityStored(City obj) throws Exception{
		boolean result = false;
		String sql = "SELECT _id FROM _citys WHERE 1=1 AND _server_id = "
		+ DatabaseUtils.sqlEscapeString(String.valueOf(obj.getId()));
		Cursor cursor = null;
		cursor = OldDatabaseHelper.getInstance().rawQuery(sql,null);
		if(cursor!=null){
			if(cursor.getCount()>0){
				result = true;
			}
			cursor.close();
			cursor = null;
		}
		return result;
	}
	
	/**
	 * Always returns false; the city argument is not read.
	 */
	public boolean notifyCityChanged(City city) throws Exception{
		if(context!=null){
			context.getContentResolver().notifyChange(CampusUris.cityQueryUri, null);
		}	
		return false;
	}
	@Override
	protected Class<City> getEntityClass() {
		return City.class;
	}
	
}
