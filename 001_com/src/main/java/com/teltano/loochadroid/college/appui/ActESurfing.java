/*
 * Reuses the entertainment-center screen with its own layout, title, presenter and five tappable
 * views; taps reach the inherited onClick, which passes the view id to the presenter attached
 * here. super.onCreate already sets the parent layout and calls the overridden initViews once.
 * This onCreate then swaps the layout, attaches its presenter and calls initViews again.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.impl.ESurfingPresenter;
import com.teltano.loochadroid.ui.view.NavigationImageButton.NavigationType;

public class ActESurfing extends ActEntertainmentCenter {
	private View appRecommendView;
	private View eJobView;
	private View greenOlympicView;
	private View schoolInternetPwdView;
	private View mobileInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_mine_plus_e_surfing);
		// Attached here because the parent attaches its default presenter only when the runtime
		// class is exactly ActEntertainmentCenter.
		ESurfingPresenter eSurfingPresenter = new ESurfingPresenter();
		attachPresenter(eSurfingPresenter);
		initViews();
	}

	@Override
	protected void initViews(){
		bindNavigation(NavigationType.BACK);
		setTitleResource(R.string.str_mine_plus_e_surfing);
		greenOlympicView = findViewById(R.id.id_green_olympic);
		eJobView = findViewById(R.id.id_e_job);
		appRecommendView = findViewById(R.id.id_app_recommend);
		schoolInternetPwdView = findViewById(R.id.id_school_internet_pwd);
		mobileInfoView = findViewById(R.id.id_mobile_info);

		View[] views = {greenOlympicView,eJobView,appRecommendView,schoolInternetPwdView,mobileInfoView};
		for(View view : views){
			// The null check matters: the parent's onCreate first runs this method against the
			// parent's layout, where these ids may not be found.
			if(view != null) {
				view.setOnClickListener(this);
			}
		}
	}
}
