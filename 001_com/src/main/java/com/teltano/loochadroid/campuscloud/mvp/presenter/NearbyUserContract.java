package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface NearbyUserContract<V extends IView> extends BaseViewPresenter<V> {
    void onError(int requestCode);
    void onMapStatusChange(MapStatus mapStatus);
    void onMapStatusChangeFinish(MapStatus mapStatus);
    void onMapStatusChangeStart(MapStatus mapStatus);
    void onMarkerClick(MapOverlayItem overlay);
    void onOverlayShow();
    void onResult(int requestCode, int hideFlag, Object data);
    void onViewReady();
    void openGroupPickup();
    void refreshNearby();
    void setGender(int gender);
    void setupMap();
    void unregisterMapListener();
}
