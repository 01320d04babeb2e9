/*
 * Lists exchange records in a pull-to-refresh RecyclerView, with a vertical layout manager, the
 * presenter and the adapter all set up in createPullRefreshView. The view callback showCursor
 * hands each received list and its toNext direction to the adapter. getCoinHistory exposes the
 * adapter's current list back through the CloudCoinHistoryView interface. The layout from
 * getBodyLayoutId must contain the id_pull_recyclerview view that createPullRefreshView looks up.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PlainPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CoinHistoryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CloudCoinHistoryView;
import com.teltano.loochadroid.model.server.VideoCloudCoinHis;
import com.teltano.loochadroid.ui.adapter.AdapterExchangeRecord;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;

import java.util.List;

public class ActExchangeRecord extends ActSlidingPullToRefreshRecyclerView<PlainPresenter<CloudCoinHistoryView>, RecyclerView> implements CloudCoinHistoryView {
    AdapterExchangeRecord recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_exchange_record);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pulling down and pulling up both trigger loads. The toNext flag in showCursor tells the
        // adapter how to merge the result.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase createPullRefreshView() {
        PullToRefreshRecyclerView pullRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.id_pull_recyclerview);
        LinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pullRecyclerView.getRefreshableView().setLayoutManager(linearLayoutManager);

        setPresenter(new CoinHistoryPresenter());

        // recordAdapter is assigned only here. showCursor and getCoinHistory depend on this
        // having run first.
        recordAdapter = new AdapterExchangeRecord(this);
        pullRecyclerView.getRefreshableView().setAdapter(recordAdapter);
        return pullRecyclerView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_exchange_record;
    }

    @Override
    public void showCursor(List<VideoCloudCoinHis> records, boolean toNext) {
        // Records are passed on as received, with no null or empty check here.
        recordAdapter.appendRecords(records, toNext);
    }

    @Override
    public List<VideoCloudCoinHis> getCoinHistory() {
        // Reads straight from the adapter, so it reflects whatever showCursor has merged so far.
        return recordAdapter.getRecords();
    }
}
