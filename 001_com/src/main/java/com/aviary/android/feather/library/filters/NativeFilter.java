/*
 * Wraps a list of native actions and runs it on bitmaps through NativeFilterProxy. Each run
 * prepares a MoaResult from the actions, executes it and then drops it. The result being run is
 * kept in mResult so that stop can reach it.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.moa.MoaActionFactory;
import com.aviary.android.feather.library.moa.MoaActionList;
import com.aviary.android.feather.library.moa.MoaResult;

import org.json.JSONException;

public class NativeFilter implements INativeFiler {

	protected MoaActionList mActions;
	/**
	 * Volatile so that a thread calling stop sees the result another thread is running; execute
	 * and executeInPlace set it back to null after a run.
	 */
	protected volatile MoaResult mResult;

	NativeFilter( String name ) {
		mActions = MoaActionFactory.actionList();
		mActions.add( MoaActionFactory.action( name ) );
	}

	public NativeFilter( String... names ) {
		mActions = MoaActionFactory.actionList( names );
	}

	@Override
	public MoaActionList getActions() {
		return mActions;
	}

	@Override
	public void executeInPlace( Bitmap in ) throws JSONException {
		mResult = NativeFilterProxy.prepareActions( mActions, in );
		mResult.execute();
		mResult = null;
	}

	@Override
	public Bitmap execute( Bitmap in, Bitmap out, int w, int h ) throws JSONException {
		mResult = NativeFilterProxy.prepareActions( mActions, in, out, w, h );
		mResult.execute();
		Bitmap bitmap = mResult.outputBitmap;
		mResult = null;
		return bitmap;
	}

	@Override
	public MoaResult prepare( Bitmap in, Bitmap out, int w, int h ) throws JSONException {
		return NativeFilterProxy.prepareActions( mActions, in, out, w, h );
	}

	/**
	 * Reads the field once, so the null check and the write act on the same result even if the run
	 * clears the field meanwhile. Returns false when nothing is running, which includes results
	 * from prepare, since those are never stored.
	 */
	public boolean stop() {
		final MoaResult result = mResult;
		if ( result != null ) {
			result.active = 0;
			return true;
		}
		return false;
	}
}
