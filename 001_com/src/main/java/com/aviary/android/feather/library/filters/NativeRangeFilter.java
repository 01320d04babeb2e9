package com.aviary.android.feather.library.filters;

/**
 * A single-action filter driven by one numeric parameter.
 */
class NativeRangeFilter extends NativeFilter {

	NativeRangeFilter( String name, String parameter ) {
		super( name );
	}
}
