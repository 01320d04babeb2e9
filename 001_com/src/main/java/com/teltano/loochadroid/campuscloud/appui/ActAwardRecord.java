/*
 * Lists award history records in a pull-to-refresh list that only pulls from the end.
 * createPullRefreshView builds the adapter and installs an AwardHistoryPresenter. The presenter
 * delivers each page through showCursor, which appends or replaces the adapter data and then
 * updates the empty-state image through setAwardLoading. Tapping a row's avatar opens a simple
 * profile for that record's user.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AwardHistoryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AwardHistoryView;
import com.teltano.loochadroid.model.server.pay.AwardHistory;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ActAwardRecord extends ActSlidingPullToRefreshListView<ListPresenter3<AwardHistoryView>, ListView>
        implements AwardHistoryView {
    ImageView emptyView;
    RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.WhiteBgTheme);
        setTitleResource(R.string.str_award_list);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only a pull at the bottom of the list is handled; there is no pull-down from the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.id_list);
        emptyView = (ImageView) findViewById(R.id.id_empty_view);
        adapter = new RecordAdapter(this);

        listView.getRefreshableView().setAdapter(adapter);
        // The presenter is created along with the list and adapter it will feed.
        setPresenter2(new AwardHistoryPresenter());
        return listView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_consum_record;
    }

    @Override
    public void showCursor(List<AwardHistory> records, boolean isNextPage) {
        adapter.setData(records, isNextPage);
        // Runs after the data update so the empty image matches the new item count; a null page
        // leaves the items unchanged but is still re-checked.
        setAwardLoading(false);
    }

    @Override
    public void setAwardLoading(boolean hasNetError) {
        // The image shows only when there are no rows; the flag then picks the network-error
        // drawable or the plain empty one.
        if (adapter.items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (hasNetError)
                emptyView.setImageResource(R.drawable.consum_record_net_error);
            else
                emptyView.setImageResource(R.drawable.consum_record_empty);
        }
        else
            emptyView.setVisibility(View.GONE);
    }

    public class RecordAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Starts empty. A first page adopts the caller's list object itself, and later pages are
         * appended to that same list.
         */
        List<AwardHistory> items = new ArrayList<>();
        Context context;

        /**
         * Null data is ignored with no refresh. For example, a page of 20 followed by a next page
         * of 20 gives 40 rows, while a fresh first page replaces them all.
         */
        public void setData(List<AwardHistory> data, boolean isNextPage) {
            if (data != null) {
                if (isNextPage) {
                    items.addAll(data);
                } else {
                    items = data;
                }
                notifyDataSetChanged();
            }
        }

        public RecordAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            RecordViewHolder aHolder;
            // Holder pattern: new rows are inflated once and their child views cached in the tag;
            // recycled rows reuse the cached lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_award_record_item, null);
                aHolder = new RecordViewHolder();
                aHolder.avatarView = (LoadableImageView) convertView.findViewById(R.id.id_avatar);
                aHolder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                aHolder.moneyView = (TextView) convertView.findViewById(R.id.id_money);
                aHolder.dividerView = convertView.findViewById(R.id.id_divider);
                convertView.setTag(aHolder);
            } else {
                aHolder = (RecordViewHolder) convertView.getTag();
            }
            AwardHistory item = items.get(position);

            aHolder.avatarView.load(item.avatar);
            aHolder.nameView.setText(item.name);
            // The money string is parsed to a long, formatted as currency and inserted into the
            // str_award_yuan template.
            aHolder.moneyView.setText(context.getString(R.string.str_award_yuan, CommonTextUtils.formatCurrency(StringUtil.parseLong(item.money))));

            // The last row hides its divider; with 3 items, positions 0 and 1 show it and position
            // 2 does not.
            if (position < items.size() - 1)
                aHolder.dividerView.setVisibility(View.VISIBLE);
            else
                aHolder.dividerView.setVisibility(View.GONE);

            // The row's user is stored on the avatar view so the adapter's single click listener
            // knows which user was tapped.
            aHolder.avatarView.setTag(R.id.cache_element, item.getUser());
            aHolder.avatarView.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_avatar:
                    CacheUser user = (CacheUser)v.getTag(R.id.cache_element);
                    // Rows without a user do nothing when tapped.
                    if (user != null) {
                        Intent aIntent = new Intent(context, ActSimpleProfile.class);
                        aIntent.putExtra("cache_user", user);
                        CampusActivityManager.launchIntent(context, aIntent);
                    }
                    break;
            }
        }
    }

    static class RecordViewHolder {
        LoadableImageView avatarView;
        TextView nameView;
        TextView moneyView;
        View dividerView;
    }
}
