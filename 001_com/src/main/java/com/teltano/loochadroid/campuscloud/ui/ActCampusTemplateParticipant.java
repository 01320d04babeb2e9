/*
 * Shows one participant's detail through a TemplateParticipantControl, with a shared music bar
 * pinned to the bottom of the content area. onCreate reads the activity info, user id, group id,
 * record id and template number from the intent before super.onCreate, then registers this class
 * name with LoginNoticeProcessor. The title and an extra text button depend on the
 * from_activity_home flag and on whether the shown user is the logged-in one. onItemSelected
 * routes title-bar buttons to the control only while a network is connected. The control is built
 * once in initContent, and each lifecycle and activity-result callback reaches it after the
 * parent.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.TemplateParticipantControl;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;

public class ActCampusTemplateParticipant extends ActCampusThirdParent {
	protected String activityInfo;
	protected String userId;
	protected String recordId;
	protected int template;
	private TemplateParticipantControl participantControl;
    /**
     * Stays "0" unless the intent carries a group_Id extra.
     */
    protected String groupId ="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("_activities_info")) {
			activityInfo = getIntent().getStringExtra("_activities_info");
		}
		if (getIntent().hasExtra("userId")) {
			userId = getIntent().getStringExtra("userId");
		}
		if (getIntent().hasExtra("group_Id")) {
			groupId = getIntent().getStringExtra("group_Id");
		}
		if (getIntent().hasExtra("record_id")) {
			recordId = getIntent().getStringExtra("record_id");
		}
		// Template defaults to 0 here, not 2 as on the sibling template pages.
		template = getIntent().getIntExtra("_template", 0);
		super.onCreate(savedInstanceState);
    	LoginNoticeProcessor.getInstance().registerActivityClassName(ActCampusTemplateParticipant.class.getName());
    }

	@Override
	public String getPageId() {
		return "P_22_15";
	}

	@Override
	protected View createTitleView() {
		// from_activity_home defaults to true, so an intent without the flag gets the info-detail
		// title. Otherwise the title depends on whether userId matches the logged-in user id.
		// TextUtils.equals counts two nulls as a match.
		if (getIntent().getBooleanExtra("from_activity_home", true)) {
			getTitleBar().setTitleText(R.string.top_ten_info_detail);
		} else {
			if (TextUtils.equals(userId, LoochaCookie.getLoochaUserId())) {
				getTitleBar().setTitleText(R.string.learn_pa_mine_detail);
			} else {
				getTitleBar().setTitleText(R.string.learn_pa_other_detail);
			}
		}
		getTitleBar().showActionButton();
		// The id_space text button is added only when the flag is false, which is the same case
		// that picks the mine/other title.
		if(!getIntent().getBooleanExtra("from_activity_home", true)){
			getTitleBar().addTextButton(R.id.id_space,getString(R.string.ta_division));
		}
		return null;
	}

	@Override
	public void onItemSelected(int resId) {
		// While there is no network, every button press only shows a toast, and this check runs
		// before any resId is dispatched.
		if(!NetworkUtils.isNetworkConnected(this)) {
			ToastHelper.showToast(this, R.string.network_error_try_later, Toast.LENGTH_SHORT);
			return;
		}
		if (resId == R.id.id_space) {
			if (participantControl != null) {
				participantControl.refreshHead();
			}
		}else if(resId== R.id.id_share_user) {
			// id_share_user asks the control to update its header, while id_space asks it to
			// refresh the header.
			participantControl.notifyHeadUpdate();
		}
	}

	@Override
	protected void initContent() {
		if (participantControl == null) {
			// Inflated without a parent, so the view has no layout params until it is added to
			// contentLayout below. The same holder is passed to the control.
			View musicArea = LayoutInflater.from(this).inflate(R.layout.layout_music_area, null);
			MessageItemHolder musicViewHolder = new MessageItemHolder(-1, musicArea, true, this);
			// When present, activity_type is parsed with Integer.valueOf and passed to the
			// control's constructor. A non-numeric value throws NumberFormatException.
			String from = getIntent().getStringExtra("activity_type");
			if (TextUtils.isEmpty(from)) {
				participantControl = new TemplateParticipantControl(this);
			} else {
				participantControl = new TemplateParticipantControl(this, Integer.valueOf(from));
			}
			participantControl.setIds(activityInfo, userId);
			participantControl.setTemplate(template);
			participantControl.setMusicViewHolder(musicViewHolder);
			// setContestInfo runs after initViews, while the other setters run before it.
			participantControl.initViews(this);
            participantControl.setContestInfo(groupId,recordId);
			setBodyContent(participantControl);
			contentLayout.addView(musicArea);

			// This cast works only if contentLayout generated RelativeLayout params when the view
			// was added. The music area then wraps its height and aligns to the parent's bottom.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) musicArea.getLayoutParams();
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// Clears only the bottom padding, so the music bar can sit against the bottom edge.
			contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every forwarded callback in this class, including pause, stop and destroy, reaches the
		// parent before the control.
		super.onActivityResult(requestCode, resultCode, intent);
		if (participantControl != null) {
			participantControl.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (participantControl != null) {
			participantControl.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (participantControl != null) {
			participantControl.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (participantControl != null) {
			participantControl.onDestroy();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (participantControl != null) {
			participantControl.onStop();
		}
	}
}
