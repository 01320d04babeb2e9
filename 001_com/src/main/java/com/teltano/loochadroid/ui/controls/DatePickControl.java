/*
 * An empty RelativeLayout subclass that only passes its context and attributes to its parent, so
 * it can be inflated from XML.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DatePickControl extends RelativeLayout {

	public DatePickControl(Context context, AttributeSet set) {
		super(context, set);
	}
}
