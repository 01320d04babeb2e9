/*
 * A screen for picking a place to send. The top half is a map with a marker fixed at its centre,
 * and the bottom half lists nearby points of interest. MapLocationPresenter drives it through the
 * PoiSearchView callbacks. startLocating empties the list and shows the loading views, clearPois
 * bounces the marker, and showPois fills the adapter and marks results ready once the list is
 * non-empty. Tapping a row moves the map and unhooks the map status listener for 300 ms, so the
 * presenter does not see that move. Send only proceeds when results are ready; it then hands a map
 * snapshot to the presenter.
 */
package com.teltano.loochadroid.campuscloud.appui;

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
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GeoMapPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MapLocationPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PoiSearchView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.List;

public class ActLocationPosition extends ActSlidingBase<GeoMapPresenter<PoiSearchView>> implements View.OnClickListener,PoiSearchView {

    CommonMapView mapView;
    ImageView locationMarker;
    private ListView listView;
    private View loadingHead;
    private View loadingBottom;
    private PoiAdapter adapter;
    private TranslateAnimation markerAnimation;
	private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.location_position);
        addPopupTextItem(R.id.id_send, getString(R.string.send));
        setBodyLayout(R.layout.layout_location_position_new);
        listView = (ListView) findViewById(com.teltano.loochadroid.college.R.id.id_list_view);
        mapView = (CommonMapView) findViewById(R.id.id_map_view);
        loadingHead = findViewById(R.id.id_loading_head);
        loadingBottom = findViewById(R.id.id_loading_bottom);
        // The map gets half of the screen height left after 40dp is taken off. For example, a
        // 1920px screen at 3x density gives (1920 - 120) / 2 = 900px.
        mapView.getLayoutParams().height = (LoochaApplication.getScreenHeight() - ConvertUtil.convertDpToPixel(40.0f)) / 2;
        locationMarker = new ImageView(this);
        locationMarker.setImageResource(R.drawable.ic_location_selection);
        // CENTER_IN_PARENT pins the marker to the middle of the map view while the map pans
        // beneath it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mapView.addView(locationMarker, lp);
        adapter= new PoiAdapter(this);
        listView.setAdapter(adapter);
        // The presenter must be set here, before addSubPresenter, bindMapStatusListener and
        // requestLocationNow, because each of them calls getPresenter().
        setPresenter(new MapLocationPresenter());
        getPresenter().addSubPresenter(mapView.getPresenter());
        ToastHelper.showToast(this, R.string.get_location_position, Toast.LENGTH_SHORT);
        bindMapStatusListener();
        mapView.requestLocationNow(getPresenter());
        findViewById(R.id.id_refresh).setOnClickListener(this);
    }

	/**
	 * The dialog is built on first use only and then reused. Later calls just show it again.
	 */
	private void showProgressDialog() {
		if (progressDialog == null){
			progressDialog = AppDelegate.getInstance().createProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMax(100);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

    @Override
    public int getThemeResId() {
        return R.style.WhiteBgTheme;
    }

	@Override
	public void stopLocating() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * This is true only after showPois receives a non-empty list. startLocating and onItemSelected
	 * reset it to false.
	 */
	private boolean resultReady = false;

    @Override
	public void setSearching(boolean resultReady) {
		this.resultReady = resultReady;
	}
	public boolean isResultReady(){
		return resultReady;
	}

    @Override
    public void onItemSelected(int index) {
		// Clearing the flag before the snapshot turns a second tap into the "getting info" toast
		// until showPois sets it again. The cast requires the presenter to implement
		// SnapshotReadyCallback.
		if (isResultReady()){
			showProgressDialog();
			setSearching(false);
	    	mapView.takeSnapshot((BaiduMap.SnapshotReadyCallback) getPresenter());
		}else{
			ToastHelper.showToastWithDuration(this, R.string.get_location_info, Toast.LENGTH_SHORT, 1);
		}
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_refresh) {
            mapView.requestLocationNow(getPresenter());
        }
    }

    @Override
    public void setZoomLevel(float zoomLevel) {
        mapView.setZoom(zoomLevel);
        // Setting a zoom level also turns off the map's own my-location display.
        mapView.setMyLocationEnabled(false);
    }

    @Override
    public void startLocating() {
		// A new search hides the list, shows both loading views and stops any marker bounce.
		// adapter.clear also resets the selection to row 0.
		setSearching(false);
		adapter.clear();
        listView.setVisibility(View.INVISIBLE);
        loadingHead.setVisibility(View.VISIBLE);
        loadingBottom.setVisibility(View.VISIBLE);
        locationMarker.clearAnimation();
    }

    @Override
    public void clearPois() {
        // The bounce moves the marker up by 30% of its own height over 400 ms and then plays in
        // reverse once, so up and back takes 800 ms. The animation is built once and reused.
        if (markerAnimation == null) {
            markerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.3f);
            markerAnimation.setRepeatMode(Animation.REVERSE);
            markerAnimation.setRepeatCount(1);
            markerAnimation.setDuration(400);
        }
        locationMarker.startAnimation(markerAnimation);
    }

    @Override
    public void showPois(List<PoiInfo> poiInfoList) {
        // The bottom loader is hidden on every call, but the head loader only goes once a
        // non-empty list arrives. A null list leaves the adapter unchanged.
        listView.setVisibility(View.VISIBLE);
        loadingBottom.setVisibility(View.INVISIBLE);
        if (adapter != null && poiInfoList != null) {
            adapter.clear();
            for (PoiInfo model : poiInfoList) {
                adapter.add(model);
            }
			if (!poiInfoList.isEmpty()){
				setSearching(true);
				loadingHead.setVisibility(View.INVISIBLE);
			}
        }
    }

    @Override
    public void selectPoi(final int position) {
		// The position is not used. Posting to the map view runs the toast and the click-listener
		// hookup on the view's thread.
		mapView.post(new Runnable() {
			@Override
			public void run() {
				ToastHelper.showToast(ActLocationPosition.this,R.string.get_location_error,Toast.LENGTH_SHORT);
				mapView.setOnMapClickListener(getPresenter());
			}
		});

    }

    @Override
    public PoiInfo getSelectedPoi() {
        // This returns the row at the adapter's selected index, which is 0 after every clear.
        // getItem(0) on an empty list throws, which onItemSelected avoids by checking resultReady.
        return adapter.getSelectedItem();
    }


    /**
     * The field initialiser runs while the activity is constructed, so the Handler posts back to
     * that thread. refreshRunnable restores the map status listener after a row tap.
     */
    Handler handler = new Handler();
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            bindMapStatusListener();
        }
    };

    public void bindMapStatusListener() {
        mapView.setOnMapStatusChangeListener(getPresenter());
    }

	/**
	 * Row 0 is labelled with the "my location" string instead of its own name. The selected row is
	 * drawn highlighted with its check view shown.
	 */
	class PoiAdapter extends ArrayAdapter<PoiInfo> implements View.OnClickListener {
        private int selectedIndex = 0;

        public PoiAdapter(Context context) {
            super(context, R.layout.layout_location_position_item_new, R.id.id_location_position_name);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses the row and sets the name text from the item. The
            // lines below overwrite that text.
            convertView = super.getView(position, convertView, parent);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.groupView = convertView.findViewById(R.id.id_location_position_group);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_location_position_name);
                holder.addressView = (TextView) convertView.findViewById(R.id.id_location_position_address);
                holder.selectedView = convertView.findViewById(R.id.id_location_position_selected);
            }
            PoiInfo model = getItem(position);
            if (model != null) {
                holder.nameView.setText(position != 0 ? model.name : getContext().getString(R.string.str_my_location));
                holder.addressView.setText(model.address);
                if (position != selectedIndex) {
                    holder.nameView.setTextColor(0xFF282828);
                    holder.selectedView.setVisibility(View.GONE);
                } else {
                    holder.nameView.setTextColor(0xFF21BACB);
                    holder.selectedView.setVisibility(View.VISIBLE);
				}
				// The row's position is stored on its group view so that the single shared click
				// listener can tell which row was tapped.
				holder.groupView.setOnClickListener(this);
                holder.groupView.setTag(R.id.id_position, position);
            }
            return convertView;
        }

		@Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.id_position);
            selectedIndex = position;
            PoiInfo model = getItem(position);
            // The listener is dropped so the programmatic move is not reported to the presenter.
            // removeCallbacks followed by postDelayed means rapid taps rebind only once, 300 ms
            // after the last tap.
            mapView.setOnMapStatusChangeListener(null);
            mapView.moveToLocation(model.location.latitude, model.location.longitude);
            notifyDataSetChanged();
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 300);
		}

		public PoiInfo getSelectedItem() {
            return getItem(selectedIndex);

        }

        @Override
        public void clear() {
            super.clear();
            selectedIndex = 0;
        }
    }

    static class ViewHolder {
        View groupView;
        TextView nameView;
        TextView addressView;
        View selectedView;
    }
}
