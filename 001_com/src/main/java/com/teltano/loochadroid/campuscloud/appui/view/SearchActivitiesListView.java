/*
 * Shows activity search results in a pull-to-refresh list that loads from the bottom. Its search
 * bar either scrolls inside the list header or stays pinned at the top of this layout.
 * getPullToRefreshBase builds the header, adapter and search bar. setEmptyHeadHeight sizes the
 * header and arms a one-time placement in the global layout listener; after that, onScroll decides
 * on each scroll where the bar belongs, and moveSearchBar re-parents it. Submitted text goes to
 * the presenter's queryName, results arrive through showCursor, and a row tap opens that
 * activity's group screen.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivityNewListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NamePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ActivityNewInfoPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.List;

public class SearchActivitiesListView extends PullToRefreshLayout<NamePresenter<ActivityNewListView>, ListView>
		implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ActivityNewListView,
		SearchEditText.SearchListener , SearchEditText.TagSearchListener, SearchEditText.TextChangeListener{
	static final String TAG = SearchActivitiesListView.class.getSimpleName();
	
	ListView listView;
	SearchEditText searchEditText;
	View searchBar;
	RelativeLayout headerLayout;
	private ActivityAdapter adapter;
	
	/**
	 * True until the layout listener has measured the bar and placed it, and onScroll leaves the
	 * bar alone while it is true. setEmptyHeadHeight sets it again to force a new placement.
	 */
	boolean firstLayout = true;
	int listTop = 0;
	int stickyOffset = 0;
	int searchBarHeight = 0;
	int emptyHeadHeight = 0;
	
	public SearchActivitiesListView(Context context) {
		super(context);
		setPresenter(new ActivityNewInfoPresenter());
        // Runs on every layout pass and is never removed, but acts only once per
        // setEmptyHeadHeight call, after a nonzero header height is known. A 300px header with a
        // 120px bar puts the bar in the header, while a header of 120px or less pins it on top.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (firstLayout&&emptyHeadHeight!=0) {
					firstLayout = false;
					searchBarHeight = searchBar.getMeasuredHeight();
					stickyOffset = headerLayout.getBottom() - searchBarHeight;
					listTop = SearchActivitiesListView.this.listView.getTop();
					if(emptyHeadHeight > searchBarHeight) {
						moveSearchBar(true);
					} else {
						moveSearchBar(false);
					}
				}
			}
		});
	}
	
	/**
	 * Places the bar in the list header, aligned to its bottom so it scrolls with the list, or
	 * directly in this layout aligned to the top so it stays fixed. The early returns make the
	 * frequent calls from onScroll cheap when the bar is already in place.
	 */
	public void moveSearchBar(boolean toListHeader) {
		if(headerLayout.indexOfChild(searchBar) >= 0&&toListHeader) {
			//已经在list header中且刷新到了list header中
			return;
		}
		if(indexOfChild(searchBar) >= 0&&!toListHeader) {
			//已经在list之上且刷新到了list 上
			return;
		}
		// The no-op scrollListener is installed while the bar moves; this view becomes the listener
		// again only after the bar has been re-parented.
		listView.setOnScrollListener(scrollListener);
		// The bar is detached from both possible parents because addView rejects a view that still
		// has a parent. Removing it from a parent that does not hold it does nothing.
		headerLayout.removeView(searchBar);
		removeView(searchBar);
		if(toListHeader) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			headerLayout.addView(searchBar, layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(searchBar, layoutParams);
		}
		searchBar.setVisibility(VISIBLE);
		listView.setOnScrollListener(this);
	}

	/**
	 * Takes the height in pixels. The header lives inside the ListView, so it needs
	 * AbsListView.LayoutParams. Resetting firstLayout makes the next layout pass re-measure and
	 * re-place the bar.
	 */
	public void setEmptyHeadHeight(int height) {
		emptyHeadHeight = height;
		firstLayout = true;
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height);
		headerLayout.setLayoutParams(layoutParams);
		headerLayout.setClickable(true);
	}

	@Override
	public void showCursor(List<ActivityNewInfo> data, boolean isReplacement) {
		if(!isReplacement){
			adapter.clear();
		}
		if(data != null){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				adapter.addAll(data);
			}else{
				adapter.setNotifyOnChange(false);
				for(ActivityNewInfo msgContent: data){
					adapter.add(msgContent);
				}
			}
		}
		if(!adapter.isEmpty()){
			listView.setVisibility(VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Only the bottom edge of the list triggers the pull gesture.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected PullToRefreshBase<ListView> getPullToRefreshBase() {
		// The header is added before setAdapter because ListView before API 19 throws when
		// addHeaderView comes after it. The search bar is inflated here but attached only later,
		// by moveSearchBar.
		PullToRefreshListView pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.id_list);
		headerLayout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_search_activities_header, null);
		headerLayout.setBackgroundResource(R.color.transparent);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(0);
		listView.addHeaderView(headerLayout);
		listView.setOnItemClickListener(this);
		adapter = new ActivityAdapter(getContext());
		pullToRefreshListView.setAdapter(adapter);
		searchBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_activities_search_group, null);
		searchEditText = (SearchEditText) searchBar.findViewById(R.id.id_search_group);
		searchEditText.setOnSearchListener(this);
		searchEditText.setOnTagSearchListener(this);
		searchEditText.setOnTextChangeListenerRef(this);
		searchBar.bringToFront();
		searchBar.setClickable(true);
		return pullToRefreshListView;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_search_activities;
	}
	
	@Override
	public void onSearch(String content) {
		getPresenter().queryName(content);
	}

	@Override
	public void onEmptySearch() {
		// An empty submitted search hides this whole view, not just the list.
		this.setVisibility(GONE);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Acts only after the first placement. The bar goes into the header while the first
		// visible position is 0 and the header's bottom still leaves room for the full bar. For
		// example, a bar of 120 stays in the header at a header bottom of 150 and is pinned on top
		// at 100.
		if(!firstLayout && view.getChildAt(0) != null){
           int firstChildOffset = view.getFirstVisiblePosition();
            if(headerLayout.getBottom()>=searchBar.getMeasuredHeight()&&firstChildOffset<=0) {
            	moveSearchBar(true);
            } else {
            	moveSearchBar(false);
            }
		}
	}
	
	
	@Override
	public void onTagSelected(String tagId) {
		
	}
	
	@Override
	public void onTextEmpty(View v) {
		// Clearing the text empties the list, returns the bar to the header and asks the presenter
		// for the empty query.
		adapter.clear();
		moveSearchBar(true);
		getPresenter().queryName("");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the tag set in getView rather than from position, since position
		// also counts the header row. The header carries no such tag, so a tap on it yields null
		// and does nothing.
		ActivityNewInfo activityNewInfo = (ActivityNewInfo)view.getTag(R.id.id_content);
		if(activityNewInfo != null){
			Intent intent = new Intent();
			intent.setClass(getContext(), ActCampusYoungPre.class);
			intent.putExtra("group_Id", String.valueOf(activityNewInfo.groupId));
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

	@Override
	public void onTextChange(View v) {

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(getVisibility() == View.VISIBLE && searchEditText!=null && searchEditText.getInputView()!=null){
			searchEditText.focusAndShowKeyboard();
		}
	}
	/**
	 * Uses the holder pattern: the holder is stored as the plain view tag, and the bound item
	 * under R.id.id_content for onItemClick. A null or empty name or type name shows as blank
	 * text.
	 */
	class ActivityAdapter extends ArrayAdapter<ActivityNewInfo>{
		private LayoutInflater inflater;

		public ActivityAdapter(Context context) {
			super(context, R.layout.layout_search_activities_item, R.id.id_title);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityItemHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_search_activities_item, null);
				holder = new ActivityItemHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
				holder.organizersView = (TextView) convertView.findViewById(R.id.id_organizers);
				convertView.setTag(holder);
			}else{
				holder = (ActivityItemHolder) convertView.getTag();
			}

			ActivityNewInfo activityNewInfo = getItem(position);
			holder.titleView.setText(TextUtils.isEmpty(activityNewInfo.name) ? "" : activityNewInfo.name);
			holder.organizersView.setText(TextUtils.isEmpty(activityNewInfo.typeName) ? "" : activityNewInfo.typeName);
			convertView.setTag(R.id.id_content, activityNewInfo);
			return convertView;
		}

		class ActivityItemHolder {
			TextView titleView;
			TextView organizersView;
		}
	}

	/**
	 * Has empty callbacks; moveSearchBar installs it so that scroll events fired during
	 * re-parenting do not reach onScroll and call moveSearchBar again.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

}
