// Stand-in for the Baidu map search SDK (BaiduMapSDK_Search, not served by any registry): there is
// no Baidu search server.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
