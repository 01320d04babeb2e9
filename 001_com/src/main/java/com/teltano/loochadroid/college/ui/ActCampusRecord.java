/*
 * Shows the record messages of one space owner through a SpaceMessageStudentControl. Intent extras
 * supply the owner id, the name used in the title and the official flag handed to the control. The
 * activity forwards resume, pause, activity results and detach to the control. On finish it
 * reports RESULT_OK only when the control says it has loaded.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.SpaceMessageStudentControl;

@ActivityConfig(needLogin = true)
public class ActCampusRecord extends BaseCampusActivity {

	private View headView;
	private String spaceOwnerId;
	private String ownerName;
	private boolean official;
	private SpaceMessageStudentControl messageControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate so the fields are already set if the base
		// class builds the head or content during that call. A missing extra leaves the field null
		// or false.
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("space_owner_id")) {
			spaceOwnerId = intent.getStringExtra("space_owner_id");
		}
		if (intent != null && intent.hasExtra("name")) {
			ownerName = intent.getStringExtra("name");
		}
		if (intent != null && intent.hasExtra("is_official")) {
			official = intent.getBooleanExtra("is_official", false);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createHeadView() {
		if (headView == null) {
			headView = LayoutInflater.from(ActCampusRecord.this).inflate(R.layout.layout_campus_head_group_check, null);
			ImageView headHome = (ImageView) headView.findViewById(R.id.id_campus_head_home);
			TextView headTitle = (TextView) headView.findViewById(R.id.id_campus_head_title);
			CheckBox checkbox = (CheckBox) headView.findViewById(R.id.id_campus_head_other);
			headHome.setImageResource(R.drawable.ic_page_head_icon_back);
			// The title reads as the user's own record when the signed-in id equals spaceOwnerId.
			// With no owner extra the equals test is false, so the other-record title is used,
			// with the name when one was passed.
			if (AccountManager.getUserId().equals(spaceOwnerId))
				headTitle.setText(getString(R.string.my_record));
			else {
				if(ownerName != null)
					headTitle.setText(getString(R.string.other_record_name, ownerName));
				else
					headTitle.setText(getString(R.string.other_record));
			}
			// INVISIBLE rather than GONE keeps the checkbox's space in the head layout.
			checkbox.setVisibility(View.INVISIBLE);
			bindBackView(headHome);
			setHeadLabels(new View[] { new TextView(ActCampusRecord.this) });
		}
		return headView;
	}

	@Override
	protected void initContent() {
		if (messageControl == null) {
			messageControl = new SpaceMessageStudentControl(ActCampusRecord.this);
			messageControl.setSpaceOwnerId(spaceOwnerId);
			messageControl.setOfficial(official);
			messageControl.onAttachContext(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp.
			params.topMargin = 10;
			params.bottomMargin = 20;
			addContent(messageControl, params);
		}
	}

	@Override
	protected boolean onHeadAction(int id, Object t) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (messageControl != null)
			messageControl.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (messageControl != null)
			messageControl.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (messageControl != null)
			messageControl.forwardActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The control is detached before super.onDestroy runs.
		if (messageControl != null)
			messageControl.onDetach();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// When the control has not loaded, no result is set here, so the caller gets any result
		// set earlier, by default RESULT_CANCELED.
		if (messageControl != null && messageControl.isLoaded()) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
