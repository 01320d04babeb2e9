package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RecentChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecentChatView;
import com.teltano.loochadroid.ui.adapter.AdapterNewFreinds;
import com.teltano.loochadroid.ui.view.BaseLayout;

/**
 * The strangers who wrote to the user (the new friends' messages, one row a sender, newest
 * first), each with its answer buttons, as the new friends list shows them.
 */
public class StrangerControl extends BaseLayout<RecentChatPresenter> implements RecentChatView {

    private ListView listView;
    private AdapterNewFreinds adapter;
    private boolean forwarding;

    public StrangerControl(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setDividerHeight(0);
        adapter = new AdapterNewFreinds(context);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onAttachContext(Activity activity) {
        setPresenter(new RecentChatPresenter());
        getPresenter().onStart();
    }

    /** The host's resume goes on to the presenter, which tells this view again: that call stops here. */
    @Override
    public void onResume() {
        super.onResume();
        if (!forwarding && getPresenter() != null) {
            forwarding = true;
            getPresenter().onResume();
            forwarding = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!forwarding && getPresenter() != null) {
            forwarding = true;
            getPresenter().onPause();
            forwarding = false;
        }
    }

    public void onDetach() {
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
        adapter.changeCursor(null);
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onCursorLoaded(Cursor cursor, boolean isShortcut) {
        adapter.changeCursor(cursor);
    }

    @Override
    public void showLoading() {
        showDataLoading(null);
    }

    @Override
    public void hideLoading() {
        dismissDataLoadingView();
    }

    @Override
    public void showEmpty() {
        showNoData(null);
    }

    @Override
    public void showRetry() {
        showNoData(null);
    }

    @Override
    public void showMessage(String info) {
        showNoData(info);
    }
}
