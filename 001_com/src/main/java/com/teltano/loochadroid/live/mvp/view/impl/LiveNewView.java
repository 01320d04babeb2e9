/*
 * Shows live rooms in a pull-to-refresh grid that can refresh from both ends. getPullToRefreshBase
 * wires up the grid, an adapter and a new LiveListPresenter, and pauses Glide image requests while
 * the grid flings. The presenter delivers pages through showListItems, which appends or replaces
 * items and shows an empty placeholder only after a delayed recheck. Taps on a cell are passed to
 * the presenter, and long presses open an admin menu for the pressed room.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.appui.ActCampusLiveMain;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveListPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveClickPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveItemListView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class LiveNewView extends PullToRefreshLayout<LiveClickPresenter<LiveItemListView>, GridView>
        implements LiveItemListView, ActCampusLiveMain.PageTitleProvider {

    PullToRefreshGridView gridView;
    LiveNewAdapter adapter;
    RelativeLayout emptyGroup;



    public LiveNewView(Context context) {
        super(context);
    }

    public LiveNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveNewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH lets a pull from the top and a pull from the bottom each trigger the base class's
        // refresh callbacks.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<GridView> getPullToRefreshBase() {
        gridView = (PullToRefreshGridView) findViewById(R.id.id_pull_refresh_gridview);
        emptyGroup = (RelativeLayout) findViewById(R.id.id_empty_group);
        adapter = new LiveNewAdapter(getContext());
        gridView.setAdapter(adapter);
        // A new presenter is created for each view; adapter clicks reach it through
        // getPresenter().
        setPresenter(new LiveListPresenter());
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loads pause only during a fling and resume on any other scroll state,
                // including idle, so decoding does not compete with fast scrolling.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Glide.with(getContext()).pauseRequests();
                }else {
                    Glide.with(getContext()).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return gridView;
    }

    @Override
    public int getPageTitle() {
        return R.string.str_main_live_tab2;
    }

    @Override
    public String getPageName() {
        return "P_39_3";
    }

    @Override
    public void showListItems(List<VideoRoomElement> data, boolean hasMore) {
        adapter.addItems(data, hasMore);
        // A non-empty grid hides the placeholder at once. An empty one waits 1400ms and checks
        // again, so a page that arrives within that window never shows the placeholder.
        if (adapter.getCount() > 0) {
            emptyGroup.setVisibility(INVISIBLE);
        } else {
            emptyGroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getCount() == 0) {
                        emptyGroup.setVisibility(VISIBLE);
                    }
                }
            }, 1400);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_pull_refresh_gridview;
    }

    @Override
    public boolean useAnimView() {
        // The base class's animation view is used only while there is no adapter yet or no item in
        // it.
        if(adapter==null||adapter.getCount()==0){
            return true;
        }
        return false;
    }

    @Override
    public void onAnimVisible() {
        // The animation covers the page, so both the placeholder and the grid are hidden
        // underneath it.
        emptyGroup.setVisibility(INVISIBLE);
        gridView.setVisibility(INVISIBLE);
    }

    @Override
    public void finishAnim() {
        super.finishAnim();
        // Only the grid comes back here; the placeholder stays invisible until showListItems
        // decides to show it.
        gridView.setVisibility(VISIBLE);
    }



    @Override
    public int getExtraPaddingTop() {
        // Returns 120dp converted to pixels, negated, as the extra top padding given to the base
        // class.
        return -ConvertUtil.convertDpToPixel(120);
    }

    private class LiveNewAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
        Context context;
        List<VideoRoomElement> items;

        public LiveNewAdapter(Context context) {
            this.context = context;
            items = new ArrayList<VideoRoomElement>();
        }

        @Override
        public void onClick(View v) {
            getPresenter().onClick(v);
        }


        /**
         * hasMore false clears first, so null data with hasMore false empties the grid. Duplicates
         * are skipped through List.contains, which uses VideoRoomElement.equals. Each check scans
         * the whole list, so adding a page of k items to n costs about n*k comparisons.
         */
        public void addItems(List<VideoRoomElement> data, boolean hasMore) {
            if(!hasMore)
            items.clear();
            if (data != null) {
                for(VideoRoomElement element:data){
                    if(!items.contains(element))
                    items.add(element);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_live_new_item, null);
                holder = new NewItemHolder();
                holder.avatarView = (LoadableImageView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
                holder.nameView = (TextView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                holder.stateView = (TextView) convertView.findViewById(R.id.id_state);
                holder.schoolView = (TextView) convertView.findViewById(R.id.id_school);
                convertView.setOnClickListener(this);
                convertView.setOnLongClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (NewItemHolder) convertView.getTag();
            }
            VideoRoomElement element = (VideoRoomElement) getItem(position);
            // Name and school are cut by CommonTextUtils.truncateByWidth with limits of 12 and 20
            // and a suffix string resource.
            holder.nameView.setText(CommonTextUtils.truncateByWidth(element.userName, 12, context.getString(com.teltano.loochadroid.R.string.one_char_with_three_dot), false));
            holder.stateView.setText(String.valueOf(ConvertUtil.returnInt(element.onlineNumber)));
            // The cover prefers getUri and falls back to getSubUri when that is empty.
            String url = element.getUri();
            if (TextUtils.isEmpty(url)) {
                url = element.getSubUri();
                holder.avatarView.load(url);
            } else {
                holder.avatarView.load(url);
            }
            holder.schoolView.setText(CommonTextUtils.truncateByWidth(element.schoolName, 20, context.getString(com.teltano.loochadroid.R.string.one_char_with_three_dot), false));
            // The element and its position are tagged on the row so the click and long-click
            // handlers can recover them from the view alone.
            convertView.setTag(R.id.cache_element, element);
            convertView.setTag(com.teltano.loochadroid.vr.R.id.position, position);
            return convertView;
        }

        protected AdminActionMenu dialog;

        @Override
        public boolean onLongClick(View v) {
            // The menu object is created on the first long press and reused for later ones.
            if (dialog == null) {
                dialog = new AdminActionMenu();
            }
            return showItemMenu((VideoRoomElement) v.getTag(R.id.cache_element), (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position));
        }

        public boolean showItemMenu(VideoRoomElement data, Integer position) {
            EnumSet menuItems = null;
            // Only rooms with state 1 get the ADD_LIVE_ROOM_TO_HOMEPAGE action; all other rooms
            // pass a null action set to the menu.
            if (data.state == 1) {
                menuItems = AdminActionMenu.fromActions(AdminAction.ADD_LIVE_ROOM_TO_HOMEPAGE);
            }
            // The room is handed to the menu inside an Intent extra named cache_element.
            Intent data1 = new Intent();
            data1.putExtra("cache_element", data);
            dialog.show(context, null, menuItems, null, data1);
            // Returning true consumes the long press, so no click follows it.
            return true;

        }

    }

    static class NewItemHolder {
        LoadableImageView avatarView;
        TextView nameView;
        TextView stateView;
        TextView schoolView;
    }
}
