/*
 * Presents a selectable list of covers from two sources: a cursor loader over the local cover
 * table fills the view, and ListDataPresenter's network path requests cover data for the current
 * page index. Page caching is on, so fillDataInCurrentPresenter keeps the view's current covers in
 * coverInfos, and onPageCacheRestored shows the covers kept by a previous instance. Choosing a
 * cover opens ActMan with it and a "_from" flag set to true.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActMan;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CoverSelectPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CoverListDataView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CoverInfoProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CoverPeoplePresenter extends ListDataPresenter<CoverListDataView<List<CoverInfo>>> implements CoverSelectPresenter<CoverListDataView<List<CoverInfo>>> {

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			// No projection, selection or sort order is set: all rows of coverInfoQueryUri come
			// back in the provider's order.
			cursorLoader.setUri(ContentUris2.coverInfoQueryUri);
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			onCursorLoaded(loader, data);
		}

		public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
			List<CoverInfo> covers = new ArrayList<CoverInfo>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CoverInfo coverInfo = new CoverInfo();
					coverInfo.fromCursor(cursor);
					covers.add(coverInfo);
				} while (cursor.moveToNext());
				// Only a change in row count reaches showCursor; a null or empty cursor leaves
				// both the view and lastListSize untouched and shows no no-data message.
				if (lastListSize != covers.size()) {
					getView().showCursor(covers, false);
				}
				lastListSize = covers.size();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};
	/**
	 * Row count of the last non-empty cursor, starting at 0.
	 */
	int lastListSize;
	/**
	 * Covers saved for the page cache; stays null until the view has held at least one cover.
	 */
	List<CoverInfo> coverInfos;

	@Override
	public void initUIData() {
		super.initUIData();
		restartLoader(R.id.id_query_cover_people, null, loaderCallbacks);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// getPageIndex comes from ListDataPresenter and is passed straight through as the page
		// argument.
		return ProcessorFactory.getProcessor(CoverInfoProcessor.class).getCoverInfos(getPageIndex());
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
		super.onNetDataLoadFinished(entityWrapper);

	}

	@Override
	public void selectCover(CoverInfo cover) {
		Intent intent = new Intent(getContext(), ActMan.class);
		intent.putExtra("cache_element", cover);
		// The opened screen receives both the cover and the "_from" flag.
		intent.putExtra("_from", true);
		CampusActivityManager.launchIntent(getContext(), intent);
	}


	@Override
	public void onPageCacheRestored(com.teltano.mvp.presenter.content.BasePresenter previousePagePresenter) {
		// The cast throws ClassCastException if the previous presenter is of another type, and a
		// null one is skipped by the check below.
		CoverPeoplePresenter coverPeoplePresenter = (CoverPeoplePresenter) previousePagePresenter;
		if (coverPeoplePresenter != null && coverPeoplePresenter.coverInfos != null && !coverPeoplePresenter.coverInfos.isEmpty()) {
			getView().showCursor(coverPeoplePresenter.coverInfos,false);
		}
	}

	@Override
	protected boolean needPageDataCache() {
		return true;
	}

	@Override
	protected void fillDataInCurrentPresenter() {
		// A null or empty view list leaves the earlier coverInfos in place rather than clearing
		// it.
		if (getView().getCovers() != null && getView().getCovers().size() > 0) {
			coverInfos = getView().getCovers();
		}
	}
}
