/*
 * Shows the legal statement screen, which fills a version line from the app name and the package
 * version name. It also lets links in the description text be clicked.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.utils.ApplicationUtil;

public class ActCampusAboutLegal  extends ActSlidingBase{
	
	private View contentView4;
	private TextView versionView;
	private TextView descView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.legal_statement);
		contentView4 = getLayoutInflater().inflate(R.layout.layout_campus_about_legal, null);
		
		versionView = (TextView)contentView4.findViewById(R.id.setting_about_software_version);
		descView = (TextView)contentView4.findViewById(R.id.id_campus_desc);
		
		// The string resource formats the app name and the version name into one line.
		String ustv = getString(R.string.setting_about_version, getString(R.string.app_name),
				ApplicationUtil.getPackageVersionName((Context) this));
		versionView.setText(ustv);
			 // LinkMovementMethod makes link spans in the description respond to taps.
			 descView.setMovementMethod(LinkMovementMethod.getInstance());
		 
		 setBody(contentView4);
	}
}
