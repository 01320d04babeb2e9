/*
 * Topic list that reuses the ActThemeMessageList screen but swaps in two ThemeListAdapter
 * instances, one per tab, and a CacheListPresenter. Cursors reach the adapters through
 * setRecommendData, where isLiveCache selects the second-tab adapter. isHeaderPinned marks the
 * active tab: false for the first and true for the second. It selects which adapter serves
 * getCursorAdapter, selectItem and share results. A tab switch also changes the presenter's
 * setSkipNetwork flag and restores the scroll position saved for that tab.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NetDataPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CacheListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendListView;
import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.loochadroid.ui.adapter.ThemeListAdapter;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.BasePresenter;
import com.tencent.tauth.Tencent;

/**
 * 话题
 */
public class ActSchoolmateTopicsList extends ActThemeMessageList {

    /**
     * Adapter for the first tab, where isHeaderPinned is false.
     */
    private ThemeListAdapter normalAdapter;
    /**
     * Adapter for the second tab, which receives live-cache cursors.
     */
    private ThemeListAdapter alternateAdapter;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent onCreate has already run, and it skips its own adapters, which this class
        // never creates.
        resetNoticeLayout();
        if (normalAdapter != null) {
            // The adapters get the presenter cast to CacheListPresenter, the type newPresenter
            // returns.
            normalAdapter.setPresenter((CacheListPresenter) getPresenter());
        }
        if (normalAdapter != null) {
            alternateAdapter.setPresenter((CacheListPresenter) getPresenter());
        }
    }

    @Override
    protected void setupAdapters() {
        // Replaces the parent's adapter setup, so the parent's adapter fields stay null in this
        // class. Both adapters are built with the same layout and arguments, and only the first is
        // attached until a tab switch.
        normalAdapter = new ThemeListAdapter(this, R.layout.layout_topices_item, false, String.valueOf(-1));
        alternateAdapter = new ThemeListAdapter(this, R.layout.layout_topices_item, false, String.valueOf(-1));
        listView.setAdapter(normalAdapter);
        if (normalAdapter != null) {
            // Each adapter gets its own ThemeTag with id 1.
            ThemeTag themeTag = new ThemeTag();
            themeTag.id = 1;
            normalAdapter.setThemeTag(themeTag);
        }
        if (alternateAdapter != null) {
            ThemeTag themeTag = new ThemeTag();
            themeTag.id = 1;
            alternateAdapter.setThemeTag(themeTag);
        }
    }

    @Override
    public void setRecommendData(Cursor cursor, boolean append, boolean isLiveCache) {
        if (isLiveCache) {
            // CursorAdapter.changeCursor closes the cursor it replaces, so each adapter owns only
            // its latest cursor.
            alternateAdapter.changeCursor(cursor);
        } else {
            normalAdapter.changeCursor(cursor);
        }
    }

    @Override
    protected void onFirstTabSelected() {
        // Clearing isHeaderPinned makes later calls use normalAdapter.
        isHeaderPinned = false;
        listView.setAdapter(normalAdapter);
        ((NetDataPresenter) getPresenter()).setSkipNetwork(false);
        // Position 0 means the top, so there is nothing to restore. Example: leaving this tab with
        // item 12 first on screen stores pinnedOffsetA 12, and coming back calls setSelection(12).
        if (pinnedOffsetA != 0) {
            listView.setSelection(pinnedOffsetA);
            scheduleHeaderUpdate();
        }
    }

    @Override
    protected void onSecondTabSelected() {
        // The second tab turns network loading off and shows alternateAdapter.
        isHeaderPinned = true;
        listView.setAdapter(alternateAdapter);
        ((NetDataPresenter) getPresenter()).setSkipNetwork(true);
        if (pinnedOffsetB != 0) {
            listView.setSelection(pinnedOffsetB);
            scheduleHeaderUpdate();
        }
        StatisticsAgentUtil.onEvent(ActSchoolmateTopicsList.this, "E_36_7_5");
    }

    @Override
    public CursorAdapter getCursorAdapter() {
        // The parent returns null here. This class returns the adapter of the active tab.
        return isHeaderPinned ? alternateAdapter : normalAdapter;
    }

    @Override
    protected NetDataPresenter<RecommendListView> newPresenter() {
        // This override is required. The parent version sets action listeners on its own adapters,
        // which are null in this class and would throw.
        return new CacheListPresenter();
    }

    @Override
    public void selectItem(int position) {
        // Only the active tab's adapter gets the new mode.
        if (isHeaderPinned)
            alternateAdapter.setMode(position);
        else
            normalAdapter.setMode(position);
    }

    @Override
    public void showTip(String countString) {
        // Both adapters get the value, so both tabs show the same classify id.
        normalAdapter.setClassifyId(countString);
        alternateAdapter.setClassifyId(countString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the active tab's share dialog gets the QQ SDK result. Its listener is used only
        // when the adapter, the dialog and the listener are all non-null.
        if (isHeaderPinned) {
            if (alternateAdapter != null && alternateAdapter.getShareDialog() != null && alternateAdapter.getShareDialog().getUiListener() != null)
                Tencent.onActivityResultData(requestCode, resultCode, data, alternateAdapter.getShareDialog().getUiListener());
        } else {
            if (normalAdapter != null && normalAdapter.getShareDialog() != null && normalAdapter.getShareDialog().getUiListener() != null)
                Tencent.onActivityResultData(requestCode, resultCode, data, normalAdapter.getShareDialog().getUiListener());
        }
    }
}
