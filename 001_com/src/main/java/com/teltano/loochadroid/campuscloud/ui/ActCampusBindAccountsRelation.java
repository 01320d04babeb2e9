/*
 * An activity that shows friend relations from bound accounts in a pull-to-refresh list, with a
 * RadioGroup of tabs above it. A tab change goes to BindAccountPresenter.onTabSelected. The
 * presenter answers through the view methods: setStudents fills the adapter, setStudentCount shows
 * an empty panel with provider images, and clearStudents hides that panel. Tapping the empty panel
 * asks the presenter to start a third-party login.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendRelationPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.BindAccountPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendStudentView3;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.ui.adapter.AdapterBindAccountFrindRelation;

import java.util.List;

public class ActCampusBindAccountsRelation extends ActSlidingPullToRefreshBase<FriendRelationPresenter<RecommendStudentView3>,ListView> implements RadioGroup.OnCheckedChangeListener,RecommendStudentView3 {

    private PullToRefreshListView friendListView;
    private AdapterBindAccountFrindRelation friendAdapter;
    private View emptyView;
    private ImageView emptyIcon;
    private ImageView emptyTips;

    private List<RecommendStudent> recommendList;
    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Refresh can only be started by pulling down from the top of the list.
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.inviteFriend);
        setPresenter(new BindAccountPresenter());
        emptyView = findViewById(R.id.id_campus_bind_no_exist);
        emptyIcon = (ImageView)findViewById(R.id.id_campus_bind_no_exist_icon);
        emptyTips = (ImageView)findViewById(R.id.id_campus_bind_no_exist_tips);
        // The presenter is looked up at click time, so the listener always uses the one set just
        // above.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter() .startThirdPartyLogin();
            }
        });

    }
    @Override
    public String getPageId() {
        return "P_26_11";
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_bind_account_friend_relation;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // This list comes from the layout returned by getBodyLayoutId. The transparent selector
        // and the transparent, zero-height divider remove the row highlight and the separators.
        friendListView = (PullToRefreshListView)findViewById(R.id.id_vertical_sliding_front);
        friendListView.getRefreshableView().setSelector(R.drawable.transparent);
        ((RadioGroup)findViewById(R.id.id_layout_content_title)).setOnCheckedChangeListener(this);
        friendListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
        friendListView.getRefreshableView().setDividerHeight(0);
        friendAdapter = new AdapterBindAccountFrindRelation(this);
        friendListView.setAdapter(friendAdapter);
        return friendListView;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        getPresenter() .onTabSelected(id);
    }

    @Override
    public void setStudents(List<RecommendStudent> students, boolean isAppend) {
        // selectedType is copied from the presenter before the update so rows are drawn for the
        // current tab. recommendList holds only the batch passed in last, even when isAppend is
        // true.
        friendAdapter.selectedType = getPresenter() .getTabType();
        friendAdapter.updateStudents(students, isAppend);
        recommendList = students;
    }

    @Override
    public void setStudentCount(int loginType) {
        // The int chooses the provider images, with 1, 2 and 3 as the case comments mark. Any
        // other value still shows the panel but leaves its images as they were.
        emptyView.setVisibility(View.VISIBLE);
        switch (loginType){
            case 1://qq
                emptyIcon.setImageResource(R.drawable.ic_tencent_b);
                emptyTips.setImageResource(R.drawable.campus_bind_qq_accounts_line);
                break;
            case 2://sina
                emptyIcon.setImageResource(R.drawable.ic_sina_b);
                emptyTips.setImageResource(R.drawable.campus_bind_sina_accounts_line);
                break;
            case 3://renren
                emptyIcon.setImageResource(R.drawable.ic_renren_b);
                emptyTips.setImageResource(R.drawable.campus_bind_renren_accounts_line);
                break;
        }
    }

    @Override
    public void clearStudents() {
        // Only the empty panel is hidden here; the adapter's rows are left as they are.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void setSearchKey(String searchKey) {
        setTitleText(searchKey);
    }

    @Override
    public void filterStudents(String searchKey) {
        // The key is handed to the adapter as its invite source, with no filtering done here.
        friendAdapter.setInviteSource(searchKey);
    }

    @Override
    public List<RecommendStudent> getStudents() {
        return recommendList;
    }

}
