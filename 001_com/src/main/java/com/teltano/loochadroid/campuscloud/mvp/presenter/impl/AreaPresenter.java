/*
 * Shows a list of space areas, filled from a local database query and from paged network loads.
 * The local query selects rows whose _area equals "4", highest _order first, and passes the cursor
 * to the view. The query URI stays registered with SpaceMessageProcessor from initUIData until
 * onDestroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.model.SpaceAreaService;
import com.teltano.loochadroid.campuscloud.mvp.view.DoubleRankView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor;
import com.teltano.mvp.presenter.ListPresenter;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class AreaPresenter extends BasePresenter3<DoubleRankView> implements ListPresenter<DoubleRankView> {
	@Override
	public void initUIData() {
		super.initUIData();
		// Registered after super.initUIData(), and onDestroy removes it again, so the two calls
		// must stay paired.
		SpaceMessageProcessor.addNotifyUri(FeatureUris.spaceAreaQuery);
	}

	@Override
	public void onDestroy() {
		SpaceMessageProcessor.removeNotifyUri(FeatureUris.spaceAreaQuery);
		super.onDestroy();
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return FeatureUris.spaceAreaQuery;
	}

	@Override
	public String getLocalDBQuerySelection() {
		return "_area=?";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return new String[]{String.valueOf(4)};
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_order DESC";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor data) {
		getView().setCursor(data, false);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return ProcessorFactory.get(SpaceAreaService.class).loadSpaceAreas(getPageIndex());
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
		super.onNetDataLoadFinished(wrapper);
		if (TextUtils.equals("1", getPageIndex())) {
			// The network result is read as an Integer count, and a null entity counts as 0. Only
			// page "1" with a count of 0 or less shows the empty state, so page "2" returning 0
			// shows nothing.
			Integer count = wrapper.getEntity() == null ? 0 : (Integer) wrapper.getEntity();
			if (count <= 0) {
				getView().showEmpty();
			}
		}
	}
}
