/*
 * A pull-to-refresh list of a group's members. GroupMemberPresenterImpl passes member cursors
 * through bindCursor into AdapterGroupMember. getPullToRefreshBase builds the list, header, invite
 * banner, presenter and adapter. setGroup passes the group to the presenter and sets the adapter's
 * admin mode. Showing or hiding the view resumes or pauses the presenter. The invite banner opens
 * ActGroupInviteFriends with request 19. onActivityResult sends the picked friends' ids to
 * InviteFriendsTask, and onProgress turns member-delete outcomes into toasts.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.appui.ActGroupInviteFriends;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupMemberPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupMemberView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.ui.adapter.AdapterGroupMember;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;

public class GroupMembersView extends PullToRefreshLayout<GroupPresenter<GroupMemberView>, ListView> implements GroupMemberView, UploadListener {
    private AdapterGroupMember membersAdapter;
    /**
     * Set by setGroup; read by the invite banner and onActivityResult.
     */
    CacheGroup group;

    public GroupMembersView(Context context) {
        super(context);
    }

    public GroupMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupMembersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGroup(CacheGroup cacheGroup) {
        this.group = cacheGroup;
        getPresenter().setGroup(this.group);
        // If the adapter is not built yet, getPullToRefreshBase applies the same admin rule when
        // it creates it, so either call order gives the same mode.
        if (membersAdapter != null && cacheGroup != null) {
            // Read as (logged in && manager) || privilege "116". A user who is not logged in still
            // gets admin mode when privilege equals "116".
            membersAdapter.setAdminMode(LoochaCookie.isLoggedIn() && TextUtils.equals(LoochaCookie.getLoochaUserId(), cacheGroup.managerId) || TextUtils.equals(cacheGroup.privilege,String.valueOf(116)));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE resumes the presenter; INVISIBLE and GONE both pause it.
        if (visibility == VISIBLE) {
            getPresenter().onResume();
        } else {
            getPresenter().onPause();
        }
    }

    @Override
    public void bindCursor(Cursor c, boolean forceUpdate) {
        membersAdapter.changeCursor(c);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Refreshing is triggered only from the end of the list.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_new_group_space_control;
    }

    @Override
    protected PullToRefreshBase<ListView> getPullToRefreshBase() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_loocha_base_list);
        // Transparent cache hint and no dividers between rows.
        pullToRefreshListView.getRefreshableView().setCacheColorHint(0);
        pullToRefreshListView.getRefreshableView().setDividerHeight(0);
        pullToRefreshListView.getRefreshableView().setDivider(null);
        View emptyView = new View(getContext());
        emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The blank header is added before setAdapter below, which older ListView versions
        // require.
        pullToRefreshListView.getRefreshableView().addHeaderView(emptyView);
        View viewPublishContainer = findViewById(R.id.id_group_publish_l);
        TextView tvPublishTitle = (TextView) findViewById(R.id.id_group_publish_tip);
        View viewEmptyContainer = findViewById(R.id.id_group_empty_l);
        TextView tvEmptyTitle = (TextView) findViewById(R.id.id_publish_more);
        SpannableString stringBuilder = new SpannableString(getResources().getString(R.string.invite_group_member));
        // Colours characters 12 to 16 of the invite text; setSpan throws if the string is shorter
        // than 16 characters.
        stringBuilder.setSpan(new ForegroundColorSpan(-16598835), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPublishTitle.setText(stringBuilder);
        tvEmptyTitle.setText(R.string.go_to_invite_at_group);
        // The empty-state block is hidden and the invite banner is always shown.
        viewEmptyContainer.setVisibility(View.GONE);
        viewPublishContainer.setVisibility(View.VISIBLE);
        viewPublishContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or non-numeric count or limit is caught and printed, and the invite
                // screen still opens.
                try {
                    if (group != null) {
                        int count = Integer.parseInt(group.member_count);
                        int max = Integer.parseInt(group.max_member);
                        // For example, member_count "50" and max_member "50" count as full. The
                        // manager is told to upgrade, others are told it is full, and no invite
                        // screen opens.
                        if (count >= max) {
                            if (TextUtils.equals(group.managerId, LoochaCookie.getLoochaUserId())) {
                                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_member_count_full_plz_upgrade), 0, 1);
                            } else {
                                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_member_count_full), 0, 1);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatisticsAgentUtil.onEvent(getContext(), "E_15_14_1");
                Intent intent = new Intent(getContext(), ActGroupInviteFriends.class);
                intent.putExtra("group_Id", group.id);
                intent.putExtra("group_name", group.name);
                // Request 19 is matched in onActivityResult; the cast expects the view's context
                // to be an Activity.
                CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 19);
            }
        });
        // A new presenter and adapter are created each time this method runs.
        setPresenter(new GroupMemberPresenterImpl());
        membersAdapter = new AdapterGroupMember(getContext());
        if(group!=null){
            membersAdapter.setAdminMode(LoochaCookie.isLoggedIn() && TextUtils.equals(LoochaCookie.getLoochaUserId(), group.managerId) || TextUtils.equals(group.privilege,String.valueOf(116)));
        }
        pullToRefreshListView.getRefreshableView().setAdapter(membersAdapter);
        return pullToRefreshListView;
    }

    @Override
    public void onProgress(int progress) {
        // -1 means no network, 0 means success, and any other value means failure.
        if (progress == -1)
            ToastHelper.showToast(getContext(), R.string.delete_member_fail_no_network, 0);
        else if (progress == 0) {
            ToastHelper.showToastWithDuration(getContext(), R.string.delete_member_success, 0, 1);
        } else {
            ToastHelper.showToastWithDuration(getContext(), R.string.delete_member_fail, 0, 1);
        }
    }

    @Override
    public void onResult(int result) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 19 with data and a set group goes on.
        if (resultCode != Activity.RESULT_OK || 19 != requestCode || data == null || group == null)
            return;
        ArrayList<CacheFriend> cfs = (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list");
        if (cfs != null && !cfs.isEmpty()) {
            String sMsg = data.getStringExtra("invite_msg");
            ArrayList<String> mMemPhones = new ArrayList<String>();
            for (CacheFriend contact : cfs) {
                // Each friend's id is added as a string.
                mMemPhones.add(String.valueOf(contact.getFriend_id()));
            }
            // The ids, the group's enterprise_id and id, and the invite message go to
            // InviteFriendsTask; its outcome is not handled here.
            new NewGroupGroupDetailControl.InviteFriendsTask(mMemPhones, group.enterprise_id, group.id, sMsg).execute();
        }
    }
}
