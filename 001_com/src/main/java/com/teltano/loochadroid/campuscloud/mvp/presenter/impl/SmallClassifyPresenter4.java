/*
 * Presents one small-classify page: a header built from the local small-classify row, a list of
 * news items, and actions to subscribe, open the announcement or process a message. initUIData
 * reads infoId, which keys every local query, and starts the header loader; the hot-items loader
 * starts only the first time setLoading reports the page as visible. A network load sends the page
 * index, infoId and visibility, while the list shows cursors from the local query that the
 * getLocalDBQuery methods describe. Subscribe and message actions each restart a loader, and their
 * results come back through deliverLoadResult and onLoadFinished2, both of which destroy the
 * finished loader.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheSmallClassify;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCircleAnnounceDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakService;
import com.teltano.loochadroid.campuscloud.mvp.view.BigWorldView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoaderResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeMessagePresenter;
import com.teltano.loochadroid.campuscloud.task.GroupSelectLoader;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class SmallClassifyPresenter4 extends BasePresenter3<BigWorldView>
		implements LoaderPresenter<BigWorldView>, LoaderResultPresenter<BigWorldView>, ThemeMessagePresenter<BigWorldView> {
	/**
	 * Id of the small classify shown; it is the selection argument of every local query here and
	 * is sent with network loads.
	 */
	String infoId;
	String groupId;
	private boolean visible;
	/**
	 * Cleared after the first loadCachedData call, so the hot-items loader starts at most once per
	 * presenter.
	 */
	private boolean cacheNotLoaded = true;
	CacheSmallClassify smallClassify;
	/**
	 * Taken from the intent; when true, the view is notified at startup and again after the header
	 * row loads, whatever the row's own flag says.
	 */
	boolean isSubscription;

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			infoId = intent.getStringExtra("infoId");
			isSubscription = intent.getBooleanExtra("is_subscription", false);
			if (isSubscription) {
				getView().notifyDataChanged();
			}
			// Without a "group_Id" extra, the school group id from CampusSettings is used.
			if (!intent.hasExtra("group_Id"))
				groupId = CampusSettings.getSchoolGroupId();
			else {
				groupId = intent.getStringExtra("group_Id");
			}
			// Starts only when an intent exists; with no intent, infoId stays null and no header
			// loads.
			restartLoader(R.id.id_schoolmate_content, null, cacheLoaderCallbacks);
		}
	}

	private void loadCachedData() {
		if (cacheNotLoaded) {
			restartLoader(R.id.id_cache_data, null, hotLoaderCallbacks);
			cacheNotLoaded = false;

		}
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// The current visibility flag goes out with the request, and the method returns no data.
		ProcessorFactory.getProcessor(SpeakService.class).sendSpeak(getPageIndex(), infoId, visible);
		return null;
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
		super.onNetDataLoadFinished(entityWrapper);
		if (entityWrapper != null && TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(0))) {
		}

	}

	@Override
	public void setBottomView(View view) {
		if (view.getId() == R.id.id_subscription) {
			Bundle bundle = new Bundle();
			// The bundle's "group_Id" is filled from infoId converted to a long, not from the
			// groupId field.
			bundle.putLong("group_Id", ConvertUtil.stringToLong(infoId));
			bundle.putInt("select_type", 1);
			restartLoader(R.id.id_subcribe_smallclassify, bundle, new GroupSelectLoader(getContext(), this));
		} else if (view.getId() == R.id.id_text) {
			// Does nothing until the header loader has filled smallClassify.
			if (smallClassify != null) {
				Intent intent = new Intent(getContext(), ActCircleAnnounceDetail.class);
				intent.putExtra("message_id", String.valueOf(smallClassify.announceId));
				// The owner id is sent as the text "0".
				intent.putExtra("owner_id", "" + 0);
				CampusActivityManager.launchIntent(getContext(), intent);
				StatisticsAgentUtil.onEvent(getContext(), "E_36_7_4");
			}
		}

	}

	@Override
	public void setLoading(boolean visible) {
		this.visible = visible;
		if (visible) {
			loadCachedData();
		}
		// A refresh runs whenever the adapter exists but is empty, whether or not visible is true.
		if (getView().getBigWorldAdapter() != null && getView().getBigWorldAdapter().getCount() == 0) {
			refreshData();
		}
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return ContentUris2.worldNewsQueryUri;
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		// Fills the single placeholder of the selection returned below.
		String[] selectionArgs = { infoId };
		return selectionArgs;
	}

	@Override
	public String getLocalDBQuerySelection() {
		return "_small_classify_id =?";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().setBigWorldData(cursor, false);
	}

	private LoaderManager.LoaderCallbacks<Cursor> cacheLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			onSmallClassifyLoaded(loader, data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.smallClassifyQueryUri);
			cursorLoader.setSelection("_id =? ");
			String[] selectionArgs = { infoId };
			cursorLoader.setSelectionArgs(selectionArgs);
			return cursorLoader;
		}

		public void onSmallClassifyLoaded(Loader<Cursor> loader, Cursor data) {
			// Only the first row is used; a null or empty cursor leaves smallClassify null and the
			// header unchanged.
			if (data != null && data.moveToFirst()) {
				smallClassify = new CacheSmallClassify();
				smallClassify.fromCursor(data);
				// The first argument is true only when infoId is exactly "1".
				getView().showBigWorldResult(TextUtils.equals(infoId, "1"), smallClassify.name, smallClassify.des,
						String.valueOf(smallClassify.scount), String.valueOf(smallClassify.mcount), smallClassify.icon, smallClassify.background);
				getView().showDetail(String.valueOf(smallClassify.vCount), String.valueOf(smallClassify.mcount), smallClassify.des,
						smallClassify.announceMessage);
				// subcribe is a boxed value, so it is checked for null before intValue is called.
				if ((smallClassify.subcribe != null && smallClassify.subcribe.intValue() == 1) || isSubscription) {
					getView().notifyDataChanged();
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	LoaderManager.LoaderCallbacks<Cursor> hotLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			onHotLoaded(loader, data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.worldNewsHotQueryUri);
			// Selects the same small classify as the list query, limited to rows flagged _hot = 1.
			cursorLoader.setSelection("_small_classify_id =? and _hot = 1 ");
			String[] selectionArgs = { infoId };
			cursorLoader.setSelectionArgs(selectionArgs);
			return cursorLoader;
		}

		public void onHotLoaded(Loader<Cursor> loader, Cursor data) {
			if (data != null && data.moveToFirst()) {
				// Passes true here, while onLocalDBQueryFinished passes false for the ordinary
				// list.
				getView().setBigWorldData(data, true);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	@Override
	public void deliverLoadResult(Loader loader, EntityWrapper wrapper) {
		// The loader is destroyed before the status is checked; status "0" notifies the view and
		// shows the success toast, and any other status shows the failure toast.
		destroyLoader(loader.getId());
		if(TextUtils.equals(wrapper.getStatusCode(), "0")){
			getView().notifyDataChanged();
			// A duration of 0 equals Toast.LENGTH_SHORT.
			ToastHelper.showToastWithDuration(getContext(), R.string.str_subcribe_sucess, 0, 1);
		}else{
			ToastHelper.showToastWithDuration(getContext(), R.string.str_action_failed, 0, 1);
		}
	}

	@Override
	public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entity) {
		 destroyLoader(loader.getId());
		if (entity != null && TextUtils.equals(entity.getStatusCode(), String.valueOf(64))) {
		}
	}

	@Override
	public void requestData(String messageId, boolean decrease, Class<? extends EntityProcessor> processorClass) {
		Bundle bundle = new Bundle();
		bundle.putString("message_id", messageId);
		bundle.putBoolean("topic_type", decrease);
		// processor_class is added only when non-null, so otherwise the loader finds no such key.
		if (processorClass != null) {
			bundle.putSerializable("processor_class", processorClass);
		}
		restartLoader(R.id.id_praise_message, bundle, new MessageProcessLoader(getContext(), this));
	}

}
