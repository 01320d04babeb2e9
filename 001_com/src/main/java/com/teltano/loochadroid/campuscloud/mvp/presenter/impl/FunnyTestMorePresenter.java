/*
 * Presents a list read from the local funny-test content URI, newest first, and runs a network
 * task that counts new space messages for the current page. The base presenter drives both paths.
 * It takes the query URI, selection and sort order from this class and hands the resulting cursor
 * to the view. It then runs the network task, whose result arrives in onNetDataLoadFinished.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCloudProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IFunnyTestMorePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IFunnyTestMoreView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class FunnyTestMorePresenter extends BasePresenter3<IFunnyTestMoreView> implements IFunnyTestMorePresenter<IFunnyTestMoreView> {
	@Override
	public Uri getLocalDBQueryUri() {
		return FeatureUris.funnyTestQuery;
	}

	@Override
	public String getLocalDBQuerySelection() {
		return null;
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return null;
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().showCursor(cursor, false);
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_create_time DESC";
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
		super.onNetDataLoadFinished(wrapper);
		if (TextUtils.equals("1", getPageIndex())) {
			// On the first page ("1"), a missing or non-positive count makes the view show its
			// empty state; other pages leave the list as it is.
			if (wrapper.getEntity() == null || (Integer) wrapper.getEntity() <= 0) {
				getView().showNoData(null);
			}
		}
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return ProcessorFactory.getProcessor(SpaceMessageCloudProcessor.class).countNewMessages(getPageIndex());
	}

}
