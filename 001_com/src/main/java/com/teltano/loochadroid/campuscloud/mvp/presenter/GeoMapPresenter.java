/*
 * Gathers Baidu map click, map status change, snapshot-ready and geocoder result callbacks,
 * together with LocationHelper location callbacks, into one presenter for a data-loading view, so
 * a single object can be registered for all of them.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface GeoMapPresenter<V extends IViewDataLoading> extends BaiduMap.OnMapClickListener,BaiduMap.OnMapStatusChangeListener,BaiduMap.SnapshotReadyCallback,
        OnGetGeoCoderResultListener,LocationHelper.LocationCallback,BaseViewPresenter<V> {
}
