package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.appui.ActCampusLiveMain;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.loochadroid.live.mvp.presenter.LiveAttentionPresenter;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveAttentionPresenterImpl;
import com.teltano.loochadroid.live.mvp.view.LiveAttentionView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The live home's attention tab: the followed hosts, each with a follow toggle, or the empty view.
 */
public class CampusLiveAttentionView extends PullToRefreshLayout<LiveAttentionPresenter<LiveAttentionView>, ListView>
        implements LiveAttentionView, ActCampusLiveMain.PageTitleProvider, View.OnClickListener {

    PullToRefreshListView listView;
    View emptyView;
    HostAdapter adapter;

    public CampusLiveAttentionView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_campus_pull_refresh_list;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> getPullToRefreshBase() {
        listView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        emptyView = findViewById(R.id.id_empty_group);
        adapter = new HostAdapter();
        listView.setAdapter(adapter);
        setPresenter(new LiveAttentionPresenterImpl());
        return listView;
    }

    @Override
    public int getPageTitle() {
        return R.string.str_live_focus;
    }

    @Override
    public void showHosts(List<VideoFavorInfo> hosts) {
        boolean empty = hosts == null || hosts.isEmpty();
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        listView.setVisibility(empty ? GONE : VISIBLE);
        if (!empty) {
            adapter.hosts = hosts;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        VideoFavorInfo host = (VideoFavorInfo) v.getTag(R.id.cache_element);
        if (v.getId() == R.id.id_condition) {
            getPresenter().changeAttention(host);
        } else {
            getPresenter().openHostProfile(host);
        }
    }

    class HostAdapter extends BaseAdapter {
        List<VideoFavorInfo> hosts = new ArrayList<VideoFavorInfo>();

        @Override
        public int getCount() {
            return hosts.size();
        }

        @Override
        public Object getItem(int position) {
            return hosts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_attention_hosts, null);
            }
            VideoFavorInfo host = hosts.get(position);
            LoadableImageView avatarView = (LoadableImageView) convertView.findViewById(com.teltano.loochashareutil.R.id.id_avatar);
            TextView nameView = (TextView) convertView.findViewById(com.teltano.loochashareutil.R.id.id_name);
            ImageView attentionIcon = (ImageView) convertView.findViewById(R.id.id_condition);
            if (host.otherUser != null) {
                avatarView.load(host.otherUser.avatar);
                nameView.setText(host.otherUser.name);
            }
            attentionIcon.setImageResource(host.attentState != null && host.attentState == VideoFavorInfo.STATE_FAVOR
                    ? R.drawable.ic_live_favored : R.drawable.ic_live_add_favor);
            avatarView.setTag(R.id.cache_element, host);
            attentionIcon.setTag(R.id.cache_element, host);
            avatarView.setOnClickListener(CampusLiveAttentionView.this);
            attentionIcon.setOnClickListener(CampusLiveAttentionView.this);
            return convertView;
        }
    }
}
