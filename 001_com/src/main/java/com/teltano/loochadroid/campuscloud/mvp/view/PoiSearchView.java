/*
 * Declares a data-loading view for Baidu PoiInfo results. It shows and clears the list, selects by
 * position and reads the selected entry. It also handles search state, starting and stopping
 * locating, and a float zoom level.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.baidu.mapapi.search.core.PoiInfo;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface PoiSearchView extends IViewDataLoading {

	public void showPois(List<PoiInfo> poiInfos);

	public PoiInfo getSelectedPoi();

	public void setSearching(boolean isSearching);

	public void selectPoi(int position);

	public void setZoomLevel(float zoomLevel);

	public void stopLocating();

	public void clearPois();

	public void startLocating();
}
