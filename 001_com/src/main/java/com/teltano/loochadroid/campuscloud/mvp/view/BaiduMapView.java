/*
 * Declares what a presenter can ask of a Baidu map screen: set my-location data, move the camera
 * to a latitude, longitude and zoom, and add or clear overlays. It also exposes the projection and
 * the MapView itself.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.teltano.mvp.view.IView;

public interface BaiduMapView extends IView {
    public void setMyLocationData(MyLocationData myLocationData);

    public void moveMapTo(double latitude, double longitude, float zoom);

    public void clearOverlays();

    public void onDestroy();

    /**
     * Callers must handle a checked Exception when adding an overlay.
     */
    public Overlay addOverlay(OverlayOptions options) throws Exception;

    public Projection getProjection();

    public MapView getMapView();
}
