/*
 * Detail screen for a double-space message: the shared detail base with ActCampusSpaceDetail's
 * presenter, a double-specific head view and a fixed title. The new-share button is handled here,
 * and all other clicks go to the base.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.mvp.presenter.ChatMessageSource;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.DetailPresenter2;
import com.teltano.loochadroid.college.ui.view.DetailHeadBase;
import com.teltano.loochadroid.college.ui.view.SpaceMessageDetailHeadViewForDouble;

public class ActCampusSpaceDouble extends ActSpaceMessageDetailBase{
	@Override
	protected ChatMessageSource createPresenter() {
		return createDoublePresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.double_space);
		setupTitleBar();
	}

	protected DetailPresenter2 createDoublePresenter() {
		return new ActCampusSpaceDetail.SpaceDetailPresenterProvider();
	}
	@Override
	protected DetailHeadBase createHeadView(){
		return new SpaceMessageDetailHeadViewForDouble(this);
	}
	@Override
	public void onSpaceMessageLoaded(CacheSpaceBase cacheSpaceBase, final String userId) {
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_new_share){
			// The share type follows the loaded message. For example, a double message shares with
			// 2, and any other message shares with 0.
			headView.share(headView.getPresenter().getSpaceMessage().isDoubleMessage()?2:0);
		}else{
			super.onClick(v);
		}
	}
}
