package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.moa.MoaActionList;
import com.aviary.android.feather.library.moa.MoaResult;

import org.json.JSONException;

/**
 * A filter run by the native image library on a list of actions.
 */
public interface INativeFiler {

	MoaActionList getActions();

	void executeInPlace( Bitmap in ) throws JSONException;

	Bitmap execute( Bitmap in, Bitmap out, int w, int h ) throws JSONException;

	MoaResult prepare( Bitmap in, Bitmap out, int w, int h ) throws JSONException;
}
