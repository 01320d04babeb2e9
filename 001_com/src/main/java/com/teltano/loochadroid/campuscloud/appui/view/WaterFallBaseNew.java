/*
 * Lays out a waterfall grid inside a pull-to-refresh LazyScrollView that pulls both ways, and
 * keeps its adapter in step with pages delivered by the presenter. getPullToRefreshBase wires the
 * views and calls the subclass hooks in a fixed order: createPresenter, initViews, updateLabel,
 * then getWaterFallAdapter. Pages arrive through onDataLoaded or showCursor. A refreshed page
 * replaces the grid. A next page is shown at once only if the scroll view is at the bottom;
 * otherwise it is parked in pendingData until onLoadPending or onResumeLoad releases it. onDestroy
 * releases the grid and adapter and clears the pending page.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.callback.ListPageCallback;
import com.teltano.loochadroid.campuscloud.appui.view.callback.LoadListener;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BasePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.PagedListView;
import com.teltano.loochadroid.campuscloud.ui.control.PullToRefreshScrollview;
import com.teltano.loochadroid.ui.adapter.WaterfallAdapter;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.loochadroid.ui.view.PagingListener;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.microvideo.VideoDecoder;

import java.util.ArrayList;
import java.util.List;

public abstract class WaterFallBaseNew<V extends PagedListView<Object>, P extends BasePresenter2<Object, V>> extends PullToRefreshLayout<P, LazyScrollView> implements View.OnClickListener, PullToRefreshBase.OnPullBackToOriginListener, ListPageCallback, PagedListView<Object>, PagingListener {

    private static final String TAG6 = WaterFallBaseNew.class.getSimpleName();

    protected WaterFallGridView gridView;
    protected LazyScrollView scrollView;


    protected boolean hasPendingUpdate;
    protected List<CacheWaterfall> pendingData;

    protected WaterfallAdapter adapter;

    private PullToRefreshScrollview pullScrollView;

    /** Told when a refresh of this view has finished. */
    protected LoadListener loadListener;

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

    protected abstract P createPresenter();

    protected void initViews() {
    }

    @Override
    protected PullToRefreshBase<LazyScrollView> getPullToRefreshBase() {
        pullScrollView = (PullToRefreshScrollview) findViewById(R.id.id_pulltorefresh_scroll);
        pullScrollView.setOnPullBackToOriginListener(this);
        scrollView = (LazyScrollView) pullScrollView.getRefreshableView();
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setOnScrollListener(this);
        footerView = findViewById(R.id.id_loading_foot);
        footerTips = (TextView) findViewById(R.id.id_campus_loading_tips);
        footerProgress = (ProgressBar) findViewById(R.id.id_campus_loading_pb);
        gridView = (WaterFallGridView) findViewById(R.id.id_water_fall);
        setPresenter(createPresenter());
        // Subclasses look up their extra views once the presenter is set.
        initViews();
        updateLabel();
        // getWaterFallAdapter runs after gridView is found, since subclasses build the adapter
        // against it.
        adapter = getWaterFallAdapter();
        gridView.setAdapter(adapter);
        setNeedScrollToTop(false);
        // Pull listeners and the waterfall loading drawable are installed only when the view lives
        // in ActNewMain. Because the base getters return null, setupPullListeners installs nothing
        // unless a subclass overrides them.
        if (isHostedInMain()) {
            setupPullListeners(pullScrollView);

            pullScrollView.setWaterfallLoading(R.drawable.brid_head);
        }
        return pullScrollView;
    }

    protected abstract WaterfallAdapter getWaterFallAdapter();

    @Override
    public boolean hideLoading3() {
        return false;
    }

    public void setupPullListeners(PullToRefreshScrollview scrollView) {
        if (getHeaderPullYListener() != null) {
            scrollView.setPullYListener(getHeaderPullYListener());
        }
        if (getPullEventListener() != null) {
            scrollView.setOnPullEventListener(getPullEventListener());
        }
    }

    public boolean isHostedInMain() {
        return getContext() instanceof ActNewMain;
    }

    @Override
    public PullToRefreshBase.PullYListener getHeaderPullYListener() {
        return null;
    }

    @Override
    public PullToRefreshBase.OnPullEventListener getPullEventListener() {
        return null;
    }

    @Override
    public void setBackground(int color) {
        pullScrollView.setBackgroundColor(color);
    }

    protected void updateLabel() {
    }


    @Override
    public String getLastItemId() {
        // Returns the id of the last adapter item, or null when there is no adapter or it is
        // empty: a count of 0 gives lastIndex -1.
        String id = null;
        if (adapter != null) {
            int lastIndex = adapter.getCount() - 1;
            if (lastIndex >= 0) {
                id = adapter.getWaterfall(lastIndex).getId();
            }
        }
        return id;
    }

    @Override
    public void updateItem(String id, int infoKind, String owner, String content) {
        if (adapter != null) {
            adapter.updateInfo(id, infoKind, owner, content);
        }
    }

    @Override
    public void showCursor(Object data, boolean next) {
        onDataLoaded(data, next);
    }

    @Override
    public void onDataLoaded(Object data, boolean next) {
        List<CacheWaterfall> list = (List<CacheWaterfall>) data;
        // A null or empty page is ignored entirely, leaving any pending page in place.
        if (list != null && list.size() != 0) {
            if (!next) {
                // Only a refresh resets the scroll view's recorded maximum scroll.
                scrollView.resetMaxScrollY();
            }

            // Appended pages are held back until the list is scrolled to the bottom
            if (next && !scrollView.isAtBottom()) {
                // A newer held-back page replaces an older one still waiting. hasPendingUpdate is
                // always true here, since this branch needs next, so the later showData appends.
                pendingData = list;
                hasPendingUpdate = next;
            } else {
                showData(list, next);
            }
        }
    }

    /**
     * Both paths clear the pending page. Replacing clears the adapter and the column heights first
     * and scrolls to the top afterwards; appending adds to the end. Without an adapter only the
     * pending state is cleared, and an empty list changes nothing.
     */
    protected void showData(List<CacheWaterfall> data, boolean append) {
        if (data == null || data.isEmpty()) {
            return;
        }

        pendingData = null;
        hasPendingUpdate = false;
        if (adapter != null) {
            if (!append) {
                adapter.clearAll();
                gridView.resetColumnHeights();
            }

            adapter.updateData(data);
            adapter.notifyDataSetChanged();
            if (!append) {
                scrollToTop();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaches and recycles the grid before releasing the adapter, and drops any held-back
        // page.
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView.recycleAllViews();
            gridView = null;
        }

        if (adapter != null) {
            adapter.clearAll();
            adapter.release();
            adapter = null;
        }
        pendingData = null;
        hasPendingUpdate = false;

        super.onDestroy();
    }

    @Override
    public List<CacheWaterfall> getData() {
        if (adapter != null) {
            return adapter.getWaterfalls();
        } else {
            // Without an adapter a new empty list is returned, never null.
            return new ArrayList<CacheWaterfall>();
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged() {
        notifyAdapterChanged();
    }


    @Override
    public boolean containsItem(String itemId) {
        // The item is removed, not just looked up. The method returns true only when the adapter
        // dropped an item with that id; column heights are then reset and the scroll view is laid
        // out again. An empty id returns false.
        boolean ret = false;
        if (!TextUtils.isEmpty(itemId)) {
            if (adapter != null && adapter.removeByInfoId(itemId)) {
                gridView.resetColumnHeights();
                adapter.notifyDataSetChanged();
                scrollView.requestLayout();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onLoadPending() {
        // loadNextPage runs whether or not a page was waiting.
        if (pendingData != null) {
            showData(pendingData, hasPendingUpdate);
        }
        loadNextPage();
    }

    @Override
    public void onEmptyData() {

    }

    @Override
    public void onFinishRefresh() {
        if (loadListener != null)
            loadListener.onLoadFinished();
    }

    @Override
    public boolean removeItems(List<String> infoIds) {
        return false;
    }

    @Override
    public void onScrollChanged(int firstVisibleItem, int visibleItemCount, int visibleBottom, int totalHeight) {
        // Scroll updates are ignored once onDestroy has cleared gridView.
        if (gridView != null) {
            gridView.relayout(firstVisibleItem, visibleItemCount, visibleBottom, totalHeight);
        }
    }

    @Override
    public int getLastPosition() {
        return 0;
    }

    @Override
    public void onResumeLoad() {
        // A held-back page is shown only on Wi-Fi. loadNextPage runs only when nothing is left
        // pending.
        if (pendingData != null && NetworkUtils.isWifiConnected(getContext())) {
            showData(pendingData, hasPendingUpdate);
        }
        // For example, with a page pending on mobile data, nothing is shown and no next page is
        // requested, so the page waits for a later call.
        if (pendingData == null) {
            loadNextPage();
        }
    }

    @Override
    public void resumeDownloads() {
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scroll_to_top:
                // Logs a statistics event before scrolling to the top; other view ids are ignored.
                StatisticsAgentUtil.onEvent(getContext(), "E_21_3_9");
                scrollToTop();
                break;
        }
    }


    @Override
    public void pauseDownloads() {
        VideoDecoder.getInstance().pauseAllTasks();
    }
}
