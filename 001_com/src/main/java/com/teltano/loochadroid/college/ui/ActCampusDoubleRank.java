/*
 * Shows the best-double ranking. It inflates a BestDoubleView from a ViewStub in the body layout
 * and registers the view's presenter under the activity's BasePresenter.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.BestDoubleView;

public class ActCampusDoubleRank extends ActSlidingBase {
	private BestDoubleView doubleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.best_hand_in_hand);
		setBodyLayout(R.layout.layout_double_rank);
		// The presenter has to be attached before loadDoubleView, which adds the sub-presenter
		// only when getPresenter is non-null.
		attachPresenter(new BasePresenter());
		loadDoubleView();
		doubleView.setVisibility(View.VISIBLE);
	}

	private synchronized void loadDoubleView() {
		// A ViewStub can be inflated only once, so the null check stops later calls from inflating
		// it again.
		if (doubleView == null) {
			doubleView = (BestDoubleView) ((ViewStub) findViewById(R.id.id_view_stub_tab_1)).inflate();
			// As a sub-presenter, the view's presenter gets initUIData (its first load) on the
			// first onStart.
			if (getPresenter() != null) {
				getPresenter().addSubPresenter(doubleView.getPresenter());
			}
		}
	}
}
