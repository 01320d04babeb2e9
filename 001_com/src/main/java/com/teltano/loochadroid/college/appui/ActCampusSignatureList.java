/*
 * Login-required mood history list, shown in a pull-to-refresh list that can be pulled from both
 * ends and is fed by a SignaturePresenter. createRefreshView prepares the list: it removes the
 * dividers, adds an empty header view and sets the adapter. onDataLoaded then swaps each delivered
 * cursor into that adapter.
 */
package com.teltano.loochadroid.college.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.SignatureView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SignaturePresenter;
import com.teltano.loochadroid.college.mvp.presenter.SignatureListPresenter;
import com.teltano.loochadroid.ui.adapter.AdapterCampusSignature;

/**
 * 心情列表
 * 
 */
@ActivityConfig(needLogin = true)
public class ActCampusSignatureList extends ActSlidingPullToRefreshListView<SignatureListPresenter<SignatureView>, ListView> implements SignatureView {

	private AdapterCampusSignature adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.history_mood);

		attachPresenter(new SignaturePresenter());
	}

	@Override
	public int getThemeId() {
		return R.style.WhiteBgTheme;
	}

	@Override
	protected int getBodyLayout() {
		return R.layout.layout_campus_message;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createRefreshView() {
		// Both divider calls are used together, a zero height and a null drawable, so that no
		// separator is drawn between rows.
		PullToRefreshListView refreshView = (PullToRefreshListView) findViewById(R.id.id_list);
		((ListView) (refreshView.getRefreshableView())).setDividerHeight(0);
		((ListView) (refreshView.getRefreshableView())).setDivider(null);
		// An empty wrap-content view is added as a list header before setAdapter, which older
		// Android versions require. ListView positions in item callbacks then count this header as
		// position 0.
		View view = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		((ListView) (refreshView.getRefreshableView())).addHeaderView(view);
		// The adapter exists only after this runs, so onDataLoaded relies on the refresh view
		// having been created.
		adapter = new AdapterCampusSignature(this);
		((ListView) (refreshView.getRefreshableView())).setAdapter(adapter);
		return refreshView;
	}

	@Override
	public void onDataLoaded(Cursor cursor, boolean last) {
		// The last flag is ignored; every load replaces the adapter's cursor as a whole.
		adapter.setCursor(cursor);
	}

}
