/*
 * Abstract base for a pull-to-refresh vertical RecyclerView list that allows pulling from both
 * ends; subclasses supply the adapter and the presenter. getPullToRefreshBase finds the list,
 * gives the inner RecyclerView a light gray background and a vertical WrapLinearLayoutManager, and
 * attaches the subclass adapter. It then sets the subclass presenter.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.view.HomeTabTelecomVideo;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public abstract class ThemeSortedBaseView<P extends BasePresenter<? extends ListLoadingView>> extends PullToRefreshLayout<P, RecyclerView> implements HomeTabTelecomVideo.HomeTabTelecomVideoListener{
    public ThemeSortedBaseView(Context context) {
        super(context);
        onInit(context);
    }

    public ThemeSortedBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
    }

    public ThemeSortedBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit(context);
    }

    /**
     * Hook run at the end of every constructor, after super returns; it is empty here for
     * subclasses to fill.
     */
    protected void onInit(Context context ){
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<RecyclerView> getPullToRefreshBase() {
        PullToRefreshRecyclerView pullToRefreshRecyclerView = (PullToRefreshRecyclerView)findViewById(R.id.id_list);
        pullToRefreshRecyclerView.getRefreshableView().setBackgroundColor(Color.parseColor("#f5f5f5"));
        LinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pullToRefreshRecyclerView.getRefreshableView().setLayoutManager(linearLayoutManager);
        pullToRefreshRecyclerView.setAdapter(createAdapter(pullToRefreshRecyclerView.getRefreshableView()));
        setPresenter(createPresenter());
        return pullToRefreshRecyclerView;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_pulltorefresh_recycleview;
    }

    @Override
    public boolean hideLoading3() {
        return true;
    }
    /**
     * Receives the inner RecyclerView, which already has its layout manager.
     */
    protected abstract RecyclerView.Adapter createAdapter(final RecyclerView recyclerView);
    protected abstract P createPresenter();
}
