/*
 * Returns the ad source for a reference id. The GDT and Alibaba implementations are each created
 * once and then reused from a static SparseArray, and any other id yields null. The static
 * instance field is overwritten on every call.
 */
package com.teltano.loochadroid.ad.impl;

import android.util.SparseArray;

import com.teltano.loochadroid.ad.AdFactory;
import com.teltano.loochadroid.ad.AdInterface;

public class AdFactoryImpl implements AdFactory {

    private static final SparseArray<AdInterface> adClasses = new SparseArray<>();
	private static final int REF_ID_GDT = 505;
	private static final int REF_ID_ALBABA = 515;
    private static AdInterface instance = null;

    @Override
    public AdInterface initAdInstance(int refId) {

            instance = adClasses.get(refId);
            if (instance == null) {
				switch (refId){
					case REF_ID_GDT:
						instance = new GDTAdImpl();
						adClasses.put(REF_ID_GDT, instance);
						break;
					case REF_ID_ALBABA:
						instance = new ALBABAAdImpl();
						adClasses.put(REF_ID_ALBABA, instance);
						break;
					default:
						break;
				}
            }
        return instance;
    }
}
