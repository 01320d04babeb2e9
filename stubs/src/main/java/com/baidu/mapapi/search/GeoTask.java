// Stand-in for the Baidu map search SDK (BaiduMapSDK_Search, not served by any registry): there is
// no Baidu search server. Searches that the platform Geocoder can answer run on a worker thread and report on the
// main thread; without a Geocoder backend they report RESULT_NOT_FOUND.
package com.baidu.mapapi.search;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeoTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Sink {
        void deliver(List<PoiInfo> pois);
    }

    /**
     * The addresses near a point (query null) or matching a query, as POIs.
     */
    public static void find(final LatLng near, final String query, final Sink sink) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PoiInfo> pois = new ArrayList<PoiInfo>();
                try {
                    if (SDKInitializer.getContext() != null && Geocoder.isPresent()) {
                        Geocoder geocoder = new Geocoder(SDKInitializer.getContext(), Locale.getDefault());
                        List<Address> found = query == null
                                ? geocoder.getFromLocation(near.latitude, near.longitude, 10)
                                : geocoder.getFromLocationName(query, 10);
                        if (found != null) {
                            for (Address address : found) {
                                PoiInfo poi = new PoiInfo();
                                poi.name = address.getFeatureName();
                                poi.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                                poi.city = address.getLocality();
                                poi.location = address.hasLatitude() ? new LatLng(address.getLatitude(), address.getLongitude()) : near;
                                pois.add(poi);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        sink.deliver(pois);
                    }
                });
            }
        }).start();
    }
}
