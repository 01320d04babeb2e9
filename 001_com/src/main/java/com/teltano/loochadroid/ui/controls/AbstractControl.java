package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView.RecyclerListener;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.f.DoubleTapListener;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.util.LoochaNavigation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List-backed control. It binds a CursorSelectAdapter to a ListView, feeds it cursors from the
 * query, and decides after the first cursor whether to request a refresh.
 */
public abstract class AbstractControl extends AbstractAsyncControl implements OnScrollListener, DoubleTapListener,CursorSelectAdapter.LifecycleListener{
    public CursorSelectAdapter contentAdapter;
    public ListView listView;
    public TextView emptyText;
    protected boolean initialized = false;
    protected boolean listLoaded = false;

    public AbstractControl(Context context) {
        super(context);
    }

    public AbstractControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        emptyText = (TextView) findViewById(R.id.id_loocha_list_empty_text);
        listView = getListView();
        if (emptyText != null) {
            emptyText.setText("");
        }
        // The empty view is used only when it is enabled and exists.
        if (shouldUseEmptyView() && getEmptyView() != null) {
            listView.setEmptyView(getEmptyView());
        }
        listView.setCacheColorHint(0x00000000);
        configureDivider();
        listView.setOnScrollListener(this);
        listView.setVerticalScrollBarEnabled(getVerticalScrollBarEnabled());
        // Headers and footers are added before bindAdapter, because ListView on older platform
        // versions accepts them only before setAdapter. The empty header goes above the head view.
        View emptyHeaderView = getEmptyHeaderView();
        if (emptyHeaderView != null) {
            listView.addHeaderView(emptyHeaderView);
        }
        View headView = getHeadView();
        if (headView != null) {
            listView.addHeaderView(headView);
        }
        View footView = getFootView();
        if (footView != null) {
            listView.addFooterView(footView);
        }
        bindAdapter();
        initialized = true;
    }

    protected void configureDivider() {
        listView.setDivider(getDividerDrawable());
        listView.setDividerHeight(getDividerHeight());
    }

    protected View getEmptyHeaderView() {
        return null;
    }

    protected void bindAdapter() {
        contentAdapter = getLoadContentAdapter();
        if (contentAdapter != null) {
            contentAdapter.setLifecycleListener(this);
            contentAdapter.setFragment(getFragment());
        }
        listView.setAdapter(contentAdapter);
        // An adapter that listens to scrolling replaces this control as the scroll listener.
        // onScroll and onScrollStateChanged here then stop running.
        if (contentAdapter instanceof OnScrollListener) {
            listView.setOnScrollListener((OnScrollListener) contentAdapter);
        }
        if (contentAdapter instanceof RecyclerListener) {
            listView.setRecyclerListener((RecyclerListener) contentAdapter);
        }
    }

    protected int getDividerHeight() {
        return 0;
    }

    protected Drawable getDividerDrawable() {
        return null;
    }

    protected boolean getVerticalScrollBarEnabled() {
        return true;
    }

    protected ListView getListView() {
        return (ListView) findViewById(getListViewId());
    }

    protected int getListViewId() {
        return R.id.id_loocha_base_list;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_content_control;
    }

    public CursorSelectAdapter getLoadContentAdapter() {
        return null;
    }

    public CopyOnWriteArrayList<String> getSelectionArgs() {
        return selectionArgs;
    }

    /** The statistics page name of a control shown as a page of its own; null, as for a plain view. */
    public String getPageName() {
        return null;
    }

    /**
     * Initialises on the first resume. The content-resolver path reactivates the adapter, and the
     * router path refreshes directly.
     */
    @Override
    public void onResume() {
        if (!initialized) {
            initView(getContext());
        }
        if(usesContentResolver()){
            if (contentAdapter != null) {
                contentAdapter.activate();
            }
        }else{
            requestRefresh();
        }
    }

    @Override
    public void onPause() {
        if (contentAdapter != null) {
            contentAdapter.deactivate();
        }
    }

    /**
     * After this, contentAdapter is null, so later cursor swaps and queries skip the adapter.
     */
    @Override
    public void onDestroy() {
        if (listView != null) {
            listView.setAdapter(null);
            listView.setRecyclerListener(null);
        }
        if (contentAdapter != null) {
            contentAdapter.changeCursor(null);
            contentAdapter.onDataLoaded();
            contentAdapter = null;
        }
    }

    /**
     * Empties the list until the next cursor arrives.
     */
    protected void clearContent() {
        if (contentAdapter != null) {
            contentAdapter.changeCursor(null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Calls reload on every scroll callback, which fires many times during a scroll.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totleScrollCount) {
        if (invalidateListener != null) {
            invalidateListener.reload();
        }
    }

    @Override
    public void onDataChanged() {
        // loadMore makes the next onCursorLoaded report a finished update through onUpdateDone(0,
        // false).
        loadMore = true;
        startQuery();
    }

    @Override
    public void onActivated(){
        startQuery();
    }
    public void swapCursor(final Cursor cursor){
        // The no-data text appears only after some cursor had more than minCount rows.
        if (emptyText != null && dataLoaded) {
            emptyText.setText(getEmptyString());
        }
        // A null cursor is ignored and the adapter keeps its previous cursor.
        if (null != contentAdapter && null != cursor) {
            if (LoochaNavigation.isOnMainThread()){
                contentAdapter.changeCursor(cursor);
            } else{
                // 在非Ui线程中，跳到Ui线程
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (contentAdapter != null) {
                            contentAdapter.changeCursor(cursor);
                        }
                    }
                });
            }
        }
    }

    /**
     * The empty override is set while a query is pending and cleared in onCursorLoaded.
     */
    @Override
    protected void startQuery() {
        if(contentAdapter != null){
            contentAdapter.setEmptyOverride(true);
        }
        if(emptyText!=null){
            emptyText.setText(R.string.str_empty);
        }
        super.startQuery();
    }

    @Override
    public void onCursorLoaded(Cursor cursor){
        if(cursor!=null){
            // dataLoaded is only ever set here, never cleared. With minCount 0, a single row is
            // enough.
            if(cursor.getCount()>minCount){
                dataLoaded = true;
            }
        }
        if(contentAdapter != null){
            contentAdapter.setEmptyOverride(false);
        }
        swapCursor(cursor);
        if(loadMore){
            loadMore = false;
            // With false, the pull-to-refresh override only hides loading and resets the mode; it
            // does not clear updating.
            onUpdateDone(0,false);
        }
        // On the first cursor, a refresh is requested unless the cache is usable. With a usable
        // cache, it is requested only when the network is connected or no data arrived. Loading is
        // hidden only on later cursors. A control that its caller loads requests nothing here.
        if(firstRequest){
            // Cleared first as well: a refresh may query again at once (CampusActivitiesControl's
            // startUpdate("0")), and that cursor must not ask for another refresh.
            firstRequest = false;
            if(!isRefreshOnInit()){
                hideLoading();
            }else if(!canUseCache()){
                requestRefresh();
            }else if(LoochaCookie.networkConnected){
                requestRefresh();
            }else if(!dataLoaded){
                requestRefresh();
            }
            firstRequest = false;
        }else{
            hideLoading();
        }
    }

    public View getFootView() {
        return null;
    }

    public View getHeadView() {
        return null;
    }

    /**
     * Whether reaching the end of the list loads the next page. Only the load-more subclasses
     * page, so a plain list does not.
     */
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    protected boolean shouldUseEmptyView() {
        return true;
    }

    protected int getEmptyString() {
        return R.string.str_loocha_load_no_data;
    }

    protected View getEmptyView() {
        return emptyText;
    }

    @Override
    public void setFragmentRef(Fragment fragment) {
        super.setFragmentRef(fragment);
        if (contentAdapter != null) {
            contentAdapter.setFragment(getFragment());
        }

    }

    public ListView getListContents() {
        return listView;
    }

    /**
     * setSelection is skipped on an empty list.
     */
    @Override
    public void scrollToTop() {

        if (listView != null && listView.getCount() > 0) {
            listView.setSelection(0);
        }
    }

    /** Keywords the list is filtered by: each query sends them as its selection arguments. */
    protected final List<String> searchKeywords = new ArrayList<String>();
    protected AsyncQueryListener queryCompleteListener;

    @Override
    public void resetSelectionArgs() {
        super.resetSelectionArgs();
        selectionArgs.addAll(searchKeywords);
    }

    /** Queries the list again, with the current keywords. */
    public void reload() {
        startQuery();
    }

    /** The page comes into view: it is built on first use and its list is loaded. */
    public void onLoadStart() {
        onResume();
    }

    /** The page goes out of view: its list stops following data changes until onLoadStart. */
    public void onLoadStop() {
        onPause();
    }

    /** Asks the server for the list again. */
    public void refresh() {
        requestRefresh();
    }

    public void setQueryCompleteListener(AsyncQueryListener listener) {
        this.queryCompleteListener = listener;
    }

    /** A count is shown only where a listener waits for it. */
    protected boolean shouldShowCount() {
        return queryCompleteListener != null;
    }

    /** Hands the row count of the loaded list to the listener. */
    protected void setCount(String count) {
        if (queryCompleteListener != null) {
            queryCompleteListener.onQueryComplete(count);
        }
    }
}
