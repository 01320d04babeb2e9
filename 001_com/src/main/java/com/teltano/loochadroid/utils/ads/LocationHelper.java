/*
 * Tracks the device location through the Baidu location SDK as a single shared instance and hands
 * each result to registered LocationCallback listeners. A locate call either answers at once from
 * the fix saved by LocationInfo, when the caller accepts the cache and it is under ten minutes
 * old, or starts the SDK client and waits for onReceiveLocation. That callback retries bad fix
 * types a bounded number of times and rejects near-zero coordinates. For system admins on a listed
 * channel, it swaps in that channel's fixed coordinates. The listener set and every notification
 * share one static lock.
 */
package com.teltano.loochadroid.utils.ads;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.utils.ObserverSet;

import java.util.Set;

/**
 * 地理位置定位帮助类,使用百度定位SDK
 */
public class LocationHelper implements BDLocationListener {
    /**
     * Created when the class loads, so the constructor's LoochaApplication.getInstance() call also
     * runs at that moment.
     */
    private static LocationHelper instance = new LocationHelper();
    private Set<LocationCallback> listeners;
    private LocationClient locationClient;
    /**
     * These three fields are reset by every startLocating call and read later by createOptions and
     * onReceiveLocation, so they describe the most recent request only.
     */
    private boolean useHighAccuracy = true;
    private boolean useCache = false;
    private int retryCount = 2;
    /**
     * Location types that count as a usable fix; SparseIntArray.get returns 0 for any type not put
     * here, which onReceiveLocation treats as a failed attempt.
     */
    private final static SparseIntArray validLocTypes = new SparseIntArray();

    static {
        validLocTypes.put(BDLocation.TypeGpsLocation, BDLocation.TypeGpsLocation);
        validLocTypes.put(BDLocation.TypeOffLineLocation, BDLocation.TypeOffLineLocation);
        validLocTypes.put(BDLocation.TypeNetWorkLocation, BDLocation.TypeNetWorkLocation);
    }

    private LocationHelper() {
        locationClient = new LocationClient(LoochaApplication.getInstance());
    }

    public static LocationHelper getInstance() {
        return instance;
    }

    /**
     * Lazily created; each caller reaches it inside the LOCK block.
     */
    private Set<LocationCallback> getListeners() {
        if (listeners == null) {
            listeners = new ObserverSet<LocationCallback>();
        }
        return listeners;
    }

    private static final Object LOCK = new Object();

    /**
     * Null and already-registered listeners are ignored, and any exception from the set is
     * swallowed.
     */
    public void addListener(LocationCallback listener) {
        synchronized (LOCK) {
            try {
                Set<LocationCallback> listeners = getListeners();
                if (listener != null && !listeners.contains(listener)) {
                    listeners.add(listener);
                }
            } catch (Exception e) {
            }
        }
    }

