/*
 * Configures one native "effects" action; the setters write the effect name, intensity and border
 * flag into that action.
 */
package com.aviary.android.feather.library.filters;

public class EffectFilter extends NativeFilter {

	public EffectFilter() {
		super( "effects" );
	}

	public void setEffectName( String value ) {
		mActions.get( 0 ).setValue( "name", value );
	}

	public void setIntensity( double value ) {
		mActions.get( 0 ).setValue( "intensity", value );
	}

	public void setBorders( boolean value ) {
		mActions.get( 0 ).setValue( "border", value );
	}
}
