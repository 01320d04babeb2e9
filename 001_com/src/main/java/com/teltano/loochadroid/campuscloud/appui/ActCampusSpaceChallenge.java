/*
 * Shows a challenge post's detail screen on top of the shared message-detail base. It reuses the
 * space-detail presenter, swaps in a PK-style head view, hides the praise button and opens the
 * comment bar. Its popup menu gets only a help entry, which opens the PK rule page. The menu's
 * share entry and the share button both share through the head view with code 4092, except that a
 * logged-in campus admin whose profile needs completing is sent to complete it first.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter2;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.view.DetailHeadBase;
import com.teltano.loochadroid.campuscloud.ui.view.SpaceMessageDetailHeadViewForPkView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.BasePresenter;

public class ActCampusSpaceChallenge extends ActSpaceMessageDetailBase {

	/**
	 * Assigned only in createHeadView; both share paths use it, so they need the base class to
	 * have built the head view first, or this is still null.
	 */
	private SpaceMessageDetailHeadViewForPkView pkHeadView ;

	@Override
	protected BasePresenter createPresenter() {
		return createChallengePresenter();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.player_challenge));
		showCommentBar();
		praiseButton.setVisibility(View.GONE);
	}
	
	protected ListPresenter2 createChallengePresenter(){
		return new ActCampusSpaceDetail.SpaceDetailPresenterFactory();
	}
	
	@Override
	protected DetailHeadBase createHeadView() {
		pkHeadView = new SpaceMessageDetailHeadViewForPkView(this);
		return pkHeadView;
	}
	@Override
	public void showSpaceInfo(CacheSpaceBase base, String participants) {
		addPopupTextItem(R.id.id_popup_add, getString(R.string.help));
	}

	@Override
	public void onItemSelected(int menuId) {
		switch (menuId) {
		case R.id.id_popup_add:
			CampusActivityManager.launchIntent(this, new Intent(getApplicationContext(),ActCampusPkRuleLink.class));
			break;
		case R.id.id_share:
			pkHeadView.shareMessage(4092);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.id_new_share:
			if(LoochaCookie.isLoggedIn()&&LoochaCookie.isCampusAdmin()&&LoochaCookie.needsProfileCompletion()){
				CampusActivityManager.openProfileCompletion();
			}else{
				pkHeadView.shareMessage(4092);
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
