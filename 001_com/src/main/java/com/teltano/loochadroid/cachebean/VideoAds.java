/*
 * Serializable wrapper holding a list of VideoAd entries.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import java.util.List;

public class VideoAds implements Serializable {
    public List<VideoAd> list;
}
