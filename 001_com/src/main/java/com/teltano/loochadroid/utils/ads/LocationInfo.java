/*
 * Holds one location fix and persists it as separate preference entries. Building from an SDK
 * result saves it immediately, and loadFromPrefs rebuilds it for the ten-minute cache check in
 * LocationHelper. getCachedLocation converts the saved fix into an android Location once and keeps
 * it in a static field.
 */
package com.teltano.loochadroid.utils.ads;

import android.app.Application;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;

public class LocationInfo implements Serializable{

    private static final long serialVersionUID = 4363164262502294616L;
    public double latitude;//纬度
    public double longitude;//经度
    public int locType;
    public float radius;
    public String province;
    public String city;
    public String address;
    /**
     * Milliseconds since the epoch at the moment the fix was built from SDK data; LocationHelper
     * compares it with the current time.
     */
    public long time;

    public LocationInfo() {
    }

    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * A null argument leaves every field at its default and saves nothing.
     */
    public LocationInfo(BDLocation bdLocation) {
        if (bdLocation != null) {
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
            locType = bdLocation.getLocType();
            radius = bdLocation.getRadius();
            province = bdLocation.getProvince();
            city = bdLocation.getCity();
            address = bdLocation.getAddrStr();
            time = System.currentTimeMillis();
            saveToPrefs(this);
        }
    }

    public LatLng toLatLng(){
        return new LatLng(latitude,longitude);
    }

    /**
     * Each field goes under its own key. Radius uses setLocalFloat rather than the Loocha setters,
     * and loadFromPrefs reads it back through the matching getter.
     */
    public static void saveToPrefs(LocationInfo locationInfo) {
        Application context = LoochaApplication.getInstance();
        ApplicationUtil.setLoochaString(context, "location_latitude", String.valueOf(locationInfo.latitude));
        ApplicationUtil.setLoochaString(context, "location_longitude",String.valueOf(locationInfo.longitude));
        ApplicationUtil.setLoochaInt(context, "location_type", locationInfo.locType);
        ApplicationUtil.setLocalFloat(context, "location_radius", locationInfo.radius);
        ApplicationUtil.setLoochaString(context, "location_province", locationInfo.province);
        ApplicationUtil.setLoochaString(context, "location_city", locationInfo.city);
        ApplicationUtil.setLoochaString(context, "location_addrstr", locationInfo.address);
        ApplicationUtil.setLoochaLong(context, "location_time", Long.valueOf(locationInfo.time));
    }

    public static LocationInfo loadFromPrefs() {
        LocationInfo locationInfo = null;
        Application context = LoochaApplication.getInstance();
        // A missing or unparseable value becomes -1. Any coordinate not strictly positive
        // therefore makes the method return null, including a saved latitude of 0.
        double latitude = ConvertUtil.stringToDouble(ApplicationUtil.getLoochaString(context,"location_latitude"), -1D);
        double longitude = ConvertUtil.stringToDouble(ApplicationUtil.getLoochaString(context,"location_longitude"),-1D);
        if (latitude > 0 && longitude > 0) {
            locationInfo = new LocationInfo();
            locationInfo.latitude = latitude;
            locationInfo.longitude = longitude;
            locationInfo.locType = ApplicationUtil.getLoochaInt(context, "location_type");
            locationInfo.radius = ApplicationUtil.getLocalFloat(context, "location_radius", 0f);
            locationInfo.province = ApplicationUtil.getLoochaString(context, "location_province");
            locationInfo.city = ApplicationUtil.getLoochaString(context, "location_city");
            locationInfo.address = ApplicationUtil.getLoochaString(context, "location_addrstr");
            // A missing time reads as 0, so the fix looks decades old and fails the ten-minute
            // cache check.
            locationInfo.time = ApplicationUtil.getLoochaLong(context, "location_time", Long.valueOf(0L));
        }
        return locationInfo;
    }

    //缓存坐标
    private static Location lastLocation;
    /**
     * Built only on the first call that finds saved data. Later saveToPrefs calls do not refresh
     * it, and only latitude and longitude are copied.
     */
    public static Location getCachedLocation(){
        if(lastLocation == null){
            LocationInfo locationInfo = LocationInfo.loadFromPrefs();
            if (null != locationInfo) {
                lastLocation = new Location("ad_location");
                lastLocation.setLatitude(locationInfo.latitude);
                lastLocation.setLongitude(locationInfo.longitude);
            }
        }
        return lastLocation;
    }
}
