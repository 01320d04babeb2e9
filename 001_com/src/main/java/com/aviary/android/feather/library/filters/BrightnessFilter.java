/*
 * Declares a package-private filter that passes "brightness" and "value" to the NativeRangeFilter
 * constructor.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import org.json.JSONException;

class BrightnessFilter extends NativeRangeFilter {

	BrightnessFilter() {
		super( "brightness", "value" );
	}

	@Override
	public void executeInPlace( Bitmap in ) throws JSONException {
		throw new IllegalStateException( "NotImplemented" );
	}
}
