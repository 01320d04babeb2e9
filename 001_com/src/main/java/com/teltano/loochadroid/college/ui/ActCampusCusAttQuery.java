/*
 * Shows a CusAttQueryControl whose state and title come from the launching intent.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.CusAttQueryControl;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusCusAttQuery extends ActSlidingBase {
	private CusAttQueryControl queryControl;
	private int state;
	private String title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if(intent!=null){
		    // Without the extra, state keeps its field default of 0.
		    if(intent.hasExtra("intent_state")){
		        state = intent.getIntExtra("intent_state", 1);
		    }
		    if(intent.hasExtra("title")){
		    	title = intent.getStringExtra("title");
		    }
		}
		super.onCreate(savedInstanceState);
		// A null or empty title is shown as an empty string.
		if(StringUtils.isEmpty(title)){
			title = "";
		}
		setTitleText(title);
		queryControl = new CusAttQueryControl(this);
		// The state is handed to the control before init.
		queryControl.setState(state);
		queryControl.init(this);
		setBody(queryControl);
	}
}
