package com.teltano.loochadroid.utils.location.listener;

import android.location.Location;

/**
 * Receives the fixes of LocationService. location is null when no fix came (isTimeout);
 * cellLocation is the coarse fix when there is one apart from location.
 */
public interface LocationListener {
    void onLocated(Location location, Location cellLocation, boolean isTimeout);
}
