/*
 * Pull-to-refresh list of activity cards fed by a cursor. onCreate attaches a
 * CampusLevelPresenter, which hands rows in through showCursor, and popup items added through
 * setSwitchText report back to it through onItemSelected. createRefreshView wires the list, an
 * empty header and a cursor adapter with no rows yet. Each bound row keeps its
 * CacheActivityNewInfo as a view tag, so a click can open ActCampusYoungPre with that activity's
 * group id. onDestroy closes whatever cursor the adapter holds last.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivitiesContentView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActivitiesContentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusLevelPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.ui.adapter.CursorAdapterBase;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.DateUtil;

public class ActActivitiesContentCluster extends ActSlidingPullToRefreshListView<ActivitiesContentPresenter<ActivitiesContentView>, ListView> implements AdapterView.OnItemClickListener, ActivitiesContentView {
    private PullToRefreshListView listView;
    private ActivitiesAdapter adapter;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        attachPresenter(new CampusLevelPresenter());
        setTitleText(getString(R.string.all_activities));
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_list);
        ListView internalListView = listView.getRefreshableView();
        internalListView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        // The zero-content header shifts adapter positions by one, so onItemClick reads the
        // activity from the clicked view's tag rather than indexing by position.
        View headView = new View(this);
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        internalListView.addHeaderView(headView);
        // The adapter starts with no cursor, so the list stays empty until showCursor hands
        // one over.
        adapter = new ActivitiesAdapter(this, R.layout.layout_main_activities_item, null);
        internalListView.setAdapter(adapter);
        // A centered TextView with the theme text colour and medium text size serves as the list's
        // empty view; no text is set on it here.
        TextView headerView = new TextView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerView.setLayoutParams(params);
        headerView.setTextColor(getResources().getColor(R.color.theme_color_content_text));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.theme_dimen_text_medium));
        internalListView.setEmptyView(headerView);
        return listView;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH lets the user pull from the top as well as from the bottom of the list.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.layout_activities_contents;
    }

    @Override
    public void showCursor(Cursor data, boolean reset) {
        // The adapter swaps to the new cursor and the list redraws from its rows.
        adapter.setCursor(data);
    }

    @Override
    protected void onDestroy() {
        // Closes the last cursor handed to the adapter, unless there is none or it is already
        // closed, before the base teardown runs.
        Cursor cursor = adapter.getCurrentCursor();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void setSwitchText(String text) {
        // The text goes to addPopupTextItem under R.id.id_switch; a selection comes back as an
        // index through onItemSelected.
        addPopupTextItem(R.id.id_switch, text);
    }

    @Override
    public void onItemSelected(int index) {
        getPresenter().handleAction(index);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only bindItemView sets this tag, so the header and other untagged views yield null and
        // the click is ignored.
        CacheActivityNewInfo activity = (CacheActivityNewInfo) view.getTag(R.id.id_content);
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(ActActivitiesContentCluster.this, ActCampusYoungPre.class);
            // The group id is sent as a String under the key "group_Id"; the receiving screen has
            // to read it with that exact key and type.
            intent.putExtra("group_Id", String.valueOf(activity.getGroupId()));
            startActivity(intent);
        }
    }

    /**
     * Turns each cursor row into an activity card: newItemView sets up a holder once per inflated
     * view, and bindItemView fills that holder for each row.
     */
    public class ActivitiesAdapter extends CursorAdapterBase {
        public ActivitiesAdapter(Context context, int layoutId, Cursor cursor) {
            super(context, R.layout.layout_main_activities_item, cursor);
        }

        public class ActivityViewHolder {
            TextView title;
            LoadableImageView thumb;
            TextView time;
            TextView organizers;
            TextView care;
        }

        @Override
        public void bindItemView(View view, Context context, Cursor cursor) {
            ActivityViewHolder holder = (ActivityViewHolder) view.getTag();
            // Each bind gets its own CacheActivityNewInfo because the object is stored as the
            // row's tag. A shared instance would make every row's tag point at the last bound
            // activity.
            CacheActivityNewInfo activity = new CacheActivityNewInfo();
            activity.fromCursor(cursor);
            // A null or empty name or type name is shown as "", so a recycled view never keeps the
            // previous row's text.
            holder.title.setText(TextUtils.isEmpty(activity.name) ? "" : activity.name);
            holder.thumb.setImageUrl(activity.logo);
            holder.time.setText(DateUtil.formatDateRange(activity.getStartTime(), activity.getEndTime()));
            holder.organizers.setText(TextUtils.isEmpty(activity.typeName) ? "" : activity.typeName);
            // The praise count is shown as a plain decimal string, for example 12 becomes "12".
            holder.care.setText(String.valueOf(activity.getPraiseCount()));
            view.setTag(R.id.id_content, activity);
        }

        @Override
        public View newItemView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newItemView(context, cursor, parent);
            // Because of the null check, the five findViewById lookups run only for views that
            // carry no holder tag yet.
            ActivityViewHolder holder = (ActivityViewHolder) view.getTag();
            if (holder == null) {
                holder = new ActivityViewHolder();
                holder.title = (TextView) view.findViewById(R.id.id_title);
                holder.thumb = (LoadableImageView) view.findViewById(R.id.id_thumb);
                holder.time = (TextView) view.findViewById(R.id.id_time);
                holder.organizers = (TextView) view.findViewById(R.id.id_organizers);
                holder.care = (TextView) view.findViewById(R.id.id_care);
                view.setTag(holder);
            }
            return view;
        }

    }

}
