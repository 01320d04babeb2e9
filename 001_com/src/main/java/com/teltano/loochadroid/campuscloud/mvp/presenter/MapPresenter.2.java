package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.baidu.mapapi.map.BaiduMap;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IView;

/**
 * Implements the Baidu map status, map item and location callbacks itself, so one object can serve
 * as each listener.
 */
public interface MapPresenter<V extends IView> extends BaiduMap.OnMapStatusChangeListener, MapItemPresenter.MapItemListener, LocationHelper.LocationCallback , DataLoadingPresenter<V> {
	void setZoom(int zoom);
}
