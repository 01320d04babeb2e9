// Stand-in for the Baidu location SDK (BaiduMapSDK_Location, not served by any registry). It asks
// the platform's LocationManager instead of Baidu's service: a fix from the satellite provider when
// the option opens GPS, else from the network provider, else the last known one (reported as
// offline). Without a provider or the permission, the fix reports TypeCriteriaException. Fixes
// arrive on the main thread; while started with a scan span of 1000 ms or more they keep coming.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        public void onLocationChanged(Location location) {
            deliver(toBDLocation(location, providerType(location.getProvider())));
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (option.getScanSpan() >= 1000) {
            String provider = provider();
            if (provider != null) {
                try {
                    manager().requestLocationUpdates(provider, option.getScanSpan(), 0, updates, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // no permission: requestLocation reports the failure
                }
            }
        }
    }

    public void stop() {
        started = false;
        try {
            manager().removeUpdates(updates);
        } catch (SecurityException e) {
            // nothing was requested
        }
    }

    // one fix for the registered listeners; nothing happens before start
    public int requestLocation() {
        if (!started) {
            return 6;
        }
        BDLocation fix = new BDLocation();
        String provider = provider();
        try {
            Location location = provider == null ? null : manager().getLastKnownLocation(provider);
            if (location != null) {
                fix = toBDLocation(location, providerType(provider));
            } else {
                Location last = lastKnown();
                if (last != null) {
                    fix = toBDLocation(last, BDLocation.TypeOffLineLocation);
                }
            }
        } catch (SecurityException e) {
            fix.setLocType(BDLocation.TypeCriteriaException);
        }
        deliver(fix);
        return 0;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String provider() {
        LocationManager manager = manager();
        if (manager == null) {
            return null;
        }
        if (option.isOpenGps() && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private Location lastKnown() {
        LocationManager manager = manager();
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String name : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(name);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private static int providerType(String provider) {
        return LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
    }

    private BDLocation toBDLocation(Location location, int type) {
        BDLocation fix = new BDLocation();
        fix.setLatitude(location.getLatitude());
        fix.setLongitude(location.getLongitude());
        fix.setRadius(location.getAccuracy());
        fix.setLocType(type);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    fix.setProvince(address.getAdminArea());
                    fix.setCity(address.getLocality());
                    fix.setAddrStr(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
                }
            } catch (Exception e) {
                // no address service: the fix keeps its coordinates only
            }
        }
        return fix;
    }

    private void deliver(final BDLocation fix) {
        handler.post(new Runnable() {
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
