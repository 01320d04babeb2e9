/*
 * Shows the results of an async cursor query in a horizontal list through a LoadContentAdapter.
 * initView creates the adapter, registers this control as its content observer, adds optional head
 * and foot views, and attaches the adapter. It runs once, from onResume if not already done.
 * Content changes trigger requestRefresh. onCursorLoaded swaps in the new cursor, reports a
 * pending load-more, and on the first load decides whether another refresh is needed. onDestroy
 * closes the cursor, releases and nulls the adapter, after which the adapter-dependent methods do
 * nothing.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.utils.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is class of abstract list control.The structure of this control can be
 * used download\display data from database.
 */
public abstract class AbstractHorizontalListControl extends AbstractAsyncControl implements LoadContentAdapter.ContentObserver2 {

    /**
     * Null when a subclass supplies no adapter or after onDestroy; callers here check for null
     * before use.
     */
    public LoadContentAdapter adapter;
    /**
     * Keeps initView from running twice when onResume follows an earlier initView.
     */
    private boolean initialized = false;
    public HorizontalListView listView;
    /**
     * Cleared by onUpdateDone when a non-negative update type reports a result set.
     */
    private boolean refreshPending = false;
    public AbstractHorizontalListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractHorizontalListControl(Context context) {
        super(context);
    }
    
    @Override
    public void initView(Context context) {
        super.initView(context);
        // The adapter is created and observed before the list view gets it, so content callbacks
        // are wired from the first bind.
        adapter = getLoadContentAdapter();
        if (adapter != null) {
            adapter.setContentObserver(this);
            adapter.setFragment(getFragment());
        }
        listView = getListView();
        // getListViewId must name a HorizontalListView in the inflated layout, or this line fails.
        listView.setHorizontalScrollBarEnabled(getHorizontalScrollBarEnabled());
        View header = getHeadView();
        if (header != null) {
            // The head and foot containers are only looked up when a subclass supplies a view for
            // them.
            ViewGroup headContainer = (ViewGroup) findViewById(R.id.id_loocha_base_head);
            headContainer.addView(header);
        }
        View footer = getFootView();
        if (footer != null) {
            ViewGroup footContainer = (ViewGroup) findViewById(R.id.id_loocha_base_foot);
            footContainer.addView(footer);
        }
        listView.setAdapter(adapter);
        initialized = true;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_content_horizontal_list_control;
    }

    public View getFootView() {
        return null;
    }

    public View getHeadView() {
        return null;
    }

    public abstract LoadContentAdapter getLoadContentAdapter();

    protected HorizontalListView getListView() {
        return (HorizontalListView) findViewById(getListViewId());
    }

    protected int getListViewId() {
        return R.id.id_loocha_base_list;
    }

    protected boolean getHorizontalScrollBarEnabled() {
        return false;
    }

    public CopyOnWriteArrayList<String> getSelectionArgs() {
        // Returns the inherited selectionArgs list itself, so callers see and change the same
        // list.
        return selectionArgs;
    }

    @Override
    public void onResume() {

        if (!initialized) {
            initView(getContext());
        }
        if (adapter != null) {
            adapter.onResume();
        }
    }
    @Override
    public void onPause() {
        if(adapter!=null){
            adapter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // The cursor is closed before release while the adapter still holds it. Nulling the
            // adapter afterwards stops later callbacks from touching it.
            if (adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
                adapter.getCursor().close();
            }
            adapter.release();
            adapter = null;
        }
    }

    /**
     * @see com.teltano.loochadroid.ui.adapter.LoadContentAdapter.ContentObserver2#onContentChanged()
     */
    @Override
    public void onContentChanged() {
        Logger.debug("AsyncControl", "on content changed action be called.");
        // Makes the next onQueryComplete report a result through onUpdateDone(0, false).
        loadMore = true;
        requestRefresh();
    }

    /**
     * @see com.teltano.loochadroid.ui.adapter.LoadContentAdapter.ContentObserver2#onContentInvalidated()
     */
    @Override
    public void onContentInvalidated() {
        // Unlike onContentChanged, this does not set loadMore, so the resulting query does not
        // report onUpdateDone.
        Logger.debug("AsyncControl", "on content Invalidated action be called.");
        requestRefresh();
    }

    public void setCursor(Cursor c) {
        if (adapter != null) {
            adapter.swapCursor(c);
        }
    }

    @Override
    public void requestRefresh() {
        if (adapter != null) {
            // Marks the adapter as loading before the base class starts the query. onCursorLoaded
            // clears the flag.
            adapter.setLoading(true);
        }
        super.requestRefresh();
    }

    /**
     * A null cursor leaves the current one in place. dataLoaded is only ever set here, never
     * cleared.
     */
    @Override
    public void onCursorLoaded(Cursor cursor) {
        Logger.debug("AsyncControl", "onQueryComplete.");
        // Data counts as loaded only when there are more rows than minCount. For example, with
        // minCount 0, a single row sets dataLoaded to true.
        if (cursor != null && cursor.getCount() > minCount) {
            dataLoaded = true;
        }
        if (adapter != null) {
            adapter.setLoading(false);
        }
        if (cursor != null) {
            setCursor(cursor);
        }
        if (loadMore) {
            loadMore = false;
            onUpdateDone(0, false);
        }
        // On the first load, a refresh happens if the cache is invalid or a refresh is forced.
        // Otherwise the refresh is skipped only when the result was large. Later queries just call
        // hideLoading.
        if (firstRequest) {
            if(!this.canUseCache()){
                requestRefresh();
            }else if (AccountManager.FORCE_REFRESH) {
                requestRefresh();
            } else {
                if (!dataLoaded) {
                    requestRefresh();
                }
            }
            // Cleared after the first decision, so every later query result only hides the loading
            // indicator.
            firstRequest = false;
        } else {
            hideLoading();
        }
    }

    @Override
    protected void onUpdateDone(int type, boolean hasResultSet) {
        // The call from onCursorLoaded passes (0, false), so it never clears refreshPending.
        if (type >= 0 && hasResultSet && refreshPending) refreshPending = false;
        super.onUpdateDone(type, hasResultSet);
    }

    @Override
    public void setFragmentRef(Fragment ref) {
        // Passes the new fragment on so the adapter does not keep the old one.
        super.setFragmentRef(ref);
        if (adapter != null) {
            adapter.setFragment(getFragment());
        }
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }
}
