/*
 * Full-screen page listing a group's members, driven by a GroupDetailPresenter through the
 * SpaceMessageActionView callbacks. When the presenter delivers the group, the page takes the
 * group name as its title and passes the group to a GroupMembersView. It then links that view's
 * own presenter under the page presenter as a sub-presenter and starts it. A null group closes the
 * page, clicks go to the presenter as tab clicks by view id, and the message-related callbacks do
 * nothing.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupDetailContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageActionView;
import com.teltano.loochadroid.ui.controls.GroupMembersView;

public class ActCampusNewGroupMembers extends ActSlidingBase<GroupDetailContract<SpaceMessageActionView>> implements View.OnClickListener,SpaceMessageActionView {

    private GroupMembersView membersView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (membersView == null) {
            membersView = new GroupMembersView(this);
            // MATCH_PARENT on both axes makes the members view fill the whole body area.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            membersView.setLayoutParams(lp);
        }
        setBody(membersView);
        setPresenter(new GroupDetailPresenter());
    }

    @Override
    public String getPageId() {
        return "P_15_14";
    }

    @Override
    public int getThemeResId() {
        return R.style.WhiteBgTheme;
    }

    @Override
    public void showGroup(CacheGroup group) {
        // A null group closes the page instead of showing an empty member list.
        if (group == null) {
            finish();
        } else {
            setTitleText(group.name);
            bindGroupView(group);
        }
    }

    @Override
    public void showSpaceMessage(CacheSpaceMessage spaceMessage) {

    }

    @Override
    public void setTabIndex(int count) {

    }

    private void bindGroupView(CacheGroup group) {
        if (membersView != null) {
            membersView.setGroup(group);
            // The sub-presenter is linked only when the page has a presenter, but the view's
            // presenter is started on the next line either way.
            if (getPresenter() != null)
                getPresenter().addSubPresenter(membersView.getPresenter());
            membersView.getPresenter().onStart();
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is passed unchanged, and the presenter decides which tab it means.
        getPresenter().onTabClick(v.getId());
    }

    @Override
    public void removeSpaceMessage(CacheSpaceMessage spaceMessage) {

    }
}
