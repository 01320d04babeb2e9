/*
 * BaseEvent that adds an integer type, set by the constructor and read by getType.
 */
package com.teltano.loochadroid.model;

public class LiveEvent extends BaseEvent {

    int type;

    public LiveEvent(String action, int type) {
        super(action);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
