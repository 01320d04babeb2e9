/*
 * Builds order-sensitive hash codes: each value is folded in as the running hash times 37 plus the
 * value's own hash, with null counting as 0.
 */
package com.teltano.loochadroid.utils;

import java.lang.reflect.Array;

public final class HashUtil {
	
	private static int scaleHash(int hash) {
		return hash*37;
	}

	public static int combineHash(int hash, int otherHash) {
		return scaleHash(hash) + otherHash;
	}

	public static int appendHash(int hash, Object inVal) {
		if (inVal == null) {
			return combineHash(hash, 0);
		} else if (!isArray2(inVal)) {
			return combineHash(hash, inVal.hashCode());
		} else {
			//arrays
			for(int i=0; i<Array.getLength(inVal); i++) {
				hash = appendHash(hash, Array.get(inVal, i));
			}
		}
		
		return hash;
	}

	private static boolean isArray2(Object object) {
		return object.getClass().isArray();
	}
}
