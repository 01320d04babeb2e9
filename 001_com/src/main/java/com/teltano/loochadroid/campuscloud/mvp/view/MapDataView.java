/*
 * Plain view fed String-to-Object maps per int type, from cache or network, with readiness and
 * visibility hooks.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IView;

import java.util.Map;

public interface MapDataView extends IView {

    void showMapData(int type, Map<String, Object> values, boolean fromCache);

    void updateMapData(int type, Map<String, Object> netValues);

    boolean isMapReady();

    void setMapVisible(boolean isVisible);
}
