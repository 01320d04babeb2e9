/*
 * BaseEvent that adds a TV id and an integer status, both replaced by the constructor's arguments,
 * with getTvId exposing the id.
 */
package com.teltano.loochadroid.model;

public class CacheVideoEvent extends BaseEvent {

    private String mTvId = "";
    private int mStatus = -1;

    public CacheVideoEvent(String action, String tvId, int status) {
        super(action);
        mTvId = tvId;
        mStatus = status;
    }

    public String getTvId() {
        return mTvId;
    }
}
