// Stand-in for the Baidu map SDK (BaiduMapSDK_Map, not served by any registry): there is no map
// engine, no tiles and no Baidu server. An update moves the centre, sets the zoom, or fits a bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /**
     * The status this update gives to a map now at current.
     */
    MapStatus apply(MapStatus current) {
        MapStatus.Builder builder = new MapStatus.Builder(current);
        if (bounds != null) {
            builder.target(bounds.getCenter());
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            // The zoom at which the larger span fills about a 256 px tile.
            builder.zoom(span <= 0 ? current.zoom : (float) Math.max(3, Math.min(21, Math.log(360 / span) / Math.log(2))));
        }
        if (target != null) {
            builder.target(target);
        }
        if (zoom != null) {
            builder.zoom(zoom);
        }
        return builder.build();
    }
}
