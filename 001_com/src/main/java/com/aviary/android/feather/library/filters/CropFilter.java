/*
 * Configures a single native "crop" action, whose upper-left point and size the setters store as
 * parameters on that one action.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.library.moa.MoaPointParameter;

public class CropFilter extends NativeFilter {

	public CropFilter() {
		super( "crop" );
	}

	public void setTopLeft( MoaPointParameter point ) {
		mActions.get( 0 ).setValue( "upperleftpoint", point );
	}

	public void setSize( MoaPointParameter point ) {
		mActions.get( 0 ).setValue( "size", point );
	}
}
