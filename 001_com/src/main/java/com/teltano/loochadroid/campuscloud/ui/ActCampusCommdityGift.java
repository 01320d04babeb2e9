/*
 * Shows a gift store as a pull-to-refresh grid of commodities under a header view that carries
 * type tabs. The base class's onCreate is expected to call createPullRefreshView, which finds the
 * grid and header and creates the adapter. onCreate then makes a GiftCommodityPresenter the
 * screen's presenter, the grid's click listener and the header's item listener, and adds the
 * header's own presenter as a sub-presenter. A tab pick in the header goes to onTabChanged, which
 * hands the GType to the presenter, and items come back through showCursor.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshBase;
import com.teltano.loochadroid.campuscloud.appui.view.GiftStoreHeadView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GiftCommodityPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.DataSink;
import com.teltano.loochadroid.model.server.GType;
import com.teltano.loochadroid.ui.adapter.AbstractTabAdapter;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityNew;

import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusCommdityGift extends ActSlidingPullToRefreshBase<TypePresenter<DataSink<List<CacheCommodity>>>, GridView> implements DataSink<List<CacheCommodity>>, AbstractTabAdapter.OnTabSelectedListener {
    /**
     * Assigned only in createPullRefreshView, so this field and the adapter stay null until the
     * base class has called it.
     */
    GiftStoreHeadView headView;
    AdapterCommodityNew<CacheCommodity> adapter;

    @Override
    public void onTabChanged(Object tab) {
        // The tab object is cast to GType without a check, so a header that passes any other type
        // throws ClassCastException here.
        loadGifts((GType) tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.WhiteBgTheme);
        setTitleResource(R.string.gift_store);
        GiftCommodityPresenter giftPresenter = new GiftCommodityPresenter();
        setPresenter(giftPresenter);
        // Needs headView and adapter to have been set by createPullRefreshView during
        // super.onCreate; without that, these calls throw NullPointerException.
        getPresenter().addSubPresenter(headView.getPresenter());
        adapter.setClickListener(giftPresenter);
        headView.setOnItemSelectedListener(giftPresenter);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only a pull from the end of the grid is enabled; there is no pull-down from the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<GridView> createPullRefreshView() {
        PullToRefreshGridView pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.id_grid);
        headView = (GiftStoreHeadView) findViewById(R.id.id_gift_store_head_view);
        // The activity itself listens for tab picks, so each pick runs through onTabChanged and
        // loadGifts.
        headView.setOnTabSelectedListener(this);
        adapter = new AdapterCommodityNew<CacheCommodity>(this);
        pullToRefreshGridView.setAdapter(adapter);
        return pullToRefreshGridView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_gift_store;
    }

    // A false flag replaces the current items, a true one appends to them.
    @SuppressWarnings("unchecked")
    @SuppressLint("NewApi")
    public void showCursor(List<CacheCommodity> data, boolean clearData) {
        if (!clearData) {
            adapter.clear();
        }
        adapter.addAll(data);
    }

    public void loadGifts(GType type) {
        // Only forwards the type; new items arrive later through showCursor.
        getPresenter().selectType(type);
    }


}
