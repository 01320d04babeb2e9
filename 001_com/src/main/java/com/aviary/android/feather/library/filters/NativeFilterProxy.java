package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.moa.MoaActionList;
import com.aviary.android.feather.library.moa.MoaResult;

/**
 * Hands a filter's actions and bitmaps to the native image library.
 */
class NativeFilterProxy {

	/** The result writes back into the input bitmap. */
	static MoaResult prepareActions( MoaActionList actions, Bitmap in ) {
		return new MoaResult( actions, in, null, in.getWidth(), in.getHeight() );
	}

	static MoaResult prepareActions( MoaActionList actions, Bitmap in, Bitmap out, int w, int h ) {
		return new MoaResult( actions, in, out, w, h );
	}
}
