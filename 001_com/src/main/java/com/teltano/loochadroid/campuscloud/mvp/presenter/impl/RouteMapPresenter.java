/*
 * Shows a user's location on a map and plans a route to it from the device's current position.
 * initUIData reads the target user, coordinates and address from the intent. It closes the screen
 * if these are invalid; otherwise it centers the map and places a UserMarkerItem. The first
 * location fix given to setSecondListener picks walking or driving by straight-line distance and
 * starts a single route search. The matching result callback draws the first route line and moves
 * the marker to that line's end point. awaitingLocation limits this to one search, and routeSearch
 * is released in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IRouteMapPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MapRouteView2;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class RouteMapPresenter extends BasePresenter2<MapRouteView2> implements OnGetRoutePlanResultListener, IRouteMapPresenter<MapRouteView2> {
    /**
     * Stays null until the first location fix, hence the null check in onDestroy.
     */
    private RoutePlanSearch routeSearch;
    private boolean useWalking;
    public UserMarkerItem userMarker;
    /**
     * True until the first fix arrives, so only one route search is ever started.
     */
    private boolean awaitingLocation = true;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        CacheUser user = (CacheUser) intent.getSerializableExtra("cache_user");
        // A missing extra defaults to 0; isValidLatLng decides whether the pair is usable.
        double latitude = intent.getDoubleExtra("latitude", 0);
        double longitude = intent.getDoubleExtra("longitude", 0);
        String address = getContext().getIntent().getStringExtra("address");

        if (!CampusMapPresenter.isValidLatLng(latitude, longitude) || TextUtils.isEmpty(address)) {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.location_error, Toast.LENGTH_SHORT, 1);
            getContext().finish();
        } else {
            if (user == null) {
                // With no user in the intent, the marker stands for the current user.
                user = CacheUser.getSelfUser();
            }
            LatLng point = new LatLng(latitude, longitude);
            userMarker = new UserMarkerItem(user, point);
            // Centers on the target at zoom 17.
            getView().moveMapTo(latitude, longitude, 17.0F);
            getView().showOverlay(userMarker);
            // The address marker appears only when the target is another user; for oneself only
            // the avatar overlay shows.
            if (!TextUtils.equals(user.getUserId(), LoochaCookie.getLoochaUserId())) {
                getView().showMarker(address, point);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (routeSearch != null) {
            routeSearch.destroy();
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // Any map movement clears the overlays.
        if (getView() != null) {
            getView().clearOverlays();
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public void setSecondListener(LocationInfo locationInfo) {
        if (getView() != null) {
            // clearMap runs on every fix, including those after the search has started.
            getView().clearMap();
        }
        if (awaitingLocation) {
            awaitingLocation = false;
            LatLng point = locationInfo.toLatLng();
            // Example: 8,000 m gives walking, 12,000 m gives driving, and exactly 10,000 m still
            // walks because the test is <=.
            double distance = DistanceUtil.getDistance(userMarker.getPosition(), point);
            // Walk within 10 km, otherwise drive
            useWalking = distance <= 10000;
            getView().showRouteBounds(point, userMarker.getPosition(), true);
            showInteractingProgressDialog(R.string.search_route_line);
            routeSearch = RoutePlanSearch.newInstance();
            // The listener is set before searching so results reach onGetWalkingRouteResult or
            // onGetDrivingRouteResult.
            routeSearch.setOnGetRoutePlanResultListener(this);
            PlanNode startNode = PlanNode.withLocation(point);
            PlanNode endNode = PlanNode.withLocation(userMarker.getPosition());
            if (useWalking) {
                routeSearch.walkingSearch(new WalkingRoutePlanOption().from(startNode).to(endNode));
            } else {
                routeSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));
            }
        }
        dismissInteractingProgressDialog();
    }

    @Override
    public void onLocationError(int location_error) {
        // Outside an Activity, a location error does nothing.
        if (getContext() instanceof Activity) {
            ToastHelper.showToast(LoochaApplication.getInstance(), R.string.get_location_error, Toast.LENGTH_SHORT);
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        dismissInteractingProgressDialog();
        // An ambiguous-address result returns before routes are cleared, so the map stays as it
        // was.
        if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        getView().clearRoutes();
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastHelper.showToast(getContext(), R.string.route_line_not_found, Toast.LENGTH_SHORT);
        }
        // Without a route the marker stays at the intent coordinates. With one, the first line is
        // drawn and the marker moves to its terminal, which can differ from the requested point.
        LatLng latLng = userMarker.getPosition();
        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            WalkingRouteLine routeLine = walkingRouteResult.getRouteLines().get(0);
            getView().showWalkingRoute(routeLine);
            latLng = routeLine.getTerminal().getLocation();
            userMarker.setLocation(latLng);
        }
        getView().showOverlay(userMarker);
        getView().showLocation(latLng);
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        dismissInteractingProgressDialog();

        // Same handling as the walking result, but with a driving line.
        if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        getView().clearRoutes();
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastHelper.showToast(getContext(), R.string.route_line_not_found, Toast.LENGTH_SHORT);
        }
        LatLng latLng = userMarker.getPosition();
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            DrivingRouteLine routeLine = drivingRouteResult.getRouteLines().get(0);
            getView().showDrivingRoute(routeLine);
            latLng = routeLine.getTerminal().getLocation();
            userMarker.setLocation(latLng);
        }
        getView().showOverlay(userMarker);
        getView().showLocation(latLng);
    }

    @Override
    public void showProgressDialog(int messageId) {
        // Lets the view show the base class's interacting progress dialog.
        showInteractingProgressDialog(messageId);
    }

    @Override
    public void onItemSelected(ClusterItem clusterItem) {
        // Only user markers react: the current user opens function page 5, anyone else opens their
        // simple profile.
        if (clusterItem instanceof UserMarkerItem) {
            CacheUser user = ((UserMarkerItem) clusterItem).getUser();
            if (user != null) {
                if (TextUtils.equals(LoochaCookie.getLoochaUserId(), user.getUserId())) {
                    LoochaNavigation.openFunctionPage(getContext(), 5);
                } else {
                    Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                    intent.putExtra("cache_user", user);
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
            }
        }
    }

    /**
     * ClusterItem for one user at a movable point, keyed by the user id.
     */
    static class UserMarkerItem extends ClusterItem<CacheUser> {

        private CacheUser user;
        private LatLng location;

        public UserMarkerItem(CacheUser user, LatLng location) {
            this.user = user;
            this.location = location;
        }

        @Override
        public String getKey() {
            return user.getUserId();
        }

        @Override
        public String getName() {
            return user.avatar;
        }

        @Override
        public int getItemCount() {
            return com.teltano.loochadroid.campuscloud.R.drawable.ic_face_avatar;
        }

        @Override
        public LatLng getPosition() {
            return location;
        }

        public CacheUser getUser() {
            return user;
        }

        public void setLocation(LatLng location) {
            // A null location is ignored, so the marker keeps its last position.
            if (location != null) {
                this.location = location;
            }
        }
    }
}
