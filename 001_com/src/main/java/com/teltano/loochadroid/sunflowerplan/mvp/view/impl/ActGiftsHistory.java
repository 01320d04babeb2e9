/*
 * Shows gift history records in a RecyclerView and asks a GiftsHistoryPresenterImpl for more as
 * the user scrolls. onCreate builds the list, its adapter and an endless-scroll listener, then
 * attaches the presenter. The presenter answers through showPrivileges, which passes the records
 * and a has-more flag to the adapter and switches the empty-state view. Only the back button is
 * wired to the click handler.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view.impl;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltano.loochadroid.model.server.SFTelecomUserPrivilege;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.adapter.SfpGiftsHistoryAdapter;
import com.teltano.loochadroid.sunflowerplan.base.EndlessScrollListener;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.GiftsHistoryPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl.GiftsHistoryPresenterImpl;
import com.teltano.loochadroid.sunflowerplan.mvp.view.GiftsHistoryView;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;

import java.util.List;

public class ActGiftsHistory extends ActSlidingFrame<GiftsHistoryPresenter<GiftsHistoryView>> implements View.OnClickListener, GiftsHistoryView {

    private RecyclerView listView;
    private SfpGiftsHistoryAdapter adapter;
    private View backButton;
    private View emptyView;
    private View lineView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleResource(R.string.sun_flower_plan_gifts);
        setContentView(R.layout.sun_layout_sun_flower_plan_gifts_history);

        listView = (RecyclerView) findViewById(R.id.id_sun_list_view);
        adapter  = new SfpGiftsHistoryAdapter(this);
        WrapLinearLayoutManager layoutManager= new WrapLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // The listener's page number is dropped: loadMore takes no argument, so the paging
        // position is kept outside this activity.
        listView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                getPresenter().loadMore();
            }
        });
        backButton = findViewById(R.id.id_sun_back);
        emptyView = findViewById(R.id.id_empty_view);
        lineView = findViewById(R.id.id_line);
        backButton.setOnClickListener(this);
        // The presenter is attached only after the adapter, emptyView and lineView are assigned,
        // since showPrivileges uses all three.
        setPresenter2(new GiftsHistoryPresenterImpl());
    }

    @Override
    public void showPrivileges(List<SFTelecomUserPrivilege> privileges, boolean hasMore) {
        adapter.setPrivileges(privileges, hasMore);

        // The empty view shows only when no pages remain and the adapter holds no items; zero
        // items with hasMore true still hides it, since more may arrive. lineView is set visible
        // here but never hidden.
        if(!hasMore && adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if(vid == R.id.id_sun_back){
            finish();
        }
    }

    @Override
    public void showDataLoading(String hint) {

    }

    @Override
    public void showNoData(String hint) {

    }

    @Override
    public void dismissDataLoadingView() {

    }
}
