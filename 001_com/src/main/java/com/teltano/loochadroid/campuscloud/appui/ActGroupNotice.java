/*
 * Shows group notices in a pull-to-refresh list fed by cursors from NoticeListPresenter. The two
 * popup items call the presenter's enable and disable, and getNotices passes the adapter's current
 * selection back out. showCursor swaps the adapter's cursor. onStop asks MessageNoticeManager to
 * disable type 3 whenever the page leaves view.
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
import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleablePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NoticeListPresenter;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.adapter.AdapterNotices;

import java.util.List;

public class ActGroupNotice extends ActSlidingPullToRefreshListView<ToggleablePresenter2<NoticeListView>, ListView> implements NoticeListView {

    private AdapterNotices noticeAdapter;

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
        // One dp is converted to pixels through the dimension resource and used as the divider
        // height, alongside the divider drawable set next.
        pullToRefreshListView.getRefreshableView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_1_dp));
        pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.notices_divider));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View space = new View(this);
        space.setLayoutParams(layoutParams);
        // An empty View is added as the list's first header, ahead of the notice rows. It is added
        // before setAdapter, which older platform versions require for header views.
        pullToRefreshListView.getRefreshableView().addHeaderView(space);
        noticeAdapter = new AdapterNotices(this);
        pullToRefreshListView.getRefreshableView().setAdapter(noticeAdapter);
        return pullToRefreshListView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_campus_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.conversation_group_notice);
        setPresenter(new NoticeListPresenter());
        addPopupIconItem(R.id.id_popup_add, getString(R.string.clear_up_remind), R.drawable.ic_delete, 0);
        addPopupIconItem(R.id.id_popup_ignore, getString(R.string.set_read), R.drawable.ic_set_read, 0);
    }

    @Override
    public void onItemSelected(int id) {
        if (id == R.id.id_popup_add) {//清除提醒
            getPresenter().enable();
        } else if (id == R.id.id_popup_ignore) {//忽略
            getPresenter().disable();
        }
    }

    @Override
    public void showCursor(Cursor cursor, boolean isFisrt) {
        // Every cursor, first or not, replaces the adapter's current one.
        noticeAdapter.changeCursor(cursor);
    }

    @Override
    protected void onStop() {
        // This runs before super.onStop on every stop, including when another activity covers this
        // one.
        MessageNoticeManager.getInstance().disableTypes(new int[]{3});
        super.onStop();
    }

    @Override
    public List<CacheNotice> getNotices() {
        // Until createPullRefreshView has built the adapter, callers get null rather than an empty
        // list. After that they get the list returned by notifySelectionChanged.
        if (noticeAdapter != null) {
            return noticeAdapter.notifySelectionChanged();
        } else {
            return null;
        }
    }
}
