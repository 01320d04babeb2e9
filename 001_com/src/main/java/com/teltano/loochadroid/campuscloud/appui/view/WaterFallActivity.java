/*
 * Concrete waterfall view whose presenter comes from onCancel, a SpaceWaterfallPresenter here, and
 * whose layout is layout_waterfall_activity; the loading, paging and display logic all come from
 * WaterFallBaseNew.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BasePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ObjectListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertListView;
import com.teltano.loochadroid.ui.adapter.WaterfallAdapter;

public class WaterFallActivity extends WaterFallBaseNew<AdvertListView, BasePresenter2<Object, AdvertListView>> implements AdvertListView {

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
    protected BasePresenter2<Object, AdvertListView> createPresenter() {
        // Delegates to onCancel, so a subclass can supply another ObjectListPresenter by
        // overriding that one method.
        return onCancel();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_waterfall_activity;
    }

    protected ObjectListPresenter<AdvertListView> onCancel() {
        return new SpaceWaterfallPresenter();
    }

    @Override
    protected WaterfallAdapter getWaterFallAdapter(){
        // gridView has already been looked up when the base class calls this, so the adapter is
        // bound to the live grid.
        WaterfallAdapter adapter = new WaterfallAdapter(getContext(),gridView);
        adapter.setFromWhere(-1);
        adapter.setClickType(0);
        return adapter;
    }
}
