/*
 * Shows the user's location and a route on a Baidu map, with a radar animation at the location,
 * and closes itself when no location arrives within thirty seconds. UserLocationPresenter is set
 * in onCreate, receives the map view's presenter as a sub-presenter and listens to map status
 * changes. onResume asks the map for a location on its behalf. The MapRouteView methods are the
 * callbacks that draw routes, move the radar, hide it and cancel the timeout. One Handler runs
 * both the timeout task and the delayed radar task.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.campuscloud.mvp.view.MapRouteView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MapStatusPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserLocationPresenter;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.loochadroid.ui.widget.RadarView;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActHeartbeat extends ActSlidingBase<MapStatusPresenter<MapRouteView>> implements MapRouteView {
    CommonMapView mapView;

    RadarView radarView;
    private Handler handler = new Handler();
    private RadarShowTask radarTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_heart_beat);
        setTitleResource(R.string.heart_beat_distance);
        mapView = (CommonMapView) findViewById(R.id.id_map_view);
        radarView = (RadarView) findViewById(R.id.id_gps);
        setPresenter(new UserLocationPresenter());
        getPresenter().addSubPresenter(mapView.getPresenter());
        mapView.setOnMapStatusChangeListener(getPresenter());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 30 * 1000 ms is thirty seconds. The timeout is posted on every start, and onStop removes
        // it through clearRoute, so each return to the page opens a fresh thirty-second window.
        scheduleTimeout(30 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A location is requested on every resume, with the presenter as the receiver.
        mapView.requestLocation(getPresenter());
    }

    @Override
    protected void onPause() {
        mapView.refresh();
        super.onPause();
    }

    @Override
    protected void onStop() {
        clearRoute();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only the radar task is removed here; onStop has already removed the timeout through
        // clearRoute.
        if (radarTask != null) handler.removeCallbacks(radarTask);
        super.onDestroy();
    }

    // Closes the page when no location arrived in time
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The application context is used for the toast because the activity finishes
            // immediately afterwards.
            ToastHelper.showToast(LoochaApplication.getInstance(), R.string.get_location_timeout, Toast.LENGTH_SHORT);
            finish();
        }
    };

    public void scheduleTimeout(long timeout) {
        handler.postDelayed(timeoutTask, timeout);
    }

    @Override
    public void clearRoute() {
        // Removing the timeout callback is all this does. It draws and clears nothing on the map,
        // and any call cancels the pending timeout.
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    public void showRoute(LatLng start, LatLng end, boolean centerToSelf) {
        mapView.setVisibility(View.VISIBLE);
        List<LatLng> latLngs = new ArrayList<LatLng>();
        latLngs.add(start);
        latLngs.add(end);
        // Only the two end points are used: the map zooms so that both start and end fit on
        // screen.
        mapView.zoomToBounds(latLngs);
    }

    /**
     * Walking route overlay whose start marker is a transparent drawable, so no start pin shows,
     * and whose end marker is the heart icon. The driving overlay below does the same.
     */
    static class WalkingRouteMarkerOverlay extends WalkingRouteOverlay {
        private BitmapDescriptor startMarker = BitmapDescriptorFactory.fromResource(R.drawable.transparent);
        private BitmapDescriptor terminalMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_heart);

        public WalkingRouteMarkerOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return startMarker;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return terminalMarker;
        }
    }

    @Override
    public void showWalkingRoute(WalkingRouteLine walkingRouteLine) {
        // A fresh overlay is built for each route and handed to the map view to display.
        WalkingRouteOverlay overlay = new WalkingRouteMarkerOverlay(mapView.getBaiduMap());
        overlay.setData(walkingRouteLine);
        mapView.showOverlayManager(overlay);
    }

    static class DrivingRouteMarkerOverlay extends DrivingRouteOverlay {
        private BitmapDescriptor startMarker = BitmapDescriptorFactory.fromResource(R.drawable.transparent);
        private BitmapDescriptor terminalMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_heart);

        public DrivingRouteMarkerOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return startMarker;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return terminalMarker;
        }
    }

    @Override
    public void showDrivingRoute(DrivingRouteLine drivingRouteLine) {
        DrivingRouteOverlay overlay = new DrivingRouteMarkerOverlay(mapView.getBaiduMap());
        overlay.setData(drivingRouteLine);
        mapView.showOverlayManager(overlay);
    }

    @Override
    public void showPopup(ClusterItem item) {
        // The item becomes the overlay filter and the overlay is hidden.
        mapView.setOverlayFilter(item);
        mapView.setOverlayVisible(false);
    }

    @Override
    public void showLocation(LatLng ll) {
        // A pending radar task is cancelled first, so when several locations arrive within 300 ms
        // only the last one is shown.
        if (radarTask != null) {
            handler.removeCallbacks(radarTask);
        }
        radarTask = new RadarShowTask(ll);
        handler.postDelayed(radarTask, 300);
    }

    @Override
    public void resetMap() {
        if (radarView != null) {
            // INVISIBLE hides the radar but keeps its layout space.
            radarView.setVisibility(View.INVISIBLE);
        }
    }

    class RadarShowTask implements Runnable {
        private LatLng ll;

        public RadarShowTask(LatLng ll) {
            this.ll = ll;
        }

        @Override
        public void run() {
            // If the map has no projection yet, the radar is not shown for this location and
            // nothing retries it.
            if (mapView == null || mapView.getProjection() == null) {
                return;
            }
            // The location is converted to screen pixels so the radar is drawn over that point on
            // the map.
            Point p = mapView.getProjection().toScreenLocation(ll);
            radarView.setVisibility(View.VISIBLE);
            radarView.showAt(p.x, p.y);
        }
    }
}
