/*
 * Wraps a pull-to-refresh widget supplied by a subclass and turns its gestures into presenter
 * calls. Pulling down calls refreshData, while reaching the list end or pulling up calls
 * loadMoreData. The shared loading flag keeps each entry point from starting a request while
 * another runs. showEmpty and showRetry clear that flag and complete the refresh, while
 * showMessage sets hasNoMore to stop paging until the next pull-down. Subclasses opt into an
 * animated overlay, a distance-driven bird header or recommendation views by overriding the
 * boolean hooks. All wiring happens in init, called from the base constructors, so the abstract
 * getters run before any subclass constructor body.
 */
package com.teltano.loochadroid.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.appui.view.RefreshAnimView;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.f.DoubleTapListener;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.controls.RecommendEnterHelper;
import com.teltano.loochadroid.ui.view.callback.BackgroundAware;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

import org.greenrobot.eventbus.EventBus;

import java.util.Random;

/**
 * 具有上/下拉效果+自定义画面的控件
 */
public abstract class PullToRefreshLayout<P extends BasePresenter<? extends ListLoadingView>, VIEW extends View> extends BaseLayout<P> implements AbsListView.OnScrollListener, PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener2<VIEW>,DoubleTapListener,BackgroundAware,ListLoadingView{

	private static final String TAG = PullToRefreshLayout.class.getSimpleName();

	protected boolean loadMoreEnabled = false;// 是否使用加载更多功能
	protected boolean loading = false;// 加载更多视图的加载状态
	protected boolean needsRefresh;// 是否需要刷新

	protected View scrollToTopView;
	protected ProgressBar footerProgress;
	protected TextView footerTips;
	protected View footerView;

	/**
	 * Set once in init from getPullToRefreshBase. Refresh state, mode and listeners are all driven
	 * through this widget.
	 */
	PullToRefreshBase<VIEW> pullToRefresh;

	protected Reloadable invalidateListener;
	/**
	 * Set by showMessage when the presenter reports the end of the data. It blocks
	 * onLastItemVisible and loadNextPage, and is cleared by a pull-down refresh or hideLoading.
	 */
	private boolean hasNoMore = false;

	/**
	 * Posts to the main looper. onDestroy removes every pending callback, so a queued
	 * finishRefreshDelayed runnable does not run after teardown.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * This and the header text views below are only assigned when hideLoading3 is true; the pull
	 * listeners that use them are only installed in that case.
	 */
	private FrameWaterfallLoadingImage waterfallImage;

	private TextView headerText;
	private TextView verticalText;
	String[] labels;//瀑布流上的标签
	Class[] tabClasses;
	/**
	 * Re-drawn at random whenever the header returns to PULL_TO_REFRESH. onRefreshStart switches
	 * on it to choose what to send.
	 */
	int labelIndex;
	RelativeLayout loadingHead;
	RefreshAnimView animView;
	/**
	 * Tracked from pull events so that onPullY stops moving the header while the state is
	 * REFRESHING.
	 */
	PullToRefreshBase.State headerState;
	/**
	 * True while the pull distance exceeds the bottom edge of the vertical label. onRefreshStart
	 * only sends its broadcast or event when this is true.
	 */
	boolean pullReachedTrigger = false;

