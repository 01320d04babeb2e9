/*
 * Full-screen activity whose entire content is a DynamicView created in code, with no layout
 * resource.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.ui.widget.DynamicView;

public class ActCampusDynamicGuide extends ActLoochaBase{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DynamicView view=new DynamicView(this);
		setContentView(view);
	}
}
