/*
 * Shared base for the pull-to-refresh waterfall views. getPullToRefreshBase wires the scroll
 * container, loading footer, grid, presenter and adapter in a fixed order, and subclasses supply
 * the layout, presenter, adapter and any extra views. Pages arrive through setResultData: a
 * replacing page clears and refills the adapter, while an appended page that comes when the scroll
 * view reports it cannot scroll is held in prefetchData. Scroll callbacks from the LazyScrollView
 * later apply that held page and request the next one, and destroy releases the grid and adapter
 * and drops the held page.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.listener.WaterFallDataListener;
import com.teltano.loochadroid.college.mvp.view.WaterFallDataView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WaterFallPresenter;
import com.teltano.loochadroid.campuscloud.ui.control.PullToRefreshScrollview;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.view.ScrollStateListener;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.microvideo.VideoDecoder;

import java.util.ArrayList;
import java.util.List;

public abstract class WaterFallBaseNew<V extends WaterFallDataView<List<CacheWaterfall>>, P extends WaterFallPresenter<List<CacheWaterfall>, V>> extends PullToRefreshLayout<P, LazyScrollView> implements View.OnClickListener, PullToRefreshBase.OnPullBackToOriginListener, WaterFallDataListener, WaterFallDataView<List<CacheWaterfall>>, ScrollStateListener {


    private static final String TAG = WaterFallBaseNew.class.getSimpleName();

    private PullToRefreshScrollview pullToRefreshScrollview;
    protected LazyScrollView scrollView;

    protected WaterFallGridView gridView;

    protected WaterFallAdapter adapter;

    public WaterFallBaseNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterFallBaseNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallBaseNew(Context context) {
        super(context);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<LazyScrollView> getPullToRefreshBase() {
        // Each of these ids must exist in the subclass layout, because findViewById returns null
        // for a missing one and the next call on it throws.
        pullToRefreshScrollview = (PullToRefreshScrollview) findViewById(R.id.id_pulltorefresh_scroll);
        pullToRefreshScrollview.setOnPullBackToOriginListener(this);
        scrollView = pullToRefreshScrollview.getRefreshableView();
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setOnScrollListener(this);
        footerView = findViewById(R.id.id_loading_foot);
        footerTips = (TextView) findViewById(R.id.id_campus_loading_tips);
        footerProgress = (ProgressBar) findViewById(R.id.id_campus_loading_pb);

        gridView = (WaterFallGridView) findViewById(R.id.id_water_fall);
        gridView.setScrollView(scrollView);

        // The presenter is set before initExtraViews because WaterFallView.initExtraViews reads
        // getPresenter(). The adapter is built after gridView is assigned because every shown
        // getWaterFallAdapter passes gridView to the adapter.
        setPresenter(createPresenter());

        initExtraViews();

        adapter = getWaterFallAdapter();
        gridView.setAdapter(adapter);

        setNeedScrollToTop(false);

        return pullToRefreshScrollview;
    }

    @Override
    public void setBackground(int background){
        pullToRefreshScrollview.setBackgroundColor(background);
    }
    protected void initExtraViews(){}

    protected abstract P createPresenter();



    protected abstract WaterFallAdapter getWaterFallAdapter();

    /**
     * Returns the id of the adapter's last item, or null when there is no adapter or it is empty,
     * since a count of 0 gives index -1.
     */
    @Override
    public String getLastItemId() {
        if (adapter != null) {
            int lastItemIndex = adapter.getCount() - 1;
            if (lastItemIndex >= 0) {
                return adapter.getWaterfallItem(lastItemIndex).getId();
            }
        }
        return null;
    }

    @Override
    public void onItemUpdated(String entityId, int entityType, String countType, String actionType) {
        if (adapter!=null)adapter.updateItem(entityId, entityType, countType, actionType);
    }


    // Appended data held back until the user scrolls further down
    protected List<CacheWaterfall> prefetchData;
    /**
     * Flag stored with prefetchData. The caching branch is reached only with append true, so this
     * is true whenever a page is held.
     */
    protected boolean prefetchAppend;

    /**
     * Null or empty pages are ignored, so the existing items stay. A replacing page (append false)
     * always goes straight to applyResultData. An appended page is held while the scroll view is
     * not scrollable, and a second held page overwrites the first before that one is shown.
     */
    @Override
    public void setResultData(List<CacheWaterfall> data, boolean append) {
        Logger.debug(TAG, "setResultData append: ", append, " data size: ", data == null ? 0 : data.size());
        if (data != null && data.size() != 0) {
            if (!append) {
                scrollView.reset();
            }
            if (append && !scrollView.isScrollable()) {
                Logger.debug(TAG, "cache prefetch data");
                prefetchData = data;
                prefetchAppend = append;
            } else {
                applyResultData(data, append);
            }
        }
    }

    /**
     * Clears the held page first so onMiddleReached and onBottomReached do not apply it twice.
     * With no adapter the data is dropped, but the hold is still cleared.
     */
    private void applyResultData(List<CacheWaterfall> data, boolean append) {
        Logger.debug(TAG, "set result data, append: ", append);
        prefetchData = null;
        prefetchAppend = false;
        if (adapter != null) {
            if (!append) {
                adapter.clear();
                gridView.reset();
            }
            adapter.addAll(data);
            adapter.notifyDataSetChanged();
            // Relayout and scroll to top happen only for a replacing page, so appended items keep
            // the current scroll position.
            if (!append){
                scrollView.requestLayout();
                scrollToTop();
            }
        }
    }




    /**
     * Detaches the adapter from the grid before releasing either, then nulls both fields and the
     * held page so the null checks in the other methods skip them.
     */
    @Override
    public void destroy() {
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView.release();
            gridView=null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter.release();
            adapter = null;
        }
        prefetchData=null;
        prefetchAppend=false;
        super.destroy();
    }

    @Override
    public List<CacheWaterfall> getData() {
        return  adapter!=null?adapter.getData():new ArrayList<CacheWaterfall>();
    }

    public void notifyAdapterChanged(){
        if (adapter!=null)adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataChanged() {
        notifyAdapterChanged();
    }

    /**
     * An empty or null id returns false at once. On success it runs the same reset, notify and
     * requestLayout sequence that applyResultData uses for a replacing page.
     */
    @Override
    public boolean removeItem(String id) {
        boolean result = false;
        if (!TextUtils.isEmpty(id) && adapter.removeItem(id)) {
            gridView.reset();
            adapter.notifyDataSetChanged();
            scrollView.requestLayout();
            result = true;
        }
        return result;
    }

    /**
     * At the bottom, a held page is applied whatever the network state, and the next page is
     * always requested.
     */
    @Override
    public void onBottomReached() {
        Logger.debug(TAG, "onBottom");
        if (prefetchData != null) {
            Logger.debug(TAG, "set prefetch data");
            applyResultData(prefetchData, prefetchAppend);
        }
        loadNextPage();
    }

    @Override
    public void onTopReached() {

    }

    @Override
    public void onScroll() {
       if (scrollCallback!=null)scrollCallback.onScroll();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (gridView!=null)gridView.onScroll();
    }

    /**
     * Halfway down, a held page is applied only while the network is connected, and the next page
     * is requested only when nothing is held. So offline, a held page blocks the early request
     * until onBottomReached.
     */
    @Override
    public void onMiddleReached() {
        Logger.debug(TAG, "onMiddle");
        if (prefetchData != null && NetworkUtils.isNetworkConnected(getContext())) {
            Logger.debug(TAG, "set prefetch data");
            applyResultData(prefetchData, prefetchAppend);
        }
        if (prefetchData == null) {
            Logger.debug(TAG, "onMiddle - prefetch next page");
            loadNextPage();
        }
    }

    @Override
    public void resumeVideos() {
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.scroll_to_top:
                scrollToTop();
                break;
        }
    }

    @Override
    public void pauseVideos() {
        VideoDecoder.getInstance().pauseAllTasks();
    }
}
