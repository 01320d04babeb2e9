package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.loochadroid.utils.ads.LocationInfo;

public interface IRouteMapPresenter<V extends IView> extends BaseViewPresenter<V> {
    void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult);
    void onGetTransitRouteResult(TransitRouteResult transitRouteResult);
    void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult);
    void onItemSelected(ClusterItem clusterItem);
    void onLocationError(int location_error);
    void onMapStatusChange(MapStatus mapStatus);
    void onMapStatusChangeFinish(MapStatus mapStatus);
    void onMapStatusChangeStart(MapStatus mapStatus);
    void setSecondListener(LocationInfo locationInfo);
    void showProgressDialog(int messageId);
}
