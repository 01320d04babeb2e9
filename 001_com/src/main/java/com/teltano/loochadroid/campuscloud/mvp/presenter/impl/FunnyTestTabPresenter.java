/*
 * Shows a ranking list for one rank type in two tabs, each tab with its own local and network
 * source. Local data comes from a restartable loader. The loader reads the type and tab from a
 * Bundle and returns a cursor to the presenter, which destroys the loader and passes the cursor to
 * the view. A change to either observed rank URI, or a tab switch, reruns the local query; a tab
 * switch also refreshes network data. The row count of the last cursor is kept for tab 1's network
 * loading.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.model.RankProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IFunnyTestTabPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IFunnyTestTabView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.RankDataProcessor;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

public class FunnyTestTabPresenter extends ListDataPresenter<IFunnyTestTabView> implements IFunnyTestTabPresenter<IFunnyTestTabView> {

	private int type;
	private int tabIndex = 1;
	/**
	 * Row count of the last delivered cursor. It is passed to tab 1's network load and reset to 0
	 * when the page index is "0".
	 */
	private int count = 0;

	@Override
	public void initUIData() {
		super.initUIData();
		// The intent extra "type" must be a decimal integer string, because Integer.parseInt
		// throws on anything else.
		type = Integer.parseInt(getContext().getIntent().getExtras().getString("type"));
		loadTab(R.id.local_data);
		registerContentObserver(CampusUris.campusRankTypeQuery);
		registerContentObserver(FeatureUris.gameRankQuery);
	}

	@Override
	protected void onContentChange(Uri uri) {
		super.onContentChange(uri);
		loadTab(R.id.local_data);
	}

	private void loadTab(int loaderId) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("tab_index", tabIndex);
		restartLoader(loaderId, bundle, new FunnyTestCursorLoader(getContext(), this));
	}

	@Override
	public void onDestroy() {
		unregisterAllContentObservers();
		super.onDestroy();
	}

	@Override
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
		loadTab(R.id.local_data);
		// Local rows for the new tab are reloaded first, then the network data is refreshed.
		refreshData();
	}

	@Override
	public int getTabIndex() {
		return tabIndex;
	}

	static class FunnyTestCursorLoader extends PresenterDataLoader {
		public FunnyTestCursorLoader(Context context, FunnyTestTabPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public void onLoadFinished(Loader loader, Object o) {
			deliverCursor(loader, (Cursor) o);
		}

		public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
			if (getPresenter() != null) {
				((FunnyTestTabPresenter) getPresenter()).onCursorLoaded(loader, cursor);
			}
		}

		@Override
		public Object loadInBackground() {
			return queryCursor();
		}

		public Cursor queryCursor() {
			Bundle bundle = getBundleArgs();
			int tabIndex = bundle.getInt("tab_index");
			int type = bundle.getInt("type");
			// Tab 1 reads ranks by numeric type from RankDataProcessor; every other tab value goes
			// to RankProcessor with the type as a string.
			if (tabIndex == 1) {
				return RankDataProcessor.getInstance().queryRanks(getContext(), type);
			} else {
				return ProcessorFactory.getProcessor(RankProcessor.class).queryRanks(String.valueOf(type));
			}
		}
	}

	void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		// The loader is destroyed as soon as its cursor arrives, so each later loadTab starts a
		// fresh query under the same id.
		destroyLoader(loader.getId());
		count = cursor.getCount();
		getView().showCursor(cursor, true);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		if (tabIndex == 1) {
			if ("0".equals(getPageIndex())) {
				count = 0;
			}
			return RankDataProcessor.getInstance().loadRanks(getContext(), count, type);
		} else {
			return ProcessorFactory.getProcessor(RankProcessor.class).loadRanks(String.valueOf(type), getPageIndex());
		}
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
		// An HTTP code of -1, or an Integer result of -1, sends the network-error string resource
		// through BroadcastScheduler.
		if (wrapper.getHttpCode() == -1 || (wrapper.getEntity() instanceof Integer && (Integer) wrapper.getEntity() == -1)) {
			BroadcastScheduler.sendDelayedResource(getContext(), R.string.network_error_try_later, 0);
		}
	}
}
