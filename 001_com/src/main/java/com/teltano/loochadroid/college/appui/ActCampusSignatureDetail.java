/*
 * Detail screen for a mood post, built on the shared space-message detail base. It supplies a
 * presenter bound to SignatureDetailModel and a SignatureDetailHeadView as its head view, sets the
 * mood title and hides the bottom layout.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.mvp.presenter.ChatMessageSource;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.model.SignatureDetailModel;
import com.teltano.loochadroid.college.mvp.presenter.DetailPresenter2;
import com.teltano.loochadroid.college.mvp.presenter.impl.DetailPresenterImpl;
import com.teltano.loochadroid.college.ui.view.DetailHeadBase;
import com.teltano.loochadroid.college.ui.view.SignatureDetailHeadView;

public class ActCampusSignatureDetail extends ActSpaceMessageDetailBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.str_mood));
		setupTitleBar();
		bottomLayout.setVisibility(View.GONE);
	}

	@Override
	public void onSpaceMessageLoaded(CacheSpaceBase cacheSpaceBase, final String userId) {
	}

	/**
	 * createPresenter delegates to this protected hook, so a subclass can swap in another
	 * DetailPresenter2 without overriding createPresenter itself.
	 */
	protected DetailPresenter2 createSignaturePresenter() {
		return new ActCampusSignatureDetail.SignatureDetailPresenterProvider();
	}

	@Override
	protected ChatMessageSource createPresenter() {
		return createSignaturePresenter();
	}

	@Override
	protected DetailHeadBase createHeadView() {
		return new SignatureDetailHeadView(this);
	}

	/**
	 * Reuses all of DetailPresenterImpl and changes only the model class it returns from
	 * getModelClass.
	 */
	public static class SignatureDetailPresenterProvider extends DetailPresenterImpl {
		@Override
		protected Class getModelClass() {
			return SignatureDetailModel.class;
		}
	}

}
