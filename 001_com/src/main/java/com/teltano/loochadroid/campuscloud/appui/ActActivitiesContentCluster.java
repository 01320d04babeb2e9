/*
 * Shows all activities in a pull-to-refresh list backed by a database Cursor. The base class
 * builds the list through createPullRefreshView and the refresh mode, and CampusLevelPresenter
 * pushes results in through showCursor. Each bound row keeps its parsed CacheActivityNewInfo in
 * its view tag, and onItemClick reads it back to open the activity page. The adapter's last cursor
 * is closed in onDestroy. A popup switch item gets its text from the presenter, and selections go
 * back to it by position.
 */
package com.teltano.loochadroid.campuscloud.appui;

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
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActivitiesContentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusLevelPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivitiesContentView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.ui.adapter.CursorAdapterBase;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.DateUtil;

public class ActActivitiesContentCluster extends ActSlidingPullToRefreshListView<ActivitiesContentPresenter<ActivitiesContentView>, ListView> implements AdapterView.OnItemClickListener
        , ActivitiesContentView {

    private PullToRefreshListView listView;
    private ContentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new CampusLevelPresenter());
        setTitleText((CharSequence) getString(R.string.all_activities));
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // The list comes from the layout named by getBodyLayoutId, so that body must already be
        // inflated when this runs.
        listView = (PullToRefreshListView) findViewById(R.id.id_list);
        listView.getRefreshableView().setDividerHeight(0);
        listView.setOnItemClickListener(this);
        // An empty header takes list position 0. Click handling therefore reads each row's data
        // from its view tag rather than trusting the position. It is added before setAdapter,
        // which older ListView versions require.
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.getRefreshableView().addHeaderView(header);
        // Starts with no cursor, so the list is empty until the first showCursor.
        adapter = new ContentAdapter(this, R.layout.layout_main_activities_item, null);
        listView.getRefreshableView().setAdapter(adapter);
        TextView emptyView = new TextView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyView.setLayoutParams(params);
        emptyView.setTextColor(getResources().getColor(R.color.theme_color_content_text));
        // getDimensionPixelOffset returns pixels, so the size is applied in pixel units rather
        // than as sp.
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.theme_dimen_text_medium));
        listView.getRefreshableView().setEmptyView(emptyView);
        return listView;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Allows pulling from both the top and the bottom edge.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_activities_contents;
    }

    @Override
    public void showCursor(Cursor cursor, boolean scrollToBegin) {
        // CursorAdapter.changeCursor closes the cursor it replaces, so only the last one is left
        // open for onDestroy.
        adapter.changeCursor(cursor);
    }

    class ContentAdapter extends CursorAdapterBase {

        public ContentAdapter(Context context, int resource, Cursor c) {
            super(context, R.layout.layout_main_activities_item, c);
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder always exists here because newView attaches one to every row view it
            // creates.
            ViewHolder holder = (ViewHolder) view.getTag();
            CacheActivityNewInfo cache = new CacheActivityNewInfo();
            cache.fromCursor(cursor);
            // An empty or null name or type name is shown as an empty string.
            holder.titleView.setText(TextUtils.isEmpty(cache.name) ? "" : cache.name);
            holder.thumbView.load(cache.logo);
            holder.timeView.setText(DateUtil.formatDateRange(cache.startTime, cache.endTime));
            holder.organizersView.setText(TextUtils.isEmpty(cache.typeName) ? "" : cache.typeName);
            holder.careView.setText(String.valueOf(cache.praiseCount));
            // Stores the parsed row under id_content so a click can recover it without touching
            // the cursor.
            view.setTag(R.id.id_content, cache);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // super.newView inflates the item layout. The holder is built only if the view carries
            // no tag yet.
            View convertView = super.newView(context, cursor, parent);
            ViewHolder holdView = (ViewHolder) convertView.getTag();
            if (holdView == null) {
                holdView = new ViewHolder();
                holdView.titleView = (TextView) convertView.findViewById(R.id.id_title);
                holdView.thumbView = (LoadableImageView) convertView.findViewById(R.id.id_thumb);
                holdView.timeView = (TextView) convertView.findViewById(R.id.id_time);
                holdView.organizersView = (TextView) convertView.findViewById(R.id.id_organizers);
                holdView.careView = (TextView) convertView.findViewById(R.id.id_care);
                convertView.setTag(holdView);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView titleView;
            LoadableImageView thumbView;
            TextView timeView;
            TextView organizersView;
            TextView careView;
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter still holds the last cursor from showCursor, which nothing else closes.
        Cursor cursor = adapter.getCursor();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header view carries no id_content tag, so a click on it finds null and is ignored.
        CacheActivityNewInfo cache = (CacheActivityNewInfo) view.getTag(R.id.id_content);
        if (cache != null) {
            Intent intent = new Intent();
            intent.setClass(this, ActCampusYoungPre.class);
            // groupId is sent as a string under the key "group_Id", the row's activity as the
            // activities home sends it (CampusActivitiesPresenter.addInfo)
            intent.putExtra("group_Id", String.valueOf(cache.groupId));
            // Both ids travel as strings. For example, id 42 becomes "42".
            intent.putExtra("activity_id", String.valueOf(cache.id));
            CampusActivityManager.launchIntent(this, intent);
        }
    }

    @Override
    public void setSwitchText(String text) {
        // Shows the text as a popup item under id_switch. The item's selection arrives later
        // through onItemSelected.
        addPopupTextItem(R.id.id_switch, text);
    }

    @Override
    public void onItemSelected(int position) {
        // Forwards the chosen popup position unchanged for the presenter to act on.
        getPresenter().handleAction(position);
    }
}
