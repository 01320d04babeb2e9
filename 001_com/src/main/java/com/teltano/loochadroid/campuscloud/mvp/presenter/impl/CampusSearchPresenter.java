/*
 * Gathers student-search filters and hands them to the search result screen. initUIData starts an
 * HTTP loader that syncs provinces into the local store alongside a cursor loader that reads the
 * stored provinces for the view. Picking a province does the same pair for that province's cities,
 * keyed by the same bundle entry. The HTTP loaders destroy themselves when done, so a later
 * restart runs a fresh sync. The school filter comes back from a school-search screen through
 * onActivityResult, and reload packs every set filter into intent extras.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CityPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CityProvinceView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSearch;
import com.teltano.loochadroid.campuscloud.ui.ActCampusStudentSearchResult;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.CityProcessor;
import com.teltano.loochadroid.provider.processor.ProvinceProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CampusSearchPresenter extends BasePresenter2<CityProvinceView> implements CityPresenter<CityProvinceView> {

	/**
	 * Group id of the chosen school, where null means no school limit. It is set from the
	 * school-search result or directly by showMessage, and it is one of the three filters reload
	 * accepts as enough to search.
	 */
	private String groupId;
	/**
	 * Zero means no gender filter, and reload then leaves the gender extra out.
	 */
	private int gender = 0;
	/**
	 * Selector index 2 writes the birth fields, and any other index writes the current-location
	 * fields.
	 */
	private Province province, birthProvince;
	private City city, birthCity;
	private int schoolType = 0;
	private int friendRequestMode = 0;


	/**
	 * Tags the school-search launch in clear, so onActivityResult can tell its result from others.
	 */
	private int requestCode = 1;
	/**
	 * Position of the last picked province, passed back with the city list so the view can attach
	 * the cities to that row.
	 */
	private int provinceIndex = 0;

	@Override
	public void initUIData() {
		super.initUIData();
		// The sync and the local query start together, so the cursor loader first reads whatever
		// provinces are already stored.
		restartLoader(R.id.id_live_start, null, new ProvinceDataLoader(getContext(), this));
		restartLoader(R.id.id_province_item, null, provinceCallbacks);
	}

	@Override
	public void selectProvinceItem(int position, Province province) {
		provinceIndex = position;
		// The id is the server id string built in handleProvinceCursor, which the city query
		// matches against _province_id.
		loadCities(province.getId());
	}

	public void loadCities(String provinceId) {
		// A null or empty id starts nothing, leaving the current city list in place.
		if (!TextUtils.isEmpty(provinceId)) {
			Bundle args = new Bundle();
			args.putString("key_store_address", provinceId);
			// Restarting under the same ids drops any pending query for the previously picked
			// province.
			restartLoader(R.id.id_city_item, args, cityCallbacks);
			restartLoader(R.id.id_live_cancel, args, new CityDataLoader(getContext(), this));
		}
	}

	@Override
	public void selectCity(int i, City city) {
		if (i == 2) {
			birthCity = city;
		} else {
			CampusSearchPresenter.this.city = city;
		}
	}

	@Override
	public void removeProvince(int i, Province province) {
		if (i == 2) {
			birthProvince = province;
		} else {
			CampusSearchPresenter.this.province = province;
		}
	}

	@Override
	public void reload() {
		// At least one of province, school or birth province must be set. Gender, city or school
		// type alone only shows the toast.
		if (province == null && groupId == null && birthProvince == null) {
			ToastHelper.showToast(getContext(), R.string.str_please_choose_items, Toast.LENGTH_SHORT);
			return;
		}
		StatisticsAgentUtil.onEvent(getContext(), "E_26_8_8");
		Intent intent = new Intent(getContext(), ActCampusStudentSearchResult.class);
		intent.putExtra("friend_request_mode", friendRequestMode);
		// Only filters that are set become extras, so an unset filter leaves no key in the intent.
		// Gender is sent as text, e.g. 1 becomes "1".
		if (gender != 0)
			intent.putExtra("gender", String.valueOf(gender));
		if (province != null)
			intent.putExtra("province", province.getId());
		if (groupId != null)
			intent.putExtra("group_Id", groupId);
		if (city != null) {
			intent.putExtra("city", city.getId());
		}
		if (birthProvince != null) {
			intent.putExtra("birth_province", birthProvince.getId());
		}
		if (birthCity != null) {
			intent.putExtra("birth_city", birthCity.getId());
		}
		// School type is always sent, even while it is still 0.
		intent.putExtra("school_type", String.valueOf(schoolType));
        CampusActivityManager.launchIntent(getContext(), intent);
	}

	@Override
	public void clear() {
		// The school search is scoped to a province, so without one nothing is launched. The city
		// narrows the search only when it is set.
		if (province == null) {
			// 请先填写地点
			ToastHelper.showToast(getContext(), R.string.str_search_school_location, Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(getContext(), ActCampusSchoolSearch.class);
		intent.putExtra("title", getContext().getString(R.string.profile_edit_college));
		intent.putExtra("province", province.getId());
		if (city != null) {
			intent.putExtra("city", city.getId());
		}
        CampusActivityManager.launchIntentForResult(getContext(), intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel or missing data the view is told to show null for this request, and groupId
		// keeps its previous value.
		if (resultCode == Activity.RESULT_CANCELED || data == null) {
			if (requestCode == this.requestCode) {
				getView().showMessage((String) null);
			}
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == this.requestCode) {
				// A null school is treated as no limit and clears the group id rather than keeping
				// the old one.
				School school = (School) data.getSerializableExtra("school");
				if (school != null) {
					groupId = school.group_id;
					getView().showMessage(school.name);
				} else {
					groupId = null;
					getView().showMessage(getContext().getString(R.string.str_search_not_limit));
				}
			}
		}
	}

	/**
	 * Reads every stored province with no selection, and each delivery rebuilds the whole list.
	 */
	LoaderManager.LoaderCallbacks<Cursor> provinceCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(CampusUris.provinceQueryUri);
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			handleProvinceCursor(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		public void handleProvinceCursor(Loader<Cursor> loader, Cursor cursor) {
			List<Province> provinces = new ArrayList<Province>();
			// An empty cursor still reaches the view as an empty list.
			if (cursor.moveToFirst()) {
				do {
					Province province = new Province();
					province.name = cursor.getString(cursor.getColumnIndex("_name"));
					// The flag is stored as an int: 1 gives true, and any other value gives false.
					province.provinCity = (cursor.getInt(cursor.getColumnIndex("_provincity")) == 1 ? true : false);
					// The server id is read as an int and turned into a string, e.g. 11 becomes
					// "11". This string is what loadCities and reload pass on.
					province.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("_server_id"))));
					provinces.add(province);
				} while (cursor.moveToNext());
			}
			getView().showProvinces(provinces);
		}
	};

	LoaderManager.LoaderCallbacks<Cursor> cityCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Args must not be null here; loadCities always supplies the province id under this
			// key.
			String provinceLocalId = args.getString("key_store_address");
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(CampusUris.cityQueryUri);
			cursorLoader.setSelection("_province_id=?");
			cursorLoader.setSelectionArgs(new String[] { provinceLocalId });
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			handleCityCursor(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		public void handleCityCursor(Loader loader, Cursor cursor) {
			List<City> cities = new ArrayList<City>();
			if (cursor.moveToFirst()) {
				do {
					City city = new City();
					city.name = cursor.getString(cursor.getColumnIndex("_name"));
					city.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("_server_id"))));
					cities.add(city);
				} while (cursor.moveToNext());
			}
			// provinceIndex is read when the result arrives, so it names the most recently picked
			// row.
			getView().showCities(provinceIndex, cities);
		}
	};

	/**
	 * Runs the province sync on HTTPDataLoader's background side and returns null. The view gets
	 * its provinces from provinceCallbacks, not from this loader's result.
	 */
	static class ProvinceDataLoader extends HTTPDataLoader {
		public ProvinceDataLoader(Context cxt, CampusSearchPresenter presenter) {
			super(cxt, presenter);
		}

		public Void loadProvinceData() throws ConnectException, HttpException, HttpRequestStatusException {
            ProvinceProcessor.getInstance().syncProvinces(getContext());
			return null;
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadProvinceData();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			// After the base handling, the loader is destroyed by its own id so that initUIData
			// can start a new sync next time.
			super.onLoadFinished(loader, wrapper);
			((CampusSearchPresenter) getPresenter()).destroyLoader(loader.getId());

		}
	}

	static class CityDataLoader extends HTTPDataLoader {
		public CityDataLoader(Context cxt, CampusSearchPresenter presenter) {
			super(cxt, presenter);
		}

		public Void loadCityData() throws ConnectException, HttpException, HttpRequestStatusException {
			// The province id comes from the bundle built in loadCities.
			String address = getBundleArgs().getString("key_store_address");
            CityProcessor.getInstance().fetchCitiesByProvince(getContext(), address);
			return null;
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadCityData();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			// Destroys itself once the base class has handled the result, like ProvinceDataLoader.
			super.onLoadFinished(loader, wrapper);
			((CampusSearchPresenter) getPresenter()).destroyLoader(loader.getId());
		}
	}

	@Override
	public void showMessage(String message) {
		// Sets the school group id directly, without going through the school-search screen;
		// reload sends it as group_Id.
		groupId = message;
	}

	@Override
	public void selectProvince(int province) {
		// The value is kept as the gender filter, which reload sends only when it is non-zero.
		gender = province;
	}

	@Override
	public void removeCity(int city) {
		// The value is kept as the friend request mode, which reload always sends.
		friendRequestMode = city;
	}
}
