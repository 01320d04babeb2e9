/*
 * Drives a screen of cover entries: a cursor loader over the local cover table feeds the view, and
 * a separate HTTP loader asks the server for cover data. A cover passed in the launching intent
 * under "cache_element" is shown at once and no server request is made. Without one, a loading
 * view is shown and a request with load_more false starts. Startup also deletes the cached html
 * directory once more than a day has passed since the stored time. Selecting a cover opens ActMan
 * with it, and clearCover relaunches this list and finishes the current activity.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCoverPeopleList;
import com.teltano.loochadroid.campuscloud.appui.ActMan;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CoverPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CoverView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.model.server.CoverInfos;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CoverInfoProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CoverPeopleListPresenter extends BasePresenter2<CoverView> implements CoverPresenter<CoverView> {
	/**
	 * Cursor callbacks for the local cover table; in the shown code the view gets its list only
	 * from here, never from the HTTP result.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// No projection, selection or sort order is set, so the query returns every row of
			// coverInfoQueryUri in the provider's default order.
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.coverInfoQueryUri);
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			onCursorLoaded(loader, data);
		}

		public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
			// The loading view is dismissed first, so it also goes away when the cursor is null or
			// empty.
			getView().dismissDataLoadingView();
			List<CoverInfo> covers = new ArrayList<CoverInfo>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CoverInfo coverInfo = new CoverInfo();
					coverInfo.fromCursor(cursor);
					covers.add(coverInfo);
				} while (cursor.moveToNext());
				// The list is pushed only when its size changed since the previous load, so a
				// reload with the same row count but different contents is not shown. Example:
				// sizes 3 then 3 leave the view as is, while 3 then 4 shows four covers.
				if (lastListSize != covers.size()) {
					getView().showCovers(covers, false);
				}
				lastListSize = covers.size();
			}
			// A null or empty cursor shows the no-data text, and lastListSize keeps its old value.
			if (covers.isEmpty()) {
				getView().showNoData(getContext().getString(R.string.str_loocha_load_no_data));
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};
	/**
	 * Row count of the last non-empty cursor; it starts at 0, so the first non-empty cursor is
	 * always shown.
	 */
	int lastListSize;

	@Override
	public void initUIData() {
		super.initUIData();
		Intent mIntent = getContext().getIntent();
		CoverInfo loadCover = null;
		if (mIntent != null) {
			// A cached cover supplied by the caller skips the network request entirely.
			loadCover = (CoverInfo) mIntent.getSerializableExtra("cache_element");
		}
		if (loadCover == null) {
			getView().showDataLoading(getContext().getString(R.string.cover_people_is_loading_failure));
			Bundle bundle = new Bundle();
			// load_more false makes the loader ask for "0" instead of "1".
			bundle.putBoolean("load_more", false);
			initLoader(R.id.id_load_image, bundle, new CoverPeopleLoader(getContext(), this));
		}else{
			List<CoverInfo> covers = new ArrayList<CoverInfo>();
			covers.add(loadCover);
			getView().showCovers(covers, false);
		}

		// Clear the cached html files when the stored time differs by more than a day
		long time = System.currentTimeMillis();
		// With no stored value the current time is stored, which gives a difference of 0 and no
		// clearing until a day has passed.
		long lastTime=ApplicationUtil.getLoochaLong(getContext(),"key_last_clear_html_file_time",0L);
		if(lastTime==0){
			lastTime=time;
			ApplicationUtil.setLoochaLong(getContext(),"key_last_clear_html_file_time",time);
		}
		// Example: a stored 1,000,000 and a current 91,000,000 give 90,000,000, above the
		// 86,400,000 ms in a day, so the directory is deleted.
		long i=time-lastTime;
		if(i>24*60*60*1000){
			// The new time is stored before the delete thread starts, so another initUIData within
			// the next day does not start a second delete.
			ApplicationUtil.setLoochaLong(getContext(),"key_last_clear_html_file_time",time);
			// Deletion runs off the main thread, and nothing waits for it or reports its outcome.
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileUtils.deleteDir(new File(LoochaCookie.htmlDir));
				}
			}).start();
		}
		// Runs in both branches, so the stored table is loaded even when a cached cover was
		// passed.
		restartLoader(R.id.id_query_cover_people, null, loaderCallbacks);
	}

	@Override
	public void showCover(CoverInfo cover) {
		// A null cover is ignored and no event is logged.
		if (cover != null) {
			StatisticsAgentUtil.onEvent(getContext(),"E_19_1_1");
			Intent intent = new Intent(getContext(), ActMan.class);
			intent.putExtra("cache_element", cover);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}
	@Override
	public void loadCover() {
		Bundle bundle = new Bundle();
		// load_more true makes the request pass "1" instead of "0".
		bundle.putBoolean("load_more", true);
		initLoader(R.id.id_load_image, bundle, new CoverPeopleLoader(getContext(), this));
	}
	/**
	 * Static nested class, so it reaches the presenter only through HTTPDataLoader's getPresenter
	 * and holds no implicit outer reference.
	 */
	static class CoverPeopleLoader extends HTTPDataLoader {
		boolean loadMore = false;

		public CoverPeopleLoader(Context context, CoverPeopleListPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadCoverPage();
		}

		public CoverInfos loadCoverPage() throws ConnectException, HttpException, HttpRequestStatusException {
			// Kept in a field because processFinishedResult, called after the request, hands the
			// same flag back to the presenter.
			loadMore = getBundleArgs().getBoolean("load_more", false);
			return ProcessorFactory.getProcessor(CoverInfoProcessor.class).getCoverInfos(loadMore ? "1" : "0");

		}
		@Override
		public void processFinishedResult(Loader loader, EntityWrapper result) {
			// A null presenter means the result is dropped.
			if (getPresenter() != null) {
				((CoverPeopleListPresenter) getPresenter()).onCoverInfosLoaded(loader, result, loadMore);
			}
		}
	}

	@Override
	public void clearCover() {
		StatisticsAgentUtil.onEvent(getContext(),"E_19_2_6");
		Intent itent = new Intent(getContext(), ActCoverPeopleList.class);
		CampusActivityManager.launchIntent(getContext(), itent);
		// Finishing after the launch replaces the current screen with a fresh list.
		getContext().finish();
	}

	/**
	 * The loader is destroyed when its result arrives; result and loadMore are not used here.
	 */
	void onCoverInfosLoaded(Loader<EntityWrapper<CoverInfos>> loader, EntityWrapper<CoverInfos> result, boolean loadMore) {
		destroyLoader(loader.getId());
	}
}
