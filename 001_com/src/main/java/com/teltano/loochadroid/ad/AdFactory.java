package com.teltano.loochadroid.ad;

/**
 * Gives the ad adapter for an ad source id, or null for an unknown source.
 */
public interface AdFactory {
    AdInterface initAdInstance(int refId);
}
