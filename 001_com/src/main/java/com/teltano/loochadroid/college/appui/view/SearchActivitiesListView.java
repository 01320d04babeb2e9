/*
 * Shows activity search results in a pull-to-refresh list whose first row is a header of
 * adjustable height, and moves the search field between that header and this layout itself.
 * getPullToRefreshBase builds the list, the header, the adapter and the search field.
 * setEmptyHeadHeight sizes the header and arms a one-time placement in the global layout listener;
 * after that, onScroll decides the placement again on each scroll. Typed keys go to the presenter,
 * rows arrive through setActivities, and a row click opens ActCampusYoungPre for the activity's
 * group.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.SearchActivitiesView;
import com.teltano.loochadroid.college.mvp.presenter.SearchActivitiesPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.SearchActivitiesPresenterImpl;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.utils.Logger;

import eu.masconsult.blurview.library.RelativeLayoutWithBluredBackground;

import java.util.List;

public class SearchActivitiesListView extends PullToRefreshLayout<SearchActivitiesPresenter<SearchActivitiesView>, ListView> implements
		OnScrollListener, AdapterView.OnItemClickListener, SearchActivitiesView, SearchEditText.SearchListener, SearchEditText.TagSearchListener,
		SearchEditText.TextChangeListener {
	static final String TAG = SearchActivitiesListView.class.getSimpleName();
	ListView listView;
	RelativeLayout headerLayout;
	private RelativeLayoutWithBluredBackground blurView;
	View searchGroupView;
	/**
	 * True until the global layout listener has measured the search group after the latest
	 * setEmptyHeadHeight; while it is true, onScroll leaves the search group where it is.
	 */
	boolean needsLayout = true;
	int listTop = 0;
	int headerOverlap = 0;
	int searchGroupHeight = 0;
	/**
	 * Header height set by setEmptyHeadHeight; zero means it is not set yet, and the global layout
	 * listener does nothing until it is.
	 */
	int emptyHeadHeight = 0;

	/**
	 * Binds each ActivityNewInfo to a row showing its name and typeName, and reuses row views
	 * through a holder kept in the view tag.
	 */
	class ActivityAdapter extends ArrayAdapter<ActivityNewInfo> {
		private LayoutInflater inflater;

		public ActivityAdapter(Context context) {
			super(context, R.layout.layout_search_activities_item, R.id.id_title);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_search_activities_item, null);
				holder = new ActivityViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
				holder.organizersView = (TextView) convertView.findViewById(R.id.id_organizers);
				convertView.setTag(holder);
			} else {
				holder = (ActivityViewHolder) convertView.getTag();
			}
			ActivityNewInfo info = getItem(position);
			// A null or empty name or typeName is shown as an empty string, so a recycled row
			// never keeps the previous item's text.
			holder.titleView.setText(TextUtils.isEmpty(info.name) ? "" : info.name);
			holder.organizersView.setText(TextUtils.isEmpty(info.typeName) ? "" : info.typeName);
			// The item is also stored under a keyed tag so onItemClick can read it from the
			// clicked view. List positions include the header row, so they are one ahead of
			// adapter positions.
			convertView.setTag(R.id.id_content, info);
			return convertView;
		}

		class ActivityViewHolder {
			TextView titleView;
			TextView organizersView;
		}
	}

	/**
	 * Does nothing; moveSearchGroup installs it in place of this view while it rearranges the
	 * search group, so onScroll cannot call back into moveSearchGroup partway through.
	 */
	OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	public SearchActivitiesListView(Context context) {
		super(context);
		setPresenter(new SearchActivitiesPresenterImpl());
		// Placement needs real measurements, so it waits for a layout pass after
		// setEmptyHeadHeight. needsLayout is cleared first, so later passes do nothing until the
		// height is set again.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (needsLayout && emptyHeadHeight != 0) {
					Logger.log(TAG, new Object[] { "onGlobalLayout" });
					needsLayout = false;
					searchGroupHeight = searchGroupView.getMeasuredHeight();
					headerOverlap = headerLayout.getBottom() - searchGroupHeight;
					listTop = listView.getTop();
					// Example: a 300 px header and a 120 px search group dock the group at the
					// bottom of the header, where it scrolls with the list; a 100 px header is too
					// short, so the group is pinned to the top of this layout.
					if (emptyHeadHeight > searchGroupHeight) {
						moveSearchGroup(true);
					} else {
						moveSearchGroup(false);
					}
				}
			}
		});
	}

	public void moveSearchGroup(boolean show) {
		/**
		 * 临时去除滚动监听
		 */
		listView.setOnScrollListener(scrollListener);
		// The view already has the target parent, so it is skipped; repeated onScroll calls then
		// do not keep detaching and reattaching it.
		if ((headerLayout.indexOfChild(searchGroupView) >= 0 && show) || (indexOfChild(searchGroupView) >= 0 && !show)) {
			// nothing to do
		} else {
			// A view can have only one parent, and addView rejects a view that still has one, so
			// it is removed from both possible parents. Removing it from the parent that does not
			// hold it has no effect.
			headerLayout.removeView(searchGroupView);
			removeView(searchGroupView);
			if (show) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				headerLayout.addView(searchGroupView, lp);
			} else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				addView(searchGroupView, lp);
			}
			searchGroupView.setVisibility(View.VISIBLE);
		}
		// This view becomes the scroll listener again whether or not the group was moved.
		listView.setOnScrollListener(this);
	}

	/**
	 * The header is a list child, so it takes AbsListView.LayoutParams. Setting needsLayout makes
	 * the next global layout pass place the search group again, and the blurred background gets a
	 * transparent height that matches the header.
	 */
	public void setEmptyHeadHeight(int height) {
		emptyHeadHeight = height;
		needsLayout = true;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		headerLayout.setLayoutParams(lp);
		headerLayout.setClickable(true);
		blurView.setTransparentHeight(height);
		blurView.invalidate();
	}

	ActivityAdapter adapter;
	private SearchEditText searchEditText;

	@Override
	public void setActivities(List<ActivityNewInfo> data, boolean append) {
		// When append is false the rows are replaced; when it is true the new rows go after the
		// existing ones.
		if (!append) {
			adapter.clear();
		}
		if (data != null) {
			// ArrayAdapter.addAll exists only from Honeycomb on. Older systems add rows one at a
			// time with change notifications off, and the single notifyDataSetChanged at the end
			// notifies once and turns automatic notification back on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				adapter.addAll(data);
			} else {
				adapter.setNotifyOnChange(false);
				for (ActivityNewInfo activity : data) {
					adapter.add(activity);
				}
			}
		}
		if (!adapter.isEmpty()) {
			listView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_search_activities;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	/**
	 * The header becomes list position 0. The search group is inflated without a parent, and
	 * moveSearchGroup gives it one later.
	 */
	@Override
	protected PullToRefreshBase<ListView> getPullToRefreshBase() {
		PullToRefreshListView listViewPullToRefresh = (PullToRefreshListView) findViewById(R.id.id_list);
		blurView = (RelativeLayoutWithBluredBackground) findViewById(R.id.id_line2);

		headerLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_search_activities_header, null);
		headerLayout.setBackgroundResource(R.color.transparent);
		listView = listViewPullToRefresh.getRefreshableView();
		listView.setDividerHeight(0);
		listView.addHeaderView(headerLayout);
		listView.setOnItemClickListener(this);
		adapter = new ActivityAdapter(getContext());
		listViewPullToRefresh.setAdapter(adapter);

		searchGroupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_activities_search_group, null);
		searchEditText = (SearchEditText) searchGroupView.findViewById(R.id.id_search_group);

		searchEditText.setOnSearchListener(this);
		searchEditText.setOnTagSearchListener(this);
		searchEditText.setOnTextChangeListenerRef(this);

		searchGroupView.bringToFront();
		searchGroupView.setClickable(true);
		blurView.setClickable(true);
		return listViewPullToRefresh;
	}

	@Override
	public void onSearch(String key) {
		getPresenter().search(key);
	}

	@Override
	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Waits for the first placement and for at least one list child. Position 0 with a header
		// bottom at least as tall as the group means the group still fits inside the visible
		// header; for example, a header bottom of 80 px against a 120 px group pins the group to
		// the top.
		if (!needsLayout && view.getChildAt(0) != null) {
			int fv = view.getFirstVisiblePosition();
			int fvBottom = headerLayout.getBottom();
			int searchGroupHeight = searchGroupView.getMeasuredHeight();
			if (fvBottom >= searchGroupHeight && fv <= 0) {
				moveSearchGroup(true);
			} else {
				moveSearchGroup(false);
			}
		}
	}

	@Override
	public void onTagSearch(String tagName) {

	}

	@Override
	public void onTextEmpty(View v) {
		// An emptied field clears the results, docks the search group back in the header and sends
		// an empty key to the presenter.
		adapter.clear();
		moveSearchGroup(true);
		getPresenter().search("");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows carry their item in this tag; the header row has none, so a click on it starts
		// nothing.
		ActivityNewInfo activity = (ActivityNewInfo) view.getTag(R.id.id_content);
		if (activity != null) {
			Intent intent = new Intent();
			intent.setClass( getContext(),ActCampusYoungPre.class);
			intent.putExtra("group_Id",String.valueOf(activity.groupId));
			getContext().startActivity(intent);
		}
	}

	@Override
	public void onTextChange(View v) {

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// searchEditText is null until getPullToRefreshBase has run, so earlier calls only change
		// visibility. Later, becoming visible also focuses the input field.
		if (getVisibility() == View.VISIBLE && searchEditText != null && searchEditText.getInputView() != null) {
			searchEditText.focusInput();
		}
	}
}
