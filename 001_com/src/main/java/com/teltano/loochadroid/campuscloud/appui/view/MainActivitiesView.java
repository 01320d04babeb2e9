/*
 * Shows campus activities as an always-expanded grouped list under pull-to-refresh, with a search
 * bar that sits in the list header until the header scrolls away and then switches to a floating
 * copy. The presenter delivers a group cursor through showAdvertCursor, and the inner adapter
 * turns each group row into a header and runs its own query for that group's activity rows.
 * Tapping either search input opens a full-size search overlay placed under the visible bar, and
 * back closes it. Scroll handling waits until a global layout has measured the header, and each
 * search tap forces a new measurement.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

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
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityNewInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActivityNewsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusActivitiesPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertiseView;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.List;

public class MainActivitiesView extends PullToRefreshLayout<ActivityNewsPresenter<AdvertiseView>, ExpandableListView> implements View.OnClickListener, AbsListView.OnScrollListener, AdvertiseView {
	static final String TAG = MainActivitiesView.class.getSimpleName();
	ExpandableListView listView;
	RelativeLayout headView;
	View headInputGroup;
	private ActivitiesAdapter adapter;

	private View inputGroup;
	private TextView inputView;
	private TextView historyView;
	private SearchActivitiesListView searchView;
	/**
	 * Filled in onGlobalLayout: searchOffset is the header's bottom minus its search bar's height,
	 * listTop is the list's top, and headHeight and headerHeight are the heights of the header's
	 * search bar and of the whole header.
	 */
	int searchOffset = 0;
	int listTop = 0;
	int headHeight = 0;
	int headerHeight = 0;
	/**
	 * While set, onScroll does nothing; the next global layout measures and clears it, and onClick
	 * sets it again.
	 */
	boolean layoutPending = true;

	public MainActivitiesView(Context context) {
		super(context);
		setPresenter(new CampusActivitiesPresenter());
		initViews(context);
		// Global layout fires after every layout pass, but the flag limits measuring to the first
		// pass after it was set.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (layoutPending) {
					layoutPending = false;
					headHeight = headInputGroup.getMeasuredHeight();
					searchOffset = headView.getBottom() - headHeight;
					listTop = listView.getTop();
					headerHeight = headView.getMeasuredHeight();
				}
			}
		});
	}

	/**
	 * Uses listView, which only getPullToRefreshBase assigns, so that method must have run before
	 * this. The overlay is added last at full size and hidden, so once shown it covers the list
	 * and the floating bar. Its presenter joins this view's presenter, which is why setPresenter
	 * runs before this call.
	 */
	private void initViews(Context context) {
		inputGroup = findViewById(R.id.id_input_group);
		inputView = (TextView) inputGroup.findViewById(R.id.id_input);
		historyView = (TextView) inputGroup.findViewById(R.id.id_history);
		inputView.setOnClickListener(this);
		historyView.setOnClickListener(this);
		inputGroup.bringToFront();
		invalidate();

		searchView = new SearchActivitiesListView(getContext());
		searchView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(searchView, params);
		listView.setOnScrollListener(this);
		getPresenter().addSubPresenter(searchView.getPresenter());
	}

	private View getHeadView() {
		headView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_main_activities_header, null);
		headInputGroup = headView.findViewById(R.id.id_input_group_head);
		headInputGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		headInputGroup.findViewById(R.id.id_input).setOnClickListener(this);
		return headView;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_main_activities;
	}

	@Override
	public void showDataLoading(String tips) {
	}

	@Override
	public void showNoData(String tips) {
	}

	@Override
	public void dismissDataLoadingView() {
	}

	@Override
	public void onDestroy() {
		// Gives the adapter a null group cursor so it lets go of the current one before the base
		// teardown.
		adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

	@Override
	protected PullToRefreshBase<ExpandableListView> getPullToRefreshBase() {
		// Besides returning the refreshable widget, this assigns listView and headView, which
		// initViews, onScroll and onClick rely on.
		PullToRefreshExpandableListView view = (PullToRefreshExpandableListView) findViewById(R.id.id_list);
		listView = view.getRefreshableView();
		listView.addHeaderView(getHeadView());
		adapter = new ActivitiesAdapter(getContext(), null);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		// Consuming every group click stops groups from collapsing, so the groups that
		// showAdvertCursor expands stay open.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		return view;
	}

	@Override
	public void setAdvertise(List<Advertise> advertises) {

	}

	@Override
	public void showCursor(List<Advertise> advertises, boolean isRemote) {
		setAdvertise(advertises);
	}

	@Override
	public void showAdvertCursor(Cursor cursor) {
		// Swapping the group cursor rebuilds the groups, and each one is then expanded; for
		// example, a cursor with 3 rows expands groups 0, 1 and 2.
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Until layout has measured headHeight, the test below would compare against 0.
		if (!layoutPending) {
			if (view.getChildAt(0) == null) return;
			// show the search bar in the header while it is on screen, otherwise the floating one
			int firstVisiblePosition = view.getFirstVisiblePosition();
			// For example, with a 120 px header bar, a header bottom of 150 keeps the header's
			// bar. At 80, or once the header is no longer the first position, the floating bar
			// shows.
			if (headView.getBottom() >= headHeight && firstVisiblePosition <= 0) {
				inputGroup.setVisibility(View.GONE);
				headInputGroup.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the header's height, so the list does not jump
				// as the bars swap.
				headInputGroup.setVisibility(View.INVISIBLE);
				inputGroup.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both inputs share this id. The overlay's empty head is set to the bottom of whichever
		// bar is showing, so its content starts below that bar.
		if (id == R.id.id_input) {
			StatisticsAgentUtil.onEvent(getContext(), "E_21_1_5");
			if (inputGroup.isShown()) {
				searchView.setEmptyHeadHeight(inputGroup.getBottom());
			} else {
				searchView.setEmptyHeadHeight(headView.getBottom());
			}
			layoutPending = true;
			searchView.setVisibility(View.VISIBLE);
			requestLayout();
		}

	}


	/**
	 * Each group row must carry _level and _count columns. Both view kinds keep their sub-views in
	 * a holder tag, and every clickable part routes to this adapter's onClick through tags set
	 * while binding.
	 */
	class ActivitiesAdapter extends ResourceCursorTreeAdapter implements OnClickListener {

		public ActivitiesAdapter(Context context, Cursor cursor) {
			super(context, cursor, R.layout.layout_main_activities_item_type, R.layout.layout_main_activities_item);
		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// The query gets the group's _level, the string "1" and 3; bindGroupView offers the
			// more link only when _count is above 3.
			String level = groupCursor.getString(groupCursor.getColumnIndex("_level"));
			Cursor cursor = MvpMappingRegistry.get(ActivityNewInfoPresenter.class).
					queryNewInfoByTypePage(String.valueOf(level), String.valueOf(1), 3);
			return cursor;
		}

		class GroupViewHolder {
			TextView divisionView;
			TextView switchView;
			TextView countView;
			TextView moreView;
		}

		@Override
		public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
			View view = super.newGroupView(context, cursor, isExpanded, parent);
			GroupViewHolder holder = new GroupViewHolder();
			holder.divisionView = (TextView) view.findViewById(R.id.id_division);
			holder.switchView = (TextView) view.findViewById(R.id.id_switch);
			holder.countView = (TextView) view.findViewById(R.id.id_count);
			holder.moreView = (TextView) view.findViewById(R.id.id_more);
			holder.switchView.setOnClickListener(this);
			holder.moreView.setOnClickListener(this);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
			GroupViewHolder holder = (GroupViewHolder) view.getTag();
			// Any _level other than "4", "3" or "2", null included, falls into the last branch,
			// and only level "3" shows the switch link.
			String level = cursor.getString(cursor.getColumnIndex("_level"));
			String total = cursor.getString(cursor.getColumnIndex("_count"));

			if (TextUtils.equals(level, String.valueOf(4))) {//全国
				holder.divisionView.setText(R.string.country_activities);
				holder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activities_country, 0, 0, 0);
				holder.switchView.setVisibility(View.GONE);
			} else if (TextUtils.equals(level, String.valueOf(3))) {//省级
				holder.divisionView.setText(R.string.province_activities);
				holder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activities_province, 0, 0, 0);
				holder.switchView.setVisibility(View.VISIBLE);
				holder.switchView.setText(R.string.activities_switch_province);
			} else if (TextUtils.equals(level, String.valueOf(2))) {//地市级,无切换
				holder.divisionView.setText(R.string.city_activities);
				holder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activities_city, 0, 0, 0);
				holder.switchView.setVisibility(View.GONE);
				holder.switchView.setText(R.string.activities_switch_city);
			} else {//学校
				holder.divisionView.setText(R.string.school_activities);
				holder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activities_city, 0, 0, 0);
				holder.switchView.setVisibility(View.GONE);
				holder.switchView.setText(R.string.activities_switch_school);
			}
			holder.switchView.setTag(R.id.id_level, level);
			int count = 0;
			// A null or non-numeric _count is logged and treated as 0. For example, "5" shows "( 5
			// )" with the more link and divider, while "0" shows "( 0 )", hides the link and makes
			// the divider invisible.
			try {
				count = Integer.parseInt(total);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.countView.setText("( " + String.valueOf(count) + " )");
			if (count > 3) {
				holder.moreView.setVisibility(View.VISIBLE);
			} else {
				holder.moreView.setVisibility(View.GONE);
			}
			holder.moreView.setTag(R.id.id_level, level);
			if (count <= 0) {
				view.findViewById(R.id.id_divider).setVisibility(View.INVISIBLE);
			} else {
				view.findViewById(R.id.id_divider).setVisibility(View.VISIBLE);
			}
		}

		class ActivityViewHolder {
			TextView titleView;
			TextView timeView;
			TextView organizersView;
			TextView careView;
			LoadableImageView thumbView;
		}

		@Override
		public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {

			// The row's id is replaced with id_list_item so onClick can tell a row tap from the
			// group links.
			View view = super.newChildView(context, cursor, isLastChild, parent);
			ActivityViewHolder holder = new ActivityViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.id_title);
			holder.timeView = (TextView) view.findViewById(R.id.id_time);
			holder.organizersView = (TextView) view.findViewById(R.id.id_organizers);
			holder.careView = (TextView) view.findViewById(R.id.id_care);
			holder.thumbView = (LoadableImageView) view.findViewById(R.id.id_thumb);
			view.setTag(holder);
			view.setId(R.id.id_list_item);
			view.setOnClickListener(this);
			return view;
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
			ActivityViewHolder holder = (ActivityViewHolder) view.getTag();
			// A fresh snapshot of the row is kept under the id_content tag, so a later tap hands
			// the presenter this object rather than the cursor, which moves on to other rows.
			CacheActivityNewInfo info = new CacheActivityNewInfo();
			info.fromCursor(cursor);
			holder.titleView.setText(TextUtils.isEmpty(info.name) ? "" : info.name);
			holder.timeView.setText(DateUtil.formatDateRange(info.startTime, info.endTime));
			holder.organizersView.setText(TextUtils.isEmpty(info.typeName) ? "" : info.typeName);
			holder.careView.setText(String.valueOf(info.praiseCount));
			holder.thumbView.load(info.logo);
			view.setTag(R.id.id_content, info);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.id_switch:
				case R.id.id_more:
					// For a more tap, setRead gets the level and false, and statistics go out only
					// for levels "4" and "3". For a switch tap, setRead gets the level and true.
					String level = (String) v.getTag(R.id.id_level);
					if (id == R.id.id_more) {
						if (TextUtils.equals(level, String.valueOf(4))) {
							StatisticsAgentUtil.onEvent(getContext(), "E_21_1_2");
						} else if (TextUtils.equals(level, String.valueOf(3))) {
							StatisticsAgentUtil.onEvent(getContext(), "E_21_1_3");
						}
						getPresenter().setRead(level, false);
					} else if (id == R.id.id_switch) {
						StatisticsAgentUtil.onEvent(getContext(), "E_21_1_4");
						getPresenter().setRead(level, true);
					}
					break;
				case R.id.id_list_item:
					StatisticsAgentUtil.onEvent(getContext(), "E_21_1_1");
					CacheActivityNewInfo item = (CacheActivityNewInfo) v.getTag(R.id.id_content);
					getPresenter().addInfo(item);
					break;
			}
		}

	}


	@Override
	public boolean onBackPressed() {
		boolean isBackKeyUsed = true;
		// Back first closes the overlay, hides the keyboard if the input method is active, and
		// reports the key as used; only with no overlay does the base class handle it.
		if (searchView.isShown()) {
			searchView.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
		} else {
			isBackKeyUsed = super.onBackPressed();
		}
		return isBackKeyUsed;
	}
}
