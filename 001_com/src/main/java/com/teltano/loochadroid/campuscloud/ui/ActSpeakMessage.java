/*
 * Screen whose body is a ThemeSortedView. A plain BasePresenter takes the view's own presenter as
 * a sub-presenter, so the view's presenter runs under this activity's presenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.ThemeSortedView;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActSpeakMessage extends ActSlidingBase{

	ThemeSortedView themeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeView = new ThemeSortedView(this);
		setBody(themeView);
		setPresenter(new BasePresenter());
		// Must follow setPresenter, because getPresenter returns the presenter set just before.
		getPresenter().addSubPresenter(themeView.getPresenter());
	}
	@Override
	public String getPageName() {
		return "P_36_2";
	}
}
