/*
 * Lists the conversations of one notice category in a pull-to-refresh list with refreshing turned
 * off. NoticeCategoryPresenter drives the page through the CursorPositionView methods. showCursor
 * hands a new cursor to AdapterConversations, and setCursorPosition switches the adapter's mode.
 * The presenter's category also picks the tracked page name and decides whether a friend result
 * can close the page, which happens only in category 7.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorPositionView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ConversationPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NoticeCategoryPresenter;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.AdapterConversations;

public class ActCategoryConversations extends ActSlidingPullToRefreshListView<ConversationPresenter<CursorPositionView>,ListView> implements CursorPositionView{

    private PullToRefreshListView refreshList;
    private AdapterConversations adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // An empty or missing title leaves the default title in place.
            final String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title))
                this.setTitleText(title);
        }
        // The presenter is set before loadData, and getPageName and onActivityResult both read its
        // category.
        setPresenter(new NoticeCategoryPresenter());
        loadData();
    }

    @Override
    protected boolean showsDefaultFootBar() {
        return false;
    }

    @Override
    public String getPageName() {
        // Category 7 maps to P_10_3 and 10 maps to P_10_5; other categories fall back to the
        // parent's name.
        int categoryId = getPresenter().getCategory();
        if (categoryId == 7) {
            return "P_10_3";
        } else if (categoryId == 10) {
            return "P_10_5";
        }
        return super.getPageName();
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        refreshList = (PullToRefreshListView) this.findViewById(R.id.id_loocha_base_list);
        adapter = new AdapterConversations(this);
        // A zero-height header view is added before setAdapter, so the list has one header row and
        // adapter items start at list position 1.
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0)));
        refreshList.getRefreshableView().addHeaderView(view);
        refreshList.setAdapter(adapter);
        refreshList.getRefreshableView().setDividerHeight(0);
        return refreshList;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_conversation;
    }

    @Override
    public void showCursor(Cursor cursor, boolean cancel) {
        // The cancel flag is not used; the adapter switches to the given cursor.
        adapter.changeCursor(cursor);
    }

    @Override
    public void setCursorPosition(int index) {
        // Guarded because the adapter only exists once createPullRefreshView has run.
        if (adapter != null) {
            adapter.setMode(index);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 70 is handled here and not passed to the parent. In category 7, the page closes
        // when the returned friend is now a mutual friend.
        if (requestCode == 70) {
            if (getPresenter().getCategory() == 7 && data != null) {
                String userId = data.getStringExtra("friendUserId");
                // A null friendUserId leaves the page open, as does a friend who is not mutual.
                if (userId != null && ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(userId)) {
                    this.finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
