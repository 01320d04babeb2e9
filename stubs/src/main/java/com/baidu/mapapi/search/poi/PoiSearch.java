// Stand-in for the Baidu map search SDK (BaiduMapSDK_Search, not served by any registry): there is
// no Baidu search server. A nearby search asks the platform Geocoder for places matching the keyword and keeps those
// within the radius.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.GeoTask;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        if (option.location == null || option.keyword == null) {
            return false;
        }
        GeoTask.find(option.location, option.keyword, new GeoTask.Sink() {
            @Override
            public void deliver(List<PoiInfo> pois) {
                if (destroyed || listener == null) {
                    return;
                }
                List<PoiInfo> near = new ArrayList<PoiInfo>();
                for (PoiInfo poi : pois) {
                    if (option.radius <= 0 || DistanceUtil.getDistance(option.location, poi.location) <= option.radius) {
                        near.add(poi);
                    }
                }
                PoiResult result = new PoiResult();
                result.pois = near;
                result.error = near.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
