/*
 * Shows the notice list read from the notice content URI under query token 3400, with
 * pull-to-refresh turned off and no header or footer dividers. The adapter is created lazily, and
 * each data change reloads it through refreshAdapter.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.ui.adapter.NoticeAdapter;

public class NoticesControl extends AbstractControlPullToRefresh {
    private NoticeAdapter noticeAdapter;

    public NoticesControl(Context context) {
        super(context);
    }

    public NoticesControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        getListView().setHeaderDividersEnabled(false);
        getListView().setFooterDividersEnabled(false);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_notice_control_pull_to_refresh;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_notice_list;
    }

    @Override
    public CursorSelectAdapter getLoadContentAdapter() {
        // Creates the adapter on the first request and returns the same instance afterwards.
        if (noticeAdapter == null) {
            noticeAdapter = new NoticeAdapter(getContext());
        }
        return noticeAdapter;
    }

    @Override
    public void requestRefresh() {
        super.requestRefresh();
    }

    @Override
    public int getAsyncQueryToken() {
        return 3400;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.noticeUri;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return super.getAsyncUpdateToken();
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return super.getAsyncUpdateUri();
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // DISABLED turns off pulling, so the list refreshes only on data changes.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(R.color.space_message_divider);
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected int getEmptyString() {
        return R.string.no_reminder;
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        refreshAdapter();
    }

    public void refreshAdapter() {
        // Does nothing until getLoadContentAdapter has created the adapter.
        if (noticeAdapter != null) {
            noticeAdapter.refresh();
        }
    }

}
