package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RouteMapPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MapRouteView2;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared location from a chat: the sender's marker with the address (extras cache_user, latitude,
 * longitude, address), and the route to it from the own position once that is known.
 */
public class ActWeLocation extends ActSlidingBase<RouteMapPresenter> implements MapRouteView2 {
    CommonMapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_we_location);
        mapView = (CommonMapView) findViewById(R.id.id_map_view);
        setPresenter(new RouteMapPresenter());
        getPresenter().addSubPresenter(mapView.getPresenter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void setSecondListener(LocationInfo info) {
                getPresenter().setSecondListener(info);
            }

            @Override
            public void onLocationError(int errCode) {
                getPresenter().onLocationError(errCode);
            }
        });
    }

    @Override
    protected void onPause() {
        mapView.refresh();
        super.onPause();
    }

    @Override
    public void showRouteBounds(LatLng fromLocation, LatLng toLocation, boolean isGpsLatLon) {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        latLngs.add(fromLocation);
        latLngs.add(toLocation);
        mapView.zoomToBounds(latLngs);
    }

    @Override
    public void showWalkingRoute(WalkingRouteLine walkingRoute) {
        WalkingRouteOverlay overlay = new WalkingRouteOverlay(mapView.getBaiduMap());
        overlay.setData(walkingRoute);
        mapView.showOverlayManager(overlay);
    }

    @Override
    public void showDrivingRoute(DrivingRouteLine drivingRoute) {
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(mapView.getBaiduMap());
        overlay.setData(drivingRoute);
        mapView.showOverlayManager(overlay);
    }

    @Override
    public void showMarker(String address, LatLng location) {
        TextView addressView = new TextView(this);
        addressView.setGravity(Gravity.CENTER);
        addressView.setText(address);
        mapView.showInfoWindow(new InfoWindow(addressView, location, -48));
    }

    @Override
    public void showLocation(LatLng latLng) {
        mapView.setCenter(latLng);
    }

    @Override
    public void showOverlay(ClusterItem item) {
        try {
            mapView.addOverlay(new MarkerOptions().position(item.getPosition())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pos)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void moveMapTo(double latitude, double longitude, float zoom) {
        mapView.moveMapTo(latitude, longitude, zoom);
    }

    @Override
    public void clearMap() {
        mapView.getBaiduMap().clear();
    }

    @Override
    public void clearOverlays() {
        mapView.clearOverlays();
    }

    @Override
    public void clearRoutes() {
        mapView.getBaiduMap().clear();
    }
}
