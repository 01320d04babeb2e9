/*
 * Collects one map per call with tvid, vid, a state code and a deleted flag, and on toPayload
 * wraps the list as a fastjson array under "list". Calling addState twice for the same video adds
 * two entries rather than replacing one.
 */
package com.teltano.loochadroid.video.event;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StateEvent implements VideoEvent {

    private List<Map<String, Object>> states;

    public StateEvent() {
        states = new ArrayList<>();
    }

    public void addState(String tvid, String vid, int state, boolean deleted) {
        Map<String, Object> map = new ArrayMap<>();
        map.put("tvid", tvid);
        map.put("vid", vid);
        map.put("state", state);
        map.put("deleted", deleted);
        states.add(map);
    }

    @Override
    public Object toPayload() {
        Map<String, Object> result = new ArrayMap<>();
        result.put("list", JSONArray.toJSON(states));
        return result;
    }
}
