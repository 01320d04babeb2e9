/*
 * Shows communities, each with its logo and name, in a list that is pulled from its end. The
 * presenter delivers data through showCommunities, which either replaces or extends the adapter's
 * items. A tap on a row goes back to the presenter's onItemClick as the tapped view. That view's
 * tag, under the id_content key, holds the row's Community.
 */
package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.circle.presenter.CommunityItemPresenter;
import com.teltano.loochadroid.circle.presenter2.CommunityListPresenterImpl;
import com.teltano.loochadroid.circle.view.CommunityListView;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActApplyList extends ActCirclePullToRefreshBase<CommunityItemPresenter<CommunityListView>, ListView> implements CommunityListView {
    ApplyListAdapter adapter;

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // Only the pull from the bottom end of the list is enabled; there is no pull-down from the
        // top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView refreshView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        // The adapter is created here rather than in onCreate, so showCommunities can only work
        // after this method has run.
        adapter = new ApplyListAdapter(this);
        refreshView.getRefreshableView().setAdapter(adapter);
        return refreshView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_new_circle_apply);

        setPresenter(new CommunityListPresenterImpl());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pull_refresh_list_without_divider;
    }

    @Override
    public void showCommunities(List<Community> communities, boolean append) {
        adapter.updateItems(communities, append);
    }

    private class ApplyListAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<Community> communities;

        public ApplyListAdapter(Context context) {
            this.context = context;
            communities = new ArrayList<Community>();
        }

        /**
         * A null or empty list is ignored even when append is false, so existing rows stay.
         * Example: with 3 rows, a list of 2 leaves 2 rows when append is false and 5 when it is
         * true, while an empty list leaves all 3.
         */
        public void updateItems(List<Community> items, boolean append) {
            if (items == null || items.isEmpty()) {
                return;
            }
            if (!append) {
                communities.clear();
            }
            communities.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return communities.size();
        }

        @Override
        public Object getItem(int position) {
            return communities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they name different items after the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ApplyItemHolder holder;
            // Rows are recycled. A row is inflated, and its holder built and listener attached,
            // only when no old view is supplied. A recycled view reuses the holder stored in its
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_apply_item, null);
                holder = new ApplyItemHolder();
                holder.areaView = convertView.findViewById(R.id.id_area);
                holder.logoView = (LoadableImageView) convertView.findViewById(R.id.id_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_name_l);
                holder.dividerView = convertView.findViewById(R.id.id_divider);
                holder.areaView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ApplyItemHolder) convertView.getTag();
            }
            Community item = (Community) getItem(position);
            holder.logoView.load(item.logo);
            holder.nameView.setText(item.name);
            // The click target's tag is overwritten on each bind, so a recycled row reports the
            // community it now shows.
            holder.areaView.setTag(R.id.id_content, item);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // One listener serves every row, and the presenter gets only the clicked view, with
            // the item in that view's tag.
            getPresenter().onItemClick(v);
        }

        private class ApplyItemHolder {
            View areaView;
            LoadableImageView logoView;
            TextView nameView;
            View dividerView;
        }
    }
}
