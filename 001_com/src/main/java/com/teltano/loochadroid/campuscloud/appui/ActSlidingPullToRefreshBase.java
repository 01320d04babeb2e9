/*
 * An abstract activity base that puts a subclass's body layout into a pull-to-refresh frame and
 * links the pull-to-refresh control to the presenter's refresh and load-more calls. onCreate
 * builds the body, adds the optional refresh animation and recommend views, then sets up the
 * control the subclass creates. The shared loading flag keeps pull-down, pull-up and last-item
 * auto-load from starting a second request. The flag is set when a load starts and cleared by the
 * presenter's showEmpty or showRetry callbacks. When the footer is on, loading at the end of the
 * list goes through the footer instead of a pull-up gesture.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.OnDispatchTouchEventListener;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.RefreshAnimView;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.ui.controls.RecommendEnterHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.SwipeDetector;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * @param <VIEW> 下拉控件类型
 */
public abstract class ActSlidingPullToRefreshBase<P extends BasePresenter<? extends ListLoadingView>, VIEW extends View> extends ActSlidingBase<P>
		implements PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener2<VIEW>, OnDispatchTouchEventListener, ListLoadingView{

    private static final String TAG = ActSlidingPullToRefreshBase.class.getSimpleName();

	/**
	 * Null when the subclass's createPullRefreshView returns null; onCreate then skips all footer
	 * and listener setup.
	 */
	protected PullToRefreshBase<VIEW> pullRefreshView;
	/** The root of the subclass's body layout. */
	protected View bodyView;
	/**
	 * When true, the refresh mode is narrowed and end-of-list loading starts from
	 * onLastItemVisible rather than a pull gesture.
	 */
	private boolean footerEnabled = false;

	protected View loadingFooter;
	protected ProgressBar footerProgressBar;
	protected TextView footerTips;

	/**
	 * Set when any load starts; in this class only showEmpty and showRetry clear it, so until then
	 * further gestures start nothing.
	 */
	private boolean loading = false;
	private boolean autoRefresh = false;
	/**
	 * Set by showMessage to stop last-item auto-load; cleared by a pull-down refresh and by
	 * hideLoading.
	 */
	private boolean noMoreData = false;

	private SwipeDetector touchHelper = SwipeDetector.getInstance();

	RefreshAnimView refreshAnimView;
	/**
	 * Only finishRefreshAnim sets this and nothing here clears it, so the animation plays for the
	 * first load only.
	 */
	boolean refreshAnimDone = false;

	private RecommendEnterHelper recommendView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//body视图
		setBodyLayout(getContentLayoutId());
		// If the frame layout has no stub, or inflating it fails, the exception falls through and
		// the body layout becomes the whole body view.
		try{

			ViewStub viewStub = (ViewStub)findViewById(R.id.id_body_stub);
			viewStub.setLayoutResource(getBodyLayoutId());
			bodyView = viewStub.inflate();

		}catch (Exception e){
			setBodyLayout(getBodyLayoutId());
			bodyView = body;
		}


		// The animation view fills the body and is added after the content, so it draws on top;
		// bodyView must be a ViewGroup for the cast.
		if(isRefreshAnimEnabled() ) {
			refreshAnimView = new RefreshAnimView(this);
			refreshAnimView.updateLayout(getRefreshAnimStyle());

			RelativeLayout.LayoutParams refresh_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			refreshAnimView.setLayoutParams(refresh_lp);
			((ViewGroup)bodyView).addView(refreshAnimView);
		}

		if(isShowRecommend()){
			// With a null parent, layout params exist only after addView gives the parent's
			// defaults; the cast needs bodyView to be a RelativeLayout.
			View view_recommend_top = LayoutInflater.from(this).inflate(R.layout.layout_recommend_views,null);
			((ViewGroup)bodyView).addView(view_recommend_top);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view_recommend_top.getLayoutParams();
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// A 50 dp gap below the top, converted to pixels for the current screen density.
			rlp.topMargin = ConvertUtil.convertDpToPixel(50f);

			View view_recommend = LayoutInflater.from(this).inflate(R.layout.layout_recommend_view_body,null);
			((ViewGroup)bodyView).addView(view_recommend);
			RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) view_recommend.getLayoutParams();
			rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);


		}

		//刷新控件
		pullRefreshView = createPullRefreshView();
		if (pullRefreshView != null) {
			// Runs after the control exists because setFooterEnabled sets its mode and attaches
			// the footer to its inner view.
			setFooterEnabled(true);
			if(pullRefreshView instanceof PullToRefreshAdapterViewBase){
				((PullToRefreshAdapterViewBase)pullRefreshView).setDisableScrollingWhileRefreshing(false);
				((PullToRefreshAdapterViewBase)pullRefreshView).setOnLastItemVisibleListener(this);
			}else if(pullRefreshView instanceof PullToRefreshRecyclerView){
				((PullToRefreshRecyclerView)pullRefreshView).setDisableScrollingWhileRefreshing(false);
				((PullToRefreshRecyclerView)pullRefreshView).setOnLastItemVisibleListener(this);
			}
			pullRefreshView.setOnRefreshListener(this);
			// Overscroll mode exists from API level 9 on; NEVER removes the edge glow on the inner
			// view.
			if( Build.VERSION.SDK_INT >= 9 ){
				pullRefreshView.getRefreshableView().setOverScrollMode(PullToRefreshBase.OVER_SCROLL_NEVER);
			}
		}
	}

	protected int getContentLayoutId() {
		return R.layout.layout_pulltorefresh_frame;
	}
	
	/**
	 * 子类实现
	 * @return 刷新模式
	 */
	protected abstract PullToRefreshBase.Mode getRefreshMode();

	/**
	 * 子类实现，内容布局ID
	 */
	protected abstract int getBodyLayoutId();


	/**
	 * 子类实现
	 * @return 下拉控件
	 */
	protected abstract PullToRefreshBase<VIEW> createPullRefreshView();

	/**
	 * 添加Footer，默认什么也不干，让列表类控件去实现
	 */
	public void setFooterView(View v){}

	@Override
	public synchronized void showLoading() {
		loading = true;
		showRefreshAnim();
		// Shows the refresh header for a load the presenter starts, unless a pull gesture already
		// shows it.
		if (autoRefresh && pullRefreshView != null && !pullRefreshView.isRefreshing()) {
			pullRefreshView.setRefreshing(false);
		}
	}

	/** Shows or hides the progress of the list's loading footer. */
	public void setProgressVisibility(int visibility) {
		if (footerProgressBar != null) {
			footerProgressBar.setVisibility(visibility);
		}
	}

	/** Loads the first page, showing the refreshing header when auto refresh is on. */
	public void loadData() {
		if (autoRefresh && pullRefreshView != null) {
			pullRefreshView.setRefreshing();
		}
		if (getPresenter() != null) {
			getPresenter().refreshData();
		}
	}

	/** With auto refresh on, a load the presenter starts shows the list's refreshing header. */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<VIEW> refreshView) {
		// A new pull-down starts from the first page again, so the end-of-data state from an
		// earlier load no longer applies.
		noMoreData = false;
		if (footerEnabled) {
			hideFooterLoading();
		}

		// Do work to refresh the list here.
		if (! loading) {
			loading = true;
			refreshView.setLastUpdatedLabel(DateUtil.formatMonthDayHourMinute(System.currentTimeMillis()));
			getPresenter().refreshData();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<VIEW> refreshView) {
		// Do work to refresh the list here.
		if (!loading) {
			loading = true;
			getPresenter().loadMoreData();
		}
	}

	@Override
	public void onLastItemVisible() {
		// Auto-load runs on reaching the last item only when more data may exist, the footer is
		// on, nothing is loading, no refresh is running, and the configured mode loads from the end.
		if ((! noMoreData) && footerEnabled && (! loading) && (! pullRefreshView.isRefreshing()) && (getRefreshMode() == PullToRefreshBase.Mode.BOTH || getRefreshMode() == PullToRefreshBase.Mode.PULL_FROM_END)) {
			loading = true;
			showFooterLoading();
			getPresenter().loadMoreData();
		}
	}

    @Override
    public void hideLoading() {
        // Clears only the end-of-data state; the loading flag stays set.
        noMoreData = false;
    }

    @Override
	public void showEmpty() {
		loading = false;
		// Ends the header animation for either pull direction, so a later gesture can trigger
		// again.
		pullRefreshView.onRefreshComplete();
		if (footerEnabled) {
			hideFooterLoading();
		}
	}

	@Override
	public void showRetry() {
		loading = false;
		pullRefreshView.onRefreshComplete();
		if (footerEnabled) {
			hideFooterLoading();
		}
	}

	/**
	 * Needs a non-null pullRefreshView. Mapping example: with the footer on, BOTH becomes
	 * PULL_FROM_START and PULL_FROM_END becomes DISABLED, because the footer now loads from the
	 * end; other modes stay as they are. Turning the footer off restores the configured mode.
	 */
	public void setFooterEnabled(boolean footerEnabled) {
		this.footerEnabled = footerEnabled;
		if (this.footerEnabled) {
			PullToRefreshBase.Mode mode = getRefreshMode();
			if (mode == PullToRefreshBase.Mode.BOTH) {
				pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
				pullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				pullRefreshView.setMode(mode);
			}
			// The footer is inflated once and reused on later calls. The whole inflated view is
			// attached, while loadingFooter is the area inside it that is shown and hidden.
			if (loadingFooter == null) {
				View view = getLayoutInflater().inflate(R.layout.layout_loading_foot, null);

				loadingFooter = view.findViewById(R.id.id_campus_loading_area);
				loadingFooter.setVisibility(View.GONE);

				footerProgressBar = (ProgressBar) (loadingFooter.findViewById(R.id.id_campus_loading_pb));
				footerTips = (TextView) (loadingFooter.findViewById(R.id.id_campus_loading_tips));

				VIEW view1 = pullRefreshView.getRefreshableView();
				// A ListView takes the footer directly. For a RecyclerView it goes to
				// setFooterView, which does nothing here, so a subclass must override it to show
				// the footer. Any other view type gets no footer.
				if (view1 instanceof ListView) {
					((ListView) view1).addFooterView(view);
				} else if (view1 instanceof RecyclerView) {
					setFooterView(view);
				}
			}
		} else {
			pullRefreshView.setMode(getRefreshMode());
			if (loadingFooter != null) {
				loadingFooter.setVisibility(View.GONE);
			}
		}
	}

    @Override
    public void onDispatchTouchEvent(MotionEvent ev) {
        touchHelper.onTouchEvent(ev);
    }

    public void showFooterLoading() {
		if (footerEnabled && loadingFooter != null) {
			loadingFooter.setVisibility(View.VISIBLE);
			// Shows the progress bar and loading text again, since showMessage may have hidden the
			// bar and replaced the text.
			footerProgressBar.setVisibility(View.VISIBLE);
			footerTips.setText(getString(R.string.str_data_loading));
		}
	}

	@Override
	public void showDataLoading(String title) {
		// With the refresh animation on, the inherited loading indicator is suppressed so only the
		// animation shows.
		if(!isRefreshAnimEnabled()){
			super.showDataLoading(title);
		}
	}

	@Override
	public void dismissDataLoadingView() {
		super.dismissDataLoadingView();
		// Only an animation still in its REFRESH state is stopped, and only after 1450 ms, before
		// it is marked done.
		if(refreshAnimView != null && refreshAnimView.state == RefreshAnimView.RefreshState.REFRESH){

			refreshAnimView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshAnimView.stopRefresh();
					finishRefreshAnim();
				}
			}, 1450L);
		}
	}

	public void showRefreshAnim(){
		// After finishRefreshAnim has run, later loads do not restart the animation.
		if(isRefreshAnimEnabled() && ! refreshAnimDone && refreshAnimView != null){
			onRefreshAnimShow();
            refreshAnimView.startRefresh();
        }
    }

    /**
     * 刷新动画开始时回调，默认什么也不干
     */
    public void onRefreshAnimShow() {

    }

	/**
	 * 列表数据加载完成时，执行此方法，结束刷新动画
	 */
	public void finishRefreshAnim(){
		refreshAnimDone = true;
		// The flag was set on the line before, so onRefreshDone always runs.
		if(refreshAnimDone)refreshAnimView.onRefreshDone();
	}

	@Override
	public void showMessage(String message) {
		// Marks the end of data. Only modes that load from the end show it: the footer text shows
		// the message, or an empty string on null, and a toast with a default "no more data" text
		// is used when there is no footer.
		noMoreData = true;
		if (getRefreshMode() == PullToRefreshBase.Mode.BOTH || getRefreshMode() == PullToRefreshBase.Mode.PULL_FROM_END ) {
			if(loadingFooter != null && footerEnabled){
				loadingFooter.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.GONE);
				footerTips.setText(message == null ? "" : message);
			}else {
				ToastHelper.showTextToastWithDuration(this,message == null ? getString(R.string.no_more_data) : message,Toast.LENGTH_SHORT,1);
			}
		}
	}

	public void hideFooterLoading() {
		if (footerEnabled && loadingFooter != null) {
			// INVISIBLE keeps the footer's space in the list; disabling the footer uses GONE,
			// which removes it.
			loadingFooter.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDoubleTapped() {
		// Scrolls the inner view back to the top; other view types ignore the double tap.
		VIEW view = pullRefreshView.getRefreshableView();
		if(view instanceof AdapterView){
			((AdapterView)view).setSelection(0);
		}else if (view instanceof ScrollView) {
			((ScrollView)view).smoothScrollTo(0, 0);
		}else if(view instanceof RecyclerView){
			((RecyclerView)view).scrollToPosition(0);
		}
	}

	@Override
	public boolean isShowRecommend() {
		return false;
	}

	public boolean isRefreshAnimEnabled() {
		return false;
	}

	public int getRefreshAnimStyle() {
		return 0;
	}

	public int getRecommendLayoutId() {
		return 0;
	}

	@Override
	public void showRecommendView(RecommendUser recommendUser) {
		if(isShowRecommend()) {
			// The helper is created on first use and reused for later recommend users.
			if (recommendView == null) {
				recommendView = new RecommendEnterHelper(this, bodyView, getRecommendLayoutId());
			}
			recommendView.bindRecommend(recommendUser);
		}
	}

	@Override
	protected void onDestroy() {
		// Ends any running animation before the activity is torn down.
		if(refreshAnimView != null)refreshAnimView.onRefreshDone();
		super.onDestroy();
	}
}
