/*
 * Shows the user's groups in one pull-to-refresh expandable list with three kinds of section: the
 * user's own groups, nearby groups (one section per location tag) and hot groups. The presenter
 * pushes data through the GroupCategoryView setters, which hand it to the inner adapter. The
 * adapter turns the data into section headers and child rows, picking a layout by section. Row
 * clicks, join buttons and the join-request dialog all send actions back to the presenter or open
 * the group. The presenter, the adapter and the list field are set only in getPullToRefreshBase,
 * so the setters and click handlers need that method to have run first.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupListPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SwitchablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupCategoryView;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.JoinGroupRequestDialog;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pull-to-refresh container over an ExpandableListView. It acts as the GroupCategoryView that its
 * presenter fills, forwards that data to GroupListAdapter, and handles the join-request dialog
 * that the adapter opens.
 */
public class GroupView extends PullToRefreshLayout<SwitchablePresenter<GroupCategoryView>, ExpandableListView> implements
        DialogInterface
                .OnDismissListener, View.OnClickListener, GroupCategoryView {

    /**
     * Inner list taken from the pull-to-refresh widget. The adapter also uses it to expand
     * sections itself.
     */
    ExpandableListView groupListView;
    /**
     * Adapter holding all three kinds of section. It is created in getPullToRefreshBase, and every
     * data setter below forwards to it.
     */
    GroupListAdapter listAdapter;
    /**
     * Created lazily by getJoinReqDialog and then reused, so the same instance is shown again and
     * read again in onDismiss.
     */
    JoinGroupRequestDialog joinReqDialog;

    public GroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupView(Context context) {
        super(context);
    }

    /**
     * BOTH lets the list be pulled from the top to refresh and from the bottom to load more.
     */
    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    /**
     * Returns the pull-to-refresh widget found in the inflated layout, and wires everything else
     * on the way: the header click, the adapter, the expand and collapse listeners and a new
     * presenter. Each call makes a new adapter and a new presenter.
     */
    @Override
    protected PullToRefreshBase<ExpandableListView> getPullToRefreshBase() {
        PullToRefreshExpandableListView ptrListView = (PullToRefreshExpandableListView) findViewById(R.id.id_list);
        groupListView = ptrListView.getRefreshableView();
        // the search row above the list opens the group search (onClick)
        findViewById(R.id.id_header).setOnClickListener(this);
        listAdapter = new GroupListAdapter(getContext());
        groupListView.setAdapter(listAdapter);
        groupListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // a collapsed "my groups" section shows a preview of its first group
                if (groupPosition == 0) {
                    // For example, with three own groups, collapsing section 0 sets nearbyLocated
                    // to true, and the header then shows the first group. With none, the flag
                    // stays false and no preview is shown.
                    if (listAdapter.getChildrenCount(0) > 0) {
                        listAdapter.nearbyLocated = true;
                    } else {
                        listAdapter.nearbyLocated = false;
                    }
                    listAdapter.notifyDataSetChanged();
                } else if (groupPosition == listAdapter.getGroupCount() - 1) {
                }
            }
        });
        // Expanding section 0 shows every own group as a child row, so the preview in the header
        // is turned off to avoid showing the first group twice.
        groupListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition == 0) {
                    listAdapter.nearbyLocated = false;
                }
                // The notify runs for every expanded section so that headers redraw their up or
                // down arrow.
                listAdapter.notifyDataSetChanged();
            }
        });
        // The presenter is created here, after the adapter, so that data it delivers always finds
        // listAdapter set.
        GroupListPresenterImpl groupListPresenter = new GroupListPresenterImpl();
        setPresenter(groupListPresenter);
        return ptrListView;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_group_list;
    }

    /**
     * Nearby groups arrive as a flat list, and the adapter regroups them by location tag.
     */
    @Override
    public void setNearByGroups(java.util.List<CacheGroup> groups) {
        listAdapter.setNearbyGroups(groups);
    }

    @Override
    public void setMyGroups(java.util.List<CacheGroup> groups) {
        listAdapter.setMyGroups2(groups);
    }

    @Override
    public void setHotGroups(java.util.List<CacheGroup> groups) {
        listAdapter.setHotGroups2(groups);
    }

    /**
     * Both flags are only stored and redrawn. getGroupView reads them when choosing between the
     * empty view, the "locating" text and the failure text in a nearby header.
     */
    @Override
    public void setRefreshState(boolean isRefreshing, boolean isComplete) {
        listAdapter.setNearbyState(isRefreshing, isComplete);
    }

    /**
     * Only the search header is handled here. Row and button clicks go to the adapter's own
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_header) {
            getPresenter().open();
        }

    }

    /**
     * Expandable adapter whose section index decides what it holds. Section 0 holds own groups,
     * sections 1 to n hold nearby tags in the order first seen, and the last section holds hot
     * groups. For example, with two nearby tags there are four sections: 0 own, 1 and 2 nearby, 3
     * hot.
     */
    class GroupListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

        /**
         * When true and own groups exist, the header of section 0 shows a preview of the first own
         * group. It starts true because section 0 starts collapsed.
         */
        public boolean nearbyLocated = true;
        /**
         * Set only through setNearbyState and read only in nearby headers when hasNearbyGroups is
         * false.
         */
        public boolean locating = false;
        public boolean locationFailed = false;
        /**
         * True once setNearbyGroups gets a non-empty list. In that state the hot section is
         * emptied and its header is hidden. setHotGroups2 sets it back to false.
         */
        private boolean hasNearbyGroups = false;
        /**
         * getGroup reads entries 0 and 2 only. Nearby headers show their location tag instead of
         * entry 1.
         */
        String sectionTitles[] = {getContext().getString(R.string.intrestgroup), getContext().getString(R.string.nearby_group),
                getContext().getString(R.string.hot_group)};
        Context context;
        List<CacheGroup> myGroups;
        /**
         * Ids of the own groups, kept in step with myGroups so that nearby and hot rows can hide
         * the join button for groups the user is already in.
         */
        List<String> myGroupIds;
        LayoutInflater inflater;
        /**
         * A HashMap keeps no order, so nearbyTags keeps the tags in first-seen order. A tag's
         * index plus 1 is its section position.
         */
        HashMap<String, List<CacheGroup>> nearbyGroupsByTag;
        List<String> nearbyTags;
        /**
         * Filled only while no nearby tags exist, because nearby and hot groups are not shown
         * together.
         */
        List<CacheGroup> hotGroups;

        public GroupListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            myGroups = new ArrayList<CacheGroup>();
            myGroupIds = new ArrayList<String>();
            nearbyGroupsByTag = new HashMap<String, List<CacheGroup>>();
            nearbyTags = new ArrayList<String>();
            hotGroups = new ArrayList<CacheGroup>();
        }

        /**
         * Stores the two flags under the adapter's own names and redraws.
         */
        public void setNearbyState(boolean isRefreshing, boolean isComplete) {
            this.locating = isRefreshing;
            this.locationFailed = isComplete;
            this.notifyDataSetChanged();
        }

        /**
         * Replaces the own groups and their ids together. A null list leaves both empty, so
         * section 0 shows a count of 0 and no preview.
         */
        public void setMyGroups2(List<CacheGroup> myGroups) {
            this.myGroups.clear();
            this.myGroupIds.clear();
            if (myGroups != null) {
                this.myGroups.addAll(myGroups);
                for (CacheGroup group : myGroups) {
                    myGroupIds.add(group.id);
                }
            }

            this.notifyDataSetChanged();
        }

        /**
         * Rebuilds the nearby sections from scratch. For example, groups tagged A, B, A give
         * nearbyTags [A, B], with 2 groups under A and 1 under B, and sections 1 and 2.
         */
        public void setNearbyGroups(List<CacheGroup> nearbyGroups) {

            this.nearbyGroupsByTag.clear();
            this.nearbyTags.clear();
            if (nearbyGroups != null) {
                for (CacheGroup groupTemp : nearbyGroups) {
                    // Groups with no location or no tag cannot be placed in a section and are
                    // dropped.
                    if (groupTemp.loc == null || groupTemp.loc.loc_tag == null)
                        continue;
                    if (nearbyGroupsByTag.containsKey(groupTemp.loc.loc_tag)) {
                        nearbyGroupsByTag.get(groupTemp.loc.loc_tag).add(groupTemp);
                    } else {
                        List<CacheGroup> list = new ArrayList<CacheGroup>();
                        list.add(groupTemp);
                        nearbyTags.add(groupTemp.loc.loc_tag);
                        nearbyGroupsByTag.put(groupTemp.loc.loc_tag, list);
                    }
                }
                // This test uses the raw input, so a non-empty list whose entries all lack a tag
                // still sets hasNearbyGroups and clears the hot groups, even though no nearby
                // section is made.
                if (!nearbyGroups.isEmpty()) {
                    hasNearbyGroups = true;
                    this.hotGroups.clear();
                }
            }

            // Nearby sections start at position 1, so tag i is expanded at i + 1. With tags [A,
            // B], sections 1 and 2 are opened.
            int count = nearbyTags.size();
            for (int i = 0; i < count; i++)
                groupListView.expandGroup(i + 1);

            this.notifyDataSetChanged();
        }

        /**
         * Hot groups are kept only while no nearby tag sections exist. If nearby groups arrive
         * later, setNearbyGroups clears them, so the result depends on the order of the two calls.
         */
        public void setHotGroups2(List<CacheGroup> hotGroups) {
            this.hotGroups.clear();
            if (hotGroups != null && nearbyGroupsByTag.isEmpty()) {
                hasNearbyGroups = false;
                this.hotGroups.addAll(hotGroups);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Maps a section and child to data using the same split as getChildrenCount. Position 0
         * reads own groups, the last position reads hot groups, and any other position p reads the
         * list of tag p - 1.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                return myGroups.get(childPosition);
            } else if (groupPosition == getGroupCount() - 1) {
                return hotGroups.get(childPosition);
            } else {
                int nearbyTagIndex = groupPosition - 1;
                String tag = nearbyTags.get(nearbyTagIndex);
                List<CacheGroup> list = nearbyGroupsByTag.get(tag);
                return list.get(childPosition);
            }
        }

        /**
         * Ids are only the child position and repeat across sections. hasStableIds returning false
         * matches this.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Picks a builder by getChildType. A recycled convertView therefore always comes from the
         * same type and carries the holder class that the builder casts its tag to.
         */
        @Override
        public View getChildView(
                int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (getChildType(groupPosition, childPosition) == 0) {
                return createMyChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            } else if (getChildType(groupPosition, childPosition) == 1) {

                return createNearbyChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            } else {
                return createHotChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
        }

        /**
         * Builds a nearby row, reusing the holder stored in the view's tag. The row and the join
         * button both listen through this adapter.
         */
        public View createNearbyChildView(
                int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            NearbyViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_near_by_group_item, null);
                holder = new NearbyViewHolder();
                holder.logo = (LoadableImageView) convertView.findViewById(R.id.id_new_group_my_group_logo);
                holder.name = (TextView) convertView.findViewById(R.id.id_group_name);
                holder.memberCount = (TextView) convertView.findViewById(R.id.id_member_count);
                holder.description = (TextView) convertView.findViewById(R.id.id_group_desc);
                holder.enterButton = (TextView) convertView.findViewById(R.id.id_enter);
                holder.enterButton.setOnClickListener(this);
                holder.divider = convertView.findViewById(R.id.id_divider);
                holder.groupDivider = convertView.findViewById(R.id.id_group_divider);
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (NearbyViewHolder) convertView.getTag();
            }
            CacheGroup group = null;
            group = (CacheGroup) getChild(groupPosition, childPosition);
            // The last row of a section hides the thin divider and shows the thicker section
            // divider instead.
            if (isLastChild) {
                holder.divider.setVisibility(View.INVISIBLE);
                holder.groupDivider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.groupDivider.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(group.logo)) {
                holder.logo.load(group.logo);
            } else {
                holder.logo.setImageResource(R.drawable.ic_group_default);
            }
            // The owner icon appears at the end of the name when the group's manager id equals the
            // logged-in user's id.
            if (TextUtils.equals(group.managerId, LoochaCookie.getLoochaUserId())) {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_owner, 0);
            } else {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Groups the user already belongs to, found through myGroupIds, hide the join button.
            // It is kept INVISIBLE rather than GONE, so the row layout does not shift.
            if (containsMyGroup(group.id)) {
                holder.enterButton.setVisibility(View.INVISIBLE);
            } else {
                holder.enterButton.setVisibility(View.VISIBLE);
            }
            holder.name.setText(group.name);
            // An empty count is written back into the group object as "0", so the same group shows
            // 0 wherever it is bound later.
            if (TextUtils.isEmpty(group.member_count))
                group.member_count = "0";
            holder.memberCount.setText(context.getString(R.string.str_students_counts, group.member_count));
            holder.description.setText(group.description);
            // The group set on the row and on the join button is what onClick reads to open or
            // join it.
            convertView.setTag(R.id.position, childPosition);
            holder.enterButton.setTag(R.id.group, group);
            convertView.setTag(R.id.group, group);
            return convertView;
        }

        /**
         * Linear search of the own-group ids, run once per nearby or hot row that is bound.
         */
        private boolean containsMyGroup(String id) {
            return (myGroupIds != null) && myGroupIds.contains(id);
        }

        /**
         * Builds a hot row with the same layout and holder class as a nearby row, so a recycled
         * nearby view also fits here. It differs only in the order of binding steps and in looking
         * up the extra count view.
         */
        public View createHotChildView(
                int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            NearbyViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_near_by_group_item, null);
                holder = new NearbyViewHolder();
                holder.logo = (LoadableImageView) convertView.findViewById(R.id.id_new_group_my_group_logo);
                holder.name = (TextView) convertView.findViewById(R.id.id_group_name);
                holder.memberCount = (TextView) convertView.findViewById(R.id.id_member_count);
                holder.description = (TextView) convertView.findViewById(R.id.id_group_desc);
                holder.enterButton = (TextView) convertView.findViewById(R.id.id_enter);
                holder.enterButton.setOnClickListener(this);
                holder.groupCount = (TextView) convertView.findViewById(R.id.group_count);
                holder.divider = convertView.findViewById(R.id.id_divider);
                holder.groupDivider = convertView.findViewById(R.id.id_group_divider);
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (NearbyViewHolder) convertView.getTag();
            }
            CacheGroup group = null;
            group = (CacheGroup) getChild(groupPosition, childPosition);

            if (!TextUtils.isEmpty(group.logo)) {
                holder.logo.load(group.logo);
            } else {
                holder.logo.setImageResource(R.drawable.ic_group_default);
            }
            if (TextUtils.equals(group.managerId, LoochaCookie.getLoochaUserId())) {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_owner, 0);
            } else {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.name.setText(group.name);
            if (TextUtils.isEmpty(group.member_count))
                group.member_count = "0";
            holder.memberCount.setText(context.getString(R.string.str_students_counts, group.member_count));
            holder.description.setText(group.description);

            if (containsMyGroup(group.id)) {
                holder.enterButton.setVisibility(View.INVISIBLE);
            } else {
                holder.enterButton.setVisibility(View.VISIBLE);
            }

            if (isLastChild) {
                holder.divider.setVisibility(View.INVISIBLE);
                holder.groupDivider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.groupDivider.setVisibility(View.GONE);
            }

            convertView.setTag(R.id.position, childPosition);
            holder.enterButton.setTag(R.id.group, group);
            convertView.setTag(R.id.group, group);
            return convertView;
        }

        /**
         * Must match the three values returned by getChildType, or the list would hand rows of one
         * layout to another builder.
         */
        @Override
        public int getChildTypeCount() {
            return 3;
        }

        /**
         * Type 0 is own groups, 2 is hot groups (the last section) and 1 is every nearby section.
         * With no nearby tags, position 1 is the last section and so has type 2.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                return 0;
            } else if (groupPosition == getGroupCount() - 1) {
                return 2;
            } else
                return 1;
        }

        /**
         * Builds an own-group row from its own layout. It has no join button, and a click on it
         * opens the group through the adapter's onClick.
         */
        public View createMyChildView(
                int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            MyGroupViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_my_group_content_item, null);
                holder = new MyGroupViewHolder();
                holder.logo = (LoadableImageView) convertView.findViewById(R.id.id_new_group_my_group_logo);
                holder.name = (TextView) convertView.findViewById(R.id.id_group_name);
                holder.memberCount = (TextView) convertView.findViewById(R.id.id_member_count);
                holder.description = (TextView) convertView.findViewById(R.id.id_group_desc);
                holder.notifyIcon = (ImageView) convertView.findViewById(R.id.id_notify);
                holder.divider = convertView.findViewById(R.id.id_divider);
                holder.enterButton = (TextView) convertView.findViewById(R.id.id_enter);
                // The user is already a member of these groups, so the join button is hidden once
                // when the view is made and never shown again.
                holder.enterButton.setVisibility(View.INVISIBLE);
                holder.groupDivider = convertView.findViewById(R.id.id_group_divider);
                convertView.setTag(holder);
                convertView.setOnClickListener(this);
            } else {
                holder = (MyGroupViewHolder) convertView.getTag();
            }
            CacheGroup group = (CacheGroup) getChild(groupPosition, childPosition);
            String logo = group.logo;
            String name = group.name;
            // An empty count becomes "0" only here and is not written back. Otherwise the text
            // must be a decimal integer for parseInt.
            String memberCountStr = TextUtils.isEmpty(group.member_count) ? "0" : group.member_count;
            int memberCount = Integer.parseInt(memberCountStr);
            String desc = group.description;
            int notify = group.notifyFlag;
            if (!TextUtils.isEmpty(logo))
                holder.logo.load(logo);
            else
                holder.logo.setImageResource(R.drawable.ic_group_default);
            if (TextUtils.equals(group.managerId, LoochaCookie.getLoochaUserId())) {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_owner, 0);
            } else {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.name.setText(name);
            holder.memberCount.setText(context.getString(R.string.str_students_counts, memberCount));
            holder.description.setText(desc);
            // A notifyFlag of 0 shows the notify icon. Any other value removes it from the layout.
            holder.notifyIcon.setVisibility(notify == 0 ? View.VISIBLE : View.GONE);
            if (isLastChild) {
                holder.divider.setVisibility(View.INVISIBLE);
                holder.groupDivider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.groupDivider.setVisibility(View.GONE);
            }
            // Only the group tag is set. The click goes to the final branch of onClick, which
            // opens the group.
            convertView.setTag(R.id.group, group);
            return convertView;
        }

        /**
         * Section 0 counts own groups and the last section counts hot groups. Any other section
         * counts its tag's list, which always has at least one group because a tag is only added
         * together with its first group.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) {
                return myGroups.size();
            } else if (groupPosition == getGroupCount() - 1) {
                return hotGroups.size();
            } else {
                int nearbyTagIndex = groupPosition - 1;
                String tag = nearbyTags.get(nearbyTagIndex);
                List<CacheGroup> list = nearbyGroupsByTag.get(tag);
                return list.size();
            }
        }

        /**
         * Returns the title text used by getGroupView. Nearby sections are titled by their
         * location tag.
         */
        @Override
        public Object getGroup(int groupPosition) {
            if (groupPosition == 0) {
                return sectionTitles[0];
            } else if (groupPosition == getGroupCount() - 1) {
                return sectionTitles[2];
            } else {
                int nearbyTagIndex = groupPosition - 1;
                return nearbyTags.get(nearbyTagIndex);
            }
        }

        /**
         * The own and hot sections always exist, even when empty, so the count is never below 2.
         */
        @Override
        public int getGroupCount() {
            return 2 + nearbyTags.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * One header layout serves all three kinds of section, so each bind first resets the
         * shared views and then sets what its own kind needs.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHeaderViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_new_group_mine_list_group, null);
                holder = new GroupHeaderViewHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
                holder.title = (TextView) convertView.findViewById(R.id.group);
                holder.countView = (TextView) convertView.findViewById(R.id.id_count);
                holder.distanceView = (TextView) convertView.findViewById(R.id.id_group_distance);
                holder.divider1 = convertView.findViewById(R.id.divider1);
                holder.emptyGroupView = convertView.findViewById(R.id.id_group_empty_group_view);
                holder.emptyText = (TextView) convertView.findViewById(R.id.id_group_empty_text_view);
                holder.emptyGroupView.setOnClickListener(this);
                holder.emptyText.setOnClickListener(this);
                convertView.findViewById(R.id.id_nearby_loc_alert_btn).setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (GroupHeaderViewHolder) convertView.getTag();
            }
            String title = (String) getGroup(groupPosition);

            // These resets undo what an earlier bind of the recycled view may have changed, such
            // as a hidden container from the hot header or a visible distance from a nearby
            // header.
            holder.container.setVisibility(View.VISIBLE);
            holder.distanceView.setVisibility(View.INVISIBLE);
            holder.emptyGroupView.setVisibility(View.GONE);
            holder.emptyText.setVisibility(View.GONE);
            // Own-groups header: an arrow that flips when expanded, the group count and an
            // optional preview of the first group.
            if (groupPosition == 0) {
                holder.countView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, isExpanded ? R.drawable.ic_main_live_more_up : R.drawable.ic_main_live_more, 0);
                if (isExpanded) {
                    // The statistics event fires on every bind while the section is expanded, not
                    // only at the moment it expands.
                    StatisticsAgentUtil.onEvent(context, "E_15_9_3");
                }
                int count = myGroups.size();
                holder.countView.setText(context.getString(R.string.group_number, count));
                View mainView = convertView.findViewById(R.id.id_expened);
                // The child-count check guards bindInterestItem, which reads the first own group
                // and needs at least one.
                if (nearbyLocated && getChildrenCount(groupPosition) > 0) {
                    View maindView = bindInterestItem(mainView);
                    maindView.setVisibility(View.VISIBLE);
                }
                else
                    mainView.setVisibility(View.GONE);
            } else if (groupPosition > 0 && groupPosition < getGroupCount() - 1) {
                // Nearby tag header: an arrow, the number of groups under this tag, and either a
                // status message or the distance of the tag's first group.
                holder.countView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, isExpanded ? R.drawable.ic_main_live_more_up : R.drawable.ic_main_live_more, 0);
                int count = getChildrenCount(groupPosition);
                holder.countView.setText(context.getString(R.string.group_number, count));
                // Without nearby groups, not locating shows the empty view, and locating shows a
                // text that depends on locationFailed.
                if (!hasNearbyGroups) {
                    if (!locating) {
                        holder.emptyGroupView.setVisibility(View.VISIBLE);
                        holder.emptyText.setVisibility(View.GONE);
                    } else {
                        if (!locationFailed) {
                            holder.emptyText.setText(context.getString(R.string.get_loc_ing));
                            holder.emptyGroupView.setVisibility(View.GONE);
                            holder.emptyText.setVisibility(View.VISIBLE);
                        } else {
                            holder.emptyText.setText(context.getString(R.string.get_nearby_groups_fail));
                            holder.emptyGroupView.setVisibility(View.GONE);
                            holder.emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The preview area belongs to section 0 and is hidden here in case this header
                    // view was recycled from it.
                    convertView.findViewById(R.id.id_expened).setVisibility(View.GONE);
                    CacheGroup group = (CacheGroup) getChild(groupPosition, 0);
                    if (group.loc != null) {
                        holder.distanceView.setVisibility(View.VISIBLE);
                        // The distance is divided by 1000 and labelled km, so it is handled as
                        // metres. For example, 300 gives the under-500 text, 700 gives the
                        // under-1km text, and 2500 gives "2km" because integer division drops the
                        // remainder.
                        long distance = ConvertUtil.stringToLong(group.loc.distance);
                        String value = (distance / 1000) + "km";
                        if (distance < 500) {
                            value = context.getString(R.string.distance_in_500);
                        } else if (distance < 1000) {
                            value = context.getString(R.string.distance_in_1km);
                        }
                        holder.distanceView.setText(value);
                    }
                }
            } else {
                // The hot header is hidden while nearby groups exist. setNearbyGroups has already
                // emptied its list in that state.
                if (hasNearbyGroups)
                    holder.container.setVisibility(View.GONE);
                holder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                int count = hotGroups.size();
                holder.countView.setText(context.getString(R.string.group_number, count));
                convertView.findViewById(R.id.id_expened).setVisibility(View.GONE);
                // Keeps the hot section open at all times. The expand happens during the bind, so
                // the section shows as expanded from the next layout pass on.
                if (!isExpanded)
                    groupListView.expandGroup(groupPosition);
            }
            holder.title.setText(title);
            return convertView;
        }

        /**
         * Shared by nearby and hot rows because both use the same layout. groupCount is filled
         * only for hot rows.
         */
        class NearbyViewHolder {
            public LoadableImageView logo;
            public TextView name;
            public TextView description;
            public TextView memberCount;
            public TextView groupCount;
            public TextView enterButton;
            public View divider;
            public View groupDivider;
        }

        /**
         * Used both for own-group rows and for the preview inside the section-0 header.
         */
        class MyGroupViewHolder {
            public LoadableImageView logo;
            public TextView name;
            public TextView description;
            public TextView memberCount;
            public ImageView notifyIcon;
            public TextView enterButton;
            public View divider;
            public View groupDivider;
        }

        /**
         * Header views, bound again for every section kind by getGroupView.
         */
        class GroupHeaderViewHolder {
            public TextView title;
            public TextView countView;
            public View divider1;
            public RelativeLayout container;
            public TextView distanceView;
            public View emptyGroupView;
            public TextView emptyText;
        }

        /**
         * Binds the first own group into the preview area of the section-0 header. The holder is
         * cached on that view's tag so it is looked up only once.
         */
        private View bindInterestItem(View mainView) {
            MyGroupViewHolder holder = null;
            holder =  (MyGroupViewHolder) mainView.getTag();
            if (holder == null) {
                holder = new MyGroupViewHolder();
                holder.logo = (LoadableImageView) mainView.findViewById(R.id.id_new_group_my_group_logo);
                holder.name = (TextView) mainView.findViewById(R.id.id_group_name);
                holder.memberCount = (TextView) mainView.findViewById(R.id.id_member_count);
                holder.description = (TextView) mainView.findViewById(R.id.id_group_desc);
                holder.enterButton = (TextView) mainView.findViewById(R.id.id_enter);
                holder.enterButton.setVisibility(View.INVISIBLE);
                holder.notifyIcon = (ImageView) mainView.findViewById(R.id.id_notify);
                holder.groupDivider = mainView.findViewById(R.id.id_group_divider);
                mainView.setTag(holder);
                mainView.setOnClickListener(this);
            } else {
                holder = (MyGroupViewHolder) mainView.getTag();
            }
            // Always shows child 0 of section 0. The caller has already checked that section 0 has
            // at least one child.
            CacheGroup group = (CacheGroup) getChild(0, 0);
            String logo = group.logo;
            String name = group.name;
            // The same empty-to-"0" rule as own-group rows. The text must otherwise parse as an
            // integer.
            String memberCountStr = TextUtils.isEmpty( group.member_count)?"0":group.member_count;
            int memberCount = Integer.parseInt(memberCountStr);
            String desc = group.description;
            int notify = group.notifyFlag;
            if (!TextUtils.isEmpty(logo))
                holder.logo.load(logo);
            else
                holder.logo.setImageResource(R.drawable.ic_group_default);
            if (TextUtils.equals(group.managerId, LoochaCookie.getLoochaUserId())) {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_owner, 0);
            } else {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.name.setText(name);
            holder.memberCount.setText(context.getString(R.string.str_students_counts, memberCount));
            holder.description.setText(desc);
            holder.notifyIcon.setVisibility(notify == 0 ? View.VISIBLE : View.GONE);
            holder.groupDivider.setVisibility(View.VISIBLE);
            // The group tag lets a click on the preview take the final branch of onClick and open
            // that group.
            mainView.setTag(R.id.group, group);
            return mainView;
        }

        /**
         * False because group and child ids are plain positions that change when data is replaced.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Rows are not selectable through the list. Each row and button handles its own clicks
         * through this adapter.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Sorts clicks by view id. The location-alert button closes through the presenter, the
         * join button starts a join, and any other view, such as a row or the preview, opens the
         * group stored in its R.id.group tag.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_more) {
            } else if (v.getId() == R.id.id_nearby_loc_alert_btn) {
                // Button inside every header view, handled the same way whichever section it is
                // in.
                getPresenter().close();
            } else if (v.getId() == R.id.id_group_empty_group_view || v.getId() == R.id.id_group_empty_text_view) {
            } else if (v.getId() == R.id.id_enter) {

                // Login is checked first. Admins whose profile needs completing are sent to profile
                // completion instead of joining.
                if (!LoochaCookie.isLoggedIn()) {
                    CampusActivityManager.startLoginPage(getContext());
                } else if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
                    CampusActivityManager.openProfileCompletion();
                } else {
                    // Only join buttons on nearby and hot rows reach this branch, and both set the
                    // R.id.group tag.
                    CacheGroup group = (CacheGroup) v.getTag(R.id.group);
                    // Group type "1" or "2" asks for a request message in the dialog first, and
                    // the request is sent from onDismiss.
                    if (String.valueOf(1).equals(group.type) || String.valueOf(2).equals(group.type)) {
                        getJoinReqDialog().setupHint();
                        getJoinReqDialog().showRequest(group.id, group.logo, group.name);
                    } else if (String.valueOf(0).equals(group.type)) {
                        // Type "0" groups are joined straight away with no message, using false as
                        // the last argument. The dialog path passes true.
                        getPresenter().setEnabledWithValue(group.id, null, false);
                    }
                }
            } else {
                // Rows and the header preview both store their group under R.id.group, so one
                // branch opens either.
                CacheGroup group = (CacheGroup) v.getTag(R.id.group);
                GroupOpener.openGroup(context, group);
            }
        }
    }

    /**
     * Creates the dialog on first use and registers this view for dismiss events, so onDismiss
     * sees every close of this dialog.
     */
    private JoinGroupRequestDialog getJoinReqDialog() {
        if (joinReqDialog == null) {
            joinReqDialog = new JoinGroupRequestDialog(getContext());
            joinReqDialog.setOnDismissListener(this);
        }
        return joinReqDialog;
    }

    /**
     * Runs on every dismiss, and a request is sent only if the dialog reports it was confirmed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getJoinReqDialog().isConfirmed()) {
            String groupId = getJoinReqDialog().getMessage();
            // The getUserId value is passed first and the getMessage value second. Nothing is sent
            // when the getUserId value is empty.
            String msg = getJoinReqDialog().getUserId();
            if (!TextUtils.isEmpty(msg))
                getPresenter().setEnabledWithValue(msg, groupId, true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base handling runs first, and the load-more check below adds to it.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // load more once the end of the list is visible
        if (firstVisibleItem != 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
            // firstVisibleItem must be non-zero, so a list that fits on one screen never triggers
            // this. For example, with 10 items, showing items 3 to 9 gives 3 + 7 >= 10 and loads
            // more, while showing all 10 from item 0 does not.
            onLastItemVisible();
        }
    }
}
