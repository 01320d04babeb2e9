/*
 * Lets the user search for groups by keyword or browse them by tag, then join or open one.
 * GroupSearchPresenter fills the tag grid through setGroupNames and the result list through
 * showGroups. The tag area and the results share the screen. A keyword search hides the tags and
 * asks the presenter to select matches. Emptying the search text shows the tags again and empties
 * the list. Tapping a tag opens ActGroupSearchByTag. Each result row's join button opens a request
 * dialog or joins directly, depending on the group's type. The dialog's dismissal sends the
 * request through the presenter's bind.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NamedItemPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupSearchPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupCursorView;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.JoinGroupRequestDialog;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.List;

public class ActNewGroupSearch extends ActSlidingPullToRefreshListView<NamedItemPresenter<GroupCursorView>, ListView>
        implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, GroupCursorView, SearchEditText.SearchListener, SearchEditText.TagSearchListener, SearchEditText.TextChangeListener {

    private SearchEditText searchEdit;
    private View itemsArea;
    private GridView searchGrid;
    private TagGridAdapter tagAdapter;
    private PullToRefreshListView keywordList;
    private GroupListAdapter groupAdapter;
    /**
     * Reset to "" when the search text is cleared.
     */
    private String keyword = "";
    /**
     * Created lazily by getJoinDialog and reused for every join request.
     */
    JoinGroupRequestDialog joinDialog;
    /**
     * The keyword of the most recent submitted search.
     */
    private String searchKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.group);
        setHomeEnabled(true);
        setPresenter(new GroupSearchPresenter());
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only pulling from the end refreshes, which fits loading more results below the current
        // ones.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    public String getPageId() {
        return "P_15_21";
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        searchEdit = (SearchEditText) findViewById(R.id.id_search_group);
        itemsArea = findViewById(R.id.id_items_area);
        searchGrid = (GridView) findViewById(R.id.id_group_search_grid);
        tagAdapter = new TagGridAdapter(this);
        searchGrid.setAdapter(tagAdapter);
        searchGrid.setOnItemClickListener(this);
        // The transparent selector means a tapped tag cell shows no highlight.
        searchGrid.setSelector(R.drawable.transparent);

        searchEdit.setOnSearchListener(this);
        searchEdit.setOnTagSearchListener(this);
        searchEdit.setOnTextChangeListenerRef(this);

        keywordList = (PullToRefreshListView) findViewById(R.id.id_group_keywords);
        keywordList.getRefreshableView().setDividerHeight(0);
        groupAdapter = new GroupListAdapter(this);
        keywordList.getRefreshableView().setAdapter(groupAdapter);
        return keywordList;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_new_group_search;
    }

    @Override
    public void onItemSelected(int viewResId) {
        super.onItemSelected(viewResId);
        switch (viewResId) {
            case R.id.id_create_group:
                if (!ApplicationUtil.isMobileBound()) {
                    ToastHelper.showToastWithDuration(this, R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
                    ApplicationUtil.prepareBindIntent();
                    return;
                }
                if (LoochaNavigation.canCreateGroup())
                    CampusActivityManager.launchIntent(this, new Intent(this, ActNewGroupCreate.class));
                break;
        }
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0, 0};
    }

    /**
     * A non-empty list replaces the tags and shows the tag area, which also empties the result
     * list. A null or empty list hides the area. The TargetApi annotation covers
     * ArrayAdapter.addAll(Collection), which needs API 11.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setGroupNames(java.util.List<String> groupNames) {
        if (groupNames != null && !groupNames.isEmpty()) {
            tagAdapter.clear();
            tagAdapter.addAll(groupNames);
            tagAdapter.notifyDataSetChanged();
            setItemsVisible(View.VISIBLE);
        } else {
            setItemsVisible(View.GONE);
        }
    }

    /**
     * When append is false the list is cleared first. A call with (null, false) therefore just
     * empties it, which is how setItemsVisible uses it.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showGroups(java.util.List<CacheGroup> groups, boolean append) {
        if (!append) {
            groupAdapter.clear();
        }
        if (groups != null) {
            groupAdapter.addAll(groups);

        }
        groupAdapter.notifyDataSetChanged();

    }

    /**
     * This only tells the list its data is invalid; the adapter's items are left in place.
     */
    @Override
    public void clearGroups() {
        groupAdapter.notifyDataSetInvalidated();
    }

    /**
     * Showing the tags always empties the results, so tags and stale results never appear
     * together. Any value other than VISIBLE hides the area.
     */
    private void setItemsVisible(int visible) {
        if (visible == View.VISIBLE) {
            itemsArea.setVisibility(View.VISIBLE);
            showGroups(null, false);
        } else itemsArea.setVisibility(View.GONE);
    }

    /**
     * The tags are hidden before the query goes out, so the results get the screen.
     */
    @Override
    public void onSearch(String keyword) {
        StatisticsAgentUtil.onEvent(this, "E_15_21_1");
        this.searchKeyword = keyword;
        setItemsVisible(View.GONE);
        getPresenter().select(searchKeyword);
    }

    @Override
    public void onEmptySearch() {
        getPresenter().getContext().finish();
    }

    @Override
    public void onTagSelected(String tagName) {
        StatisticsAgentUtil.onEvent(this, "E_15_21_3");
        Intent intent = new Intent(getPresenter().getContext(), ActGroupSearchByTag.class);
        intent.putExtra("tag", tagName);
        CampusActivityManager.launchIntent(getPresenter().getContext(), intent);
    }

    @Override
    public void onTextChange(View view) {

    }

    @Override
    public void onTextEmpty(View view) {
        keyword = "";
        setItemsVisible(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid adapter holds Strings, so the tapped item is the tag name itself.
        onTagSelected((String) parent.getAdapter().getItem(position));
    }

    @Override
    public void showCursor(Cursor data, boolean isFinish) {

    }

    /**
     * The dismiss listener is registered once, at creation, so repeated join requests don't stack
     * listeners.
     */
    private JoinGroupRequestDialog getJoinDialog() {
        if (joinDialog == null) {
            joinDialog = new JoinGroupRequestDialog(this);
            joinDialog.setOnDismissListener(this);
        }
        return joinDialog;
    }


    /**
     * Runs on every dismissal, but acts only if the dialog reports that the user confirmed. Its
     * getUserId value is passed to bind as the group id, and only when non-empty. The third
     * argument is true here and false for a direct join.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getJoinDialog().isConfirmed()) {
            String note = getJoinDialog().getMessage();
            String groupId = getJoinDialog().getUserId();
            if (!TextUtils.isEmpty(groupId)) {
                getPresenter().bind(groupId, note, true);
            }
        }
    }

    /**
     * The tag cells reuse recycled views through a holder stored in the view's tag, so
     * findViewById runs only when a cell is first inflated.
     */
    private class TagGridAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;

        public TagGridAdapter(Context context) {
            super(context, R.layout.layout_search_grid_item);
            this.inflater = LayoutInflater.from(context);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_search_grid_item, null);
                holder = new TagViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.id_content);
                convertView.setTag(holder);
            } else holder = (TagViewHolder) convertView.getTag();
            holder.text.setText(getItem(position));
            return convertView;
        }

        class TagViewHolder {
            TextView text;
        }
    }


    /**
     * Result rows use a holder just as the tag cells do. The row and its join button share this
     * adapter as their click listener.
     */
    private class GroupListAdapter extends ArrayAdapter<CacheGroup> implements View.OnClickListener {
        private LayoutInflater inflater;

        public GroupListAdapter(Context context) {
            super(context, R.layout.layout_group_comm_item);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Listeners and the default logo are set only when a row is inflated. The group tag on the
         * button and the position tag on the row are rewritten on every bind, so a recycled view
         * always points at its current item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_group_comm_item, null);
                holder = new GroupViewHolder();
                holder.logo = (LoadableImageView) convertView.findViewById(R.id.id_new_group_my_group_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_group_name);
                holder.memberCount = (TextView) convertView.findViewById(R.id.id_member_count);
                holder.description = (TextView) convertView.findViewById(R.id.id_group_desc);
                holder.enterButton = (TextView) convertView.findViewById(R.id.id_enter);
                holder.enterButton.setOnClickListener(this);

                holder.logo.setDefaultImage(R.drawable.ic_group_default);
                holder.divider = convertView.findViewById(R.id.id_divider);
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            CacheGroup cacheGroup = getItem(position);
            holder.logo.load(cacheGroup.logo);
            holder.nameView.setText(cacheGroup.name);
            // Shows the member count against the limit, such as "12/50".
            holder.memberCount.setText(cacheGroup.member_count + "/" + cacheGroup.max_member);
            holder.description.setText(TextUtils.isEmpty(cacheGroup.description) ? "" : cacheGroup.description);
            // Only the last row hides its divider: with 3 items, position 2 does.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // the join button is only shown for groups the user is not a member of
            holder.enterButton.setVisibility(View.INVISIBLE);
            // The button is shown only when the cookie's "group_set" lacks the current user for
            // this group id.
            if (!LoochaCookie.containsGroupMember("group_set", cacheGroup.id, LoochaCookie.getLoochaUserId())) {
                holder.enterButton.setVisibility(View.VISIBLE);
            }

            holder.enterButton.setTag(R.id.group, cacheGroup);
            convertView.setTag(R.id.position, position);

            return convertView;
        }


        /**
         * A tap on the join button goes through the first branch; any other tap is the row itself,
         * which opens the group at its stored position.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_enter) {
                // A logged-in campus admin who still has to complete the profile is sent there
                // instead of joining.
                if(LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
                    CampusActivityManager.openProfileCompletion();
                } else {
                    // The type check puts the constant first, so a null type matches nothing. A
                    // type other than "0", "1" or "2" does nothing.
                    CacheGroup group = (CacheGroup) v.getTag(R.id.group);
                    // types 1 and 2 need a join request, type 0 can be joined directly
                    if (String.valueOf(1).equals(group.type) || String.valueOf(2).equals(group.type)) {
                        getJoinDialog().setupHint();
                        getJoinDialog().showRequest(group.id, group.logo, group.name);
                    } else if (String.valueOf(0).equals(group.type)) {
                        getPresenter().bind(group.id, null, false);
                    }
                }
            } else {
                int position = (Integer) v.getTag(R.id.position);
                CacheGroup group = getItem(position);
                GroupOpener.openGroup(getContext(), group);
            }


        }

        class GroupViewHolder {
            LoadableImageView logo;
            TextView nameView;
            TextView memberCount;
            TextView enterButton;
            TextView description;
            View divider;
        }

    }


}
