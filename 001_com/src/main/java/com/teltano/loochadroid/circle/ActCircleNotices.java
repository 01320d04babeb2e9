package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.circle.cache.CircleNoticeEntry;
import com.teltano.loochadroid.circle.presenter.CircleNoticeContract;
import com.teltano.loochadroid.circle.presenter2.CircleNoticePresenter;
import com.teltano.loochadroid.circle.view.CircleNoticeView;
import com.teltano.loochadroid.model.server.CommunityNotice;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices of the circles in two tabs: join requests (agreed or refused here) and the other
 * notices.
 */
public class ActCircleNotices extends ActCirclePullToRefreshBase<CircleNoticeContract<CircleNoticeView>, ListView>
        implements RadioGroup.OnCheckedChangeListener, CircleNoticeView {
    NoticeAdapter adapter;
    View joinDot;
    View noticeDot;
    /** Notices answered on this screen: they count as handled before the list reloads. */
    ArrayList<String> handledIds = new ArrayList<String>();

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView refreshView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        adapter = new NoticeAdapter(this);
        refreshView.getRefreshableView().setAdapter(adapter);
        ((RadioGroup) findViewById(R.id.id_notice_radio_group)).setOnCheckedChangeListener(this);
        joinDot = findViewById(R.id.id_join_dot);
        noticeDot = findViewById(R.id.id_notice_dot);
        return refreshView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_circle_notices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_circle_notices);
        setPresenter(new CircleNoticePresenter());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        getPresenter().setShowJoinable(checkedId == R.id.id_join_notice);
    }

    @Override
    public void showNotices(List<CircleNoticeEntry> notices, boolean isRefresh) {
        adapter.setNotices(notices);
    }

    @Override
    public void updateStatus(boolean isRefresh, boolean isLoadingMore, boolean hasData) {
        // the joinable tab is shown; an unhandled join request; an unread other notice
        joinDot.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
        noticeDot.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRefreshEnabled(boolean enable) {
        if (!enable) {
            adapter.setNotices(null);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean enable) {
        pullRefreshView.setMode(enable ? getPullMode() : PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public ArrayList<String> getNoticeIds() {
        return handledIds;
    }

    @Override
    public ArrayList<CommunityNotice> getNotices() {
        ArrayList<CommunityNotice> list = new ArrayList<CommunityNotice>();
        for (CircleNoticeEntry entry : adapter.notices) {
            list.add(entry.toNotice());
        }
        return list;
    }

    private class NoticeAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<CircleNoticeEntry> notices = new ArrayList<CircleNoticeEntry>();

        NoticeAdapter(Context context) {
            this.context = context;
        }

        void setNotices(List<CircleNoticeEntry> list) {
            notices.clear();
            if (list != null) {
                notices.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_circle_notice_item, null);
                convertView.findViewById(R.id.id_agree).setOnClickListener(this);
                convertView.findViewById(R.id.id_refuse).setOnClickListener(this);
            }
            CircleNoticeEntry entry = notices.get(position);
            ((LoadableImageView) convertView.findViewById(R.id.id_avatar)).load(entry.vAvatar);
            ((TextView) convertView.findViewById(R.id.id_name)).setText(entry.vName);
            ((TextView) convertView.findViewById(R.id.id_content)).setText(entry.message);
            // Join requests (types 1 to 3) not yet answered get the two buttons.
            int type = entry.getType();
            boolean open = type >= 1 && type <= 3 && !entry.read && !handledIds.contains(entry.noticeId);
            convertView.findViewById(R.id.id_agree).setVisibility(open ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.id_refuse).setVisibility(open ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.id_agree).setTag(entry);
            convertView.findViewById(R.id.id_refuse).setTag(entry);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            CircleNoticeEntry entry = (CircleNoticeEntry) v.getTag();
            handledIds.add(entry.noticeId);
            getPresenter().applyToNotice(entry, v.getId() == R.id.id_agree);
            notifyDataSetChanged();
        }
    }
}