	@Override
	public void onDestroy() {
		// Each teardown step sits inside the try so a failure in any of them still lets
		// super.onDestroy run.
		try {
			if (refreshReceiver != null)
				AppFramework.unregisterReceiver2(getContext(), refreshReceiver);
			handler.removeCallbacksAndMessages(null);
			if (animView != null) {
				animView.onRefreshDone();
				// Nulling animView makes the delayed runnable from dismissDataLoadingView return
				// early instead of touching a finished overlay.
				animView = null;
			}
			if(waterfallImage != null){
				waterfallImage.clearCallbacks();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context,null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// The subclass layout is inflated into this view before any hook that reads the pulled
		// widget is called.
		LayoutInflater.from(context).inflate(getLayoutResourceId(), this);
		IntentFilter intentFilter = new IntentFilter();
		// The action is prefixed with the package name; onReceive matches it with endsWith.
		intentFilter.addAction(context.getPackageName() + ".upd.refreshpage");
		AppFramework.registerReceiver2(context, refreshReceiver, intentFilter);
		pullToRefresh = getPullToRefreshBase();
		// The bird header uses 70dp, the same distance at which onPullY stops sliding the loading
		// head and starts the eye frames.
		pullToRefresh.setPullToRefreshHeadHeight(hideLoading3() ?
				ConvertUtil.convertDpToPixel(70f)
				: getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height));

		if (pullToRefresh != null) {
			// Besides creating the footer, this remaps the widget mode. For example, a subclass
			// mode of BOTH becomes PULL_FROM_START, so paging comes from onLastItemVisible and the
			// footer rather than a pull-up gesture.
			setLoadMoreEnabled(true);
			if (pullToRefresh instanceof PullToRefreshAdapterViewBase) {
				PullToRefreshAdapterViewBase adapterView = (PullToRefreshAdapterViewBase) pullToRefresh;
				adapterView.setDisableScrollingWhileRefreshing(false);
				adapterView.setOnLastItemVisibleListener(this);
			}else if(pullToRefresh instanceof PullToRefreshRecyclerView){
				PullToRefreshRecyclerView recyclerView = (PullToRefreshRecyclerView) pullToRefresh;
				recyclerView.setDisableScrollingWhileRefreshing(false);
				recyclerView.setOnLastItemVisibleListener(this);
			}
			pullToRefresh.setOnRefreshListener(this);
			VIEW contentView = pullToRefresh.getRefreshableView();
			// Only ListView content reports scrolling to this class, so the scroll-to-top button
			// and invalidateListener react only for lists.
			if(contentView instanceof  ListView){
				((ListView)contentView).setOnScrollListener(this);
			}
			// setOverScrollMode exists from API 9, hence the version check.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				contentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}
		// Added after the inflated content, so the overlay is drawn above it and fills the layout.
		if (useAnimView()) {
			animView = new RefreshAnimView(getContext());
			animView.updateLayout(getExtraPaddingTop());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			animView.setLayoutParams(params);
			addView(animView);
		}
		if(hideLoading3() && pullToRefresh != null){
			pullToRefresh.getHeaderLayout().setWaterfallLoading(R.drawable.brid_head);

			View headerView = inflate(getContext(),R.layout.layout_bird_pull_to_refresh,null);
			headerText = (TextView)headerView.findViewById(R.id.id_waterfall_text_new);
			verticalText = (TextView)headerView.findViewById(R.id.id_waterfall_text_new_vertical);
			waterfallImage = (FrameWaterfallLoadingImage)headerView.findViewById(R.id.id_waterfall_background_new);
			labels = getLabels();
			tabClasses = new Class[]{AppDelegate.getInstance().getAdvertActivity(),AppDelegate.getInstance().getProfileActivity()};
			loadingHead = (RelativeLayout)headerView.findViewById(R.id.id_waterfall_loadinghead_new);
			loadingHead.setVisibility(View.GONE);
			updateLabel();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.topMargin = getMarginTop();
			// Inserted at index 0 so the bird header is drawn behind the content and shows as the
			// list is pulled down.
			addView(headerView,0,params);

			pullToRefresh.setOnPullEventListener(getPullEventListener());
			pullToRefresh.setPullYListener(getHeaderPullYListener());
		}

		if(isShowRecommend()){
			View recommendsView = inflate(getContext(),R.layout.layout_recommend_views,null);
			addView(recommendsView);

			RelativeLayout.LayoutParams p = ((RelativeLayout.LayoutParams)recommendsView.getLayoutParams());
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The recommendation strip is right-aligned 50dp below the top; the body view is
			// centered.
			p.topMargin = ConvertUtil.convertDpToPixel(50 + 0);

			View recommendView =inflate(getContext(),R.layout.layout_recommend_view_body,null);
			addView(recommendView);
			((RelativeLayout.LayoutParams)recommendView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		}
	}

	public void finishRefreshDelayed() {
		// After 100 ms on the main thread, jumps the content to the top, then completes the
		// refresh and returns the header to its origin.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollToTop();
				if (pullToRefresh != null) {
					pullToRefresh.onRefreshComplete();
					pullToRefresh.scrollToOrigin();
				}

			}
		}, 100);
	}

