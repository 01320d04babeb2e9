/*
 * Shows area entries stored locally for area value 7 and the current school group, newest first,
 * and pages through the server for more. The base presenter pulls the query parts from the
 * getLocalDBQuery methods and calls back with the local cursor and with each network result.
 * Whether the local cursor was empty is saved and combined with the server result to set the
 * view's has-more flag. The notify URI is added to the message processor in initUIData and removed
 * in onDestroy, so the two calls must stay paired.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.AreaListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.view.AreaListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class AreaListPresenterImpl extends BasePresenter3<AreaListView> implements AreaListPresenter<AreaListView>  {

	protected String selectedArea=null;
	@Override
	public void initUIData() {
		super.initUIData();
		// Paired with the removal in onDestroy, which happens before super.onDestroy runs.
		SpaceMessageProcessor.addNotifyUri(ContentUris2.spaceAreaQueryUri);
	}
	@Override
	public void onDestroy() {
		SpaceMessageProcessor.removeNotifyUri(ContentUris2.spaceAreaQueryUri);
		super.onDestroy();
	}
	@Override
	public Uri getLocalDBQueryUri() {
		return ContentUris2.spaceAreaQueryUri;
	}
	@Override
	public String getLocalDBQuerySelection() {
		return "_area=? and _owner=?";
	}
	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		// The order matches the two placeholders: the fixed area value 7 as a string, then the
		// school group id.
		return new String[] { String.valueOf(7), CampusSettings.getSchoolGroupId() };
	}
	/**
	 * False until the first cursor arrives; overwritten by each local query result and read when a
	 * network page finishes.
	 */
	private boolean localDataEmpty = false;
	@Override
	public String getLocalDBQuerySortOrder() {
		return "_create_time DESC";
	}
	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		// A null cursor counts as empty, the same as a cursor with zero rows.
		localDataEmpty = (null == cursor || cursor.getCount() == 0);
		getView().bindCursor(cursor, false);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchCollegeArea(getPageIndex(), CampusSettings.getSchoolGroupId());
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
		super.onNetDataLoadFinished(wrapper);
		// the server result is empty unless it reports a positive count
		boolean empty = !(wrapper.getEntity() != null && ((Integer) wrapper.getEntity()) > 0);
		// The page index is compared as the string "1", so the null footer appears only for an
		// empty first page.
		if (TextUtils.equals("1", getPageIndex()) && empty) {
			getView().showFooter(null);
		}
		// Both sources must be empty to set true. For example, no local rows and a server count of
		// 0 gives true, while any local row gives false.
		getView().setHasMore(localDataEmpty && empty);
	}
}
