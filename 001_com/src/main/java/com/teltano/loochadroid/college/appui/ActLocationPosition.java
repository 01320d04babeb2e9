/*
 * Lets the user pick a location on a map in the upper half of the screen, which has a fixed marker
 * at its center, with a list of nearby points of interest below it. The presenter gets location
 * and map-status callbacks and drives this view through showLoading, startMarkerAnimation and
 * showPoiList. Only a non-empty list sets locationReady. The send item then snapshots the map,
 * with the presenter as callback, behind a progress dialog. Tapping a row moves the map to that
 * point while the status listener is detached, and refreshMapRunnable attaches it again 300 ms
 * later.
 */
package com.teltano.loochadroid.college.appui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.PoiInfo;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.college.mvp.view.LocationPositionView;
import com.teltano.loochadroid.college.mvp.presenter.LocationPositionPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.LocationPositionPresenterImpl;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.util.ToastUtil;

import java.util.List;

public class ActLocationPosition extends ActSlidingBase<LocationPositionPresenter<LocationPositionView>> implements View.OnClickListener,
    LocationPositionView {

  CommonMapView mapView;
  private ListView resultList;
  ImageView centerMarker;
  private View headLoading;
  private View bottomLoading;
  private PoiAdapter positionAdapter;
  private TranslateAnimation markerBounceAnimation;
  private ProgressDialog progressDialog;
  /**
   * True only between a non-empty showPoiList and the next showLoading or send, so sending
   * requires a loaded list.
   */
  private boolean locationReady = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleResource(R.string.location_position);
    addPopupTextItem(R.id.id_send,getString(R.string.send));
    setBodyLayout(R.layout.layout_location_position_new);
    resultList = (ListView) findViewById(R.id.id_list_view);
    mapView = (CommonMapView) findViewById(R.id.id_map_view);
    headLoading = findViewById(R.id.id_loading_head);
    bottomLoading = findViewById(R.id.id_loading_bottom);

    // 调整布局高度为屏幕一半
    mapView.getLayoutParams().height = (AppContext.getInstance().getScreenHeight() - DensityUtil.dpToPx(40f)) / 2;

    // 加上定位图标
    centerMarker =  new ImageView(this);
    centerMarker.setImageResource(R.drawable.ic_location_selection);
    RelativeLayout.LayoutParams markerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    markerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    // The marker is centered in the map view and does not move with the map, so the map's center
    // is the point being picked.
    mapView.addView(centerMarker, markerLayoutParams);

    positionAdapter = new PoiAdapter(this);
    resultList.setAdapter(positionAdapter);
    setPresenter(new LocationPositionPresenterImpl());
    // The presenter receives the map's own presenter, and startLocate below gets this presenter as
    // its callback.
    getPresenter().setMapPresenter(mapView.getPresenter());

    ToastUtil.show(ActLocationPosition.this, R.string.get_location_position, Toast.LENGTH_SHORT);

    syncMapListener();
    mapView.startLocate(getPresenter());
    findViewById(R.id.id_refresh).setOnClickListener(this);
  }

  private void showProgress() {
    if (progressDialog == null) {
      progressDialog = AppDelegate.getInstance().createProgressDialog(this);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMax(100);
      progressDialog.setCancelable(true);
      progressDialog.setCanceledOnTouchOutside(false);
    }
    progressDialog.show();
  }

  @Override
  public int getThemeId() {
    return R.style.WhiteBgTheme;
  }

  @Override
  public void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void setLocationReady(boolean ready) {
    locationReady = ready;
  }

  public boolean isLocationReady() {
    return locationReady;
  }

  @Override
  public void onItemSelected(int id) {
    if (isLocationReady()) {
      showProgress();
      // The flag is cleared before the snapshot, so a second tap while the snapshot is pending
      // shows the location-info toast instead of starting another. The cast requires the presenter
      // to implement BaiduMap.SnapshotReadyCallback.
      setLocationReady(false);
      mapView.snapshot((BaiduMap.SnapshotReadyCallback) getPresenter());
    } else {
      ToastUtil.show(this, R.string.get_location_info, Toast.LENGTH_SHORT, 1);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.id_refresh) {
      mapView.startLocate(getPresenter());
    }
  }

  @Override
  public void setMapZoom(float zoom) {
    mapView.setZoom(zoom);
    mapView.setMyLocationEnabled(false);
  }

  @Override
  public void showLoading() {
    // Starts a new search state. clear() also resets the selected row to 0. The list is hidden,
    // both loading views are shown and the marker's bounce is stopped.
    setLocationReady(false);
    positionAdapter.clear();
    resultList.setVisibility(View.INVISIBLE);
    headLoading.setVisibility(View.VISIBLE);
    bottomLoading.setVisibility(View.VISIBLE);
    centerMarker.clearAnimation();
  }

  @Override
  public void startMarkerAnimation() {
    if (markerBounceAnimation == null) {
      // Built once. It moves the marker up by 30% of its own height over 400 ms, and because
      // REVERSE mode repeats once, it then moves back down over another 400 ms.
      markerBounceAnimation = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, -0.3f
      );
      markerBounceAnimation.setRepeatMode(Animation.REVERSE);
      markerBounceAnimation.setRepeatCount(1);
      markerBounceAnimation.setDuration(400);
    }
    centerMarker.startAnimation(markerBounceAnimation);
  }

  @Override
  public void showPoiList(List<PoiInfo> data) {
    resultList.setVisibility(View.VISIBLE);
    // The bottom loading view is hidden even for a null or empty result. In that case the head
    // loading view stays visible and locationReady stays false.
    bottomLoading.setVisibility(View.INVISIBLE);
    if (positionAdapter != null) {
      positionAdapter.clear();
      if (data != null) {
        for (PoiInfo poiInfo : data) {
          positionAdapter.add(poiInfo);
        }
      }
      if (data != null && !data.isEmpty()) {
        setLocationReady(true);
        headLoading.setVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  public void onLocationFailed(int errorCode) {
    // Posted through the map view so the toast and the listener change run on the UI thread. After
    // a failure, map taps go to the presenter.
    mapView.post(new Runnable() {
      @Override
      public void run() {
        ToastUtil.show(ActLocationPosition.this, R.string.get_location_error, Toast.LENGTH_SHORT);
        mapView.setOnMapClickListener(getPresenter());
      }
    });
  }

  @Override
  public PoiInfo getSelectedPoi() {
    return positionAdapter.getSelectedItem();
  }

  class PoiAdapter extends ArrayAdapter<PoiInfo> implements View.OnClickListener {

    /**
     * Index of the highlighted row. It is 0 after construction and after every clear, which is the
     * row labelled as my location.
     */
    private int selectedIndex = 0;

    public PoiAdapter(Context context) {
      super(context, R.layout.layout_location_position_item_new, R.id.id_location_position_name);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View root = super.getView(position, convertView, parent);
      PoiViewHolder holder = (PoiViewHolder) root.getTag();
      if (holder == null) {
        holder = new PoiViewHolder();
        holder.group = root.findViewById(R.id.id_location_position_group);
        holder.nameView = (TextView) root.findViewById(R.id.id_location_position_name);
        holder.addressView = (TextView) root.findViewById(R.id.id_location_position_address);
        holder.selectedView = root.findViewById(R.id.id_location_position_selected);
      }
      PoiInfo poi = getItem(position);
      // Row 0 always shows the my-location string in place of the POI's name; its address is still
      // shown.
      holder.nameView.setText((position == 0) ? getContext().getString(R.string.str_my_location) : poi.name);
      holder.addressView.setText(poi.address);
      if (position != selectedIndex) {
        holder.nameView.setTextColor(0xff282828);
        holder.selectedView.setVisibility(View.GONE);
      } else {
        holder.nameView.setTextColor(0xff21bacb);
        holder.selectedView.setVisibility(View.VISIBLE);
      }
      holder.group.setOnClickListener(this);
      // The row position is stored on the clickable group so that onClick knows which item was
      // tapped.
      holder.group.setTag(R.id.id_position, position);
      return root;
    }

    @Override
    public void onClick(View v) {
      int position = (Integer) v.getTag(R.id.id_position);
      selectedIndex = position;
      PoiInfo poi = getItem(position);
      // Removing the status listener before the move keeps this move from reaching the presenter.
      // Removing any pending runnable before posting means rapid taps reattach the listener only
      // 300 ms after the last tap.
      mapView.setOnMapStatusChangeListener(null);
      mapView.moveTo(poi.location.latitude, poi.location.longitude);
      notifyDataSetChanged();

      // 稍后恢复地图状态监听
      handler.removeCallbacks(refreshMapRunnable);
      handler.postDelayed(refreshMapRunnable, 300);
    }

    public PoiInfo getSelectedItem() {
      // On an empty adapter getItem throws, so this must only be called after a non-empty list;
      // onItemSelected ensures that through locationReady.
      return getItem(selectedIndex);
    }

    @Override
    public void clear() {
      super.clear();
      selectedIndex = 0;
    }

  }

  public static class PoiViewHolder {
    View group;
    TextView nameView;
    TextView addressView;
    View selectedView;
  }

  public void syncMapListener() {
    mapView.setOnMapStatusChangeListener(getPresenter());
  }

  Handler handler = new Handler();

  Runnable refreshMapRunnable = new Runnable() {
    @Override
    public void run() {
      syncMapListener();
    }
  };

}
