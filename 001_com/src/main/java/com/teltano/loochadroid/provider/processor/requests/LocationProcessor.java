package com.teltano.loochadroid.provider.processor.requests;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.PostLocations;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.ServerRequestProcessor;

import java.util.HashMap;

/**
 * Parcel tracking for the express page: the places a parcel has passed, asked of the server by
 * the courier company's code and the tracking number.
 */
public class LocationProcessor extends ServerRequestProcessor<ServerEntity<String>> {

    private static LocationProcessor instance;

    public static LocationProcessor getInstance() {
        if (instance == null) {
            instance = new LocationProcessor();
        }
        return instance;
    }

    public PostLocations queryPostLocations(String company, String number) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("company", company);
        params.put("number", number);
        return requestAs(params, UrlConstant.postLocations, PostLocations.class);
    }
}
