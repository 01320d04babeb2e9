/*
 * Shows nearby users as markers on a Baidu map, first from a local cache and then from the server,
 * and reloads when the map moves far enough. initUIData restores the saved location, picks a
 * default gender filter and attaches map listeners. onViewReady then runs CachedNearbyLoader on
 * the first load; its rows are drawn only while firstLoad is still true. Network loads go through
 * loadNearby, which restarts NearbyUserLoader under one loader id. Replies reach onNearbyLoaded,
 * which draws markers, saves the first result back to the cache and clears firstLoad. Until then,
 * map-status changes are ignored; afterwards, onMapStatusChangeFinish feeds onMapMoved and
 * isReloadNeeded.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupPickup;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyClassmateCluster;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.dialog.GenderPickerDialog;
import com.teltano.loochadroid.campuscloud.model.NearbyUserMarker;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyUserView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MapPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NearbyUserContract;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.MapOverlayItem;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.campuscloud.mvp.model.NearbyUserApi;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NearbyUserMapPresenter extends BasePresenter2<NearbyUserView>
		implements BaiduMap.OnMapStatusChangeListener, GenderPickerDialog.Callback,
		MapPresenter.OnOverlayClickListener,
		MapPresenter.OnOverlayShowCallback,
		NearbyUserContract<NearbyUserView>,
		LocationHelper.LocationCallback {

	private static final String logTag = NearbyUserMapPresenter.class.getSimpleName();
	/**
	 * Last accepted location. openGroupPickup needs it, and it is set only through storeLocation.
	 */
	private LocationInfo location;
	private Handler handler = new Handler();
	/**
	 * Gender filter sent with every network load; setGender changes it.
	 */
	private int gender = 0;
	/**
	 * Center of the last load, compared in isReloadNeeded. storeLocation and onMapMoved update it.
	 */
	private LatLng currentLatLng;
	/**
	 * Result count for map-driven loads and the cap on drawn markers; loads with update ask for
	 * 100 instead. populateMarkers fits the map to at most a third of it.
	 */
	private int pageLimit = 60;
	/**
	 * True until the first non-empty network result. It gates cached markers, map fitting,
	 * map-status handling and setupMap.
	 */
	private boolean firstLoad = true;
	/**
	 * One id per presenter for every network load, so each loadNearby destroys and restarts the
	 * same loader.
	 */
	private int loaderId;
	private boolean showMap;

	public NearbyUserMapPresenter() {
		this.loaderId = this.hashCode() + 4;
	}

	@Override
	public void initUIData() {
		super.initUIData();
		// The saved location both seeds currentLatLng and centers the map before any fix arrives;
		// when nothing is saved, both calls do nothing.
		storeLocation(LocationInfo.loadFromPrefs());
		showLocation(LocationInfo.loadFromPrefs());
		CacheStudent currentStudent = CampusSettings.getSelfProfile();
		if (currentStudent == null) {
			gender = 0;
		} else {
			// By default show the opposite gender
			switch (currentStudent.gender) {
				case 1: {
					gender = 2;
					break;
				}
				case 2: {
					gender = 1;
					break;
				}
				// Unlike the list screen, an unrecognised profile gender falls back to 2 here,
				// while a missing profile still gives 0.
				default: {
					gender = 2;
					break;
				}
			}
		}
		getView().updateGender(gender);
		if (getView().getMapView() != null) {
			setupMap();
		}
		showMap = getContext().getIntent().getBooleanExtra("is_show_map", false);
		getView().setShowMap(showMap);

	}

	@Override
	public void onViewReady() {
		loadData();
	}


	private void loadData() {
		// The first load reads only the cache; later calls go straight to refreshNearby.
		if (firstLoad) {
			initLoader(R.id.id_cache_data, null, new CachedNearbyLoader(getContext(), this));
		} else {
			refreshNearby();
		}
	}

	public void registerMapListener() {
		getView().getMapView().addMapListener(this);
	}

	@Override
	public void unregisterMapListener() {
		getView().getMapView().removeMapListener(this);
	}

	@Override
	public void setSecondListener(LocationInfo geoLocation) {
		// The loading view and all markers are cleared before the fix is checked, even when it is
		// null.
		getView().dismissDataLoadingView();
		getView().getMapView().clearMarkers();
		if (geoLocation != null) {
			// A valid fix is stored. An invalid one shows a location error and closes the screen.
			if (LocationChecker.isValid(geoLocation.latitude, geoLocation.longitude)) {
				storeLocation(geoLocation);
				LogUtil.log("MainPageLittleFriendPresenter",
						new Object[]{"----NOT NewGroupNearbyControl onReceiveLocation . location:",
								geoLocation, "  , isFirst : ", firstLoad});
				// Outside tab 3 the map only moves to the fix, and only on the first load. On tab
				// 3 the fix starts a load with update set, which asks for 100 users.
				if (getView().getTabIndex() != 3) {
					if (firstLoad) {
						getView().moveToLocation(geoLocation);
					}
				}
				if (getView().getTabIndex() == 3 && geoLocation != null) {
					loadNearby(geoLocation.latitude, geoLocation.longitude, true);
				}
			} else {
				BroadcastScheduler.sendDelayedResource(LoochaApplication.getInstance(), R.string.location_error, 0, 1);
				getContext().finish();
			}
		}
	}

	@Override
	public void onLocationError(int errorCode) {
		// Code -300 only hides the loading view; any other code shows a dialog whose OK button
		// hides it.
		if (errorCode != -300) {
			CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
			builder.setTitle(R.string.alert_title)
					.setMessage(R.string.can_not_get_location)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getView().dismissDataLoadingView();
						}
					})
					.create()
					.show();
		} else {
			getView().dismissDataLoadingView();
		}
	}

	private void storeLocation(LocationInfo geoLocation) {
		if (geoLocation != null) {
			this.location = geoLocation;
			currentLatLng = location.toLatLng();
		}
	}

	private void showLocation(LocationInfo geoLocation) {
		if (geoLocation != null) {
			getView().moveToLocation(geoLocation);
		}
	}

	/**
	 * Returns whether a load was started. On a reload, the new center becomes the reference for
	 * the next comparison.
	 */
	public boolean onMapMoved(LatLng center, float zoom) {
		boolean isLoad = false;
		if (isReloadNeeded(center, zoom)) {
			this.currentLatLng = center;
			loadNearby(center.latitude, center.longitude, false);
			isLoad = true;
		}
		return isLoad;
	}

	// Reload only when the center moved further than a distance that grows as the map zooms out
	private boolean isReloadNeeded(LatLng center, float zoom) {
		boolean isReload = true;
		// A null center never reloads. With no earlier center, any non-null center does.
		if (center == null) {
			isReload = false;
		} else if (currentLatLng != null) {
			// Worked example: at zoom 14 a move of 1000 falls in the 13.5 tier, whose limit is
			// 1600, so nothing loads; at zoom 15 the same move exceeds 800 and reloads. Below zoom
			// 9 the limit is 30000.
			double dis = DistanceUtil.getDistance(center, currentLatLng);
			if (zoom >= 15) {
				if (dis > 800) {
					isReload = true;
				} else {
					isReload = false;
				}
			} else if (zoom >= 13.5) {
				if (dis > 1600) {
					isReload = true;
				} else {
					isReload = false;
				}
			} else if (zoom >= 12) {
				if (dis > 3200) {
					isReload = true;
				} else {
					isReload = false;
				}
			} else if (zoom >= 11.5) {
				if (dis > 6400) {
					isReload = true;
				} else {
					isReload = false;
				}
			} else if (zoom >= 9) {
				if (dis > 12800) {
					isReload = true;
				} else {
					isReload = false;
				}
			} else {
				if (dis > 30000) {
					isReload = true;
				} else {
					isReload = false;
				}
			}
		}
		return isReload;
	}

	@Override
	public void refreshNearby() {
		// Does nothing while the view has no map. Without a known center it only registers the map
		// listener instead of loading.
		if (getView().getMapView() != null) {
			getView().getMapView().clearOverlays();
			if (currentLatLng != null) {
				loadNearby(currentLatLng.latitude, currentLatLng.longitude, false);
			} else {
				registerMapListener();
			}
		}
	}

	@Override
	public void setGender(int gender) {
		// A repeated gender is ignored. A change resets pageLimit to 60 and reloads around
		// currentLatLng.
		if (this.gender != gender) {
			this.gender = gender;
			pageLimit = 60;
			refreshNearby();
		}
	}

	@Override
	public void openGroupPickup() {
		Intent intent = null;
		// Without a stored location, only a hint is shown and no screen opens.
		if (location != null) {
			intent = new Intent(getContext(), ActGroupPickup.class);
			intent.putExtra("gender", gender);
			intent.putExtra("location", location);
		} else {
			BroadcastScheduler.sendDelayedResource(getContext(), R.string.location_gps_around, 0, 1);
		}
		if (intent != null) {
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

	@Override
	public void onResult(int requestCode, int hideFlag, Object data) {
		// 0 clears the stored and in-memory hide flag and loads data. -1 and -2 show an error and
		// send the refresh broadcast. Any other value is only logged.
		switch (hideFlag) {
			case 0: {
				SystemUtil.setBooleanPreference(getContext(), CampusSettings.hideFlagKey, false);
				CampusSettings.showHideFlag = false;
				loadData();
				break;
			}
			case -1: {
				BroadcastScheduler.sendDelayedResource(getContext(), R.string.network_error_try_later, 0);
				sendRefreshBroadcast();
				break;
			}
			case -2: {
				BroadcastScheduler.sendDelayedResource(getContext(), R.string.unknown_error, 0, 1);
				sendRefreshBroadcast();
				break;
			}
			default: {
				LogUtil.log(logTag, new Object[]{"missing paramter: hideFlag"});
				break;
			}
		}
	}

	@Override
	public void onError(int requestCode) {
		sendRefreshBroadcast();
	}

	/**
	 * Sends checkFootItemAction with tab_index 1 and sub_tab_index 0. It is used whenever the
	 * gender picker reports a failure.
	 */
	private void sendRefreshBroadcast() {
		Intent i = new Intent();
		i.setAction(BroadcastActions.checkFootItemAction);
		i.putExtra("tab_index", 1);
		i.putExtra("sub_tab_index", 0);
		getContext().sendBroadcast(i);
	}



	/**
	 * Makes the map visible and interactive; runs at the end of every marker pass.
	 */
	private void showResults() {
		getView().dismissDataLoadingView();
		getView().getMapView().setVisibility(View.VISIBLE);
		getView().getMapView().setMapEnabled(true);
	}

	private void loadNearby(double lat, double lng, boolean update) {
		getView().showDataLoading(getContext().getString(R.string.data_loading));
		destroyLoader(loaderId);
		Bundle b = new Bundle();
		b.putInt(NearbyUserLoader.key_sex, gender);
		b.putDouble(NearbyUserLoader.key_lat, lat);
		b.putDouble(NearbyUserLoader.key_lon, lng);
		// With update true the load asks for 100 users and sends "1"; otherwise it uses pageLimit
		// and sends "0". The flag travels as a string and is parsed back in fetchNearbyUsers.
		b.putInt(NearbyUserLoader.key_limit, update ? 100 : pageLimit);
		b.putString(NearbyUserLoader.key_update, String.valueOf(update ? 1 : 0));
		restartLoader(loaderId, b, new NearbyUserLoader(getContext(), this));
	}

	void onNearbyLoaded(Loader<EntityWrapper<List<UserNearBy>>> loader, EntityWrapper<List<UserNearBy>> ew) {
		// The loader is destroyed as soon as its result is taken.
		destroyLoader(loader.getId());
		// On the first non-empty reply, cached markers are cleared, the new markers are fitted,
		// and the list is saved under this user id and the UserNearBy type, the same keys
		// queryCachedUsers reads. Later replies add markers without clearing or fitting.
		if (ew.getEntity() != null && !ew.getEntity().isEmpty()) {
			if (firstLoad) {
				getView().getMapView().clearOverlays();
			}
			populateMarkers(ew.getEntity(), firstLoad);
			if (firstLoad) {
				firstLoad = false;
				UniverseDataCollection<UserNearBy> udc = new UniverseDataCollection<>();
				udc.userId = LoochaCookie.getLoochaUserId();
				udc.type = UserNearBy.class.getName();
				udc.dataList = ew.getEntity();
				ProcessorFactory.getProcessor(UniverseDataProcessor.class)
						.save(udc, null, null, null, null, 0, null);
			}
		} else {
			// An empty or missing list hides the loading view and shows a no-new-data message,
			// leaving existing markers and firstLoad as they are.
			getView().dismissDataLoadingView();
			BroadcastScheduler.sendDelayedResource(getContext(), getContext().getString(R.string.load_no_new_data), 0, 1);
		}
	}

	void onCachedLoaded(Loader<List<UserNearBy>> loader, List<UserNearBy> users) {
		destroyLoader(loader.getId());
		// Cached users are drawn only while no network result has arrived. firstLoad stays true,
		// so the first network reply still replaces and fits them.
		if (firstLoad && users != null && !users.isEmpty()) {
			populateMarkers(users, true);
		}
	}

	private void populateMarkers(List<UserNearBy> users, boolean isFirst) {
		List<LatLng> list = new ArrayList<>();
		// Worked example: with pageLimit 60 and 100 users, 60 markers are added. On a first pass
		// the map is fitted to the first 20 of them with valid positions.
		int maxLimit = pageLimit / 3;
		for (int i = 0, limit = Math.min(pageLimit, users.size()); i < limit; i++) {
			UserNearBy nearbyUser = users.get(i);
			NearbyUserMarker nearbyUserMarker = new NearbyUserMarker(nearbyUser);
			if (isFirst) {
				if (list.size() < maxLimit) {
					LatLng latLng = nearbyUserMarker.getLatLng();
					if (latLng != null && LocationChecker.isValid(latLng.latitude, latLng.longitude)) {
						list.add(latLng);
					}
				}
			}
			getView().getMapView().addMarker(nearbyUserMarker);
		}
		if (isFirst) {
			getView().getMapView().fitMarkers(list);
		}
		showResults();
	}

	@Override
	public void onOverlayShow() {

	}


	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		// Ignored until the first network result is drawn; after that every finished move goes
		// through onMapMoved.
		if (mapStatus != null && !firstLoad) {
			onMapMoved(mapStatus.target, mapStatus.zoom);
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {

	}

	@Override
	public void setupMap() {
		// Listeners and the 11.5 to 15 zoom range are set only before the first network result.
		if (firstLoad) {
			getView().getMapView().setZoomRange(11.5f, 15);
			getView().getMapView().setOnOverlayClickListener(this);
			getView().getMapView().setOnOverlayShowCallback(this);
			getView().getMapView().setOnMapStatusChangeListener(this);
			registerMapListener();
		}
	}

	@Override
	public void onMarkerClick(MapOverlayItem overlay) {
		if (overlay instanceof NearbyUserMarker) {
			NearbyUserMarker nearbyUserMarker = (NearbyUserMarker) overlay;
			// A marker with more than one user opens the cluster screen with its CacheUser. A
			// single user opens a profile built from the id, name and avatar of its UserNearBy.
			if (nearbyUserMarker.getCount() > 1) {
				Intent intent = new Intent(getContext(), ActNearbyClassmateCluster.class);
				intent.putExtra("cache_user", nearbyUserMarker.getCacheUser());
				CampusActivityManager.launchIntent(getContext(), intent);
			} else {
				Intent intent = new Intent(getContext(), ActSimpleProfile.class);
				intent.putExtra("cache_user", new CacheUser(String.valueOf(((UserNearBy) nearbyUserMarker.getUserData()).id)
						, ((UserNearBy) nearbyUserMarker.getUserData()).name, ((UserNearBy) nearbyUserMarker.getUserData()).avatar));
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		}
	}

	/**
	 * Reads cached nearby users in loadInBackground and hands them to onCachedLoaded.
	 */
	static class CachedNearbyLoader extends PresenterDataLoader {

		public CachedNearbyLoader(Context context, NearbyUserMapPresenter p) {
			super(context, p);
		}

		@Override
		public Object loadInBackground() {
			return queryCachedUsers();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverCached(loader, (List<UserNearBy>) data);
		}

		public List<UserNearBy> queryCachedUsers() {
			SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
			// Rows are matched on the UserNearBy class name and the signed-in user id, the keys
			// onNearbyLoaded saves with. Rows whose data does not parse are skipped, and the
			// cursor is closed before returning. A null cursor yields an empty list.
			Cursor cachedUsersCursor = database.query("_universe_data", null,
					"_type=? and _user_id=?",
					new String[]{UserNearBy.class.getName(), LoochaCookie.getLoochaUserId()}, null, null, null);
			List<UserNearBy> nearByUsers = new ArrayList<>();
			if (cachedUsersCursor != null) {
				if (cachedUsersCursor.moveToFirst()) {
					do {
						CacheUniverseData<UserNearBy> cacheUniverseData = new CacheUniverseData<>();
						cacheUniverseData.fromCursor(cachedUsersCursor, UserNearBy.class);
						if (cacheUniverseData.data != null) {
							nearByUsers.add(cacheUniverseData.data);
						}
					} while (cachedUsersCursor.moveToNext());
				}
				cachedUsersCursor.close();
			}
			return nearByUsers;
		}

		public void deliverCached(Loader<List<UserNearBy>> loader, List<UserNearBy> nearbyUsers) {
			((NearbyUserMapPresenter) getPresenter()).onCachedLoaded(loader, nearbyUsers);
		}
	}

	/**
	 * Runs the nearby query with the Bundle built in loadNearby and forwards the reply to
	 * onNearbyLoaded.
	 */
	static class NearbyUserLoader extends HTTPDataLoader {
		private static String key_sex = "key_sex";
		private static String key_lat = "key_lat";
		private static String key_lon = "key_lon";
		private static String key_limit = "key_limit";
		private static String key_update = "key_update";

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchNearbyUsers();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// The cast selects the EntityWrapper overload below, which runs the base handler and
			// then notifies the presenter.
			this.onLoadFinished(loader, (EntityWrapper) data);
		}

		public NearbyUserLoader(Context context, NearbyUserMapPresenter p) {
			super(context, p);
		}

		public List<UserNearBy> fetchNearbyUsers() throws ConnectException, HttpException, HttpRequestStatusException {
			int gender = getBundleArgs().getInt(key_sex);
			double latitude = getBundleArgs().getDouble(key_lat);
			double longitude = getBundleArgs().getDouble(key_lon);
			int limit = getBundleArgs().getInt(key_limit);
			String update = getBundleArgs().getString(key_update);
			// Longitude is passed before latitude here. The update string is parsed back to an
			// int.
			List<UserNearBy> list = ProcessorFactory.getProcessor(NearbyUserApi.class)
					.queryNearby(gender, longitude, latitude, limit, Integer.parseInt(update));
			// Distances are measured from the location saved in preferences, not from the query
			// center. Nothing is computed when the list is empty or no location is saved.
			LocationInfo lastLocation = LocationInfo.loadFromPrefs();
			if (list != null && !list.isEmpty() && lastLocation != null) {
				LatLng center = lastLocation.toLatLng();
				for (UserNearBy nearByUser : list) {
					double userLatitude = ConvertUtil.stringToDouble(nearByUser.y);
					double userLongitude = ConvertUtil.stringToDouble(nearByUser.x);
					// y is read as latitude and x as longitude. The distance is truncated to int;
					// a result of 0 leaves the entry's existing distance in place.
					int distance = (int) DistanceUtil.getDistance(new LatLng(userLatitude, userLongitude), center);
					if (distance > 0) {
						nearByUser.distance = String.valueOf(distance);
					}
				}
			}
			return list;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			// The reply goes to the presenter only while the loader still has one.
			if (getPresenter() != null) {
				((NearbyUserMapPresenter) getPresenter()).onNearbyLoaded(loader, data);
			}
		}
	}
}
