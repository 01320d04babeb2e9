/*
 * Wraps a RecyclerView in the PullToRefreshBase pull gesture. A pull from the start is allowed
 * only when the list is at its top, and a pull from the end only when it is at its bottom, judged
 * from the first and last visible positions read from linear, grid or staggered layout managers.
 * Each constructor installs innerScrollListener, which tracks whether the last item is visible,
 * fires the last-item listener when scrolling stops, reports the first child's top to
 * pullYListener and forwards every event to an optional external listener. When the extras
 * attribute is set, extra header and footer loading layouts are built and swapped in by
 * onRefreshing and onReset.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.widget.CampusFrameLayout;
import com.teltano.loochadroid.utils.ConvertUtil;
import org.greenrobot.eventbus.EventBus;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {
    /**
     * The first child last read by onScrolled while adapter position 0 was visible; it is kept
     * between scroll events.
     */
    private View firstChildView;
    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return createWrappedView(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context) {
        super(context);
        // The innerScrollListener field initializer has already run once super() returns, so the
        // listener set here is non-null. It is installed directly on the RecyclerView because this
        // class's own setOnScrollListener only stores an external listener.
        getRefreshableView().setOnScrollListener(innerScrollListener);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(innerScrollListener);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
        getRefreshableView().setOnScrollListener(innerScrollListener);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        getRefreshableView().setOnScrollListener(innerScrollListener);
    }

    /**
     * Updated by onScrolled only while lastItemVisibleListener is set, and read when the scroll
     * state turns idle.
     */
    private boolean lastItemVisible;
    private OnLastItemVisibleListener lastItemVisibleListener;
    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemVisibleListener = listener;
    }
    /**
     * Receives every scroll callback after the inner listener has done its own work; setting a new
     * one replaces the old, so only one external listener is kept.
     */
    RecyclerView.OnScrollListener externalScrollListener;
    public final void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        externalScrollListener = listener;
    }

    public void setAdapter(RecyclerView.Adapter adapter){
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected WrapperRecyclerView createWrappedView(Context context, AttributeSet attrs) {
        final WrapperRecyclerView recyclerView;
        recyclerView = createRecyclerView(context, attrs);
        recyclerView.setId(R.id._recyclerview);
        return recyclerView;
    }

    protected WrapperRecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        // On API 9 and later the list reports overscroll to OverscrollHelper through
        // OverScrollRecyclerView; older versions get the plain wrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return new OverScrollRecyclerView(context, attrs);
        } else {
            return new WrapperRecyclerView(context, attrs);
        }
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isAtBottom();
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isAtTop();
    }

    public boolean isAtTop() {
        RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
        // An absent or empty adapter counts as being at the top, so a pull from the start is
        // allowed on an empty list.
        if(null==adapter || adapter.getItemCount()==0){
            return true;
        }
        // A position of 0, or -1 when nothing is laid out, leads to a pixel check: the first
        // child's top must not be less than the RecyclerView's getTop(), so a child top of 0
        // against a view top of 0 passes while a child scrolled to -30 fails.
        if (getFirstVisiblePosition() <= 0) {
            View firstVisibleChild = getRefreshableView().getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= getRefreshableView().getTop();
            }
        }
        return false;
    }
    public boolean isAtBottom() {
        RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
        // As in isAtTop, no adapter or no items counts as being at the bottom.
        if(null==adapter || adapter.getItemCount()==0){
            return true;
        }
        int lastVisiblePosition = getLastVisiblePosition();
        int firstVisiblePosition = getFirstVisiblePosition();
        int count = getRefreshableView().getLayoutManager().getItemCount();
        // Child indexes count from the first visible item, so the last visible child is at index
        // last minus first. With items 5 to 9 visible out of 10, child 4 is checked and must end
        // no lower than the RecyclerView's bottom.
        if (lastVisiblePosition >= count - 1) {
            // Get the last child
            View lastVisibleChild = getRefreshableView().getChildAt(lastVisiblePosition- firstVisiblePosition);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= getRefreshableView().getBottom();
            }
        }
        return false;
    }
    public int getLastVisiblePosition(){
        // For a layout manager of none of the three checked types, the last item index is
        // returned, so the list is always treated as showing its last item.
        int lastVisibleItem = getRefreshableView().getLayoutManager().getItemCount()-1;
        RecyclerView.LayoutManager layoutManager = getRefreshableView().getLayoutManager();
        // GridLayoutManager is checked before LinearLayoutManager, its superclass; both use
        // findLastVisibleItemPosition.
        if(layoutManager instanceof GridLayoutManager){
            lastVisibleItem =  ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
        }else if(layoutManager instanceof LinearLayoutManager){
            lastVisibleItem = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            // A staggered grid reports one last position per span and the largest is taken, e.g.
            // spans reporting 7 and 9 give 9.
            int[] lastPositions = new int[((StaggeredGridLayoutManager)layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager)layoutManager).findLastVisibleItemPositions(lastPositions);
            lastVisibleItem = findMax(lastPositions);
        }
        return lastVisibleItem;
    }
    public int getFirstVisiblePosition(){
        // Unknown layout managers report 0, so isAtTop falls through to its first-child pixel
        // check.
        int firstVisibleItemPosition = 0;
        RecyclerView.LayoutManager layoutManager = getRefreshableView().getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            firstVisibleItemPosition =  ((GridLayoutManager)layoutManager).findFirstVisibleItemPosition();
        }else if(layoutManager instanceof LinearLayoutManager){
            firstVisibleItemPosition = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            int[] firstPositions = new int[((StaggeredGridLayoutManager)layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager)layoutManager).findFirstVisibleItemPositions(firstPositions);
            // Only the first span's value is used for a staggered grid, not the smallest value
            // across spans.
            firstVisibleItemPosition = firstPositions[0];
        }
        return firstVisibleItemPosition;
    }
    /**
     * Expects at least one element and returns the largest value.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);

        // Extras default to off; while off, no extra layouts exist, and onRefreshing, onReset and
        // createLoadingLayoutProxy keep the base behavior.
        extrasEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrListViewExtrasEnabled, false);
        if (extrasEnabled) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

            // The header goes into a new frame and the footer into footerContainer; both loading
            // layouts start hidden until onRefreshing shows one.
            FrameLayout frame = new CampusFrameLayout(getContext());

            extraHeaderLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
            extraHeaderLayout.setVisibility(View.GONE);
            frame.addView(extraHeaderLayout, lp);
            footerContainer = new CampusFrameLayout(getContext());
            extraFooterLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_END, a);
            extraFooterLayout.setVisibility(View.GONE);
            footerContainer.addView(extraFooterLayout, lp);

            // An explicit attribute value wins; otherwise enabling extras also turns on scrolling
            // while refreshing.
            if (!a.hasValue(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled)) {
                setScrollingWhileRefreshingEnabled(true);
            }
        }

    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        final RecyclerView.Adapter adapter = getRefreshableView().getAdapter();

        // Without extras, without the option to show the view while refreshing, or without an
        // adapter, refreshing is left entirely to the base class.
        if (!extrasEnabled || !getShowViewWhileRefreshing() || null == adapter ) {
            super.onRefreshing(doScroll);
            return;
        }
        // The base class is told not to scroll, because this method performs its own scroll below.
        super.onRefreshing(false);
        LoadingLayout originalLoadingLayout;
        LoadingLayout listViewLoadingLayout;
        LoadingLayout oppositeListViewLoadingLayout;
        int selection, scrollBy;
        // End pulls and manual refresh use the footer side; every other mode uses the header side.
        switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = extraFooterLayout;
                oppositeListViewLoadingLayout = extraHeaderLayout;
                selection = getRefreshableView().getAdapter().getItemCount() - 1;
                // The current scroll is shifted by the footer height, e.g. a scrollY of 150 with a
                // 150-pixel footer gives 0.
                scrollBy = getScrollY() - getFooterSize();
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = extraHeaderLayout;
                oppositeListViewLoadingLayout = extraFooterLayout;
                // The current scroll is shifted by the header height, e.g. a pull scrolled to -120
                // with a 120-pixel header gives 0.
                scrollBy = getScrollY() + getHeaderSize();
                break;
        }

        // The base loading layout is reset and its views hidden, so only the extra layout shows
        // the refreshing state; the opposite extra is hidden in case it was left visible.
        originalLoadingLayout.reset();
        originalLoadingLayout.hideAllViews();
        oppositeListViewLoadingLayout.setVisibility(View.GONE);
        // Show the list's loading view and set it to refresh.
        listViewLoadingLayout.setVisibility(View.VISIBLE);
        listViewLoadingLayout.refreshing();

        // Loading layout visibility changes are disabled first, then the header scroll jumps to
        // scrollBy and the view animates to 0.
        if (doScroll) {
            // Make sure the list is scrolled to show the loading
            // header
            disableLoadingLayoutVisibilityChanges();
            setHeaderScroll(scrollBy);

            // Smooth scroll as normal
            smoothScrollTo(0);
        }

    }
    @Override
    protected void onReset() {
        // Without extras or an adapter, only the base reset runs.
        if (!extrasEnabled || null == getRefreshableView().getAdapter()) {
            super.onReset();
            return;
        }
        LoadingLayout originalLoadingLayout, listViewLoadingLayout;
        int scrollFromY, selection;
        boolean remainVisible;

        switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = extraFooterLayout;

                selection = getRefreshableView().getAdapter().getItemCount() - 1;
                scrollFromY = getFooterSize();

                // The end counts as still in view when the last visible position is within one of
                // the last index. For example, 12 items give a selection of 11, so a last visible
                // position of 10 or 11 counts.
                remainVisible = Math.abs(getLastVisiblePosition() - selection) <=1;
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = extraHeaderLayout;

                scrollFromY = -getHeaderSize();

                // On the start side, a first visible position of -1, 0 or 1 counts as still near
                // the top.
                remainVisible = Math.abs(getFirstVisiblePosition() - 0) <=1;
                break;
        }
        // The base views are restored and the extra layout hidden only when that extra layout is
        // showing.
        if (listViewLoadingLayout.getVisibility() == View.VISIBLE) {
            originalLoadingLayout.showInvisibleViews();
            listViewLoadingLayout.setVisibility(View.GONE);

            // When the edge is still near view and this was not a manual refresh, the scroll is
            // set to the footer height or minus the header height before super.onReset() runs.
            if (remainVisible && getState() != State.MANUAL_REFRESHING) {
                setHeaderScroll(scrollFromY);
            }
        }
        super.onReset();
    }

    @Override
    protected LoadingLayoutProxy createLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = super.createLoadingLayoutProxy(includeStart, includeEnd);

        // The extra layouts are registered with the proxy alongside the layouts the base class
        // added, and only for the ends the current mode shows.
        if (extrasEnabled) {
            Mode mode = getMode();

            if (includeStart && mode.showHeaderLoadingLayout()) {
                proxy.addLayout(extraHeaderLayout);
            }
            if (includeEnd && mode.showFooterLoadingLayout()) {
                proxy.addLayout(extraFooterLayout);
            }
        }

        return proxy;
    }

    private LoadingLayout extraHeaderLayout;
    private LoadingLayout extraFooterLayout;
    FrameLayout footerContainer;

    /**
     * This field has no initializer, so a value assigned while the superclass constructor runs is
     * not overwritten afterwards.
     */
    private boolean extrasEnabled;
    /**
     * Installed on the RecyclerView by each constructor; it is the only listener set there
     * directly, and it passes every event on to externalScrollListener.
     */
    RecyclerView.OnScrollListener innerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // lastItemVisible was set by the latest onScrolled call, so the last-item callback
            // fires when scrolling settles with the last item in view.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (lastItemVisibleListener != null) {
                    if (lastItemVisible) {
                        lastItemVisibleListener.onLastItemVisible();
                    }
                }
            }
            // Any non-idle state posts an event string on the default EventBus when
            // ConvertUtil.showDoubleClickTip() returns true.
            if(newState != RecyclerView.SCROLL_STATE_IDLE){
                if(ConvertUtil.showDoubleClickTip() )
                    EventBus.getDefault().post("event_show_double_tap_tip_view");
            }
            if (externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(null != pullYListener){
                // pullYListener receives the first child's top in pixels only while adapter
                // position 0 is visible.
                if (getFirstVisiblePosition() == 0) {
                    // The first child is read again on every scroll while position 0 is visible.
                    firstChildView = recyclerView.getChildAt(0);
                    if(null != firstChildView){
                        pullYListener.onContentScroll(firstChildView.getTop());
                    }
                } else {
                    if(null != firstChildView){
                    }
                }
            }
            if (lastItemVisibleListener != null) {
                int count = getRefreshableView().getLayoutManager().getItemCount();
                // The last item counts as visible when the last visible position reaches count -
                // 1, e.g. 10 items with position 9 visible; an empty list never counts.
                lastItemVisible = count > 0 && getLastVisiblePosition() >= count -1;
            }

            if (externalScrollListener != null) {
                externalScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    /**
     * Used on API 9 and later. Each overScrollBy call is also reported to OverscrollHelper with
     * the enclosing container, and the RecyclerView's own result is returned unchanged.
     */
    @TargetApi(9)
    final class OverScrollRecyclerView extends WrapperRecyclerView {

        public OverScrollRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                       int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(PullToRefreshRecyclerView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }
    }

}
