package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AvatarPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.VisitorPraisePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SearchResultView;

/**
 * The visitors (type 0) or the users who praised (type 2) of the space of "space_owner_id", with
 * their totals; a tap opens the user's profile.
 */
public class ActPraiseList extends ActSlidingPullToRefreshListView<VisitorPraisePresenter, ListView> implements SearchResultView,
        AdapterView.OnItemClickListener {

    private VisitorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new VisitorPraisePresenter());
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_praise_list;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshListView view = (PullToRefreshListView) findViewById(R.id.id_list);
        adapter = new VisitorAdapter(this);
        view.getRefreshableView().setAdapter(adapter);
        view.getRefreshableView().setOnItemClickListener(this);
        return view;
    }

    @Override
    public void showCursor(Cursor cursor, boolean isLoadMore) {
        adapter.changeCursor(cursor);
    }

    @Override
    public void showSearchHint(CharSequence hint, CharSequence resultText) {
        ((TextView) findViewById(R.id.id_hint)).setText(hint);
        ((TextView) findViewById(R.id.id_content)).setText(resultText);
    }

    @Override
    public void showResultCount(int count) {
        setTitleResource(count);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Cursor) {
            CacheVisitor visitor = new CacheVisitor((Cursor) item);
            AvatarPresenterImpl.openProfile(this, new CacheUser(visitor.userId, visitor.name, visitor.avatar));
        }
    }

    static class VisitorAdapter extends ResourceCursorAdapter {
        VisitorAdapter(Context context) {
            super(context, R.layout.layout_praise_list_item, null, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.id_name)).setText(new CacheVisitor(cursor).name);
        }
    }
}
