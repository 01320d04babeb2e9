/*
 * Declares a map screen contract over Baidu map types: callers fit the map to a route's two end
 * points, draw walking or driving routes, place price markers, the current location and cluster
 * overlays, move the camera to a point and zoom, and clear the whole map, only overlays or only
 * routes.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.mvp.view.IViewDataLoading;

public interface MapRouteView2 extends IViewDataLoading {
    void showRouteBounds(LatLng fromLocation, LatLng toLocation, boolean isGpsLatLon);
    void showWalkingRoute(WalkingRouteLine walkingRoute);
    void showDrivingRoute(DrivingRouteLine drivingRoute);
    void showMarker(String price,LatLng location);
    void showLocation(LatLng latLng);
    void showOverlay(ClusterItem item);
    void moveMapTo(double latitude, double longitude, float zoom);
    void clearMap();
    void clearOverlays();
    void clearRoutes();
}
