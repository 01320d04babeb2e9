/*
 * Shows a pull-to-refresh list of double-rank entries, loaded through an AreaPresenter and shown
 * through an AdapterBestDoubleRank. The list, presenter and adapter are all created inside
 * getPullToRefreshBase. setCursor uses the adapter field, which is assigned only there, so that
 * setup must run before any cursor arrives.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.view.DoubleRankView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AreaPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.AdapterBestDoubleRank;
import com.teltano.loochadroid.ui.adapter.CacheElementAdapter;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.mvp.presenter.ListPresenter;

public class BestDoubleView extends PullToRefreshLayout<ListPresenter<DoubleRankView>, ListView> implements DoubleRankView {
    private CacheElementAdapter adapter;

    public BestDoubleView(Context context) {
        super(context);
    }

    public BestDoubleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH enables pull-down and pull-up gestures on the list.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase getPullToRefreshBase() {
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.id_loocha_base_list);
        // A cache color hint of 0 makes the scroll cache transparent. The next two calls remove
        // the dividers between rows.
        listView.getRefreshableView().setCacheColorHint(0);
        listView.getRefreshableView().setDividerHeight(0);
        listView.getRefreshableView().setDivider(null);
        // This id comes from a different R class than the list id above.
        findViewById(com.teltano.loochadroid.R.id.id_campus_loading_area).setVisibility(View.GONE);
        // Adds an empty wrap-content header row. It takes list position 0, so positions in
        // ListView callbacks are one higher than adapter positions.
        View view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.getRefreshableView().addHeaderView(view);
        setPresenter(new AreaPresenter());
        adapter = new AdapterBestDoubleRank(getContext());
        listView.getRefreshableView().setAdapter(adapter);
        return listView;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_base_content_control_pull_to_refresh;
    }

    @Override
    public void setCursor(Cursor cursor, boolean b) {
        // Rebinds the adapter to the new cursor.
        adapter.changeCursor(cursor);
    }
}
