package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.baidu.mapapi.model.LatLng;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.loochadroid.utils.ads.LocationHelper.LocationCallback;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

/**
 * Map presenter that uses the Baidu map LatLng type for positions.
 */
public interface MapPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void reset();
    /**
     * The marker is given as an int resource id together with a LocationCallback.
     */
    void setMarker(int resId, LocationCallback callback);
    void moveTo(LatLng position);
    void setFirstListener(MapItemListener listener);
    /**
     * The first and second listeners take different callback types, defined below.
     */
    void setSecondListener(MapActionCallback callback);
    void setEnabled(boolean enabled);
    void showPopup(ClusterItem item);
    void release();

    /**
     * Called with the ClusterItem that was selected.
     */
    interface MapItemListener {
        void onItemSelected(ClusterItem item);
    }

    /**
     * Action callback with no arguments.
     */
    interface MapActionCallback {
        void onAction();
    }
}
