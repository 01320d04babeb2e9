/*
 * Lists an anchor's fans in a pull-to-refresh list whose header shows the fan count. Rows come
 * from a Cursor that the presenter passes to showCursor. Each bind turns the current row into a
 * VideoFavorElement and stores it in the cache_element tag of the row's views. Tapping an avatar
 * asks the presenter for that anchor's info, and the other registered click target opens a
 * one-item delete dialog.
 */
package com.teltano.loochadroid.live.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.cache.VideoFavorElement;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.mvp.presenter.LiveInfoPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveCursorView;
import com.teltano.loochadroid.ui.adapter.CacheElementAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.TranslationDialog;

public class ActCampusLiveFansManager extends ActSlidingPullToRefreshBase<LiveInfoPresenter<LiveCursorView>, ListView> implements LiveCursorView {

    PullToRefreshListView listView;
    FansAdapter adapter;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.live_member_manager);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // The list can be pulled from both ends.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_live_group_view, null);
        titleView = (TextView)view.findViewById(R.id.id_group_title);
        listView = (PullToRefreshListView) findViewById(R.id.id_member_list);
        listView.getRefreshableView().addHeaderView(view);
        adapter = new FansAdapter(this);
        listView.getRefreshableView().setAdapter(adapter);
        // The presenter is attached only after the adapter and the title view exist, since
        // showCursor and showMessage write to them.
        setPresenter(LivePresenterProvider.getInstance().getChatPresenter());

        return listView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_live_fans_manager;
    }

    @Override
    public void showMessage(String mCount) {
        // The count string is inserted into the live_fans_count format exactly as it is given.
        titleView.setText(getResources().getString(R.string.live_fans_count, mCount));
    }

    @Override
    public void showCursor(Cursor cursor) {
        // The new cursor replaces the adapter's current one, and rows are then bound from it.
        adapter.changeCursor(cursor);
    }

    /**
     * Shows a dialog with a single delete option. A tap outside dismisses it, and show is skipped
     * if the dialog is already visible.
     */
    public void showDeleteDialog(final VideoFavorElement videoFavorElement) {
        String item[] = {getString(R.string.live_delete)};
        TranslationDialog alertDialog = new TranslationDialog.Builder(this, 0).setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }

        }).build();
        alertDialog.setCanceledOnTouchOutside(true);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }


    /**
     * Binds fan rows from the cursor and handles clicks on each row's avatar and manager views.
     */
    private class FansAdapter extends CacheElementAdapter<CacheElement> implements View.OnClickListener {

        public FansAdapter(Context context) {
            super(context, -1);
        }

        @Override
        public void onClick(View view) {
            VideoFavorElement element = (VideoFavorElement) view.getTag(R.id.cache_element);
            // Only the avatar and manager views have this listener, so the default branch handles
            // the manager view.
            switch (view.getId()) {
                case R.id.id_avatar:
                    getPresenter().showAnchorInfo(element);
                    break;
                default:
                    showDeleteDialog(element);
                    break;
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Listeners are set once for each new row, and the holder stored in the row's tag
            // saves a findViewById call on every bind.
            FansHolder holder = new FansHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.layout_fans_manager_item, null);
            holder.avatarView = (LoadableImageView) view.findViewById(R.id.id_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.id_name);
            holder.conditionView = (TextView) view.findViewById(R.id.id_condition);
            holder.managerView = (TextView) view.findViewById(R.id.id_manager);
            view.setTag(holder);
            holder.avatarView.setOnClickListener(this);
            holder.managerView.setOnClickListener(this);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (view != null) {
                // A fresh element is built from the cursor's current row on every bind, so the
                // tags match the data shown even when a row view is recycled.
                VideoFavorElement videoFavorElement = new VideoFavorElement();
                videoFavorElement.fromCursor(cursor);
                FansHolder holder = (FansHolder) view.getTag();
                holder.avatarView.load(videoFavorElement.avatar);
                holder.nameView.setText(videoFavorElement.name);
                holder.conditionView.setVisibility(View.GONE);
                holder.avatarView.setTag(R.id.cache_element, videoFavorElement);
                holder.conditionView.setTag(R.id.cache_element, videoFavorElement);
                holder.managerView.setVisibility(View.GONE);
            }
        }

        /**
         * Row views, looked up once in newView.
         */
        private class FansHolder {
            LoadableImageView avatarView;
            TextView nameView;
            TextView conditionView;
            TextView managerView;
        }
    }
}
