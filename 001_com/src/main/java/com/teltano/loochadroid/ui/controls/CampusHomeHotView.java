/*
 * Home-page hot feed: a pull-to-refresh RecyclerView driven by a HomePresenter, with an optional
 * header that holds an advert pager and a native function view. getPullToRefreshBase creates and
 * sets up the AdapterRecommendInfoNew. It makes the HomePresenter this view's presenter, hands it
 * to the adapter, and registers the adapter with MusicService if that service exists. The
 * topAdEnabled constructor inflates the header, adds the function view's presenter as a
 * sub-presenter, passes the header to the adapter and attaches the adapter to the list. Presenter
 * calls deliver the cursor, advert lists and hot adverts. Lifecycle events are passed on to the
 * function view.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.campuscloud.appui.view.AdViewNew;
import com.teltano.loochadroid.campuscloud.appui.view.NativeFuncView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FeedPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.HotAdvertCursorView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfoNew;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.view.SharedRecycledViewPool;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public class CampusHomeHotView extends PullToRefreshLayout<FeedPresenter<HotAdvertCursorView>, RecyclerView> implements HotAdvertCursorView {
	PullToRefreshRecyclerView listView;
	AdapterRecommendInfoNew recommendAdapter;
	AdViewNew topAdView;
	private boolean topAdEnabled;
	NativeFuncView funcView;

	public CampusHomeHotView(Context context) {
		super(context);
	}

	public CampusHomeHotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CampusHomeHotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * listView and recommendAdapter are only assigned in getPullToRefreshBase, so this body
	 * depends on that having run inside super(context); with topAdEnabled false no header is made
	 * and topAdView and funcView stay null.
	 */
	public CampusHomeHotView(Context context, boolean topAdEnabled) {
		super(context);
		this.topAdEnabled = topAdEnabled;
		if (topAdEnabled) {
			View topAdContainer = LayoutInflater.from(context).inflate(R.layout.layout_waterfall_top, null);
			topAdView = (AdViewNew) topAdContainer.findViewById(R.id.id_waterfall_top_adview);
			topAdView.setAdvPosition(ConvertUtil.stringToInt("2"));
			topAdView.setPagerNumberVisible(true);
			funcView = (NativeFuncView) topAdContainer.findViewById(R.id.id_waterfall_top_func);
			// getPresenter() here is already the HomePresenter set in getPullToRefreshBase, and
			// the function view's presenter joins it as a sub-presenter.
			getPresenter().addSubPresenter(funcView.getPresenter());
			recommendAdapter.onLongPressView(topAdContainer);
		}
		listView.getRefreshableView().setAdapter(recommendAdapter);
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<RecyclerView> getPullToRefreshBase() {
		listView = (PullToRefreshRecyclerView) findViewById(com.teltano.loochadroid.vr.R.id.id_list);
		recommendAdapter = new AdapterRecommendInfoNew(getContext(), true, String.valueOf(100), true);
		recommendAdapter.setShowTag(true);
		recommendAdapter.setHotMode(true);
		recommendAdapter.setFromCampus(true);
		// Each onThirdAdvertShown from the adapter makes the presenter load data for that item id.
		recommendAdapter.setAdvertCallback(new AdapterRecommendInfoNew.AdvertCallback() {
			@Override
			public void onThirdAdvertShown(String itemId) {
				getPresenter().loadByKey(itemId);
			}
		});
		LinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// Detached children go back to the pool, and the pool is the shared singleton, so other
		// lists using SharedRecycledViewPool can reuse these item views.
		layoutManager.setRecycleChildrenOnDetach(true);
		listView.getRefreshableView().setRecycledViewPool(SharedRecycledViewPool.getInstance());
		listView.getRefreshableView().setLayoutManager(layoutManager);
		// The adapter is registered only if MusicService exists at this point; onDestroy removes
		// it under the same check.
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().addStateListener(recommendAdapter);
		}
		HomePresenter homePresenter = new HomePresenter();
		// setPresenter comes before the adapter calls, so getPresenter() returns this
		// HomePresenter both in the advert callback and in the topAdEnabled constructor.
		setPresenter(homePresenter);
		recommendAdapter.setJumpListener(homePresenter);
		recommendAdapter.setPresenter(homePresenter);
		return listView;
	}

	@Override
	protected String[] getLabels() {
		return new String[] { getResources().getString(com.teltano.loochadroid.vr.R.string.str_waterfall_label_1),
				getResources().getString(com.teltano.loochadroid.vr.R.string.str_waterfall_label_2),
				getResources().getString(com.teltano.loochadroid.R.string.str_waterfall_label_3) };
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_pulltorefresh_recycleview;
	}

	@Override
	public void showCursor(Cursor cursor, boolean b) {
		recommendAdapter.setCursor(cursor, b);
	}

	@Override
	public boolean hideLoading3() {
		return true;
	}

	@Override
	public void setAdvertise(List<CacheAdverInfo> infos) {
		// A null or empty list is ignored, so the pager keeps the adverts it last showed.
		if (infos == null || infos.isEmpty()) {
			return;
		}
		topAdView.setAdDatas(infos);
	}

	public int getDataCount() {
		return recommendAdapter == null ? -1 : recommendAdapter.getDataCount();
	}

	@Override
	public boolean isLoaded() {
		// Reports loaded only for instances built with the top advert header enabled.
		return topAdEnabled;
	}

	@Override
	public void setHotAdverts(List<CacheHotAdvert> adverts) {
		recommendAdapter.setHotAdverts(adverts);
	}

	@Override
	protected int getRandomIndex() {
		return 2;
	}

	@Override
	public void onDestroy() {
		// Base teardown runs first; then the header views are released and the adapter leaves
		// MusicService's listeners.
		super.onDestroy();
		if (topAdView != null) {
			topAdView.release();
		}
		if (null != funcView) {
			funcView.onDestroy();
		}
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().removeStateListener(recommendAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != funcView) {
			funcView.onResume();
		}
	}

	@Override
	public void onPause() {
		// funcView pauses before the base view, the reverse of onResume, where it resumes after
		// it.
		if (null != funcView) {
			funcView.onPause();
		}
		super.onPause();
	}

}
