/*
 * Lists groups found by a search in a pull-to-refresh list that loads more only when pulled from
 * the bottom. onCreate attaches a GroupSearchPresenterImpl, which calls back through the
 * GroupSearchView methods: showGroups feeds results into AdapterGroupSearch, getLoadedCount
 * reports how many are already loaded, and updateEmptyView toggles the empty placeholder. The
 * placeholder holds a button that opens group creation, carrying the presenter's tag across, and
 * then closes this screen.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.college.mvp.view.GroupSearchView;
import com.teltano.loochadroid.college.mvp.presenter.GroupSearchPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.GroupSearchPresenterImpl;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.adapter.AdapterGroupSearch;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.List;

public class ActGroupSearchByTag extends ActSlidingPullToRefreshListView<GroupSearchPresenter<GroupSearchView>, ListView> implements View.OnClickListener,GroupSearchView {

    private PullToRefreshListView refreshableList;
    private AdapterGroupSearch groupAdapter;
    private View emptyView;
    private View signupView;

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // PULL_FROM_END allows only the bottom pull gesture, so the list is extended by loading
        // more and never refreshed from the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        refreshableList = (PullToRefreshListView) findViewById(R.id.id_loocha_base_list);
        // A transparent selector and a zero-height transparent divider remove the list's default
        // press highlight and the spacing between rows.
        refreshableList.getRefreshableView().setSelector(R.drawable.transparent);
        refreshableList.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
        refreshableList.getRefreshableView().setDividerHeight(0);
        View padding = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        padding.setLayoutParams(params);
        // An empty wrap-content header view is added ahead of the rows; it is added before
        // setAdapter.
        refreshableList.getRefreshableView().addHeaderView(padding);
        emptyView = findViewById(R.id.id_group_empty_l);
        signupView = findViewById(R.id.id_campus_activity_to_signup);
        signupView.setOnClickListener(this);
        groupAdapter = new AdapterGroupSearch(this);
        refreshableList.setAdapter(groupAdapter);
        return refreshableList;
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.layout_new_group_search_by_tag;
    }

    @Override
    public String getLoadedCount() {
        // Returned as a string of the adapter's current count, for example "20" after one page of
        // twenty groups.
        return String.valueOf(groupAdapter.getCount());
    }

    @Override
    public void showGroups(List<Group> groups, boolean reset) {
        // The reset flag is passed straight to the adapter, which decides whether to replace or
        // extend its list.
        groupAdapter.updateGroups(groups, reset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.group_search);
        GroupSearchPresenter<GroupSearchView> presenter = new GroupSearchPresenterImpl();
        attachPresenter(presenter);
    }

    @Override
    public void search(String searchWord) {
        startSearch(searchWord);
    }

    @Override
    public void updateEmptyView() {
        // The empty placeholder, which holds the create-group button, is visible only when the
        // adapter holds no groups.
        if (groupAdapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_campus_activity_to_signup) {
            // On a device that fails isCompatDevice the click does nothing and the screen stays
            // open.
            if (LoochaNavigation.isCompatDevice()) {
                Intent intent = new Intent(this, ActNewGroupCreate.class);
                // The presenter's tag is passed under "tag" to the create screen, and this search
                // screen finishes so back navigation does not return to it.
                intent.putExtra("tag", getPresenter().getTag());
                CampusActivityManager.launchIntent(this, intent);
                finish();
            }
        }
    }
}
