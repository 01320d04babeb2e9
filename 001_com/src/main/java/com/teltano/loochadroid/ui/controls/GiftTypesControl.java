/*
 * Shows gift types as a grid of tabs loaded by an async query, and keeps at most one tab selected,
 * marked by its icon. It also holds a GiftsSpecialControl, found in its layout during initView,
 * and passes lifecycle calls, the cache condition, activity results and the request flag on to it.
 * A tab click calls selectPosition on the inner adapter, which reads the row's _id and asks the
 * registered listener. The selection moves and the grid redraws only when that listener returns
 * true. After each load, if rows exist and nothing is selected yet, the first row is offered.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.utils.Logger;

public class GiftTypesControl extends AbstractGridControl {

	/**
	 * Null until initView runs, so every method that forwards to it checks for null first.
	 */
	private GiftsSpecialControl specialControl;
	/**
	 * Serves both as the grid's column count and as the only query selection argument.
	 */
	private int numColumns = 4;

	public GiftTypesControl(Context context) {
		super(context);
	}

	public GiftTypesControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Has no effect if called before initView, because the nested control is not yet looked up.
	 */
	public void setCacheCondition(CacheCondition cacheCondition) {
		if(specialControl != null){
			specialControl.setCacheCondition(cacheCondition);
		}
	}
	
	
	@Override
	public int getInflateLayout() {
		return R.layout.layout_grid_gift_head_control;
	}

	@Override
	public void initView(Context context) {
		super.initView(context);
		
		// The view with this id in the inflated layout must be a GiftsSpecialControl, or the cast
		// fails.
		specialControl = (GiftsSpecialControl)findViewById(R.id.id_commodity_gift_special);
		specialControl.initView(getContext());
	}

	@Override
	protected int getNumColumns() {
		return numColumns;
	}

	@Override
	protected int getHorizontalSpacing() {
		return 0;
	}

	@Override
	protected int getVerticalSpacing() {
		return 10;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(specialControl != null){
			specialControl.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(specialControl != null){
			specialControl.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(specialControl != null){
			specialControl.onDestroy();
		}
	}

	@Override
	public CursorSelectAdapter getLoadContentAdapter() {
		// Created once and then reused, so the listener set on it and its selected position
		// persist across calls and reloads.
		if (adapter == null) {
			adapter = new AdapterGitfTypes(getContext());
		}
		return adapter;
	}

	@Override
	public void resetSelectionArgs() {
		// Clearing first leaves exactly one argument, the column count as text; with the default
		// this is "4".
		selectionArgs.clear();
		selectionArgs.add(String.valueOf(numColumns));
	}

	@Override
	public int getAsyncQueryToken() {
		return 3472;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.GIFT_TYPES_QUERY_URI;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3473;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.GIFT_TYPES_UPDATE_URI;
	}
	
	@Override
	public void onCursorLoaded(Cursor cursor) {
		super.onCursorLoaded(cursor);
		AdapterGitfTypes adapter = (AdapterGitfTypes) getLoadContentAdapter();
		// Only the first load that finds rows with no selection tries row 0. selectPosition still
		// asks the listener, so if no listener is set or it returns false, the selection stays -1
		// and the attempt repeats on the next load.
		if(cursor != null && cursor.getCount() > 0 && adapter.getSelectedPosition() == -1)
			adapter.selectPosition(0);
	}
	
	protected boolean isRefreshPending() {
		return false;
	}

	protected boolean isLoadMoreDisabled() {
		return true;
	}
	
	protected void configureGrid() {
	}

	/**
	 * Cursor adapter for the tabs that tracks a single selected row index.
	 */
	private static class AdapterGitfTypes extends LoadContentAdapter {

		private OnTabItemSelectedListener listener;
		/**
		 * -1 means no selection; it changes only in selectPosition, after the listener accepts.
		 */
		private int selectedPosition = -1;

		public AdapterGitfTypes(Context context) {
			super(context, R.layout.layout_campus_tab_item);
		}

		public void setOnTabItemSelectedListener(OnTabItemSelectedListener listener) {
			this.listener = listener;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * Built once per view in newView and stored as the view's tag, so bindView
		 * avoids repeated view lookups.
		 */
		private class ViewHolder {
			public View tabItem;
			public View tabIcon;
			public TextView tabText;
			public View divider;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tabItem = view.findViewById(R.id.id_campus_tab_item);
			viewHolder.tabIcon = view.findViewById(R.id.id_campus_tab_img);
			viewHolder.tabText = (TextView) view.findViewById(R.id.id_campus_tab_text);
			viewHolder.divider = view.findViewById(R.id.id_campus_tab_Divider);
			view.setTag(viewHolder);
			// The listener is attached once, when the view is created; because views are reused
			// for other rows, it reads the position at click time instead of capturing it here.
			viewHolder.tabItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the tag that bindView sets on every bind, so a recycled view
					// reports the row it currently shows.
					int position = (Integer)v.getTag(com.teltano.loochadroid.R.id.indexPosition);
					selectPosition(position);
				}
			});
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Id
			cursor.getString(cursor.getColumnIndex("_id"));
			// Name
			String name = cursor.getString(cursor.getColumnIndex("_name"));
			// The cursor's current row index is used as the item's position in the grid.
			int position = cursor.getPosition();

			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.tabText.setText(name);
			// INVISIBLE, unlike GONE, keeps the icon's space, so unselected tabs keep the same
			// layout as the selected one.
			if (position == selectedPosition) {
				viewHolder.tabIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tabIcon.setVisibility(View.INVISIBLE);
			}

			// Only the last item hides its divider; with 4 rows, row 3 gets GONE and rows 0 to 2
			// show theirs.
			if (position == getCount() - 1) {
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				viewHolder.divider.setVisibility(View.VISIBLE);
			}

			// Refreshed on every bind so the click handler in newView reads the row this view now
			// shows.
			viewHolder.tabItem.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
		}

		/**
		 * Moves the adapter's own cursor to the row to read its _id. An out-of-range position,
		 * such as 5 with 4 rows, only logs a warning and calls no listener. On a move, the
		 * listener decides; only a true result stores the position and calls notifyDataSetChanged,
		 * so every tab rebinds and the icons update.
		 */
		public void selectPosition(int position) {
			Cursor cursor = getCursor();
			String id = null;
			boolean isMoved = false;
			if (null != cursor && cursor.moveToPosition(position)) {
				id = cursor.getString(cursor.getColumnIndex("_id"));
				isMoved = true;
			} else {
				Logger.warn("AsyncControl", "couldn't move cursor to position ", position);
			}
			boolean isChange = false;
			if (isMoved) {
				if (listener != null) {
					isChange = listener.onItemSelected(position, id);
				}
				if (isChange) {
					selectedPosition = position;
					this.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * 判断是否要更新ui的监听器。position为选定项的位置，id为选定项id
	 */
	public static interface OnTabItemSelectedListener {
		boolean onItemSelected(int position, Object id);
	}

	/**
	 * Works before any data loads, because getLoadContentAdapter creates the adapter if needed.
	 */
	public void setOnTabListItemSelectedListener(OnTabItemSelectedListener selectedListener) {
		((AdapterGitfTypes) getLoadContentAdapter()).setOnTabItemSelectedListener(selectedListener);
	}

	/**
	 * Returns -1 while no tab has been selected.
	 */
	public int getSelected() {
		AdapterGitfTypes adapter = (AdapterGitfTypes) getLoadContentAdapter();
		return adapter.getSelectedPosition();
	}
	
	/**
	 * Does not call the superclass; results go only to the nested special control, and only after
	 * initView.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(specialControl != null){
			specialControl.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void setRequestCommodity(boolean bool) {
		if(specialControl != null){
			specialControl.setRequestCommodity(bool);
		}
	}
}
