/*
 * Shows campus activity adverts and per-level counts for the advertise view. On init and on every
 * change to the activity-info URI, it redraws the level cursor from the counts it holds and
 * restarts a loader. That loader reads cached activity rows into Advert objects and hands them
 * back to the presenter. The network task fetches statistics, and a map entity from it replaces
 * the counts and redraws the cursor. setRead and addInfo open other screens through
 * CampusActivityManager.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActActivitiesContentCluster;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityNewInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActivityNewsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertiseView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampusActivitiesPresenter extends
		ListDataPresenter<AdvertiseView> implements ActivityNewsPresenter<AdvertiseView> {

	/**
	 * Level-to-count map from the last network result; it stays null until one arrives, and
	 * countForLevel reads null or missing levels as 0.
	 */
	private Map<Integer, Integer> levelCounts;

	@Override
	public void initUIData() {
		super.initUIData();
		registerContentObserver(ContentUris2.activityInfoQueryUri);
		// Drawn before any counts exist, so the first render shows levels 4 and 3 with "0" and
		// leaves out levels 2 and 1.
		renderLevelCursor();
		restartLoader(R.id.id_query_activities_from_db, null, new AdvertiseLoader(getContext(), this));
	}

	@Override
	protected void onContentChange(Uri uri) {
		super.onContentChange(uri);
		renderLevelCursor();
		restartLoader(R.id.id_query_activities_from_db, null, new AdvertiseLoader(getContext(), this));
	}

	/**
	 * Static nested loader that reaches its presenter only through getPresenter, cast back to this
	 * presenter class.
	 */
	static class AdvertiseLoader extends PresenterDataLoader {

		public AdvertiseLoader(Context ctx, CampusActivitiesPresenter presenter) {
			super(ctx, presenter);
		}

		@Override
		public Object loadInBackground() {
			return queryAdvertises();
		}


		@SuppressWarnings("unchecked")
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// The raw Loader and List are passed on unchecked as advert types; the cast holds
			// because loadInBackground returns queryAdvertises.
			deliverAdvertises(loader, (List) data);
		}

		public void deliverAdvertises(Loader<List<Advertise>> loader, List<Advertise> advertise){
			((CampusActivitiesPresenter) getPresenter()).onAdvertiseLoaded(loader,advertise);
		}

		public List<Advertise> queryAdvertises() {
			Cursor cursor = null;
			List<Advertise> list = new ArrayList<Advertise>();
			try {
				// Passes the string "2" to queryNewInfo and copies each returned row into a
				// CacheActivityNewInfo wrapped by an Advert.
				cursor = MvpMappingRegistry.getInstance(ActivityNewInfoPresenter.class).queryNewInfo(
						String.valueOf(2));
				if (cursor.moveToFirst()) {
					do {
						CacheActivityNewInfo cacheActivityNewInfo = new CacheActivityNewInfo();
						cacheActivityNewInfo.fromCursor(cursor);
						Advertise advertise = new Advertise();
						advertise.data = cacheActivityNewInfo;
						advertise.logo = cacheActivityNewInfo.logo;
						list.add(advertise);
					} while (cursor.moveToNext());
				} else {
					// A cursor with no rows gives null, not an empty list, so the view gets null
					// for both "no adverts" and a failed query.
					list = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			} finally {
				// The cursor is closed on every path, including when a row fails to map.
				if (cursor != null) {
					cursor.close();
				}
			}
			return list;
		}
	}

	void onAdvertiseLoaded(Loader<List<Advertise>> loader,
			List<Advertise> advertise){
		// Destroying the loader after one delivery means the next restartLoader call builds a new
		// AdvertiseLoader.
		destroyLoader(loader.getId());
		getView().setAdvertise(advertise);
	}
	
	// Levels 4 and 3 are always listed; levels 2 and 1 only when they have entries
	private void renderLevelCursor() {
		// _id is fixed per level (1 for level 4 up to 4 for level 1), so ids can skip. With counts
		// {4:5, 1:2} the rows are (1,4,"5"), (2,3,"0") and (4,1,"2").
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_level", "_count" },
				4);
		cursor.addRow(new String[] { String.valueOf(1), String
				.valueOf(4), countForLevel(levelCounts, 4) });
		cursor.addRow(new String[] { String.valueOf(2), String
				.valueOf(3), countForLevel(levelCounts, 3) });
		// Compares text, since countForLevel returns strings.
		if (!TextUtils.equals(countForLevel(levelCounts, 2), "0")) {
			cursor.addRow(new String[] { String.valueOf(3), String
					.valueOf(2), countForLevel(levelCounts, 2) });
		}
		if (!TextUtils.equals(countForLevel(levelCounts, 1), "0")) {
			cursor.addRow(new String[] {
					String.valueOf(4),
					String.valueOf(1),
					countForLevel(levelCounts, 1) });
		}
		getView().showAdvertCursor(cursor);
	}

	private String countForLevel(Map<Integer, Integer> levelCounts, int level) {
		// Gives the level's count as text, or "0" when the map is null or lacks the level.
		return String.valueOf(levelCounts != null && levelCounts.containsKey(level) ? levelCounts.get(level) : 0);
	}

	@Override
	public void setRead(String level, boolean flag) {
		Intent intent = new Intent();
		intent.setClass(getContext(), ActActivitiesContentCluster.class);
		// The level and flag go to the cluster screen as the "level" and "switch" extras.
		intent.putExtra("level", level);
		intent.putExtra("switch", flag);
		CampusActivityManager.launchIntent(getContext(), intent);
	}

	@Override
	public void addInfo(CacheActivityNewInfo data) {
		Intent intent = new Intent();
		intent.setClass(getContext(), ActCampusYoungPre.class);
		// Both ids are sent as strings.
		intent.putExtra("group_Id", String.valueOf(data.groupId));
		intent.putExtra("activity_id", String.valueOf(data.id));
		CampusActivityManager.launchIntent(getContext(), intent);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException,
			HttpRequestStatusException {
		MvpMappingRegistry.getInstance(ActivityNewInfoPresenter.class).getNewInfoCount();
		return MvpMappingRegistry.getInstance(ActivityNewInfoPresenter.class).getNewInfoStatistics();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onNetDataLoadFinished(EntityWrapper<Object> result) {
		// The entity is cast to the level-count map, so any level it lacks shows as 0 on the next
		// render.
		if (result != null && result.getEntity() != null) {
			levelCounts = (Map<Integer, Integer>) result.getEntity();
			renderLevelCursor();
		} else if (result.getHttpCode() == -1) {
			ToastHelper.showToast(getContext(), R.string.network_error_try_later,
					Toast.LENGTH_SHORT);
		}
	}

}
