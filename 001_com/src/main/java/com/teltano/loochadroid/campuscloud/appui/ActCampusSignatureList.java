/*
 * Lists the user's past mood signatures in a pull-to-refresh list with pull enabled at both ends.
 * UserPostPresenter delivers rows as a cursor through showCursorData, which hands it to the
 * adapter built in createPullRefreshView.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LitePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserPostPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SignatureListView;
import com.teltano.loochadroid.ui.adapter.AdapterCampusSignature;

/**
 * description : 个性签名列表
 */
@ActivityConfig(needLogin = true)
public class ActCampusSignatureList extends ActSlidingPullToRefreshListView<LitePresenter<SignatureListView>, ListView> implements SignatureListView {

	private AdapterCampusSignature adapter;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.history_mood);
		setPresenter(new UserPostPresenter());
	}

    @Override
    public String getPageId() {
        return "P_24_7";
    }

    @Override
	public int getThemeResId() {
		return R.style.WhiteBgTheme;
	}
	
	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}
	
	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
		// Dividers are removed entirely, with zero height and no drawable.
		pullToRefreshListView.getRefreshableView().setDividerHeight(0);
		pullToRefreshListView.getRefreshableView().setDivider(null);
		// A blank wrap-content view is added as the only header, so adapter rows start at list
		// position 1.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View footerView = new View(this);
		footerView.setLayoutParams(layoutParams);
		pullToRefreshListView.getRefreshableView().addHeaderView(footerView);
		// The adapter is created here, so showCursorData relies on createPullRefreshView having
		// run first.
		adapter = new AdapterCampusSignature(this);
		pullToRefreshListView.getRefreshableView().setAdapter(adapter);
		return pullToRefreshListView;
	}
	
	@Override
	protected int getBodyLayoutId() {
		// This is the same body layout as the notice screen, and it supplies the id_list view.
		return R.layout.layout_campus_message;
	}
	@Override
	public void showCursorData(Cursor cursor, boolean append) {
		// The append flag is ignored; every call replaces the cursor.
		adapter.changeCursor(cursor);
	}
}
