/*
 * Shows one CampusInfoFragment set up with a code and a title. On first creation they come from
 * the launching intent's "code" and "title" extras, and after recreation from saved state, which
 * onSaveInstanceState writes back.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltano.loochadroid.college.ui.fragment.CampusInfoFragment;

/**
 * 咨询界面
 */
public class ActCampusInfoArea extends BaseActivity {
	
	private String infoCode;
	private String title;
	/**
	 * Keys are prefixed with the class name so they do not clash with other entries in the saved
	 * Bundle.
	 */
	private static final String INFO_CODE_KEY = ActCampusInfoArea.class.getCanonicalName() + ".mInfoCode";
	private static final String TITLE_KEY = ActCampusInfoArea.class.getCanonicalName() + ".mTitle";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fields are set before super.onCreate, so they are ready if the base setup calls
		// createFragment; missing extras leave them null.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			infoCode = intent.getStringExtra("code");
			title = intent.getStringExtra("title");
		} else {
			infoCode = savedInstanceState.getString(INFO_CODE_KEY);
			title = savedInstanceState.getString(TITLE_KEY);
		}
		super.onCreate(savedInstanceState);
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected Fragment createFragment() {
		CampusInfoFragment infoFragment = createInfoFragment();
		// Code and title are passed to the fragment as given, null included.
		infoFragment.setInfoCode(infoCode);
		infoFragment.setTitle(title);
		return infoFragment;
	}

	/**
	 * Create info fragment.
	 */
	private CampusInfoFragment createInfoFragment() {
		return new CampusInfoFragment();
	}
	
	@Override
	protected boolean isSingleFragment() {
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving both values lets a recreated activity rebuild the fragment with the same code and
		// title.
		outState.putString(INFO_CODE_KEY, infoCode);
		outState.putString(TITLE_KEY, title);
	}
}
