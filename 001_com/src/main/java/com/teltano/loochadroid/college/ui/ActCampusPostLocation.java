/*
 * Shows a post-location screen, with a titled head whose home view acts as back and a
 * PostLocationControl as its content.
 */
package com.teltano.loochadroid.college.ui;

import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.ui.controls.PostLocationControl;

public class ActCampusPostLocation extends BaseCampusActivity {

	private PostLocationControl locationControl;

	@Override
	protected View createHeadView() {
		CampusTitledHead titledHead = new CampusTitledHead(ActCampusPostLocation.this);
		titledHead.initView();
		titledHead.setTitle(R.string.kuai_di);
		bindBackView(titledHead.getHeadHomeView());
		return titledHead;
	}

	@Override
	protected void initContent() {
		// The control is built, and its views set up, only once; later initContent calls just set
		// the same instance as content again.
		if (locationControl == null) {
			locationControl = new PostLocationControl(ActCampusPostLocation.this);
			locationControl.initViews();
		}
		setContent(locationControl);
	}
}
