/*
 * Shows a member-selection control for one activity's result, keyed by the activity id and group
 * id from the "_activities_info" extra, and unregisters the control's observer when the activity
 * is destroyed.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.ResultSelectControl;

public class ActCampusActivityResultSelect extends ActSlidingBase {

	private ResultSelectControl selectControl;
	private CacheActivityNewInfo activityInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate. The extra must be present, because its id and groupId are
		// used right after without a null check.
		activityInfo = (CacheActivityNewInfo) getIntent().getSerializableExtra("_activities_info");
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.campus_activities_select_result_member);
		selectControl = new ResultSelectControl(this);
		selectControl.setKeys(String.valueOf(activityInfo.id), String.valueOf(activityInfo.groupId));
		selectControl.init(ActCampusActivityResultSelect.this);
		setBody(selectControl);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(selectControl != null){
			// The null check covers the case where onCreate never finished creating the control.
			selectControl.unregisterObserver();
		}
	}
}
