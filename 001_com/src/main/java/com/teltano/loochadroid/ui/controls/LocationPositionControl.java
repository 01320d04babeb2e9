/*
 * A place picker embedded in an Activity: init starts the map presenter and requests the current
 * position, and a location delivered through setSecondListener becomes selectedLocation and is
 * reverse geocoded so the list shows the places around it. Typing in the search box schedules a
 * keyword search within 5000 m of selectedLocation once input has paused for 800 ms, and its
 * results replace the list. If locating fails, map taps enable manual choice of selectedLocation
 * instead. Tapping a list row returns that place's name and coordinates to the host Activity as
 * string extras and finishes it. The host is expected to call resumeMap, pauseMap and destroyMap
 * from its own lifecycle.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MapPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;

import java.util.List;

/**
 * Acts as its own list-click, map-click, geocoder, POI-search and location listener, so every
 * asynchronous result lands back on this view's fields.
 */
public class LocationPositionControl extends RCLinearLayout implements
        AdapterView.OnItemClickListener,
        BaiduMap.OnMapClickListener,
        OnGetGeoCoderResultListener,
        OnGetPoiSearchResultListener,
        LocationHelper.LocationCallback {

    public LocationPositionControl(Context context) {
        super(context);
    }

    public LocationPositionControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationPositionControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout must contain id_input_text, id_list_view and id_map_view, since init casts and
     * uses each of them without null checks.
     */
    @Override
    public int getInflateLayout() {
        return R.layout.layout_location_position;
    }

    EditText searchInput;
    CommonMapView mapView;
    /**
     * Centre for both reverse geocoding and nearby search; null until a location arrives or the
     * map is tapped, and set back to null by onLocationError, which makes searchRunnable do
     * nothing.
     */
    LocationInfo selectedLocation;
    private ListView resultList;
    private LocationPositionControl.AdapterLocationPosition resultAdapter;
    /**
     * Both search objects are created with the view, get their listeners in init and are released
     * in destroyMap.
     */
    private GeoCoder geoCoder = GeoCoder.newInstance();
    PoiSearch poiSearch = PoiSearch.newInstance();

    /**
     * The geocoder and POI listeners are registered before the location request, so the reverse
     * geocode started by the first location result already has a receiver.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        setOrientation(LinearLayout.VERTICAL);
        searchInput = (EditText) findViewById(R.id.id_input_text);
        resultList = (ListView) findViewById(R.id.id_list_view);
        mapView = (CommonMapView) findViewById(R.id.id_map_view);
        resultAdapter = new LocationPositionControl.AdapterLocationPosition(getContext());
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // search once typing pauses
                removeCallbacks(searchRunnable);
                // Removing before reposting restarts the delay on every edit: typing five
                // characters quickly yields one search 800 ms after the last keystroke instead of
                // five.
                postDelayed(searchRunnable, 800);
            }
        });
        ToastHelper.showToast(getContext(), R.string.get_location_position, Toast.LENGTH_SHORT);
        geoCoder.setOnGetGeoCodeResultListener(this);
        poiSearch.setOnGetPoiSearchResultListener(this);
        getMapPresenter().onStart();
        // Passes this view as the callback, so a failed request ends up in onLocationError.
        mapView.requestLocationNow(this);
    }

    /**
     * Assumes the map view's presenter is a MapPresenter; any other presenter type throws
     * ClassCastException here.
     */
    private MapPresenter getMapPresenter() {
        return (MapPresenter) mapView.getPresenter();
    }

    public void resumeMap() {
        getMapPresenter().onResume();
    }

    public void pauseMap() {
        getMapPresenter().onPause();
    }

    /**
     * The pending search is cancelled first so it cannot run against poiSearch after it is
     * destroyed; the control is not reusable after this call.
     */
    public void destroyMap() {
        removeCallbacks(searchRunnable);
        getMapPresenter().onDestroy();
        poiSearch.destroy();
        geoCoder.destroy();
    }

    /**
     * Runs on the view's thread via postDelayed; an empty query is still sent as an empty keyword,
     * while a null selectedLocation skips the search entirely.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (selectedLocation != null) {
                String key = searchInput.getText().toString();
                PoiNearbySearchOption option = new PoiNearbySearchOption();
                option.location(selectedLocation.toLatLng());
                option.radius(5000);
                option.keyword(key);
                poiSearch.searchNearby(option);
            }
        }
    };

    /**
     * Centres the map on the current selection and asks for its address; the answer arrives later
     * in onGetReverseGeoCodeResult.
     */
    private void reverseGeoCodeSelected() {
        if (selectedLocation != null) {
            LatLng location = selectedLocation.toLatLng();
            mapView.setCenter(location);
            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
            option.location(location);
            geoCoder.reverseGeoCode(option);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    /**
     * Replaces the list with the places around the reverse-geocoded point; a null result or null
     * POI list leaves the current entries untouched and shows no message.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (resultAdapter != null && result != null && result.getPoiList() != null) {
            List<PoiInfo> list = result.getPoiList();
            resultAdapter.clear();
            for (PoiInfo info : list) {
                resultAdapter.add(info);
            }
        }
    }

    /**
     * Reuses the existing LocationInfo by overwriting its fields, so any other reference to that
     * same object sees the tapped coordinates too.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (selectedLocation == null) {
            selectedLocation = new LocationInfo(latLng.latitude, latLng.longitude);
        } else {
            selectedLocation.latitude = latLng.latitude;
            selectedLocation.longitude = latLng.longitude;
        }
        reverseGeoCodeSelected();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * Unlike the reverse-geocode path, a missing or empty result shows a toast and keeps the old
     * list; bus and subway line entries are filtered out, so a result made only of lines clears
     * the list without any toast.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        if (resultAdapter != null && result != null && result.getAllPoi() != null) {
            List<PoiInfo> list = result.getAllPoi();
            if (!list.isEmpty()) {
                resultAdapter.clear();
                for (PoiInfo info : list) {
                    if (info.type != PoiInfo.POITYPE.BUS_LINE && info.type != PoiInfo.POITYPE.SUBWAY_LINE) {
                        resultAdapter.add(info);
                    }
                }
            } else {
                ToastHelper.showToast(getContext(), R.string.unaddress_result, Toast.LENGTH_SHORT);
            }
        } else {
            ToastHelper.showToast(getContext(), R.string.unaddress_result, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    /**
     * Returns the chosen place to the hosting Activity, which getContext() must be; coordinates
     * travel as strings under "Latitude" and "longitude" (note the differing case), the keys
     * NewGroupCreateControl reads back.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != resultAdapter) {
            PoiInfo tmp = resultAdapter.getItem(position);
            final String name = tmp.name;

            // Entries without coordinates cannot be returned, so the picker stays open with a
            // message.
            if (tmp.location == null) {
                ToastHelper.showToastWithDuration(getContext(), R.string.str_map_not_get_location, Toast.LENGTH_SHORT, 1);
                return;
            }
            final double latitue = tmp.location.latitude;
            final double longitude = tmp.location.longitude;
            Intent intent = new Intent();
            intent.putExtra("Latitude", String.valueOf(latitue));
            intent.putExtra("longitude", String.valueOf(longitude));
            intent.putExtra("name", name);
            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Keeps the given object itself as the selection and immediately starts reverse geocoding it.
     */
    @Override
    public void setSecondListener(LocationInfo location) {
        selectedLocation = location;
        reverseGeoCodeSelected();
    }

    /**
     * The toast and listener setup are posted rather than run inline so they execute on the view's
     * thread.
     */
    @Override
    public void onLocationError(int errorCode) {
        selectedLocation = null;
        post(locationErrorRunnable);
    }


    /**
     * Map tapping is switched on only here, after a location error, giving the user a manual way
     * to set selectedLocation.
     */
    private Runnable locationErrorRunnable = new Runnable() {
        @Override
        public void run() {
            ToastHelper.showToast(getContext(), R.string.get_location_error, Toast.LENGTH_SHORT);
            mapView.setOnMapClickListener(LocationPositionControl.this);
        }
    };

    /**
     * Rows use layout_location_position_item; getView overwrites the name TextView with
     * PoiInfo.name because ArrayAdapter alone would fill it with the item's toString().
     */
    static class AdapterLocationPosition extends ArrayAdapter<PoiInfo> {
        public AdapterLocationPosition(Context context) {
            super(context, R.layout.layout_location_position_item, R.id.id_location_position_name);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = super.getView(position, convertView, parent);
            TextView nameView = (TextView) root.findViewById(R.id.id_location_position_name);
            PoiInfo item = getItem(position);
            nameView.setText(item.name);
            return root;
        }

    }
}
