/*
 * Base for screens that show an expandable list inside a pull-to-refresh view. Pull-down loads
 * from the top, and pull-up or reaching the bottom loads more. Subclasses supply the adapter,
 * which bindAdapter links to this control and its fragment. Results return through onUpdateDone,
 * which stops the animation and then either shows a network toast or narrows the pull mode when a
 * later page comes back empty. The pull view is only looked up in getExpandableListView, so it
 * stays null until the list is first requested.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.AbstractLoochaExpandAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.utils.Logger;

public abstract class AbstractExpandListViewPullToRefresh extends AbstractControl implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

	protected abstract AbstractLoochaExpandAdapter getAbstractLoochaExpandAdapter();

	private AbstractLoochaExpandAdapter expandAdapter;


	private PullToRefreshExpandableListView pullToRefreshView;
	/**
	 * Set by each requestRefresh and cleared by the first update that returns a non-negative
	 * result.
	 */
	private boolean initialLoad = true;

	public AbstractExpandListViewPullToRefresh(Context context) {
		super(context);
	}

	public AbstractExpandListViewPullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public void initView(Context context) {
		super.initView(context);
		getExpandableListView().setChildDivider(getChildDividerDrawable());
		getExpandableListView().setDividerHeight(getChildDividerHeight());
		getExpandableListView().setGroupIndicator(getGroupIndicator());
		getExpandableListView().setChildIndicator(getChildIndicator());
	}

	@Override
	protected void bindAdapter() {
		expandAdapter = getAbstractLoochaExpandAdapter();
		if(expandAdapter!=null){
			expandAdapter.setControl(this);
			expandAdapter.setFragment(getFragment());
		}
		getExpandableListView().setAdapter(expandAdapter);
	}

	@Override
	public void onResume() {
		if (!initialized) {
			initView(getContext());
		}

		if (expandAdapter!=null){
			expandAdapter.onResume();
		}
	}

	@Override
	public void onPause() {
		if(expandAdapter!=null){
			expandAdapter.onPause();
		}
	}

	/**
	 * Clears the recycler listener and lets the adapter release itself. It then closes the
	 * adapter's cursor if it is still open and drops the adapter, so onResume and onPause skip it
	 * afterwards.
	 */
	@Override
	public void onDestroy() {
		if(pullToRefreshView!=null){
			pullToRefreshView.getRefreshableView().setRecyclerListener(null);
		}
		if(expandAdapter!=null){
			expandAdapter.onDestroy();
			if (expandAdapter.getCursor() != null && !expandAdapter.getCursor().isClosed()) {
				expandAdapter.getCursor().close();
			}
			expandAdapter=null;
		}
	}

	/**
	 * Returns null because bindAdapter binds the expandable adapter from
	 * getAbstractLoochaExpandAdapter instead.
	 */
	@Override
	@Deprecated
	public LoadContentAdapter getLoadContentAdapter(){
		return null;
	}

	@Override
	@Deprecated
	protected int getListViewId() {
		return super.getListViewId();
	}

	@Override
	public int getInflateLayout(){
		return R.layout.layout_base_expandlist_pull_to_refresh;
	}
	protected int getExpandListViewId(){
		return R.id.id_loocha_base_expand_list;
	}
	protected int getChildDividerHeight(){
		return 0;
	}
	protected Drawable getChildDividerDrawable(){
		return null;
	}
	protected Drawable getGroupIndicator(){
		return null;
	}
	protected Drawable getChildIndicator(){
		return null;
	}

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		// Records the page the base reset left in refreshFlag.
		selectionArgs.add(refreshFlag);
	}

	/**
	 * Starts a load-more on any scroll-state change while the list sits at its end. This needs a
	 * non-empty adapter and a mode that still allows pulling from the end, so an empty list, or a
	 * mode narrowed by disableLoadMore, does nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(isAutoLoadMoreEnabled()){
			if(pullToRefreshView!=null && pullToRefreshView.getRefreshableView().getAdapter() != null
					&& !pullToRefreshView.getRefreshableView().getAdapter().isEmpty()) {
				if (getPullViewMode().permitsPullFromEnd() && pullToRefreshView.isScrolledToEnd()){
					Logger.debug("AsyncControl", "auto load more");
					pullToRefreshView.startLoadMore();
				}
			}
		}
	}


	@Override
	protected ListView getListView() {
		return getExpandableListView();
	}

	/**
	 * Looks the pull view up again on every call and resets its mode to getMode() and its listener
	 * to this control. Any mode narrowed by disableLoadMore therefore reverts whenever this runs,
	 * for example through getListView.
	 */
	protected ExpandableListView getExpandableListView(){
		pullToRefreshView = (PullToRefreshExpandableListView) findViewById(getExpandListViewId());
		pullToRefreshView.setMode(getMode());// 设置刷新模式
		pullToRefreshView.setOnRefreshListener(this);// 设置监听器
		return pullToRefreshView.getRefreshableView();
	}
	/**
	 * Until data has loaded, only the refreshing header is shown and the request is flagged as
	 * automatic. After that, the base refresh runs.
	 */
	@Override
	public void requestRefresh() {
		initialLoad = true;
		if(!dataLoaded){
			showLoading();
			setFromAutomaticRequest(true);
		}else{
			super.requestRefresh();
		}
	}

	/**
	 * Example: a result of 0 while updating, with refreshFlag "1", ends the animation and turns
	 * pull-up off. The same 0 with refreshFlag "0" keeps pull-up. A result of -1 shows the network
	 * toast when allowed, and other negative results only end the animation. Calls that do not
	 * come from an update never reach the base.
	 */
	@Override
	protected void onUpdateDone(int result, boolean fromUpdate) {
		if (result >= 0 && fromUpdate && initialLoad) {
			initialLoad = false;
		}

		Logger.debug("AbstractAsyncControl", "result is: " + result + " and from Update is: " + fromUpdate);

		if (result <= 0 && updating && fromUpdate) {
			//stopRefresh
			pullToRefreshView.onRefreshComplete();
			//没有数据,禁用上拉刷新
			if (result == 0 && !"0".equals(refreshFlag)) {
				disableLoadMore();
			} else if (result == -1 && shouldShowErrorToast()) {
				Toast.makeText(getContext(), getContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT).show();
			}
		}
		if(fromUpdate){
			super.onUpdateDone(result, fromUpdate);
		}
	}

	protected PullToRefreshBase.Mode getMode(){
		return PullToRefreshBase.Mode.BOTH;
	}

	private PullToRefreshBase.Mode getPullViewMode(){
		return pullToRefreshView.getMode();
	}

	//Also when the user pull down to refresh and there is no data in the first page,do not disable the pull-down refresh!
	private void disableLoadMore() {
		// Pull-up-only becomes disabled, and both directions become pull-down-only. Any other mode
		// is left as it is, so pull-down is never removed here.
		if(pullToRefreshView.getMode() == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH){
			pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		}else if(pullToRefreshView.getMode() == PullToRefreshBase.Mode.BOTH){
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}
	}

	/**
	 * "0" is the value onUpdateDone treats as a load from the top, where an empty result keeps
	 * pull-up enabled.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// 设置刷新 上次刷新时间
		refreshView.setLastUpdatedLabel(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
		// 加载最新数据
		startUpdate("0");
	}
	/**
	 * Always passes "1", not "0", so an empty result here turns pull-up off in onUpdateDone.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// 加载更多数据
		startUpdate("1");
	}

	protected boolean isAutoLoadMoreEnabled() {
		return true;
	}

	@Override
	protected void showLoading() {
		setRefreshing(true);
	}
	/**
	 * True is what showLoading uses. False also sets the header to the new-messages text first.
	 */
	protected void setRefreshing(boolean modeChanged){
		if (modeChanged) {
			if (pullToRefreshView != null) {
				pullToRefreshView.setRefreshing();
			}
		} else {
			if (pullToRefreshView != null) {
				pullToRefreshView.setHeadText(getContext().getString(R.string.pull_to_refresh_new_messages));
				pullToRefreshView.setRefreshing(false);
			}
		}
	}

	@Override
	protected void hideLoading() {
		if (pullToRefreshView != null) {
			pullToRefreshView.onRefreshComplete();// 加载动画结束
		} 
	}
}
