/*
 * Screen whose body is a ThemeSortedTopicView. A plain BasePresenter takes the view's presenter as
 * a sub-presenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.ThemeSortedTopicView;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActThemeTopics extends ActSlidingBase{

	ThemeSortedTopicView topicView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topicView = new ThemeSortedTopicView(this);
		setBody(topicView);
		setPresenter(new BasePresenter());
		// Must follow setPresenter, because getPresenter returns the presenter set just before.
		getPresenter().addSubPresenter(topicView.getPresenter());
	}
}
