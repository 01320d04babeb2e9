/*
 * Base class for controls that show a database cursor in a GridView and refresh it from the
 * network. initViews takes the CursorSelectAdapter a subclass supplies and wires it into the grid.
 * onResume and onPause activate and deactivate that adapter, and its onActivated and onDataChanged
 * callbacks start a query. Each query ends in onCursorLoaded, which binds the cursor, toggles the
 * empty text and may request a refresh on the first load. Refresh results come back through
 * onUpdateDone, which decides whether to hide the loading indicator or show a network error.
 * onDestroy closes the cursor and drops the adapter, so every adapter use here checks for null
 * first.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.util.ToastHelper;

public abstract class AbstractGridControl extends AbstractAsyncControl implements AbsListView.OnScrollListener,
		CursorSelectAdapter.LifecycleListener {

	public GridView gridView;
	public CursorSelectAdapter adapter;
	public TextView emptyTextView;
	/**
	 * Set at the end of initViews; onResume uses it to build the views lazily on the first resume.
	 */
	public boolean initialized = false;
	/**
	 * Whose items the grid queries; the signed-in user.
	 */
	protected String ownerId = LoochaCookie.getLoochaUserId();

	private boolean initialLoadPending = true;

	public AbstractGridControl(Context context) {
		super(context);
	}

	public AbstractGridControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter is fetched and given this listener and the fragment before the grid is looked
	 * up, so the final setAdapter attaches a fully set-up adapter; with the default
	 * getLoadContentAdapter the grid gets a null adapter.
	 */
	@Override
	public void initViews(Context activity) {
		super.initViews(activity);
		adapter = getLoadContentAdapter();
		if (adapter != null) {
			adapter.setLifecycleListener(this);
			adapter.setFragment(getFragment());
		}
		emptyTextView = (TextView) findViewById(R.id.id_loocha_list_empty_text);
		gridView = getGridContents();
		// The empty view starts with the generic placeholder, and bindCursor swaps in
		// getEmptyString once a result arrives.
		if (emptyTextView != null && isEmptyViewEnabled()) {
			emptyTextView.setText(R.string.str_empty);
			gridView.setEmptyView(emptyTextView);
		}
		// A cache colour hint of 0 is transparent, so the grid does not paint a solid colour
		// behind items while scrolling.
		gridView.setCacheColorHint(0);
		gridView.setNumColumns(getNumColumns());
		// A negative spacing, the -1 both getters return by default, leaves the layout's own
		// spacing untouched; subclasses return 0 or more to override it.
		if (getHorizontalSpacing() >= 0) {
			gridView.setHorizontalSpacing(getHorizontalSpacing());
		}
		if (getVerticalSpacing() >= 0) {
			gridView.setVerticalSpacing(getVerticalSpacing());
		}
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		initialized = true;
	}

	public int getGridViewId() {
		return R.id.id_loocha_base_grid;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_base_content_grid_control;
	}

	protected int getNumColumns() {
		return 3;
	}

	protected int getHorizontalSpacing() {
		return -1;
	}

	protected int getVerticalSpacing() {
		return -1;
	}

	/**
	 * Hook for subclasses; returning null leaves the control without an adapter, which every
	 * adapter use in this class allows for.
	 */
	public CursorSelectAdapter getLoadContentAdapter() {
		return null;
	}

	protected int getEmptyString() {
		return R.string.str_loocha_load_no_data;
	}

	@Override
	public void onResume() {
		// The views are built here only if nothing called initViews before the first resume.
		if (!initialized) {
			initViews(getContext());
		}
		if (adapter != null) {
			adapter.activate();
		}
		// Without a content resolver to signal changes, each resume asks the network for fresh
		// data.
		if (!usesContentResolver()) {
			requestRefresh();
		}
	}

	@Override
	public void onPause() {
		if (adapter != null) {
			adapter.deactivate();
		}
	}

	@Override
	public void onDestroy() {
		// The grid lets go of its adapter first, so it no longer reads from the cursor that is
		// closed below.
		if (gridView != null) {
			gridView.setAdapter(null);
		}
		if (adapter != null) {
			// 关闭当前的Cursor
			if (adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
				adapter.getCursor().close();
			}
			// Once the adapter field is cleared, callbacks that arrive later fall through the null
			// checks.
			adapter.onDataLoaded();
			adapter = null;
		}
	}

	@Override
	public void onDataChanged() {
		// loadMore marks this query as a content-change reload, and onCursorLoaded answers it with
		// onUpdateDone(0, false).
		loadMore = true;
		startQuery();
		if (isPreloadEnabled()) {
			hideLoading();
		}
	}

	@Override
	public void onActivated() {
		startQuery();
	}

	public void bindCursor(Cursor cursor) {
		if (emptyTextView != null) {
			// Replaces the loading placeholder with the no-data message, so an empty cursor now
			// reads as no data.
			emptyTextView.setText(getEmptyString());
		}
		if (adapter != null) {
			adapter.changeCursor(cursor);
		}
	}

	@Override
	protected void startQuery() {
		if (adapter != null) {
			// The empty override is raised while the query runs and lowered again in
			// onCursorLoaded.
			adapter.setEmptyOverride(true);
		}
		if (emptyTextView != null) {
			emptyTextView.setText(R.string.str_empty);
		}
		super.startQuery();
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		if (adapter != null) {
			adapter.setEmptyOverride(false);
		}
		if (cursor != null) {
			bindCursor(cursor);
			// Only a non-empty cursor sets dataLoaded; from then on, refreshes no longer show the
			// loading indicator and failures no longer show the network error toast.
			if (cursor.getCount() > 0) {
				dataLoaded = true;
				findViewById(R.id.id_loocha_list_empty_text).setVisibility(GONE);
			}
		}
		if (loadMore) {
			loadMore = false;
			onUpdateDone(0, false);
		}
		// The first cursor load triggers exactly one network refresh, unless the control is
		// loaded by its caller.
		if (firstRequest) {
			if (isRefreshOnInit()) {
				requestRefresh();
			}
			firstRequest = false;
		}
	}

	public GridView getGridContents() {
		return (GridView) findViewById(getGridViewId());
	}

	protected boolean isEmptyViewEnabled() {
		return true;
	}

	protected boolean isPreloadEnabled() {
		return false;
	}

	@Override
	public void requestRefresh() {
		initialLoadPending = true;
		// Once data is on screen, a background refresh does not cover it with the loading
		// indicator.
		if (!dataLoaded) {
			showLoading();
		}
		super.requestRefresh();
	}

	@Override
	protected void onUpdateDone(int updateCount, boolean hasMoreData) {
		if (updateCount >= 0 && hasMoreData && initialLoadPending) {
			initialLoadPending = false;
		}
		// Example: with preload enabled, (0, true) hides the indicator here. A negative count with
		// hasMoreData true, e.g. (-1, true), is treated as a failure: it shows the network error
		// toast only while dataLoaded is false and hides the indicator either way. Other pairs,
		// such as (0, false), are left to super.onUpdateDone.
		if (isPreloadEnabled() && hasMoreData && updateCount == 0) {
			hideLoading();
		} else {
			if (hasMoreData && updateCount < 0) {
				if (!dataLoaded) {
					showNetworkError();
				}
				hideLoading();
			}
		}
		super.onUpdateDone(updateCount, hasMoreData);
	}

	protected void showNetworkError() {
		ToastHelper.showTextToast(getContext(), getContext().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later),
				0);
	}

	@Override
	public void setFragmentRef(Fragment fragment) {
		super.setFragmentRef(fragment);
		// Keeps the adapter's fragment in step when the fragment is set after initViews has run.
		if (adapter != null) {
			adapter.setFragment(getFragment());
		}
	}

	/**
	 * Required by OnScrollListener but empty here; subclasses can override both scroll callbacks.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
