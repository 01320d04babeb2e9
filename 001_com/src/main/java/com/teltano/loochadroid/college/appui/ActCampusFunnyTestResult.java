/*
 * Shows the result of a funny test using the space message detail screen, with a
 * FunnyTestResultHeadView as the header and a presenter whose model class is FunnyTestProcessor.
 * Replies are turned off: onReply and onCommentClick do nothing, and comments cannot be clicked. A
 * popup item leads to more tests and closes this screen.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.cache.FunnyTestProcessor;
import com.teltano.loochadroid.college.mvp.view.DetailView2;
import com.teltano.loochadroid.college.mvp.presenter.DetailPresenter2;
import com.teltano.loochadroid.college.mvp.presenter.impl.DetailPresenterImpl;
import com.teltano.loochadroid.college.ui.view.DetailHeadBase;
import com.teltano.loochadroid.college.ui.view.FunnyTestResultHeadView;
import com.teltano.loochadroid.util.LoochaNavigation;

public class ActCampusFunnyTestResult extends ActSpaceMessageDetailBase {
	/**
	 * Set in createHeadView; onDataLoaded relies on this having run first.
	 */
	FunnyTestResultHeadView headView2;

	@Override
	protected DetailPresenter2 createPresenter() {
		// Routes the base class's presenter hook to createPresenter2, so the screen gets the
		// FunnyTestProcessor-backed presenter.
		return createPresenter2();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.campus_funny_test);
		addPopupTextItem(R.id.id_more_test, getString(R.string.campus_more_test));
	}

	@Override
	protected PullToRefreshBase<ListView> createRefreshView() {
		PullToRefreshBase<ListView> refreshableView = super.createRefreshView();
		// The comment bar's touch-to-dismiss view is removed from the list, which fits a screen
		// where nobody replies.
		removeCommentBarTouchDismissView(refreshableView.getRefreshableView());
		return refreshableView;
	}

	@Override
	public void onItemSelected(int location) {
		if (R.id.id_more_test == location) {
			// Opens function page 8, then finishes so this result screen does not stay on the back
			// stack.
			LoochaNavigation.openFunctionPage(this, 8);
			finish();
		}
	}

	@Override
	protected DetailHeadBase createHeadView() {
		headView2 = new FunnyTestResultHeadView(this);
		return headView2;
	}

	/**
	 * Differs from DetailPresenterImpl only in the model class it reports.
	 */
	public static class FunnyTestResultPresenter extends DetailPresenterImpl {
		@Override
		protected Class getModelClass() {
			return FunnyTestProcessor.class;
		}
	}

	protected DetailPresenter2<DetailView2> createPresenter2() {
		return new ActCampusFunnyTestResult.FunnyTestResultPresenter();
	}

	public void onReply(CacheSpaceBase spaceBase, String content) {
		// 不进行回复
	}

	@Override
	protected boolean canClickComment(CacheSpaceComment cacheSpaceComment) {
		// 点击评论不让用户回复该条评论
		return false;
	}

	@Override
	protected void onCommentClick(CacheComment cacheComment) {
		// 点击回复，不进行回复
	}

	@Override
	public void onDataLoaded(boolean isLocal) {
		super.onDataLoaded(isLocal);
		// The header loads its own data only after the base class has handled the load, and the
		// layout is refreshed last so it measures the new header.
		headView2.loadData();
		refreshLayout();
	}

}