	/**
	 * Starts a pull-down refresh as if the user had pulled: the header shows and the presenter
	 * reloads its data.
	 */
	public void startRefresh() {
		pullToRefresh.setRefreshing(true);
	}

	@Override
	public void scrollToTop(){
		VIEW view = pullToRefresh.getRefreshableView();
		if(view instanceof AdapterView){
			((AdapterView) view).setSelection(0);
		}else if(view instanceof ScrollView){
			((ScrollView) view).smoothScrollTo(0, 0);
		}else if(view instanceof RecyclerView){
			((RecyclerView) view).scrollToPosition(0);
		}
	}

	protected abstract int getLayoutResourceId();

	protected abstract PullToRefreshBase<VIEW> getPullToRefreshBase();

	protected abstract PullToRefreshBase.Mode getRefreshMode();

	/**
	 * The array length bounds getRandomIndex. With these two labels, labelIndex is only ever 0 or
	 * 1.
	 */
	protected String[] getLabels(){
		return new String[]{getResources().getString(R.string.str_waterfall_label_1),getResources().getString(R.string.str_waterfall_label_2)};
	}

	private void updateLabel(){
		// Runs from init and on each return to PULL_TO_REFRESH. Random.nextInt throws when labels
		// is empty, so getLabels must return at least one entry.
		labelIndex = getRandomIndex();
		verticalText.setText(labels[labelIndex]);
	}

	protected int getRandomIndex(){
		return new Random().nextInt(labels.length);
	}

