package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.baidu.mapapi.model.LatLng;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationHelper.LocationCallback;
import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

/**
 * Map presenter that uses the Baidu map LatLng type for positions. It takes the location fixes it
 * asks for itself, so one object serves as presenter and location callback.
 */
public interface MapPresenter<V extends IView> extends ViewBoundPresenter<V>, DataLoadingPresenter<V>, LocationHelper.LocationCallback {
    void reset();
    /**
     * Sets how location fixes move the camera: -1 never, 0 on the next fix only, else on each fix.
     */
    void setZoom(int zoom);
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
