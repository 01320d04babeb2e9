/*
 * Reports the device location to the server only when it has moved more than 200 from the last
 * stored point, as DistanceUtil measures it. The last point is kept as two strings in app storage.
 * The new point is stored before the post, so a failed post is not sent again until the device
 * moves that far from the new point.
 */
package com.teltano.loochadroid.provider.processor;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.PointDouble;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;

import java.util.HashMap;

/**
 *         Location report
 */
public class LocationReporter {
    private static LocationReporter instance;

    public static LocationReporter getInstance() {
        if (instance == null) {
            instance = new LocationReporter();
        }
        return instance;
    }

    public void reportLocation(LocationInfo location) throws Exception {
        Application context = LoochaApplication.getInstance();
        // The point saved by the previous report; the distance test below compares against it.
        double latitude = ConvertUtil.stringToDouble(ApplicationUtil.getLoochaString(context, "lbs_latitude"));
        double longitude = ConvertUtil.stringToDouble(ApplicationUtil.getLoochaString(context, "lbs_longitude"));
        LatLng latLng = new LatLng(latitude, longitude);
        // With the threshold of 200, a distance of 150 sends nothing and keeps the old point,
        // while 250 stores the new point and posts it.
        if (DistanceUtil.getDistance(latLng, location.toLatLng()) > 200) {
            // Stored before the request, so an exception from the post still leaves the new point
            // in place.
            ApplicationUtil.setLoochaString(context, "lbs_latitude", String.valueOf(location.latitude));
            ApplicationUtil.setLoochaString(context, "lbs_longitude", String.valueOf(location.longitude));
            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("user_id", LoochaCookie.getLoochaUserId());
            PointDouble point = new PointDouble();
            // Latitude goes into x and longitude into y.
            point.x = location.latitude;
            point.y = location.longitude;
            // Any exception from the post propagates to the caller.
            HttpResult httpResult = HttpClient2.postJson(UrlConstant.postPerson, headMap, JsonUtil.getJsonString(point), null);
            if (null != httpResult) {
                String result = httpResult.getErrorMessage();
                if (TextUtils.isEmpty(result)) {
                    // The response body, which ApiClient reads into text, is discarded. Only an
                    // empty error message leads here.
                    httpResult.getResponseText();
                }
            }
        }
    }
}
