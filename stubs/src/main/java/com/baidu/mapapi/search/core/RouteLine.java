// Stand-in for the Baidu map search SDK (BaiduMapSDK_Search, not served by any registry): there is
// no Baidu search server. A route line runs from its starting node to its terminal.
package com.baidu.mapapi.search.core;

public class RouteLine {
    private RouteNode starting;
    private RouteNode terminal;

    public RouteLine(RouteNode starting, RouteNode terminal) {
        this.starting = starting;
        this.terminal = terminal;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    /**
     * The length in metres along the line.
     */
    public int getDistance() {
        return (int) com.baidu.mapapi.utils.DistanceUtil.getDistance(starting.getLocation(), terminal.getLocation());
    }
}