    public void removeListener(LocationCallback listener) {
        synchronized (LOCK) {
            try {
                Set<LocationCallback> listeners = getListeners();
                if (listener != null && listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            } catch (Exception e) {
            }
        }
    }

    /*定位一次，默认第一次定位使用，定位不精准*/
    public void locateSaving() {
        startLocating(true, false);
    }

    /*定位一次，对精度要求较高时，使用*/
    public void locateAccurate() {
        startLocating(true, true);
    }

    /*定位，然后更新缓存*/
    public void locateFresh() {
        startLocating(false, true);
    }

    /**
     * Each request restores the full retry budget and overwrites the cache and accuracy flags
     * before anything else reads them.
     */
    private void startLocating(boolean useCache, boolean useHighAccuracy) {
        retryCount = 2;
        this.useCache = useCache;
        this.useHighAccuracy = useHighAccuracy;
        LocationInfo lastLocation = LocationInfo.loadFromPrefs();
        // 600000 ms is ten minutes; a fix saved 9 minutes ago is delivered directly without
        // touching the SDK client, while one 11 minutes old starts a new lookup.
        if (this.useCache && lastLocation != null && System.currentTimeMillis() - lastLocation.time < 600000L) {
            notifyLocation(lastLocation);
        } else {
            // The listener and options are set before start(), so the first fix reaches
            // onReceiveLocation with the accuracy chosen for this request.
            locationClient.registerLocationListener(this);
            locationClient.setLocOption(createOptions());
            locationClient.start();
            locationClient.requestLocation();
        }
    }

    /**
     * Detaches this listener as well as stopping the client; startLocating registers it again on
     * the next lookup.
     */
    public void stop() {
        try {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null result triggers another request without consuming retryCount.
        if (location == null) {
            locationClient.requestLocation();
            return;
        }
        if (validLocTypes.get(location.getLocType()) == 0) {
            int curLocType = location.getLocType();
            // Post-decrement with retryCount starting at 2: the first bad fix sees 2 and retries,
            // the second sees 1 and retries, and the third sees 0, so the client stops and
            // listeners get the failing type as an error code.
            if (retryCount-- > 0) {
                locationClient.requestLocation();
            } else {
                stop();
                notifyError(curLocType);
            }
        } else {
            // Cached-mode requests want one answer, so they stop after the first valid fix; fresh
            // and accurate requests leave the client running.
            if (useCache) {
                stop();
            }
            // Both coordinates must be at most 2 to be rejected: latitude 1.5 with longitude 3
            // passes, while 0 and 0 fails and ends the lookup with an error.
            if (2 >= location.getLatitude() && 2 >= location.getLongitude()) {
                stop();
                notifyError(location.getLocType());
            } else {
                // The constructor already writes this fix to preferences, so the saved copy keeps
                // the SDK coordinates; the override below changes only the object handed to
                // listeners.
                LocationInfo locationInfo = new LocationInfo(location);
                /*地理位置纠正*/
                if (LoochaCookie.isSystemAdmin()) {
                    String currentChannelName = AppDelegate.getInstance()
                            .getChannelName(LoochaApplication.getInstance());
                    if (!TextUtils.isEmpty(currentChannelName)) {
                        for (String[] univCoord : universityCoords) {
                            if (univCoord[0].equals(currentChannelName)) {
                                try {
                                    double parsedLongitude = Double
                                            .valueOf(univCoord[1]);
                                    locationInfo.latitude = Double
                                            .valueOf(univCoord[2]);
                                    locationInfo.longitude = parsedLongitude;
                                } catch (Exception e) {
                                }
                                break;
                            }
                        }
                    }

                }
                notifyLocation(locationInfo);
            }
        }
    }

    /**
     * Listeners run synchronously under LOCK on the calling thread; an exception from one callback
     * is swallowed and ends the loop, so later listeners are skipped.
     */
    private void notifyLocation(LocationInfo locationInfo) {
        synchronized (LOCK) {
            try {
                Set<LocationCallback> listeners = getListeners();
                for (LocationCallback listener : listeners) {
                    listener.setSecondListener(locationInfo);
                }
            } catch (Exception e) {
            }
        }
    }

    private void notifyError(int errorCode) {
        synchronized (LOCK) {
            try {
                Set<LocationCallback> listeners = getListeners();
                for (LocationCallback listener : listeners) {
                    listener.onLocationError(errorCode);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests bd09ll coordinates, a 5000 ms scan span and address data, so province, city and
     * address can be filled. High accuracy also turns GPS on.
     */
    private LocationClientOption createOptions() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        if (useHighAccuracy) {
            option.setOpenGps(true);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        } else {
            option.setOpenGps(false);
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        }
        return option;
    }

    /**
     * Rows are channel name, longitude, latitude, matched by exact string equality against the
     * app's channel name.
     */
    private static final String[][] universityCoords = new String[][]{
            new String[]{"南京财经大学", "118.929516", "32.111597"},
            new String[]{"南京师范大学", "118.917194", "32.107338"},
            new String[]{"南京审计学院", "118.758896", "32.044739"},
            new String[]{"上海戏剧学院", "121.437258", "31.217903"},
            new String[]{"安徽大学", "117.262098", "31.85077"},
            new String[]{"江苏师范大学", "117.185967", "34.201676"},
            new String[]{"徐汇中学", "121.442142", "31.199372"},
            new String[]{"盐城师范学院", "120.211789", "33.383596"},
            new String[]{"合肥学院", "117.271203", "31.847771"},
            new String[]{"扬州大学", "119.425018", "32.385617"},
            new String[]{"常州工学院", "119.970477", "31.8122"},
            new String[]{"江苏财经技术学院", "119.066259", "33.556619"},
            new String[]{"南京农业大学", "118.850143", "32.039031"},
            new String[]{"上海外国语大学", "121.489295", "31.280821"},
            new String[]{"江南大学", "120.285128", "31.489855"},
            new String[]{"电子科技大学", "103.938891", "30.754819"},
            new String[]{"上海中医药大学", "121.603337", "31.200275"},
            new String[]{"北京语言大学", "116.359267", "40.001555"},
            new String[]{"广州美术学院", "113.284988", "23.099423"},
            new String[]{"延边大学", "129.499039", "42.916793"},
            new String[]{"西南政法大学", "106.599539", "29.667418"},
            new String[]{"河北北方学院", "114.884933", "40.773439"},
            new String[]{"天津理工大学", "117.148474", "39.067139"},
            new String[]{"四川广播电视大学", "104.045625", "30.6746"},
            new String[]{"江西理工大学", "114.935558", "25.860808"},
            new String[]{"浙江师范大学", "119.652909", "29.142119"},
            new String[]{"陕西师范大学", "108.902888", "34.159134"},
            new String[]{"南通大学", "120.915004", "32.025662"},
            new String[]{"天津师范大学", "117.129893", "39.073672"},
            new String[]{"南京大学", "118.78713", "32.059873"},
            new String[]{"扬州技师学院", "119.505517", "32.397256"},
            new String[]{"常熟理工学院", "120.743421", "31.614969"},
            new String[]{"苏州工艺美术职业学院", "120.592948", "31.236863"},
            new String[]{"哈尔滨师范大学", "126.632712", "45.734973"},
            new String[]{"东北林业大学", "126.644728", "45.72658"},
            new String[]{"黑龙江中医药大学", "126.654798", "45.732066"},
            new String[]{"北京工业大学", "116.486297", "39.877491"},
            new String[]{"首都师范大学", "116.314065", "39.936512"},
            new String[]{"中央美术学院", "116.470665", "39.989664"},
            new String[]{"吉林大学", "125.325848", "43.884114"},
            new String[]{"长春大学", "125.327992", "43.840169"},
            new String[]{"吉林艺术学院", "125.28887", "43.865678"},
            new String[]{"沈阳理工大学", "123.497758", "41.73317"},
            new String[]{"辽宁师范大学", "121.569027", "38.924514"},
            new String[]{"大连外国语学院", "121.315428", "38.818528"},
            new String[]{"浙江财经学院", "120.400557", "30.324847"},
            new String[]{"西安外国语大学", "108.881408", "34.143345"},
            new String[]{"西安科技大学", "108.968176", "34.239638"},
            new String[]{"西北大学", "108.934224", "34.253588"},
            new String[]{"西安交通大学", "108.990522", "34.253745"}
    };

    /**
     * setSecondListener receives each successful or cached fix; onLocationError receives the SDK
     * location type that failed.
     */
    public interface LocationCallback {
        void setSecondListener(LocationInfo info);

        void onLocationError(int errCode);
    }

}
