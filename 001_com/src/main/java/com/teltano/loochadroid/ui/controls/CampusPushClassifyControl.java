/*
 * Shows a pull-to-refresh list whose header is a lazily built CampusPushClassifyHeadControl and
 * turns that header's load callbacks into refresh state. The header's first category load calls
 * onStart, which shows the refresh indicator until the first onLoadComplete. A pull-down asks the
 * header for fresh news, and loading keeps a second request from starting before the first
 * completes.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class CampusPushClassifyControl extends AbstractControlPullToRefresh implements CampusPushClassifyHeadControl.LoadCompleteListener {

	private CampusPushClassifyHeadControl headView;


	
	public CampusPushClassifyControl(Context context) {
		super(context);
	}

	@Override
	public View getHeadView(){
		// The listener is set after setUp has started the background load. It is still in place in
		// time, because the task reports back on the UI thread after this method returns.
		if(headView == null){
			headView = new CampusPushClassifyHeadControl(getContext());
			headView.initViews(getContext());
			headView.setClickable(true);
			headView.setUp();
			headView.setLoadCompleteListener(this);
		}
		return headView;
	}

	@Override
	protected boolean isPullModeEnabled() {
		return false;
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		if(!loading){
			loading = true;
			if(headView != null){
				headView.loadNews(false);
			}
		}
		
	}

	@Override
	public void onLoadComplete() {
		hideLoading();
		loading = false;
		shouldLoadOnStart = false;
	}
	
	
	private boolean shouldLoadOnStart = true;
	private boolean loading = false;
	
	@Override
	public void onStart() {
		if(shouldLoadOnStart){
			showRefreshing(true);
		}
	}


}
