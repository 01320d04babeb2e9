/*
 * Combines Baidu map status change callbacks and LocationHelper location callbacks into one
 * view-bound presenter, so a single object handles both.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.baidu.mapapi.map.BaiduMap;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface MapStatusPresenter<V extends IView> extends BaiduMap.OnMapStatusChangeListener, LocationHelper.LocationCallback, BaseViewPresenter<V> {
}
