/*
 * Common contract for ad sources: load an ad for an id at a screen position, report shows and
 * clicks, expose image URL and display info, and release resources. The five-argument loadAd
 * forwards with a null directed space code, and uploadState does nothing unless an implementation
 * overrides it.
 */
package com.teltano.loochadroid.ad;

import android.content.Context;
import android.location.Location;
import android.view.View;

public interface AdInterface {

    /**
     * Screen position codes passed as adPosition to loadAd.
     */
    int AD_POSITION_START = 1;
    int AD_POSITION_LIST = 2;
    int AD_POSITION_WATER_FALL = 3;

    final static String AD_SHOW = "0";
    final static String AD_CLICK = "1";

    /** Loads with no directed space code. */
    default void loadAd(Context context, long telecomId, int adPosition, Location location, AdLoadListener adLoadListener) {
        loadAd(context, telecomId, adPosition, location, adLoadListener, null);
    }

    void loadAd(Context context, long telecomId, int adPosition, Location location, AdLoadListener adLoadListener, String directedSpaceCode);

    boolean handleClick(View view, long id);

    boolean recordShow(View view, long id);

    /** Only some ad sources report display states; the others ignore them. */
    default void uploadState(String type, String state, String floorId, String key, String imei, String slotId) {
    }

    void onDestroy();

    String getAdImageUrl(long telecomId);

    AdInfo getAdInfo(long telecomId);
}
