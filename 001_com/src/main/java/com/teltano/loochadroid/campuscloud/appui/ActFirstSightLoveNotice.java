/*
 * Shows notices in a pull-to-refresh list that loads only when pulled up from the bottom, filled
 * from a cursor. The base class builds the list through createPullRefreshView, which also creates
 * the AdapterNotices instance. The presenter delivers cursors through showCursor, which swaps each
 * one into that adapter. Two popup items call the presenter's open and close, and every onStop
 * clears pending notices of type 18.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorLoadView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusCleanPresenter;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.adapter.AdapterNotices;

public class ActFirstSightLoveNotice extends ActSlidingPullToRefreshListView<ToggleablePresenter<CursorLoadView>,ListView> implements CursorLoadView{
    private AdapterNotices noticesAdapter;
    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only a pull from the bottom end triggers loading; pulling down at the top does nothing.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // The cast only works if the body layout from getBodyLayoutId contains a
        // PullToRefreshListView with id_list.
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
        pullToRefreshListView.getRefreshableView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_1_dp));
        pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.notices_divider));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty wrap-content header view is added before setAdapter, so it occupies ListView
        // position 0 and adapter rows start at position 1.
        View view = new View(this);
        view.setLayoutParams(layoutParams);
        pullToRefreshListView.getRefreshableView().addHeaderView(view);
        // The adapter exists only after this method runs, so showCursor must not be called earlier
        // or noticesAdapter is null.
        noticesAdapter = new AdapterNotices(this);
        pullToRefreshListView.getRefreshableView().setAdapter(noticesAdapter);
        return pullToRefreshListView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_campus_message;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_sight_love_notice);
        setPresenter(new CampusCleanPresenter());
        addPopupIconItem(R.id.id_popup_add, getString(R.string.clear_up_remind), R.drawable.ic_delete, 0);
        addPopupIconItem(R.id.id_popup_ignore, getString(R.string.set_read), R.drawable.ic_set_read, 0);
    }

    @Override
    public void onItemSelected(int id) {
        if (id == R.id.id_popup_add) {
            getPresenter().open();
        } else if (id == R.id.id_popup_ignore) {
            getPresenter().close();
        }
    }
    @Override
    public void showCursor(Cursor data, boolean isRefresh) {
        // isRefresh is not used: each delivered cursor replaces whatever the adapter showed
        // before.
        noticesAdapter.changeCursor(data);
    }
    @Override
    protected void onStop() {
        // This runs before super.onStop, so type-18 notices are cleared whenever the screen stops,
        // including when it only goes to the background.
        MessageNoticeManager.getInstance().disableTypes(new int[]{18});
        super.onStop();
    }
}
