// Stand-in for the Baidu map search SDK (BaiduMapSDK_Search, not served by any registry): there is
// no Baidu search server.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

public class WalkingRouteLine extends RouteLine {
    public WalkingRouteLine(RouteNode starting, RouteNode terminal) {
        super(starting, terminal);
    }
}
