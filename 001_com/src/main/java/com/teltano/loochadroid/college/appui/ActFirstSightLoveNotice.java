/*
 * Shows notices in a pull-to-refresh list fed by a cursor that the presenter delivers to
 * onCursorLoaded. Pulling works from the end only. Two popup items clear all notices or mark all
 * read, and both are delegated to the presenter. On stop, notice type 18 is disabled in
 * MessageNoticeManager before the activity stops.
 */
package com.teltano.loochadroid.college.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.FirstSightLoveNoticePresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.FirstSightLoveNoticePresenterImpl;
import com.teltano.loochadroid.college.mvp.view.FirstSightLoveNoticeView;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.adapter.AdapterNotices;

public class ActFirstSightLoveNotice extends ActSlidingPullToRefreshListView<FirstSightLoveNoticePresenter<FirstSightLoveNoticeView>, ListView> implements FirstSightLoveNoticeView {

    private AdapterNotices noticesAdapter;

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    /**
     * Styles the divider and adds an empty header view before setAdapter, since older Android
     * versions reject headers added after the adapter. The adapter is created here so
     * onCursorLoaded has a target.
     */
    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView listViewRefresh = (PullToRefreshListView) findViewById(R.id.id_list);
        ((ListView) listViewRefresh.getRefreshableView()).setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_1_dp));
        ((ListView) listViewRefresh.getRefreshableView()).setDivider(getResources().getDrawable(R.drawable.notices_divider));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = new View(this);
        view.setLayoutParams(layoutParams);
        ((ListView) listViewRefresh.getRefreshableView()).addHeaderView(view);
        noticesAdapter = new AdapterNotices(this);
        ((ListView) listViewRefresh.getRefreshableView()).setAdapter(noticesAdapter);
        return listViewRefresh;
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.layout_campus_message;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_sight_love_notice);
        attachPresenter(new FirstSightLoveNoticePresenterImpl());
        addPopupIconItem(R.id.id_popup_add, getString(R.string.clear_up_remind), R.drawable.ic_popup_add, 0);
        addPopupIconItem(R.id.id_popup_ignore, getString(R.string.set_read), R.drawable.ic_set_read, 0);
    }

    /**
     * Maps the two popup ids added in onCreate to presenter actions; other ids are ignored.
     */
    @Override
    public void onItemSelected(int resId) {
        if (resId == R.id.id_popup_add) {
            getPresenter().clearNotices();
        } else if (resId == R.id.id_popup_ignore) {
            getPresenter().markAllRead();
        }
    }

    /**
     * Hands the new cursor to the adapter; needRequery is not used here.
     */
    @Override
    public void onCursorLoaded(Cursor mCursor, boolean needRequery) {
        noticesAdapter.setCursor(mCursor);
    }


    @Override
    protected void onStop() {
        MessageNoticeManager.getInstance().disableTypes(new int[]{18});
        super.onStop();
    }
}
