/*
 * Runs a sliding screen whose body holds a pull-to-refresh view supplied by the subclass.
 * Pull-down, pull-up and last-item callbacks turn into the presenter's refreshData or
 * loadMoreData. The presenter answers through showEmpty, showRetry and showMessage, which clear
 * the loading state or mark the end of the data. With the footer enabled, end-of-list loading
 * moves from a pull gesture to the list footer, and setFooterEnabled narrows the view's mode to
 * match.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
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
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TouchTracker;
import com.teltano.loochadroid.utils.Logger;

/**
 * Base for sliding screens with a pull-to-refresh body and an optional loading footer. isLoading
 * allows one refresh or load-more at a time. noMoreData stops automatic load-more until a
 * pull-down or hideLoading.
 */
public abstract class ActSlidingPullToRefreshBase<P extends BasePresenter<? extends ListLoadingView>, VIEW extends View> extends ActSlidingBase<P> implements
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<VIEW>, com.handmark.pulltorefresh.library.OnDispatchTouchEventListener, ListLoadingView {

    private static final String TAG = ActSlidingPullToRefreshBase.class.getSimpleName();
    /**
     * This is the mode the subclass asks for. When the footer is enabled, the mode actually
     * applied to the view drops the end direction.
     */
    protected abstract PullToRefreshBase.Mode getRefreshMode();

    protected PullToRefreshBase<VIEW> refreshView;
    /** The root of the subclass's body layout. */
    protected View bodyView;

    abstract protected int getBodyLayout();
    /**
     * This is called after bodyView is set, so the subclass can look up its refresh view inside
     * the body.
     */
    abstract protected PullToRefreshBase<VIEW> createRefreshView();

    /**
     * The footer views are created once by setFooterEnabled and reused.
     */
    protected View loadingFoot;
    protected ProgressBar loadingProgress;
    protected TextView loadingTips;

    private boolean footerEnabled = false;
    private boolean isLoading = false;
    private boolean noMoreData = false;

    /**
     * The tracker is fed every touch event through onDispatchTouchEvent.
     */
    private TouchTracker touchTracker = new TouchTracker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the content layout has no body stub, findViewById returns null and this throws. The
        // catch then uses the layout as the whole body instead.
        try {
            ViewStub bodyStub = (ViewStub) findViewById(R.id.id_body_stub);
            bodyStub.setLayoutResource(getBodyLayout());
            bodyView = bodyStub.inflate();
        } catch (Exception e) {
            setBodyLayout(getBodyLayout());
            bodyView = body;
        }

        refreshView = createRefreshView();

        if (refreshView != null) {
            // The footer is on by default, so the initial mode is already narrowed, for example
            // from BOTH to PULL_FROM_START.
            setFooterEnabled(true);
            if (refreshView instanceof PullToRefreshAdapterViewBase) {
                PullToRefreshAdapterViewBase pullToRefreshAdapterViewBase = (PullToRefreshAdapterViewBase) refreshView;
                // The list can still be scrolled while a refresh is running.
                pullToRefreshAdapterViewBase.setDisableScrollingWhileRefreshing(false);
                pullToRefreshAdapterViewBase.setOnLastItemVisibleListener(this);
            }
            refreshView.setOnRefreshListener(this);
            // Over-scroll effects are turned off on API 9 and above, where setOverScrollMode
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                refreshView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        }
    }

    /**
     * When loading starts, the data-loading stub's margins are zeroed and its BELOW anchor is set
     * to 0, which removes the rule. Once the stub has been inflated it leaves the hierarchy,
     * findViewById returns null, and nothing is changed.
     */
    public void onDataLoadingChanged(boolean isDataLoading) {
        if (isDataLoading) {
            ViewStub stub = (ViewStub) findViewById(R.id.id_data_loading_stub);
            if(stub!=null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stub.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                stub.requestLayout();
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        // The base class's onCreate sets this frame as the body, which provides the stub used in
        // onCreate.
        return R.layout.layout_pulltorefresh_frame;
    }

    /**
     * A null mode is ignored, and the mode is applied as given, without the footer narrowing.
     */
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        if (refreshView != null && mode != null)
            refreshView.setMode(mode);
    }

    /**
     * This only marks a load as running. The flag is cleared again only by showEmpty and
     * showRetry.
     */
    @Override
    public synchronized void showLoading() {
        isLoading = true;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<VIEW> refreshView) {
        // A pull-down re-enables end-of-list loading that showMessage turned off.
        noMoreData = false;
        // The footer is hidden so it no longer shows loading text or an old end message during the
        // refresh.
        if (footerEnabled)
            hideLoadingFooter();
        // A pull during a running load still resets noMoreData and the footer, but it does not
        // start a second request.
        if (!isLoading) {
            Logger.debug(TAG, "onPullDownToRefresh - loading data");
            isLoading = true;
            // The header's last-updated label shows today's date, not the time.
            refreshView.setLastUpdatedLabel(DateUtil.formatDateOnly(System.currentTimeMillis()));
            getPresenter().refreshData();
        }
    }

    /**
     * With the footer enabled, this cannot be reached from BOTH or PULL_FROM_END, because
     * setFooterEnabled removes the end direction; it is reached only when the footer is off. No
     * footer is shown for this load.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<VIEW> refreshView) {
        if (!isLoading){
            Logger.debug(TAG, "onPullUpToRefresh - loading data");
            isLoading = true;
            getPresenter().loadMoreData();
        }
    }

    @Override
    public void onLastItemVisible() {
        // Automatic load-more needs all of these: more data expected, footer enabled, nothing
        // loading, and no refresh running.
        if (!noMoreData && footerEnabled && !isLoading && !refreshView.isRefreshing()) {
            // This checks the requested mode, not the view's current one. For BOTH, the view runs
            // as PULL_FROM_START, yet this still sees BOTH and loads more.
            PullToRefreshBase.Mode mRefreshMode = getRefreshMode();
            if (mRefreshMode == PullToRefreshBase.Mode.BOTH || mRefreshMode == PullToRefreshBase.Mode.PULL_FROM_END) {
                Logger.debug(TAG, "onLastItemVisible - loading data");
                isLoading = true;
                showLoadingFooter();
                getPresenter().loadMoreData();
            }
        }
    }

    /**
     * This resets only the end-of-data mark; a running load stays marked until showEmpty or
     * showRetry.
     */
    @Override
    public void hideLoading() {
        noMoreData = false;
    }

    @Override
    public void showEmpty() {
        Logger.debug(TAG, "showEmpty");
        isLoading = false;
        // This ends the pull header's refresh state, whether the load came from a pull or from the
        // footer.
        refreshView.onRefreshComplete();
        if (footerEnabled)
            hideLoadingFooter();
    }

    @Override
    public void showRetry() {
        Logger.debug(TAG, "showRetry");
        isLoading = false;
        refreshView.onRefreshComplete();
        if (footerEnabled)
            hideLoadingFooter();
    }

    /**
     * refreshView must already exist. With the footer on, BOTH becomes PULL_FROM_START,
     * PULL_FROM_END becomes DISABLED, and any other mode is kept. Turning the footer off restores
     * the requested mode.
     */
    public void setFooterEnabled(boolean isFooterEnabled) {
        this.footerEnabled = isFooterEnabled;
        if (footerEnabled) {
            PullToRefreshBase.Mode mRefreshMode = getRefreshMode();
            if (mRefreshMode == PullToRefreshBase.Mode.BOTH)
                refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            else if (mRefreshMode == PullToRefreshBase.Mode.PULL_FROM_END)
                refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            else
                refreshView.setMode(mRefreshMode);
            if (loadingFoot == null) {
                // The inflated root is added to the list, while loadingFoot is its inner area
                // whose visibility is toggled. If the refreshable view is not a ListView, the
                // footer is created but never added to the screen.
                View loadingFooter = getLayoutInflater().inflate(R.layout.layout_loading_foot, null);
                loadingFoot = loadingFooter.findViewById(R.id.id_campus_loading_area);
                loadingFoot.setVisibility(View.GONE);
                loadingProgress = (ProgressBar) loadingFoot.findViewById(R.id.id_campus_loading_pb);
                loadingTips = (TextView) loadingFoot.findViewById(R.id.id_campus_loading_tips);

                VIEW refreshableView = refreshView.getRefreshableView();
                if (refreshableView instanceof ListView) {
                    ListView listView = (ListView) refreshableView;
                    listView.addFooterView(loadingFooter);
                }
            }
        } else {
            // GONE removes the footer's space, while hideLoadingFooter uses INVISIBLE and keeps
            // it.
            refreshView.setMode(getRefreshMode());
            if (loadingFoot != null)
                loadingFoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent ev) {
        touchTracker.track(ev);
    }

    public void showLoadingFooter() {
        // This does nothing until the footer is enabled and created.
        if (footerEnabled && loadingFoot != null) {
            loadingFoot.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingTips.setText(getString(R.string.str_data_loading));
        }
    }

    @Override
    public void showMessage(String message) {
        // The end of the data is marked for every mode. A message is shown only for BOTH or
        // PULL_FROM_END.
        noMoreData = true;
        PullToRefreshBase.Mode mode = getRefreshMode();
        if (mode == PullToRefreshBase.Mode.BOTH || mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            if (loadingFoot != null && footerEnabled) {
                loadingFoot.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                // In the footer, a null message leaves the tips empty. Without a footer, the toast
                // falls back to the no-more-data string.
                loadingTips.setText(message == null ? "" : message);
            } else
                ToastUtil.show(this, message == null ? getString(R.string.no_more_data) : message, Toast.LENGTH_SHORT, 1);
        }
    }

    public void hideLoadingFooter() {
        // INVISIBLE keeps the footer's height in the list, so the rows do not jump when it hides.
        if (footerEnabled && loadingFoot != null)
            loadingFoot.setVisibility(View.INVISIBLE);
    }

    /**
     * A double tap jumps an adapter view to its first item or smooth-scrolls a ScrollView to the
     * top. Any other kind of view is left as it is.
     */
    @Override
    protected void onDoubleTapped() {
        VIEW refreshableView = refreshView.getRefreshableView();
        if (refreshableView instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) refreshableView;
            adapterView.setSelection(0);
        } else if (refreshableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView)refreshableView;
            scrollView.smoothScrollTo(0, 0);
        }
    }
}
