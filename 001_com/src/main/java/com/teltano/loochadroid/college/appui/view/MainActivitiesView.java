/*
 * Shows a pull-to-refresh expandable list of activities grouped by level, with a search box that
 * floats over the list and a search overlay. The list header holds one copy of the search input
 * and the layout holds a second, floating copy; a one-time layout pass measures the header, and
 * onScroll then shows whichever copy fits the scroll position. The presenter delivers a group
 * cursor through onCursorLoaded, and the inner adapter queries each group's child rows on demand.
 * Tapping either input opens searchView, which was added to the layout at full size, and back
 * closes it again.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.IMainActivitiesView;
import com.teltano.loochadroid.college.mvp.presenter.IMainActivitiesPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.MainActivitiesPresenterImpl;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.Logger;

import java.util.List;

/**
 * The listView field is assigned in getPullToRefreshBase, so that method must have run before
 * initViews, which sets the scroll listener on listView.
 */
public class MainActivitiesView extends PullToRefreshLayout<IMainActivitiesPresenter<IMainActivitiesView>, ExpandableListView>
        implements View.OnClickListener, AbsListView.OnScrollListener, IMainActivitiesView {

    static final String TAG = MainActivitiesView.class.getSimpleName();
    ExpandableListView listView;
    RelativeLayout headView;
    View headInputGroup;
    int headBottomOffset = 0;
    int listTop = 0;
    int floatViewHeight = 0;
    int headHeight = 0;
    /**
     * Starts true so the first global layout records the measurements. While it is true, onScroll
     * leaves both input groups alone. onClick sets it back to true, so scroll swapping pauses and
     * the next layout pass measures again.
     */
    boolean initialized = true;

    private ActivitiesAdapter adapter;

    private View inputGroup;
    private TextView inputView;
    private TextView historyView;
    private SearchActivitiesListView searchView;

    public MainActivitiesView(Context context) {
        super(context);
        setPresenter(new MainActivitiesPresenterImpl());
        initViews(context);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.debug(TAG, "onGlobalLayout");
                // Global layout fires on every layout pass, so the flag keeps these measurements
                // from being retaken until something resets it.
                if (initialized) {
                    initialized = false;
                    // floatViewHeight is the header input group's height and is the threshold
                    // onScroll compares the header's bottom edge against.
                    floatViewHeight = headInputGroup.getMeasuredHeight();
                    headBottomOffset = headView.getBottom() - floatViewHeight;
                    listTop = listView.getTop();
                    headHeight = headView.getMeasuredHeight();
                }
            }
        });
    }

    private void initViews(Context context) {
        inputGroup = findViewById(R.id.id_input_group);
        inputView = (TextView) inputGroup.findViewById(R.id.id_input);
        historyView = (TextView) inputGroup.findViewById(R.id.id_history);
        inputView.setOnClickListener(this);
        historyView.setOnClickListener(this);
        // Brings the floating input group above the list so it draws on top when shown. searchView
        // is added after it, so the overlay covers both.
        inputGroup.bringToFront();
        invalidate();
        searchView = new SearchActivitiesListView(getContext());
        searchView.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(searchView, params);
        listView.setOnScrollListener(this);
        // Registers the search list's presenter as a child of this view's presenter, so they are
        // driven together.
        getPresenter().addSubPresenter(searchView.getPresenter());
    }

    private View getHeadView() {
        // The header is inflated without a parent, so its layout params come from the list when
        // getPullToRefreshBase adds it as a header view.
        headView = (RelativeLayout) LayoutInflater.from(
                getContext()).inflate(R.layout.layout_main_activities_header, null);
        headInputGroup = headView.findViewById(R.id.id_input_group_head);
        headInputGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Only the inner input inside the header copy opens search through onClick, which matches
        // on R.id.id_input.
        headInputGroup.findViewById(R.id.id_input).setOnClickListener(this);
        return headView;
    }

    @Override
    public void showToast(String result) {

    }

    @Override
    public void showProgress(String result) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // Swaps in the new group cursor, then expands every group. The group click listener
        // returns true, so users cannot collapse these groups again.
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getChildAt(0) is null while the list has no laid-out children, so no swap is attempted
        // before the first rows exist.
        if (!initialized && view.getChildAt(0) != null) {
            Logger.debug(TAG, "head.getBottom() :", headView.getBottom(), " floatViewMeasuredHeight :", floatViewHeight);
            int firstVisiblePosition = view.getFirstVisiblePosition();
            // Example: floatViewHeight 48. If the header bottom is at 60 and the header row is
            // first, the header copy stays and the floating copy is hidden. Once the bottom drops
            // to 40, or the header scrolls out of the first position, the floating copy shows
            // instead.
            if (headView.getBottom() >= floatViewHeight && firstVisiblePosition <= 0) {
                inputGroup.setVisibility(GONE);
                headInputGroup.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the header copy's space, so the header height
                // and the list layout do not jump while scrolling.
                headInputGroup.setVisibility(INVISIBLE);
                inputGroup.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.id_input) {
            Logger.debug(TAG, "click on ", inputGroup.getBottom());
            // The overlay's empty head is sized to the bottom of whichever input copy is visible,
            // so search results start below the input the user tapped.
            if (inputGroup.isShown()) {
                searchView.setEmptyHeadHeight(inputGroup.getBottom());
            } else {
                searchView.setEmptyHeadHeight(headView.getBottom());
            }
            initialized = true;
            searchView.setVisibility(VISIBLE);
            requestLayout();
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // While the search overlay is visible, back only hides it and the soft keyboard and
        // reports the event as handled. Otherwise the parent layout decides.
        if (searchView.isShown()) {
            searchView.setVisibility(GONE);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    @Override
    public void setAdvertise(List<Advertise> advertise) {

    }

    @Override
    public void onAdvertiseLoaded(List<Advertise> advertise, boolean fromCache) {
        setAdvertise(advertise);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_main_activities;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    protected PullToRefreshBase<ExpandableListView> getPullToRefreshBase() {
        PullToRefreshExpandableListView listView = (PullToRefreshExpandableListView) findViewById(R.id.id_list);
        this.listView = listView.getRefreshableView();
        // The header is added before setAdapter, which older ListView versions require. The
        // adapter starts with a null cursor until onCursorLoaded supplies one.
        this.listView.addHeaderView(getHeadView());
        adapter = new ActivitiesAdapter(getContext(), null);
        this.listView.setAdapter(adapter);
        this.listView.setGroupIndicator(null);
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            //禁止分组被点击
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        return listView;
    }

    @Override
    public void reload() {
        super.reload();
    }

    class ActivitiesAdapter extends ResourceCursorTreeAdapter implements View.OnClickListener {

        public ActivitiesAdapter(Context context, Cursor cursor) {
            super(context, cursor,
                    R.layout.layout_main_activities_item_type,
                    R.layout.layout_main_activities_item);
        }

        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // Each group row carries a _level column, and that level picks the children. The query
            // gets 3 as its last argument, the same number above which bindGroupView shows the
            // more link.
            String level = groupCursor.getString(
                    groupCursor.getColumnIndex("_level"));
            return com.teltano.loochadroid.college.mvp.model.ManagerFactory.get(com.teltano.loochadroid.college.mvp.model.ActivityDataManager.class).queryActivities(
                    String.valueOf(level), String.valueOf(1), 3);
        }

        @Override
        public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
            // The super class inflates the group layout. The holder caches its views, and the
            // adapter itself listens to the switch and more buttons.
            View groupView = super.newGroupView(context, cursor, isExpanded, parent);
            GroupViewHolder holder = new GroupViewHolder();
            holder.divisionView = (TextView) groupView.findViewById(R.id.id_division);
            holder.switchView = (TextView) groupView.findViewById(R.id.id_switch);
            holder.countView = (TextView) groupView.findViewById(R.id.id_count);
            holder.moreView = (TextView) groupView.findViewById(R.id.id_more);
            holder.switchView.setOnClickListener(this);
            holder.moreView.setOnClickListener(this);
            groupView.setTag(holder);
            return groupView;
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) view.getTag();
            String level = cursor.getString(
                    cursor.getColumnIndex("_level"));
            String countText = cursor.getString(cursor.getColumnIndex("_count"));
            // Levels are compared as strings: "4", "3" and "2" get their own label and icon, and
            // any other value, null included, falls into the school branch. Only level 3 shows the
            // switch button.
            if (TextUtils.equals(level, String.valueOf(4))) {
                groupViewHolder.divisionView.setText(R.string.country_activities);
                groupViewHolder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .ic_activities_country, 0, 0, 0);
                groupViewHolder.switchView.setVisibility(GONE);
            } else if (TextUtils.equals(level, String.valueOf(3))) {
                groupViewHolder.divisionView.setText(R.string.province_activities);
                groupViewHolder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .ic_activities_province, 0, 0, 0);
                groupViewHolder.switchView.setVisibility(VISIBLE);
                groupViewHolder.switchView.setText(R.string.activities_switch_province);
            } else if (TextUtils.equals(level, String.valueOf(2))) {
                groupViewHolder.divisionView.setText(R.string.city_activities);
                groupViewHolder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .ic_activities_city, 0, 0, 0);
                groupViewHolder.switchView.setVisibility(GONE);
                groupViewHolder.switchView.setText(R.string.activities_switch_city);
            } else {
                groupViewHolder.divisionView.setText(R.string.school_activities);
                groupViewHolder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .ic_activities_city, 0, 0, 0);
                groupViewHolder.switchView.setVisibility(GONE);
                groupViewHolder.switchView.setText(R.string.activities_switch_school);
            }
            // The level is stored on the button under R.id.id_level, so onClick can tell which
            // group a recycled switch or more button belongs to.
            groupViewHolder.switchView.setTag(R.id.id_level, level);
            int count;
            try {
                // A null or non-numeric _count value throws here and is treated as 0. For example,
                // "abc" shows "( 0 )", hides more and makes the divider invisible.
                count = Integer.parseInt(countText);
            } catch (Exception e) {
                count = 0;
                e.printStackTrace();
            }
            groupViewHolder.countView.setText(String.format("( %s )", String.valueOf(count)));
            // More appears only when the group has more entries than the child query fetches. For
            // example, a count of 5 shows it and a count of 3 does not.
            if (count > 3) {
                groupViewHolder.moreView.setVisibility(VISIBLE);
            } else {
                groupViewHolder.moreView.setVisibility(GONE);
            }
            groupViewHolder.moreView.setTag(R.id.id_level, level);
            if (count <= 0) {
                view.findViewById(R.id.id_divider).setVisibility(INVISIBLE);
            } else {
                view.findViewById(R.id.id_divider).setVisibility(VISIBLE);
            }
        }

        @Override
        public View newChildView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
            View childView = super.newChildView(context, cursor, isExpanded, parent);
            ChildViewHolder holder = new ChildViewHolder();
            holder.titleView = (TextView) childView.findViewById(R.id.id_title);
            holder.timeView = (TextView) childView.findViewById(R.id.id_time);
            holder.organizersView = (TextView) childView.findViewById(R.id.id_organizers);
            holder.careView = (TextView) childView.findViewById(R.id.id_care);
            holder.thumbView = (LoadableImageView) childView.findViewById(R.id.id_thumb);
            childView.setTag(holder);
            // Giving every child row the id R.id.id_list_item is what lets the adapter's onClick
            // switch recognise a tap on any row.
            childView.setId(R.id.id_list_item);
            childView.setOnClickListener(this);
            return childView;
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            ChildViewHolder childViewHolder = (ChildViewHolder) view.getTag();
            CacheActivityNewInfo activityNewInfo = new CacheActivityNewInfo();
            // Each bind builds a fresh info object from the current cursor row. It is stored on
            // the row under R.id.id_content for onClick, because the cursor will have moved on by
            // the time the row is tapped.
            activityNewInfo.fromCursor(cursor);
            childViewHolder.titleView.setText(TextUtils.isEmpty(activityNewInfo.name) ? "" : activityNewInfo.name);
            childViewHolder.timeView.setText(DateUtil.formatDateRange(activityNewInfo.getStartTime(), activityNewInfo.getEndTime()));
            childViewHolder.organizersView.setText(TextUtils.isEmpty(activityNewInfo.typeName) ? "" : activityNewInfo.typeName);
            childViewHolder.careView.setText(String.valueOf(activityNewInfo.getPraiseCount()));
            childViewHolder.thumbView.load(activityNewInfo.logo);
            view.setTag(R.id.id_content, activityNewInfo);
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.id_list_item:
                    CacheActivityNewInfo activityNewInfo = (CacheActivityNewInfo) view.getTag(R.id.id_content);
                    getPresenter().openActivity(activityNewInfo);
                    break;
                case R.id.id_more:
                case R.id.id_switch:
                    String level = (String) view.getTag(R.id.id_level);
                    // more and switch share the stored level. The boolean passed to
                    // showLevelActivities is false for more and true for switch.
                    if (viewId == R.id.id_more) {
                        getPresenter().showLevelActivities(level, false);
                    } else if (viewId == R.id.id_switch) {
                        getPresenter().showLevelActivities(level, true);
                    }
                    break;
                default:
                    break;
            }
        }

        class GroupViewHolder {
            TextView divisionView;
            TextView switchView;
            TextView countView;
            TextView moreView;
        }

        class ChildViewHolder {
            TextView titleView;
            TextView timeView;
            TextView organizersView;
            TextView careView;
            LoadableImageView thumbView;
        }

    }
}
