/*
 * Shows groups for a tag in a list that loads more when pulled from the end. GroupJoinPresenter
 * delivers pages through showCursor into an adapter that drops disabled groups, and showNoGroups
 * switches the empty view by the adapter's count. Tapping a row logs an event and opens the
 * group's detail page. Tapping a row's enter button sends a campus admin who still needs profile
 * completion to that page; otherwise it shows a join request dialog for types 1 and 2 or asks the
 * presenter directly for type 0. A confirmed dialog passes its values to the presenter, and the
 * signup view opens group creation with the presenter's title as the tag.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TitledPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupJoinPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupListView;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.JoinGroupRequestDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

public class ActGroupSearchByTag extends ActSlidingPullToRefreshListView<TitledPresenter2<GroupListView>, ListView> implements DialogInterface.OnDismissListener, View.OnClickListener, GroupListView {
    JoinGroupRequestDialog joinDialog;
    private GroupSearchAdapter adapter;
    private PullToRefreshListView listView;
    private View emptyView, signupView;

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // New pages are loaded only by pulling up at the end of the list.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    public String getPageId() {
        return "P_15_22";
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_loocha_base_list);
        // Transparent selector and divider with zero height leave row spacing to the item layout.
        listView.getRefreshableView().setSelector(R.drawable.transparent);
        listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
        listView.getRefreshableView().setDividerHeight(0);
        // An empty wrap-content header is added above the rows. Click handling reads the group
        // from view tags, so the header's shift of list positions does not matter there.
        View header = new View(ActGroupSearchByTag.this);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.getRefreshableView().addHeaderView(header);
        emptyView = findViewById(R.id.id_group_empty_l);
        signupView = findViewById(R.id.id_campus_activity_to_signup);
        signupView.setOnClickListener(this);
        adapter = new GroupSearchAdapter(this);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_new_group_search_by_tag;
    }

    @Override
    public void showCursor(List<CacheGroup> groups, boolean isRefresh) {
        // The flag is passed through unchanged. In appendGroups, false replaces the current groups
        // and true adds to them.
        adapter.appendGroups(groups, isRefresh);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.group_search);
        setPresenter(new GroupJoinPresenter());
    }

    @Override
    public void showMessage(String msg) {
        showToast((CharSequence) msg);
    }

    @Override
    public void hideLoadingMore() {
        // Invalidates the adapter so the list rebuilds its rows.
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void showNoGroups() {
        // The empty view shows only when the adapter holds no groups after filtering, not merely
        // when the latest page was empty.
        if (adapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_campus_activity_to_signup) {
            // Without group-creation rights the click does nothing. Otherwise the current title
            // goes along as the "tag" extra and this search screen closes.
            if (LoochaNavigation.canCreateGroup()) {
                Intent intent = new Intent(this, ActNewGroupCreate.class);
                intent.putExtra("tag", getPresenter().getTitle());
                CampusActivityManager.launchIntent(this, intent);
                this.finish();
            }
        }
    }

    /**
     * 加群申请对话框，首次使用时创建
     */
    private JoinGroupRequestDialog getJoinDialog() {
        // The dialog is built once and reused, so the dismiss listener is registered only one
        // time.
        if (joinDialog == null) {
            joinDialog = new JoinGroupRequestDialog(this);
            joinDialog.setOnDismissListener(this);
        }
        return joinDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissal fires for every close, so only a confirmed request is sent. The dialog's
        // getMessage and getUserId values go to the presenter with true, and an empty id sends
        // nothing.
        if (getJoinDialog().isConfirmed()) {
            String groupName = getJoinDialog().getMessage();
            String groupId = getJoinDialog().getUserId();
            if (!TextUtils.isEmpty(groupId)) {
                getPresenter().updateValue(groupId, groupName, true);
            }
        }
    }

    class GroupSearchAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private List<CacheGroup> groups;

        public GroupSearchAdapter(Context context) {
            this.context = context;
            this.groups = new ArrayList<CacheGroup>();
        }

        /**
         * Groups whose disabled field equals the string "true" are skipped, and a null disabled
         * value is kept. Example: isRefresh false with [A(disabled "true"), B] leaves [B]. A null
         * page still applies the clear and the redraw.
         */
        public void appendGroups(List<CacheGroup> groups, boolean isRefresh) {
            if (!isRefresh) {
                this.groups.clear();
            }
            if (groups != null) {
                for (CacheGroup group : groups) {
                    if (!TextUtils.equals(group.disabled, String.valueOf(true))) {
                        this.groups.add(group);
                    }
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent. The holder stores the looked-up child views so
                // recycled rows skip findViewById.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_group_comm_item, null);
                holder = new GroupViewHolder();
                holder.logoView = (LoadableImageView) convertView.findViewById(R.id.id_new_group_my_group_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_group_name);
                holder.memberCountView = (TextView) convertView.findViewById(R.id.id_member_count);
                holder.descView = (TextView) convertView.findViewById(R.id.id_group_desc);
                holder.notifyView = (ImageView) convertView.findViewById(R.id.id_notify);
                holder.enterView = (TextView) convertView.findViewById(R.id.id_enter);
                holder.enterView.setOnClickListener(this);
                holder.logoView.setDefaultImage(R.drawable.ic_group_default);
                holder.dividerView = convertView.findViewById(R.id.id_divider);
                // The row and its enter button share this adapter as click listener. onClick tells
                // them apart by view id.
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            CacheGroup group = (CacheGroup) getItem(position);
            String logoUrl = group.logo;
            if (!TextUtils.isEmpty(logoUrl)) {
                // An empty logo URL falls back to the default group image, so a recycled row never
                // shows the previous group's logo.
                holder.logoView.load(logoUrl);
            } else {
                holder.logoView.setImageResource(R.drawable.ic_group_default);
            }
            holder.nameView.setText(group.name);
            // member_count must be a decimal integer string, because parseInt throws on anything
            // else, null included.
            int memberCount = Integer.parseInt(group.member_count);
            holder.memberCountView.setText(context.getString(R.string.str_students_counts, memberCount));
            holder.descView.setText(group.description);
            // The notify icon appears only when notifyFlag is 0.
            holder.notifyView.setVisibility(group.notifyFlag == 0 ? View.VISIBLE : View.GONE);
            // The divider is hidden only under the last row. It is set both ways because rows are
            // recycled.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            // The button is reset to hidden on each bind, then shown only when the current user is
            // not recorded as a member of this group in the cookie's "group_set".
            holder.enterView.setVisibility(View.INVISIBLE);
            if (!(LoochaCookie.containsGroupMember("group_set", group.id, LoochaCookie.getLoochaUserId()))) {
                holder.enterView.setVisibility(View.VISIBLE);
            }
            // Both the button and the row carry the group under id_group, so either click can find
            // it.
            holder.enterView.setTag(R.id.id_group, group);
            convertView.setTag(R.id.id_group, group);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_enter) {
                // A logged-in campus admin whose profile needs completing is sent to profile completion instead of
                // joining.
                if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
                    // The profile check comes first, so such a user never reaches the join dialog.
                    CampusActivityManager.openProfileCompletion();
                } else {
                    CacheGroup group = (CacheGroup) v.getTag(R.id.id_group);
                    // Types are compared as strings. Types 1 and 2 go through the request dialog,
                    // type 0 is sent straight to the presenter with no message, and any other type
                    // does nothing.
                    if (String.valueOf(1).equals(group.type) ||
                            String.valueOf(2).equals(group.type)) {
                        getJoinDialog().setupHint();
                        getJoinDialog().showRequest(group.id, group.logo, group.name);
                    } else if (String.valueOf(0).equals(group.type)) {
                        getPresenter().updateValue(group.id, null, false);
                    }
                }
            } else {
                // Every click that is not on the enter button is a row click. It logs the event
                // and then opens the group.
                StatisticsAgentUtil.onEvent(context, "E_15_22_1");
                CacheGroup group = (CacheGroup) v.getTag(R.id.id_group);
                openGroup(context, group);
            }
        }

        public void openGroup(Context context, CacheGroup group) {
            GroupOpener.openGroupDetail(context, group, null, null, false, 1);
        }

        class GroupViewHolder {
            LoadableImageView logoView;
            TextView nameView;
            TextView memberCountView;
            ImageView notifyView;
            TextView enterView;
            TextView descView;
            View dividerView;
        }
    }
}
