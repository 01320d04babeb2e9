/*
 * A RelativeLayout base for MVP views that holds a presenter, runs Scroller-driven scroll
 * animations and passes single-finger touches to a shared SwipeDetector. It also reports page
 * start and end statistics on resume and pause, and can overlay a loading or no-data message. The
 * lifecycle callbacks are empty hooks for subclasses. getPageName returns null, so page statistics
 * are only sent when a subclass overrides it. The overlay is created on first use and reused after
 * that.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.statistic.ModelProvider;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.SwipeDetector;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.mvp.view.LifecycleView;

public class BaseLayout<P extends IPresenter> extends RelativeLayout implements ModelProvider, IViewDataLoading, LifecycleView {
    /**
     * Null until setPresenter is called. Subclasses such as AudioPlayerView set it during
     * construction, before getPresenter is used.
     */
    private P presenter;
    private Scroller scroller;
    /**
     * One shared instance, so every BaseLayout feeds touches into the same detector.
     */
    private SwipeDetector gestureTracker = SwipeDetector.getInstance();

    private boolean scrollEnabled = true;

    public BaseLayout(Context context) {
        super(context);
        hideLoading3();
    }

    public BaseLayout(Context context,
                      AttributeSet attrs) {
        super(context, attrs);
        hideLoading3();
    }

    public BaseLayout(Context context,
                      AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        hideLoading3();
    }

    /**
     * Creates the decelerating Scroller used by startScroll and computeScroll. Every constructor
     * calls it, so scroller is never null.
     */
    private void hideLoading3() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    /**
     * presenter must be non-null. It receives this view's context and the view itself straight
     * away.
     */
    public void setPresenter(P presenter) {
        this.presenter = presenter;
        this.presenter.setContext(getContext());
        this.presenter.setView(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Multi-touch events bypass the detector but are still dispatched normally.
        if (ev.getPointerCount() == 1) {
            gestureTracker.onTouchEvent(ev);
        }

        boolean flag = false;
        // An IndexOutOfBoundsException during child dispatch is printed and the event is reported
        // as unhandled.
        try {
            flag = super.dispatchTouchEvent(ev);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return flag;

    }

    /**
     * Requesting an animation frame makes computeScroll run, and computeScroll keeps requesting
     * frames until the scroller finishes.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        scroller.startScroll(startX, startY, dx, dy, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        // When scrolling is disabled the animation still runs to its end, but the view does not
        // move.
        if (scroller.computeScrollOffset()) {
            if (scrollEnabled) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setEnableComputeScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public boolean isScrollFinished() {
        return scroller.isFinished();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // onResume and onPause send matching start and end events under the same page name.
        if (!TextUtils.isEmpty(getPageName())) {
            StatisticsAgentUtil.onPageStart(getContext(), getPageName());
        }
    }

    public String getPageName() {
        return null;
    }

    @Override
    public void onPause() {
        if (!TextUtils.isEmpty(getPageName())) {
            StatisticsAgentUtil.onPageEnd(getContext(), getPageName());
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private View loadingView;
    private TextView loadingText;

    /**
     * Reuses a child tagged "dataloading_tag" if one exists, for example one declared in a layout.
     * Otherwise it inflates the overlay, adds it at full size and tags it. Later calls do nothing
     * because loadingView is already set.
     */
    private void onCancel() {
        if (loadingView == null) {
            loadingView = findViewWithTag("dataloading_tag");
            if (loadingView == null) {
                loadingView = LayoutInflater.from(getContext()).inflate(R.layout.layout_data_loading_view, this, false);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(loadingView, params);
                loadingView.setTag("dataloading_tag");
            }

            loadingView.setClickable(false);
            loadingText = (TextView) loadingView.findViewById(R.id.id_loading_text);
        }
    }

    @Override
    public void showDataLoading(String hint) {
        onCancel();
        // Brings the overlay in front of any children added after it was created.
        loadingView.bringToFront();
        if (!TextUtils.isEmpty(hint)) {
            loadingText.setText(hint);
        } else {
            loadingText.setText(R.string.str_data_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoData(String hint) {
        onCancel();
        loadingView.bringToFront();
        if (!TextUtils.isEmpty(hint)) {
            loadingText.setText(hint);
        } else {
            loadingText.setText(R.string.str_no_data);
        }
        // Clears any icon on the text so the no-data state shows text only.
        loadingText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissDataLoadingView() {
        // Does nothing if no overlay has been created yet.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void showRecommendView(RecommendUser recommendUser) {

    }

    @Override
    public boolean isShowRecommend() {
        return false;
    }

    @Override
    public String getModel() {
        // Returns the runtime subclass name, for example "AudioPlayerView".
        return getClass().getSimpleName();
    }

    public void registerStatistics() {
        // Errors from the statistics manager are printed rather than passed to the caller.
        try {
            StatisticManager.getInstance().markStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterStatistics() {
        try {
            StatisticManager.getInstance().onEnd(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            // Exceptions thrown while laying out children are ignored.
            super.onLayout(changed, left, top, right, bottom);
        } catch (Exception e) {

        }
    }

}
