/*
 * Base node for clustering map items by screen proximity: each node projects its LatLng to a
 * screen point, measures its distance to other nodes and can absorb them as children. Absorbed
 * nodes are collapsed and emptied, so getClusterCount gives an expanded node its own count plus
 * its children and a collapsed node zero. Equality is by getKey, which is what the duplicate check
 * in addChild relies on. The children list is guarded by its own monitor.
 */
package com.teltano.loochadroid.ui.widget;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public abstract class ClusterItem<T>{

	private boolean expanded = true;
    private ArrayList<ClusterItem<T>> children = new ArrayList<ClusterItem<T>>();
    private Point screenPoint;

    public void expand(){
        expanded = true;
        clearChildren();
    }

    public abstract String getKey();

    public abstract LatLng getPosition();

    public abstract String getName();

    public abstract int getItemCount();

    public boolean containsChild(ClusterItem<T> item){
        synchronized (children) {
            return children.contains(item);
        }
    }

    public boolean addChild(ClusterItem<T> item){
        boolean updated = false;
        synchronized (children) {
            if (!containsChild(item)) {
                children.add(item);
                updated = true;
                item.expanded = false;
                item.clearChildren();
            }
        }
        return updated;
    }

    public void clearChildren(){
        synchronized (children){
            children.clear();
        }
    }

    /**
     * For example, an expanded node with 3 children returns 4, and an absorbed node returns 0.
     */
    public int getClusterCount(){
        synchronized (children){
            return expanded ? children.size()+1 : 0;
        }
    }

    public boolean isExpanded(){
        return expanded;
    }

    public void updateScreenPoint(Projection projection){
        if(projection!=null){
            screenPoint = projection.toScreenLocation(getPosition());
        }
    }

    public Point getScreenPoint() {
        return screenPoint;
    }

    /**
     * Takes the larger of the x and y gaps: points (10,20) and (13,15) give max(3,5) = 5. If
     * either screen point is still null because updateScreenPoint has not run, the exception is
     * caught and 0 is returned.
     */
    public int getScreenDistance(ClusterItem<T> other){
        try {
            return Math.max(Math.abs(other.getScreenPoint().x - screenPoint.x),
                    Math.abs(other.getScreenPoint().y - screenPoint.y));
        }catch (Exception e){
            return 0;
        }
    }

    public boolean hasSameName(ClusterItem<T> other){
        return getName()!=null && other!=null && getName().equals(other.getName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClusterItem && getKey()!=null && getKey().equals(((ClusterItem<?>)o).getKey());
    }
}
