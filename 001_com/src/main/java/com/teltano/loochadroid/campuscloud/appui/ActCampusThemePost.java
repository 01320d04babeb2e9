package com.teltano.loochadroid.campuscloud.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ClassifyDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendSearchView;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.utils.FileUtils;

/**
 * The posts of one theme (small classify, extra "infoId"): its head, announcement and messages, with
 * join ("is_subscription" hides it) and publish. Clicks go to the presenter's setState.
 */
public class ActCampusThemePost extends ActSlidingPullToRefreshListView<ClassifyDetailPresenter, ListView>
        implements RecommendSearchView, View.OnClickListener {

    private PullToRefreshListView listView;
    private AdapterRecommendInfo adapter;
    private ImageView emptyView;
    private ImageView headImage;
    private TextView nameText;
    private TextView descText;
    private TextView countText;
    private TextView visitText;
    private TextView announceText;
    private View subscribeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headImage = (ImageView) findViewById(R.id.id_image);
        nameText = (TextView) findViewById(R.id.id_name);
        descText = (TextView) findViewById(R.id.id_desc);
        countText = (TextView) findViewById(R.id.id_count);
        visitText = (TextView) findViewById(R.id.id_visitor);
        announceText = (TextView) findViewById(R.id.id_text);
        subscribeButton = findViewById(R.id.id_subscription);
        findViewById(R.id.id_head_bg).setOnClickListener(this);
        announceText.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        findViewById(R.id.id_publish).setOnClickListener(this);
        setPresenter(new ClassifyDetailPresenter());
        adapter.setActionListener(getPresenter());
        adapter.setPresenter(getPresenter());
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_theme_post;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_list);
        emptyView = (ImageView) findViewById(R.id.id_empty_view);
        adapter = new AdapterRecommendInfo(this);
        listView.getRefreshableView().setAdapter(adapter);
        return listView;
    }

    @Override
    public void onClick(View v) {
        getPresenter().setState(v.getId());
    }

    @Override
    public void showClassifyHeader(String name, String background, String description, String memberCount) {
        setTitleText(name);
        nameText.setText(name);
        descText.setText(description);
        countText.setText(memberCount);
        if (!TextUtils.isEmpty(background)) {
            Glide.with(this).load(FileUtils.getDownloadUrl(background)).into(headImage);
        }
    }

    @Override
    public void showClassifyInfo(String visitCount, String messageCount, String description, String announcement) {
        visitText.setText(visitCount);
        descText.setText(description);
        announceText.setText(announcement);
        announceText.setVisibility(TextUtils.isEmpty(announcement) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setSearchData(Cursor cursor, boolean isFinalResult, boolean isSearchMode) {
        adapter.changeCursor(cursor);
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** The server's message count of the page; none shows the empty image. */
    @Override
    public void showEmptyState(int count) {
        emptyView.setVisibility(count == 0 && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /** Back to the top, where the new message will show. */
    @Override
    public void initRecyclerView() {
        listView.getRefreshableView().setSelection(0);
    }

    /** Joined: the join button goes. */
    @Override
    public void clearSearchHistory() {
        subscribeButton.setVisibility(View.GONE);
    }

    @Override
    public AdapterRecommendInfo getSearchInfo() {
        return adapter;
    }

    // This screen has no search: the details and history of a search page do not occur here.
    @Override
    public void showSearchDetail(String title, String content, String website, String mediaUrl) {
    }

    @Override
    public void showHistoryDetail(String title, String content, String website, String mediaUrl) {
    }

    @Override
    public void removeHistory(int position) {
    }
}
