package com.teltano.loochadroid.utils.location;

import android.location.Location;

import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.location.listener.LocationListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the fixes of LocationHelper to its listeners as Locations. start(true) asks for an
 * accurate fix, start(false) takes a cached one when it is recent. A failed locating reaches the
 * listeners as a timeout.
 */
public class LocationService implements LocationHelper.LocationCallback {
    private static final LocationService instance = new LocationService();
    private final Set<LocationListener> listeners = new CopyOnWriteArraySet<LocationListener>();

    public static LocationService getInstance() {
        return instance;
    }

    public void addListener(LocationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public void start(boolean accurate) {
        LocationHelper.getInstance().addListener(this);
        if (accurate) {
            LocationHelper.getInstance().locateAccurate();
        } else {
            LocationHelper.getInstance().locateSaving();
        }
    }

    public void stop() {
        LocationHelper.getInstance().removeListener(this);
        LocationHelper.getInstance().stop();
    }

    @Override
    public void setSecondListener(LocationInfo info) {
        Location location = new Location("location_service");
        location.setLatitude(info.latitude);
        location.setLongitude(info.longitude);
        location.setAccuracy(info.radius);
        location.setTime(info.time);
        for (LocationListener listener : listeners) {
            listener.onLocated(location, null, false);
        }
    }

    @Override
    public void onLocationError(int errCode) {
        for (LocationListener listener : listeners) {
            listener.onLocated(null, null, true);
        }
    }
}