	public PullToRefreshBase.OnPullEventListener getPullEventListener(){
		// Maps each header state to its text and records it in headerState. PULL_TO_REFRESH also
		// resets the trigger, restores the static bird frame and picks a new label.
		return new PullToRefreshBase.OnPullEventListener() {
			@Override
			public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
					headerText.setText(R.string.pull_to_refresh_release_label);
					headerState = PullToRefreshBase.State.RELEASE_TO_REFRESH;
				}
				if(state == PullToRefreshBase.State.PULL_TO_REFRESH){
					waterfallImage.stopAnimation();
					pullReachedTrigger = false;
					headerState = PullToRefreshBase.State.PULL_TO_REFRESH;
					headerText.setText(R.string.pull_to_refresh_pull_label);
					waterfallImage.showStaticFrame(R.drawable.brid_head);
					updateLabel();
				}
				if (state == PullToRefreshBase.State.REFRESHING) {
					headerState = PullToRefreshBase.State.REFRESHING;
					headerText.setText(R.string.pull_to_refresh_refreshing_label);
				}
				if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
					headerState = PullToRefreshBase.State.MANUAL_REFRESHING;
					headerText.setText(R.string.pull_to_refresh_refreshing_label);
				}
				if (state == PullToRefreshBase.State.RESET){
					waterfallImage.stopAnimation();
				}

			}
		};
	}

	public PullToRefreshBase.PullYListener getHeaderPullYListener(){
		return new PullToRefreshBase.PullYListener() {
			@Override
			public void onPullPercent(float offset) {

			}

			@Override
			public void onPullY(int offset) {
				// Offsets are negative while pulling down. The head becomes visible past -1 and is
				// hidden only when the offset returns exactly to 0.
				if(offset < -1){
					if(loadingHead.getVisibility() != View.VISIBLE) loadingHead.setVisibility(View.VISIBLE);
				}else if(offset == 0){
					loadingHead.setVisibility(View.GONE);
				}
				//确保字在Header高度内
				if(-offset > (verticalText.getMeasuredHeight()+verticalText.getTop())) pullReachedTrigger = true;
				else pullReachedTrigger = false;

				// Worked example at density 2, where 70dp is 140px. At offset -100 the head is
				// scrolled to 140-100=40, sliding in as the pull grows. Pulls of 140–149px,
				// 150–159px and so on show eye frames 1 to 5 in 5dp steps. From 190px (95dp) the
				// animation starts once, because the isAnimating check prevents restarting it.
				if(headerState != PullToRefreshBase.State.REFRESHING){
					if(-offset <= ConvertUtil.convertDpToPixel(70f)) loadingHead.scrollTo(0, ConvertUtil.convertDpToPixel(70f)+offset);
					else {
						loadingHead.scrollTo(0,0);
						if(-offset > ConvertUtil.convertDpToPixel(70f) && -offset < ConvertUtil.convertDpToPixel(75f)){
							waterfallImage.showStaticFrame(R.drawable.ic_brid_eye_small_1);
						}else if(-offset >= ConvertUtil.convertDpToPixel(75f) && -offset < ConvertUtil.convertDpToPixel(80f)){
							waterfallImage.showStaticFrame(R.drawable.ic_brid_eye_small_2);
						}else if(-offset >= ConvertUtil.convertDpToPixel(80f) && -offset < ConvertUtil.convertDpToPixel(85f)){
							waterfallImage.showStaticFrame(R.drawable.ic_brid_eye_small_3);
						}else if(-offset >= ConvertUtil.convertDpToPixel(85f) && -offset < ConvertUtil.convertDpToPixel(90f)){
							waterfallImage.showStaticFrame(R.drawable.ic_brid_eye_small_4);
						}else if(-offset >= ConvertUtil.convertDpToPixel(90f) && -offset < ConvertUtil.convertDpToPixel(95f)){
							waterfallImage.showStaticFrame(R.drawable.ic_brid_eye_small_5);
						}else if(-offset >= ConvertUtil.convertDpToPixel(95f) && !waterfallImage.isAnimating()){
							waterfallImage.setAnimationDrawable(1);
						}
					}
				}

			}

			@Override
			public void onPullEndY(int offset) {

			}

			@Override
			public void onContentScroll(int offset) {

			}

			@Override
			public void onRefreshStart() {
				// Starts the refreshing animation first. If the user released beyond the label,
				// the label picked decides the target: index 0 broadcasts tab_index 2, index 1
				// broadcasts tab_index 3, and index 2 posts an EventBus string.
				waterfallImage.setAnimationDrawable(0);
				if(pullReachedTrigger){
					switch (labelIndex){
						case 0:
							Intent intentHandPickView = new Intent(BroadcastActions.checkFootItemAction);
							intentHandPickView.putExtra("tab_index",2);
							getContext().sendBroadcast(intentHandPickView);
							break;
						case 1:
							Intent intentMine = new Intent(BroadcastActions.checkFootItemAction);
							intentMine.putExtra("tab_index",3);
							getContext().sendBroadcast(intentMine);
							break;
						case 2:
							EventBus.getDefault().post("event_change_handpick_view");
							break;
					}
				}
			}

			@Override
			public void onRefreshReset() {
				// Puts the header back to its resting frame and state after the refresh ends.
				waterfallImage.showStaticFrame(R.drawable.brid_head);
				headerState = PullToRefreshBase.State.RESET;
				waterfallImage.stopAnimation();
			}
		};
	}

	@Override
	public void showRecommendView(RecommendUser recommendUser) {
		// Does nothing unless isShowRecommend is true. The helper is created on first use and
		// reused for later users.
		if (isShowRecommend()) {
			if (recommendController == null)
				recommendController = new RecommendEnterHelper(getContext(), this, getShowRecommendFrom());
			recommendController.bindRecommend(recommendUser);
		}
	}

	/**
	 * The following hooks default to off; subclasses override them to enable each extra view.
	 */
	public int getShowRecommendFrom() {
		return 0;
	}

	@Override
	public boolean isShowRecommend() {
		return false;
	}

	public boolean useAnimView() {
		return false;
	}

	public boolean hideLoading3(){
		return false;
	}

	public int getMarginTop(){
		return ConvertUtil.convertDpToPixel(0f);
	}

	public int getExtraPaddingTop() {
		return 0;
	}

	private RecommendEnterHelper recommendController;
	/**
	 * Field initializers run after the superclass constructor but before init is called, so this
	 * receiver already exists when init registers it.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null)
				return;
			if (action.endsWith(".upd.refreshpage")) {
				// A matching broadcast only clears needsRefresh; it does not start a refresh.
				needsRefresh = false;
			}
		}
	};
	/**
	 * Once true, checkAnimVisible no longer starts the overlay animation.
	 */
	boolean animDone = false;

	public void onAnimVisible() {
	}

	public void finishAnim() {
		// Requires animView to be non-null, that is, useAnimView true and onDestroy not yet run.
		animDone = true;
		if (animDone)
			animView.onRefreshDone();
	}

	/**
	 * Receives the footer when the content is a RecyclerView, since only ListView gets
	 * addFooterView here. Subclasses override it to attach the footer themselves.
	 */
	public void setFooterView(View footerView) {

	}

	@Override
	public synchronized void showLoading() {
		loading = true;
		checkAnimVisible();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<VIEW> refreshView) {
		hasNoMore = false;
		if (loadMoreEnabled){
			hideFooterLoading();
		}

		if (!loading) {
			loading = true;
			refreshView.setLastUpdatedLabel(DateUtil.formatMonthDayHourMinute(System.currentTimeMillis()));
			getPresenter().refreshData();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<VIEW> refreshView) {
		if (!loading) {
			loading = true;
			getPresenter().loadMoreData();
		}
	}

	@Override
	public void onLastItemVisible() {
		if (!hasNoMore && loadMoreEnabled && !loading && !pullToRefresh.isRefreshing()
				&& (getRefreshMode() == PullToRefreshBase.Mode.BOTH || getRefreshMode() == PullToRefreshBase.Mode.PULL_FROM_END)) {
			loading = true;
			showFooterLoading();
			getPresenter().loadMoreData();
		}
	}

	/**
	 * Asks the presenter for the next page, as reaching the list's end does; nothing while a load
	 * runs or after the last page.
	 */
	public void loadNextPage() {
		// Unlike onLastItemVisible, this skips the loadMoreEnabled and mode checks; only hasNoMore
		// and loading gate it.
		if (!hasNoMore && !loading) {
			loading = true;
			showFooterLoading();
			getPresenter().loadMoreData();
		}
	}

	@Override
	public void hideLoading() {
		hasNoMore = false;
	}

	@Override
	public void showEmpty() {
		loading = false;
		pullToRefresh.onRefreshComplete();
		if (loadMoreEnabled)
			hideFooterLoading();
	}

	@Override
	public void showRetry() {
		loading = false;
		pullToRefresh.onRefreshComplete();
		if (loadMoreEnabled)
			hideFooterLoading();
	}

	/**
	 * 设置是否需要"后滚动到顶部"控件
	 * 
	 */
	public void setNeedScrollToTop(boolean needScroll) {
		if (needScroll) {
			scrollToTopView = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_scroll_to_top, this, false);
			addView(scrollToTopView);
			scrollToTopView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VIEW view = pullToRefresh.getRefreshableView();
					if (view instanceof AdapterView<?>) {
						((AdapterView<?>) view).setSelection(0);
						getContext().getContentResolver().notifyChange(ProviderUris.SCROLL_TOP_URI, null);
					}
				}
			});
		} else if (scrollToTopView != null) {
			removeView(scrollToTopView);
			scrollToTopView = null;
		}
	}

	/**
	 * 设置是否使用加载更多功能及更新视图
	 * 
	 * @param enabled
	 */
	public void setLoadMoreEnabled(boolean enabled) {
		// Mode mapping when enabled: BOTH becomes PULL_FROM_START, and PULL_FROM_END or DISABLED
		// becomes DISABLED. Other modes keep whatever the widget had. Disabling restores the
		// subclass mode and hides the footer.
		loadMoreEnabled = enabled;
		if (loadMoreEnabled) {
			PullToRefreshBase.Mode refreshMode = getRefreshMode();
			if (refreshMode == PullToRefreshBase.Mode.BOTH) {
				pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else if (refreshMode == PullToRefreshBase.Mode.PULL_FROM_END
					|| refreshMode == PullToRefreshBase.Mode.DISABLED) {
				pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			// The footer is built only once and starts hidden. A ListView gets it directly, a
			// RecyclerView gets it through setFooterView, and other content keeps it unattached.
			if (footerView == null) {
				View view = LayoutInflater.from(getContext()).inflate(
						R.layout.layout_loading_foot, null);
				footerView = view;
				footerView.setVisibility(View.GONE);
				footerProgress = (ProgressBar) footerView
						.findViewById(R.id.id_campus_loading_pb);
				footerTips = (TextView) footerView
						.findViewById(R.id.id_campus_loading_tips);
				VIEW view1 = pullToRefresh.getRefreshableView();
				if (view1 instanceof ListView) {
					((ListView) view1).addFooterView(view);
				} else if (view1 instanceof RecyclerView) {
					setFooterView(view);
				}
			}
		} else {
			pullToRefresh.setMode(getRefreshMode());
			if (footerView != null) {
				footerView.setVisibility(View.GONE);
			}
		}
	}

	public void showFooterLoading() {
		// Shows the spinner and loading text; it has no effect when paging is off or no footer was
		// built.
		if (loadMoreEnabled && footerView != null) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			footerTips.setText(getContext().getString(R.string.str_data_loading));
		}
	}

	@Override
	public void showDataLoading(String retryValue) {
		// Suppressed when the overlay or bird header is in use, since those show refresh progress
		// themselves.
		if(!useAnimView() && !hideLoading3())
			super.showDataLoading(retryValue);
	}

	@Override
	public void dismissDataLoadingView() {
		super.dismissDataLoadingView();
		// Lets the overlay run another 1450 ms before stopping. The null check covers onDestroy
		// clearing animView in the meantime.
		if (animView != null && animView.state == RefreshAnimView.RefreshState.REFRESH)
			animView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (animView == null)
						return;
					animView.stopRefresh();
					finishAnim();
				}
			}, 1450);
	}

	public void checkAnimVisible() {
		if (!useAnimView())
			return;
		if (animDone || animView == null)
			return;
		Rect range = new Rect();
		// getGlobalVisibleRect returns whether any part of the overlay is on screen. The animation
		// only starts when it is visible.
		boolean visible = animView.getGlobalVisibleRect(range);
		if (visible) {
			onAnimVisible();
			animView.startRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// reload runs on every scroll callback, not only when the first visible item changes.
		if (invalidateListener != null) {
			invalidateListener.reload();
		}
		if (scrollToTopView != null) {
			// The button appears once the fourth item (index 3) or later is at the top.
			if (firstVisibleItem > 2) {
				scrollToTopView.setVisibility(View.VISIBLE);
			} else {
				scrollToTopView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showMessage(String configMessage) {
		// Marks the end of the data, but shows it only for modes that page at the end. With a
		// footer, the message replaces the spinner (a null message leaves the text empty);
		// otherwise a toast falls back to no_more_data.
		hasNoMore = true;
		if (getRefreshMode() == PullToRefreshBase.Mode.BOTH
				|| getRefreshMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			if (footerView != null && loadMoreEnabled) {
				footerView.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.GONE);
				footerTips.setText(configMessage != null ? configMessage : "");
			} else {
				ApplicationUtil.showToast(
						configMessage != null ? configMessage : getResources()
								.getString(R.string.no_more_data),
						Toast.LENGTH_SHORT,1);
			}
		}
	}

	public void hideFooterLoading() {
		if (loadMoreEnabled && footerView != null) {
			// INVISIBLE keeps the footer's space, unlike the GONE used at creation and when paging
			// is disabled.
			footerView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setInvalidateListener(Reloadable reloadable) {
		// The listener set here receives reload on each ListView scroll callback.
		this.invalidateListener = reloadable;
	}

}
