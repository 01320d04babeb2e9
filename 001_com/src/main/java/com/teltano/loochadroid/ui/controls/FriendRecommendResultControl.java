/*
 * A pull-to-refresh list of recommended friends, filtered by search criteria. Callers set gender,
 * school group, faculty, year, name and province through setters. resetSelectionArgs then packs
 * these with the page index into a positional argument list for the query and update URIs. A flag
 * records whether the first load has started. After an update that loaded data, the result count
 * kept in AppContext goes to an optional listener.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.FriendRecommendAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class FriendRecommendResultControl extends
		AbstractControlPullToRefresh {
	private String gender;
	private String schoolGroupId;
	private String schoolFacultyId;
	private String schoolYear;
	private String name;
	private FriendRecommendResultControl.SearchResultListener searchResultListener;
	/**
	 * True until onLoadStarted first runs. It is sent as the string "true" or "false".
	 */
	private boolean firstRequest = true;
	private String provinceId;

	public FriendRecommendResultControl(Context context, AttributeSet set) {
		super(context, set);
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		return new FriendRecommendAdapter(getContext());
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3108;
	}

	@Override
	public int getAsyncQueryToken() {
		return 3107;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.FRIEND_RECOMMEND_URI;
	}

	@Override
	public Uri getAsyncUpdateUri() {
		return ProviderUris.FRIEND_RECOMMEND_UPDATE_URI;
	}

	@Override
	public void onLoadStarted() {
		super.onLoadStarted();
		firstRequest = false;
	}

	@Override
	public void resetSelectionArgs() {
		// The list is rebuilt from scratch each time in a fixed order: page index, gender, group,
		// faculty, year, name, first-request flag, province. Filters that were never set go in as
		// null.
		selectionArgs.clear();
		selectionArgs.add(currentIndex);
		selectionArgs.add(gender);
		selectionArgs.add(schoolGroupId);
		selectionArgs.add(schoolFacultyId);
		selectionArgs.add(schoolYear);
		selectionArgs.add(name);
		selectionArgs.add(String.valueOf(firstRequest));
		selectionArgs.add(provinceId);
	}

	public void setSchoolGroupId(String schoolGroupId) {
		this.schoolGroupId = schoolGroupId;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setSchoolFacultyId(String schoolFacultyId) {
		this.schoolFacultyId = schoolFacultyId;
	}

	public void setSchoolYear(String schoolYear) {
		this.schoolYear = schoolYear;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Has an effect only once the adapter exists. The adapter is cast here, so it must be a
	 * FriendRecommendAdapter.
	 */
	public void setRequestComeFrom(int nRequestComeFrom) {
		if(contentAdapter!=null){
            ((FriendRecommendAdapter)contentAdapter).setRequestComeFrom(nRequestComeFrom);
		}
	}
	
	@Override
	public void onCursorLoaded(Cursor cursor) {
		super.onCursorLoaded(cursor);
	}
	
	@Override
	protected void onUpdateDone(int nCount, boolean bLoadData) {
		super.onUpdateDone(nCount, bLoadData);
		// The count comes from the app-wide store, not from nCount, and is reported only when data
		// was loaded.
		if (bLoadData && searchResultListener != null) {
			searchResultListener.onResultCount(AppContext.getInstance().getRecommendResultCount());
		}
	}
	
	public FriendRecommendResultControl.SearchResultListener getSearchResultLisitener() {
		return searchResultListener;
	}

	public void setSearchResultLisitener(
			FriendRecommendResultControl.SearchResultListener searchResultLisitener) {
		this.searchResultListener = searchResultLisitener;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	/**
	 * Receives the total recommendation count after an update that loaded data.
	 */
	public static interface SearchResultListener {
		public void onResultCount(int count);
	}
}
