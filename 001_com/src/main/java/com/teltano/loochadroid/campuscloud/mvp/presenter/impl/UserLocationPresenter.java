/*
 * Presenter for a map screen that shows one user's position and a route to it from the device's
 * current location. initUIData reads the user and coordinates from the launching intent. With
 * valid coordinates, locateUser builds a marker at once. Otherwise it fetches the position from
 * the server through UserLocationLoader, whose result reaches handleLocation and then locateUser
 * again. The route search in load starts only when both the marker and the current location from
 * setSecondListener exist. It runs at most once, because routeRequested is cleared. It is a
 * walking search within 10000 of distance and a driving search beyond that. Either result draws
 * the route and moves the marker to the route's terminal point.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MapStatusPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MapRouteView;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.PointDouble;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class UserLocationPresenter extends BasePresenter2<MapRouteView> implements OnGetRoutePlanResultListener, MapStatusPresenter<MapRouteView> {

	/**
	 * User passed in the intent as "cache_user"; may be null, which ends the screen in locateUser.
	 */
	private CacheUser user;
	/**
	 * Marker for the target user; null until valid coordinates are known, and load waits for it.
	 */
	private UserLocationOverlay marker;
    /**
     * Current device location from setSecondListener; load waits for it too.
     */
    private LocationInfo location;
	private RoutePlanSearch routeSearch;
	/**
	 * Starts true and is set false when the first search starts. Later location updates only clear
	 * the drawn route.
	 */
	private boolean routeRequested = true;
	/**
	 * Chosen in load from the distance and decides which search runs.
	 */
	private boolean walkingMode;

	@Override
	public void initUIData() {
		super.initUIData();
		user = (CacheUser) getContext().getIntent().getSerializableExtra("cache_user");
		// Missing extras default to 0, and isValidLatLng then decides whether the server lookup is
		// needed.
		double latitude = getContext().getIntent().getDoubleExtra("latitude", 0);
		double longitude = getContext().getIntent().getDoubleExtra("longitude", 0);
		locateUser(user, latitude, longitude);
	}

    private void locateUser(CacheUser user, double latitude, double longitude) {
        // There are three cases: valid coordinates build the marker, a user without valid
        // coordinates triggers the server lookup, and no user shows an error and finishes.
        if (user != null && CampusMapPresenter.isValidLatLng(latitude, longitude)) {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean notShowGpsDialog = ApplicationUtil.getLoochaBoolean(getContext(), "store_not_show_gps_dialog");
            // The locating progress dialog appears only when GPS is on or the user has set the
            // stored flag not to see the GPS dialog.
            if (gpsEnabled || notShowGpsDialog) {
                showInteractingProgressDialog(R.string.progress_location);
            }
            LatLng position=new LatLng(latitude, longitude);
            CacheUser temp = user;
            marker = new UserLocationOverlay(temp, position);
            // Starts the route at once if the device location has already arrived; otherwise
            // setSecondListener starts it later.
            load();
        } else if (user != null) {
            Bundle bundle = new Bundle();
            bundle.putString("userId", user.getUserId());
            // The user id is the only loader argument, read back as "userId" in loadUserLocation.
            restartLoader(R.id.get_user_location, bundle, new UserLocationLoader(getContext(), this));
        } else {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.location_error, Toast.LENGTH_SHORT, 1);
            getContext().finish();
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// routeSearch is created only inside load, so it is null if no search ever started.
		if (routeSearch != null) {
			routeSearch.destroy();
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
		if (getView() != null) {
			// Any map movement makes the view reset the map. The change and finish callbacks do
			// nothing.
			getView().resetMap();
		}
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
	}

    @Override
    public void setSecondListener(LocationInfo location) {
        if (getView() != null){
            // An earlier route is cleared before the new location is stored and load is tried.
            getView().clearRoute();
        }
        this.location = location;
        load();
    }

    private void load() {
        if (location != null && marker != null && routeRequested) {
            routeRequested = false;
            LatLng userLatLng = location.toLatLng();
            // A distance of 2500 picks walking and 15000 picks driving; exactly 10000 still walks.
            walkingMode = DistanceUtil.getDistance(marker.getPosition(), userLatLng) <= 10000;
            // Both endpoints are shown on the map before the search result comes back.
            getView().showRoute(userLatLng, marker.getPosition(), true);
            showInteractingProgressDialog(R.string.search_route_line);
            routeSearch = RoutePlanSearch.newInstance();
            // The presenter receives the result through onGetWalkingRouteResult or
            // onGetDrivingRouteResult.
            routeSearch.setOnGetRoutePlanResultListener(this);
            PlanNode start = PlanNode.withLocation(userLatLng);
            PlanNode end = PlanNode.withLocation(marker.getPosition());
            if (walkingMode) {
                routeSearch.walkingSearch(new WalkingRoutePlanOption().from(start).to(end));
            } else {
                routeSearch.drivingSearch(new DrivingRoutePlanOption().from(start).to(end));
            }
        }
    }

    @Override
    public void onLocationError(int code) {
        if (getContext() instanceof Activity) {
            // The location error is only shown, and the screen only finished, when the context is
            // an Activity.
            ToastHelper.showToast(LoochaApplication.getInstance(), R.string.get_location_error, Toast.LENGTH_SHORT);
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // The search progress dialog closes before the result is checked.
        dismissInteractingProgressDialog();
        // An ambiguous-address result returns early, with no toast, popup or location shown.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastHelper.showToast(getContext(), R.string.route_line_not_found, Toast.LENGTH_SHORT);
        }
        // The marker position is the fallback. On success, the first route line's terminal
        // replaces it and the marker moves there, so the popup sits at the route's end.
        LatLng location = marker.getPosition();
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	getView().showWalkingRoute(result.getRouteLines().get(0));
            location = result.getRouteLines().get(0).getTerminal().getLocation();
            marker.setPosition(location);
        }
        // The popup and location are shown on success and on other failures alike.
        getView().showPopup(marker);
        getView().showLocation(location);
    }

	@SuppressWarnings("unchecked")
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		dismissInteractingProgressDialog();
		// Handles the driving result the same way as the walking one, drawing the first driving
		// route line.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastHelper.showToast(getContext(), R.string.route_line_not_found, Toast.LENGTH_SHORT);
		}
		LatLng location = marker.getPosition();
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			getView().showDrivingRoute(result.getRouteLines().get(0));
			location = result.getRouteLines().get(0).getTerminal().getLocation();
			marker.setPosition(location);
		}
		getView().showPopup(marker);
		getView().showLocation(location);
	}

	static class UserLocationOverlay extends ClusterItem<CacheUser> {

		private CacheUser user;
        private LatLng position;

        public UserLocationOverlay(CacheUser user, LatLng position) {
			this.user = user;
            this.position = position;
		}

		@Override
		public String getKey() {
			// Keyed by the user's id; getName returns the user's avatar field.
			return user.getUserId();
		}

		@Override
		public String getName() {
			return user.avatar;
		}

        public void setPosition(LatLng position){
            // A null position is ignored, so the marker keeps its earlier point.
            if (position != null){
                this.position = position;
            }
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
		public int getItemCount() {
			return R.drawable.ic_face_avatar;
		}
	}

	static class UserLocationLoader extends HTTPDataLoader {

		public UserLocationLoader(Context context, UserLocationPresenter presenter) {
			super(context, presenter);
		}

		public PointDouble loadUserLocation() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle param = getBundleArgs();
			String userId = param.getString("userId");
			// Asks StudentService for the stored point of the user id from the loader arguments.
			return ProcessorFactory.getProcessor(StudentService.class).getPointDouble(userId);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadUserLocation();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			// Responses with HTTP code -1 are skipped. Status "0" with an entity passes the point
			// to handleLocation, and status "4002" shows a no-distance message and finishes the
			// screen. In every case the loader is then destroyed.
			if(wrapper.getHttpCode() != -1) {
                if ("0".equals(wrapper.getStatusCode())) {
                    if (wrapper != null && wrapper.getEntity() != null) {
                        ((UserLocationPresenter) getPresenter()).handleLocation((PointDouble) wrapper.getEntity());
                    }
                } else if ("4002".equals(wrapper.getStatusCode())) {
                    if (getPresenter() != null && ((UserLocationPresenter) getPresenter()).getContext() != null) {
                        ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.buzzing_without_distance, Toast.LENGTH_SHORT, 1);
                        ((UserLocationPresenter) getPresenter()).getContext().finish();
                    }
                }
			}
			((UserLocationPresenter) getPresenter()).destroyLoader(loader.getId());
		}
	}

    private void handleLocation(PointDouble point) {
        // PointDouble holds latitude in y and longitude in x.
        LatLng position = new LatLng(point.y, point.x);
        // With a valid point, locateUser takes its marker branch. An invalid point shows the
        // location error and finishes the screen.
        if (CampusMapPresenter.isValidLatLng(position.latitude, position.longitude)) {
            locateUser(user, position.latitude, position.longitude);
        } else {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.location_error, Toast.LENGTH_SHORT, 1);
            getContext().finish();
        }
    }
}
