/*
 * Shows the legal statement page, filling a version line from the app name and version name and
 * making links in the description text tappable.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.utils.ApplicationUtil;

public class ActCampusAboutLegal extends ActSlidingBase {

	private View legalView;
	private TextView descView;
	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.legal_statement);
		// Inflated with no parent and handed to setBody only after all its child views are filled
		// in.
		legalView = getLayoutInflater().inflate(R.layout.layout_campus_about_legal,null);
		versionView = (TextView) legalView.findViewById(R.id.setting_about_software_version);
		descView = (TextView) legalView.findViewById(R.id.id_campus_desc);
		String versionStr = getString(
				R.string.setting_about_version, getString(R.string.app_name),ApplicationUtil.getVersionName());
		versionView.setText(versionStr);
		// Without LinkMovementMethod, links in the description would show but not respond to taps.
		descView.setMovementMethod(LinkMovementMethod.getInstance());
		setBody(legalView);
	}
}
