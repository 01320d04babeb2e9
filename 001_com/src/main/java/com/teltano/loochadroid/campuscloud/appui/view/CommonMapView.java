/*
 * Hosts a Baidu MapView that is built in code with a fixed starting target and zoom, no zoom
 * controls and no overlook or rotate gestures, and pairs it with a CampusMapPresenter. The
 * presenter handles markers, overlay visibility, filters and centring. Camera changes and location
 * requests are wrapped in Runnables, posted to a Handler and recorded in pendingTasks. That lets
 * onDestroy cancel any still queued, and each task checks baiduMap for null because onDestroy
 * clears it. A location request first checks the GPS provider and may show a prompt offering the
 * system location settings before the locate task is posted.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MapPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusMapPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.BaiduMapView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ObserverSet;
import com.teltano.loochadroid.utils.ads.LocationHelper;

import java.util.List;
import java.util.Set;

public class CommonMapView extends BaseLayout<MapPresenter<BaiduMapView>> implements BaiduMapView {
    /**
     * Tasks are added here after being posted and are only cleared in onDestroy, which first
     * removes each one from the handler.
     */
    private Set<Runnable> pendingTasks = new ObserverSet<Runnable>();
    private MapView mapView;
    BaiduMap baiduMap;
    /**
     * Loaded from the stored preference in initView and set again when the GPS prompt is
     * dismissed; once true, checkGpsAndLocate posts the locate task without prompting.
     */
    boolean gpsDialogDismissed = false;
    /**
     * Bound to the Looper of the thread that constructs the view, so every posted task runs on
     * that thread.
     */
    private Handler handler = new Handler();

    public CommonMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CommonMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonMapView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Reading the preference here means a prompt dismissed by an earlier instance of this
        // view, with its box left checked, is not shown again.
        gpsDialogDismissed = ApplicationUtil.getLoochaBoolean(getContext(), "store_not_show_gps_dialog");
        MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
        mapStatusBuilder.target(new LatLng(32.04773, 118.790797));
        mapStatusBuilder.zoom(6);
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.mapStatus(mapStatusBuilder.build());
        mapOptions.zoomControlsEnabled(false);
        mapOptions.overlookingGesturesEnabled(false);
        mapOptions.rotateGesturesEnabled(false);
        // The options must be complete before construction because they are passed to the MapView
        // constructor.
        mapView = new MapView(context, mapOptions);
        baiduMap = mapView.getMap();
        addView(mapView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The presenter is set only after baiduMap exists, because the presenter methods used
        // later act on this view's map.
        MapPresenter<BaiduMapView> presenterImpl = new CampusMapPresenter();
        setPresenter(presenterImpl);
    }

    public BaiduMap getBaiduMap() {
        return baiduMap;
    }

    public void setOnMapClickListener(BaiduMap.OnMapClickListener onMapClickListener) {
        if (null != baiduMap){
            baiduMap.setOnMapClickListener(onMapClickListener);
        }
    }

    public void setOnMapStatusChangeListener(BaiduMap.OnMapStatusChangeListener listener) {
        if (null != baiduMap){
            baiduMap.setOnMapStatusChangeListener(listener);
        }
    }

    @Override
    public MapView getMapView() {
        return mapView;
    }

    @Override
    public Projection getProjection() {
        // Throws NullPointerException after onDestroy, because baiduMap is then null.
        return baiduMap.getProjection();
    }

    public void setZoom(float level) {
        // Levels at or below 3 or at or above 19 are ignored without notice: 3 and 19 are
        // rejected, while 3.5 and 18.9 are applied.
        if (level <= 3 || level >= 19) {
            return;
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(level);
        // AnimateStatusTask animates the change over 100 ms rather than jumping.
        SetStatusTask setStatusTask = new AnimateStatusTask(mapStatusUpdate);
        // Posting defers the change to a later turn of the handler; recording it lets onDestroy
        // cancel it if the view is destroyed before it runs.
        handler.post(setStatusTask);
        pendingTasks.add(setStatusTask);
    }

    public void moveToLocation(double lat, double lng) {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
        SetStatusTask setStatusTask = new AnimateStatusTask(mapStatusUpdate);
        handler.post(setStatusTask);
        pendingTasks.add(setStatusTask);
    }

    @Override
    public void moveMapTo(double lat, double lng, float level) {
        if (level <= 3 || level >= 19) {
            return;
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), level);
        // Unlike setZoom and moveToLocation, this uses the plain SetStatusTask, so the map jumps
        // to the target without animation.
        SetStatusTask setStatusTask = new SetStatusTask(mapStatusUpdate);
        handler.post(setStatusTask);
        pendingTasks.add(setStatusTask);
    }

    public void setMyLocationEnabled(boolean enabled){
        baiduMap.setMyLocationEnabled(enabled);
    }

    /**
     * 根据传入的位置信息，算出最适合此地图级别
     */
    public void zoomToBounds(List<LatLng> locations) {
        // A null or empty list leaves the camera unchanged.
        if (null == locations || locations.isEmpty()) {
            return;
        }
        // The bounds grow to cover every point, and newLatLngBounds then fits the camera to them
        // with an animation.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng target : locations) {
            builder.include(target);
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        SetStatusTask setStatusTask = new AnimateStatusTask(mapStatusUpdate);
        handler.post(setStatusTask);
        pendingTasks.add(setStatusTask);
    }

    public void requestLocation(LocationHelper.LocationCallback callback) {
        // The -1 here and the 0 in requestLocationNow reach the presenter's setMarker unchanged
        // through LocateTask.
        checkGpsAndLocate(-1, callback);
    }

    public void requestLocationNow(LocationHelper.LocationCallback callback) {
        checkGpsAndLocate(0, callback);
    }

    void postLocationTask(int availability, LocationHelper.LocationCallback callback) {
        LocateTask locateTask = new LocateTask(availability, callback);
        handler.post(locateTask);
        pendingTasks.add(locateTask);
    }

    @Override
    public void setMyLocationData(MyLocationData locData){
        if (null != baiduMap){
            baiduMap.setMyLocationData(locData);
        }
    }

    public void refresh() {
        getPresenter().reset();
    }

    @Override
    public Overlay addOverlay(OverlayOptions options) throws Exception {
        // Returns null once onDestroy has cleared the map, so callers must handle a null overlay.
        if (null == baiduMap) {
            return null;
        }
        return baiduMap.addOverlay(options);
    }

    public void showInfoWindow(InfoWindow window){
        baiduMap.showInfoWindow(window);
    }

    public void setOnOverlayClickListener(MapPresenter.MapItemListener listener) {
        if (null != baiduMap) {
            getPresenter().setFirstListener(listener);
            // The presenter itself is installed as the marker listener and must implement
            // BaiduMap.OnMarkerClickListener, or this cast throws ClassCastException; it receives
            // the item listener first.
            baiduMap.setOnMarkerClickListener((BaiduMap.OnMarkerClickListener) getPresenter());
        }
    }

    public void setOnOverlayShowCallback(MapPresenter.MapActionCallback callback) {
        getPresenter().setSecondListener(callback);
    }

    public void setOverlayVisible(boolean visible) {
        getPresenter().setEnabled(visible);
    }

    public void setOverlayFilter(ClusterItem preTag) {
        getPresenter().showPopup(preTag);
    }

    public void setCenter(LatLng latLng) {
        getPresenter().moveTo(latLng);
    }


    @Override
    public void clearOverlays() {
        if (null != baiduMap) {
            // The presenter is released even when the map is already gone, so its own overlay
            // state is reset either way.
            baiduMap.clear();
        }
        getPresenter().release();
    }

    @Override
    public void onDestroy() {
        if (null != baiduMap) {
            // Cleanup order: turn off the location layer, destroy the MapView, cancel the queued
            // tasks, then null the map so later calls see a destroyed view.
            baiduMap.setMyLocationEnabled(false);
        }
        if (null != mapView){
            // An exception from mapView.onDestroy does not stop the remaining cleanup.
            try {
                mapView.onDestroy();
            }catch (Exception e){

            }
        }
        for (Runnable task : pendingTasks) {
            handler.removeCallbacks(task);
        }
        pendingTasks.clear();
        baiduMap = null;
    }

    public void showOverlayManager(OverlayManager overlayManager) {
        // Overlays must be on the map before zoomToSpan so that the span covers them.
        overlayManager.addToMap();
        overlayManager.zoomToSpan();
    }

    class LocateTask implements Runnable {
        int locateType;
        LocationHelper.LocationCallback locateCallback;

        public LocateTask(int locateType, LocationHelper.LocationCallback callback) {
            this.locateType = locateType;
            this.locateCallback = callback;
        }

        @Override
        public void run() {
            if (null != baiduMap) {
                // The presenter receives the locate type and callback before the location layer is
                // enabled.
                getPresenter().setMarker(locateType, locateCallback);
                baiduMap.setMyLocationEnabled(true);
                // NORMAL mode with direction off and a null custom icon shows the default location
                // marker without a heading arrow or camera following.
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL, false, null));
            }
        }
    }

    private void checkGpsAndLocate(final int locateType, final LocationHelper.LocationCallback callback) {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            // With GPS on, or the prompt already dismissed, the task is posted straight away;
            // otherwise the prompt is shown and the task is posted from its dismiss listener.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || gpsDialogDismissed){
                postLocationTask(locateType, callback);
            } else {
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_gps_dialog_body, null);
                final CheckBox scheduleCheckBox = (CheckBox) dialogView.findViewById(R.id.id_check);
                scheduleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                });
                // Because the box starts checked, dismissing the prompt without touching it stores
                // true, and later instances skip the prompt.
                scheduleCheckBox.setChecked(true);
                final CustomDialog gpsDialog = new CustomDialog.Builder(getContext()).setCustomView(dialogView).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The cast requires the view's context to be an Activity.
                        CampusActivityManager.launchIntentForResult((Activity)getContext(), intent, 0);
                    }
                }).setNegativeButtonRes(R.string.cancel, null).build();
                gpsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every dismissal, whether by OK, Cancel or back, saves the box state and
                        // still posts the locate task, so locating goes ahead even if GPS stays
                        // off.
                        ApplicationUtil.setLoochaBoolean(getContext(), "store_not_show_gps_dialog", scheduleCheckBox.isChecked());
                        gpsDialogDismissed = true;
                        postLocationTask(locateType, callback);
                    }
                });
                gpsDialog.show();
            }
        } catch (Exception e) {
            // Only a SecurityException is reported to the user and the callback, with code -300;
            // other exceptions are only printed.
            if (e instanceof SecurityException) {
                ToastUtil.show(getContext(), getContext().getString(R.string.please_open_location_permission_for_hi_student, getContext().getString(R.string.app_name)), Toast.LENGTH_SHORT, 1);
                if (null != callback) {
                    callback.onLocationError(-300);
                }
            }
            e.printStackTrace();
        }

    }

    class SetStatusTask implements Runnable {
        protected MapStatusUpdate mapStatusUpdate;

        public SetStatusTask(MapStatusUpdate mapStatusUpdate) {
            this.mapStatusUpdate = mapStatusUpdate;
        }

        @Override
        public void run() {
            if (null != baiduMap) {
                baiduMap.setMapStatus(mapStatusUpdate);
            }
        }
    }

    class AnimateStatusTask extends SetStatusTask {

        public AnimateStatusTask(MapStatusUpdate mapStatusUpdate) {
            super(mapStatusUpdate);
        }

        @Override
        public void run() {
            if (null != baiduMap) {
                // The update is animated over 100 ms instead of applied at once as in
                // SetStatusTask.
                baiduMap.animateMapStatus(mapStatusUpdate, 100);
            }
        }
    }

    public void takeSnapshot(BaiduMap.SnapshotReadyCallback snapshotReadyCallback) {
        // Throws NullPointerException after onDestroy, because baiduMap is then null.
        baiduMap.snapshot(snapshotReadyCallback);
    }
}
