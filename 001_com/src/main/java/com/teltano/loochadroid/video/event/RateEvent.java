/*
 * Collects one map per call with tvid, vid and rate text, and on toPayload wraps the list as a
 * fastjson array under the key "list". Entries accumulate for the object's lifetime, since nothing
 * in the class removes them.
 */
package com.teltano.loochadroid.video.event;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RateEvent implements VideoEvent {

    private List<Map<String, Object>> rates;

    public RateEvent() {
        rates = new ArrayList<>();
    }

    public void addRate(String tvid, String vid, String rate) {
        Map<String, Object> map = new ArrayMap<>();
        map.put("tvid", tvid);
        map.put("vid", vid);
        map.put("rate", rate);
        rates.add(map);
    }

    @Override
    public Object toPayload() {
        Map<String, Object> result = new ArrayMap<>();
        result.put("list", JSONArray.toJSON(rates));
        return result;
    }

}
