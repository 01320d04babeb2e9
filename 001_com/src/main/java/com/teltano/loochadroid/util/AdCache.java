/*
 * Keeps one ad object per integer ad type, built on first request through AdFactoryImpl and reused
 * afterwards, plus a lookup of AdinallItem values by type name. The single instance comes from a
 * holder class, which the JVM initializes on the first call to getInstance.
 */
package com.teltano.loochadroid.util;

import android.util.SparseArray;

import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.impl.AdFactoryImpl;
import com.teltano.loochadroid.model.server.AdinallItem;
import com.teltano.loochadroid.model.server.SSPAdvert;

import java.util.HashMap;
import java.util.Map;

public class AdCache {

    private AdCache(){}
    private static class AdCacheHolder{
        private static final AdCache INSTANCE = new AdCache();
    }

    public static AdCache getInstance(){
        return AdCacheHolder.INSTANCE;
    }
	
	private static final SparseArray<AdInterface> adCache = new SparseArray<AdInterface>();
	private static AdInterface currentAd = null;

	private static Map<Long,SSPAdvert> sspAdverts = new HashMap<Long,SSPAdvert>();
	private static Map<String,AdinallItem> adinallItems = new HashMap<String,AdinallItem>();


	/**
	 * Synchronized so two threads asking for the same type at once share one instance. If the
	 * factory returns null, that null is stored, and the next call finds nothing and asks the
	 * factory again.
	 */
	public synchronized AdInterface getAdInstance(int adType) {

		currentAd = adCache.get(adType);

		if (currentAd == null) {
			currentAd = new AdFactoryImpl().initAdInstance(adType);
			adCache.put(adType, currentAd);
		}
		return currentAd;
	}

	/**
	 * Returns null when nothing was put under typeName. A later put with the same name replaces
	 * the earlier item.
	 */
	public AdinallItem getAdinallItem(String typeName){
		return adinallItems.get(typeName);
	}

	public void putAdinallItem(String typeName, AdinallItem adinallItem){
		adinallItems.put(typeName, adinallItem);
	}
}
