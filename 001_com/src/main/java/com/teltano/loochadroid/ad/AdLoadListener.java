package com.teltano.loochadroid.ad;

/**
 * Told whether an ad request, named by the id the caller passed to loadAd, got an ad.
 */
public interface AdLoadListener {
    void onAdLoadSuccess(AdInfo adInfo, long id);

    void onAdLoadFail(long id);
}
