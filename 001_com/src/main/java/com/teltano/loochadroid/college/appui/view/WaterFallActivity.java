/*
 * Waterfall view variant that gives the shared pull-to-refresh base a
 * WaterFallActivityPresenterImpl, its own layout and an adapter with span type -1. Paging, the
 * held-page logic and cleanup all come from WaterFallBaseNew.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.WaterFallActivityView;
import com.teltano.loochadroid.college.mvp.presenter.WaterFallActivityPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WaterFallPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.WaterFallActivityPresenterImpl;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter;

public class WaterFallActivity extends WaterFallBaseNew implements WaterFallActivityView {


    @Override
    protected WaterFallPresenter createPresenter() {
        return newPresenter();
    }

    public WaterFallActivity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterFallActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallActivity(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_waterfall_activity;
    }

    protected WaterFallActivityPresenter<WaterFallActivityView> newPresenter(){
        return new WaterFallActivityPresenterImpl();
    }

    @Override
    protected WaterFallAdapter getWaterFallAdapter() {
        // gridView is already set here because the base assigns it before calling
        // getWaterFallAdapter. Span type -1 differs from the 0 used by the other waterfall views
        // and is handed to the adapter as is.
        WaterFallAdapter adapter = new WaterFallAdapter(getContext(), gridView);
        adapter.setSpanType(-1);
        adapter.setMode(0);
        return adapter;
    }
}
