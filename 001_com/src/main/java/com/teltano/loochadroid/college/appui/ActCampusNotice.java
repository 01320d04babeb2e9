package com.teltano.loochadroid.college.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeView;
import com.teltano.loochadroid.college.mvp.presenter.impl.NoticePresenterImpl;
import com.teltano.loochadroid.college.mvp.presenter.NoticePresenter;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.adapter.AdapterNotices;
import com.teltano.loochadroid.ui.view.NoticeObserverRelativeLayout;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.List;

/**
 * Notice list with two fixed header rows, love notices and group notices, above the adapter rows.
 * Each header row keeps its own unread view.
 */
public class ActCampusNotice extends ActSlidingPullToRefreshListView<NoticePresenter<NoticeView>, ListView> implements NoticeView {

    private AdapterNotices adapter;
    View systemNoticeView;
    View groupNoticeView;
    NoticeObserverRelativeLayout systemNoticeBody;
    NoticeObserverRelativeLayout groupNoticeBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.conversation_notice);
        attachPresenter(new NoticePresenterImpl());
        addPopupIconItem(R.id.id_popup_add, getString(R.string.clear_up_remind), R.drawable.ic_popup_add, 0);
        addPopupIconItem(R.id.id_popup_ignore, getString(R.string.set_read), R.drawable.ic_set_read, 0);
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.layout_campus_message;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView messageList = (PullToRefreshListView) findViewById(R.id.id_list);
        messageList.getRefreshableView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.ad_text_margin_bottom));
        messageList.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.notices_divider));
        // Headers appear in the order they are added: an empty view first, then the system notice
        // row, then the group notice row.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View headerView = new View(this);
        headerView.setLayoutParams(layoutParams);
        messageList.getRefreshableView().addHeaderView(headerView);
        messageList.getRefreshableView().addHeaderView(createSystemNoticeView());
        messageList.getRefreshableView().addHeaderView(createGroupNoticeView());
        // The adapter is set only after all headers are added.
        adapter = new AdapterNotices(this);
        messageList.getRefreshableView().setAdapter(adapter);
        return messageList;
    }

    private View createSystemNoticeView() {
        systemNoticeView = LayoutInflater.from(this).inflate(
                R.layout.layout_sight_notice_item, null);
        systemNoticeBody = (NoticeObserverRelativeLayout) systemNoticeView.findViewById(R.id.id_item_body);
        systemNoticeBody.unreadView = (TextView) systemNoticeView.findViewById(R.id.id_unread);
        // This row's body observes notice type 18 only, while the group row uses 3. Each body is
        // registered with the shared MessageNoticeManager together with its unread view.
        systemNoticeBody.noticeTypes = new int[]{18};
        MessageNoticeManager.getInstance().registerObserver(systemNoticeBody);
        ((UserAvatarView) systemNoticeView
                .findViewById(R.id.id_space_message_item_user_avatar))
                .setImageResource(R.drawable.ic_one_eye_love_notice);
        ((VerifyNameTextView) systemNoticeView
                .findViewById(R.id.id_space_message_item_name))
                .setText(R.string.str_fall_in_love_one_eye);
        // Tapping the whole row opens love notices through the presenter.
        systemNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().openLoveNotices();
            }
        });
        return systemNoticeView;
    }

    @Override
    public void updateItem(int result, int count, String title, String time, int source) {
        // A source of 0 updates the system row and 1 updates the group row. Any other value is
        // ignored.
        View view = null;
        switch (source) {
            case 0:
                view = systemNoticeView;
                break;
            case 1:
                view = groupNoticeView;
                break;
        }
        if (view != null) {
            // A result of 0 fills in the title and time. Any other result hides the row's body
            // entirely.
            if (result == 0) {
                ((TextView) view.findViewById(R.id.id_space_message_item_desc)).setText(title);
                // An empty time uses INVISIBLE rather than GONE, so the time view keeps its layout
                // space.
                if (TextUtils.isEmpty(time)) {
                    ((TextView) view.findViewById(R.id.id_space_message_item_time)).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) view.findViewById(R.id.id_space_message_item_time)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.id_space_message_item_time)).setText(DateUtil.formatTimeAgo(this,
                            DensityUtil.parseTime(time)));
                }
            } else {
                view.findViewById(R.id.id_item_body).setVisibility(View.GONE);
            }
        }
    }

    private View createGroupNoticeView() {
        groupNoticeView = LayoutInflater.from(this).inflate(
                R.layout.layout_sight_notice_item, null);
        groupNoticeBody = (NoticeObserverRelativeLayout) groupNoticeView.findViewById(R.id.id_item_body);
        groupNoticeBody.unreadView = (TextView) groupNoticeView.findViewById(R.id.id_unread);
        groupNoticeBody.noticeTypes = new int[]{3};
        MessageNoticeManager.getInstance().registerObserver(groupNoticeBody);
        ((UserAvatarView) groupNoticeView
                .findViewById(R.id.id_space_message_item_user_avatar))
                .setImageResource(R.drawable.ic_head_group_notice);
        ((VerifyNameTextView) groupNoticeView
                .findViewById(R.id.id_space_message_item_name))
                .setText(R.string.conversation_group_notice);
        // Tapping the whole row opens group notices through the presenter.
        groupNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().openGroupNotices();
            }
        });
        return groupNoticeView;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only the bottom end pulls; there is no pull-to-refresh at the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    public void onItemSelected(int id) {
        // The "add" popup entry clears notices and the "ignore" entry marks all of them read.
        if (id == R.id.id_popup_add) {
            getPresenter().clearNotices();
        } else if (id == R.id.id_popup_ignore) {
            getPresenter().markAllRead();
        }
    }

    @Override
    public void showCursor(Cursor cursor, boolean isLoadMore) {
        adapter.updateCursor(cursor);
    }

    @Override
    public List<CacheNotice> getNotices() {
        // Returns null until createRefreshView has built the adapter.
        return adapter != null ? adapter.getNotices() : null;
    }

}
