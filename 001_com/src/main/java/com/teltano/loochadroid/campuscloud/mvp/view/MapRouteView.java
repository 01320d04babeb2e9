/*
 * Declares a data-loading map view built on Baidu map types. It shows a LatLng location, a route
 * between two points, driving or walking route lines and a ClusterItem popup. It can also clear
 * routes and reset the map.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.mvp.view.IViewDataLoading;

public interface MapRouteView extends IViewDataLoading {

	public void showLocation(LatLng location);

	public void showRoute(LatLng startLocation, LatLng endLocation,boolean is);

	public void showDrivingRoute(DrivingRouteLine drivingRouteLine);

	public void showWalkingRoute(WalkingRouteLine walkingRouteLine);

	public void showPopup(ClusterItem item);

	public void clearRoute();

	public void resetMap();
}
