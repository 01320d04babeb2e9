/*
 * Home-page panel that shows one cursor-backed list in a pull-to-refresh RecyclerView through a
 * single AdapterCampusHomePKAreaInfoNew. getPullToRefreshBase builds the list and makes an
 * AreaTopicListPresenter the view's presenter. It hands the same presenter to the adapter. The
 * presenter then delivers cursors through showCursor, which swaps them into the adapter.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CampusPKAreaPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AreaTopicListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorDataView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.AdapterCampusHomePKAreaInfoNew;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;

public class CampusHomePKAreaInfoView extends PullToRefreshLayout<CampusPKAreaPresenter<CursorDataView>, RecyclerView> implements
        CursorDataView {

    private AdapterCampusHomePKAreaInfoNew pkAdapter;

    public CampusHomePKAreaInfoView(Context context) {
        super(context);
    }

    public CampusHomePKAreaInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CampusHomePKAreaInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getPageName() {
        return "P_13_8";
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    /**
     * Uses the same layout, list id and background as CampusHomeDoubleInfoView, but with one
     * adapter and no header or page switching.
     */
    @Override
    protected PullToRefreshBase<RecyclerView> getPullToRefreshBase() {
        PullToRefreshRecyclerView listView = (PullToRefreshRecyclerView) findViewById(R.id.id_water_fall_listview);
        listView.getRefreshableView().setBackgroundColor(Color.parseColor("#f5f5f5"));
        LinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.getRefreshableView().setLayoutManager(layoutManager);
        pkAdapter = new AdapterCampusHomePKAreaInfoNew(getContext());
        listView.getRefreshableView().setAdapter(pkAdapter);
        AreaTopicListPresenter mMessageListPresenter = new AreaTopicListPresenter();
        // setPresenter comes before pkAdapter.setPresenter, so the view and the adapter share one
        // presenter instance.
        setPresenter(mMessageListPresenter);
        pkAdapter.setPresenter(mMessageListPresenter);
        return listView;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_campus_main_search_pk_control;
    }

    @Override
    public void showCursor(Cursor cursor, boolean b) {
        // The boolean is not used; each call replaces the adapter's cursor.
        pkAdapter.swapCursor(cursor);
    }

    @Override
    public boolean hideLoading3() {
        return true;
    }

    public int getDataCount() {
        // -1 means getPullToRefreshBase has not created the adapter yet.
        return pkAdapter == null ? -1 : pkAdapter.getDataCount();
    }
}
