/*
 * Shows a pull-to-refresh list of compete info records, read page by page from local storage
 * through TelecomZoneProcessor and refreshed from the server. load starts a local init read, and
 * when it completes a refresh follows if AccountManager.FORCE_REFRESH is set or no local rows were
 * found. refresh and scrolling onto the last row start cloud fetches on a LoadTask, and two
 * content observers reload a local page when stored data changes. The loading flag, pageIndex and
 * savedPageIndex are shared by these tasks, the scroll listener and the observers, and they keep
 * requests from overlapping. Subclasses change the record type, adapter, layout and header.
 */
package com.teltano.loochadroid.college.ui.control;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.TelecomZoneProcessor;
import com.teltano.loochadroid.provider.processor.requests.InfoProcessor;
import com.teltano.loochadroid.ui.adapter.BaseCursorAdapter;
import com.teltano.loochadroid.ui.adapter.WaterfallCursorAdapter;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.TaskUtils;

/**
 * 大专校园首页--找对象/对对碰
 */
public class MainSearchPkControl extends AbsMainPageControl {
    /**
     * Zero-based page of the list. It goes up when scrolling reaches the last row and is stepped
     * back when a load returns nothing.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private Uri currentUri = null;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private BaseCursorAdapter adapter;
    private ViewGroup container;
    private AbsListView.OnScrollListener scrollListener;
    private View footView;
    private Toast toast;
    private TextView loadingText;
    private View scrollToTopButton;
    /**
     * True while a load is in progress. While it is set, refresh returns early and scrolling does
     * not page, and only then does the cloud observer reload the local page.
     */
    private boolean loading = false;
    /**
     * Set once a local query returns at least one row and never reset here. It decides whether the
     * loading footer appears and whether the init load forces a refresh.
     */
    private boolean hasLocalData = false;
    /**
     * 标识是否等待服务端数据
     */
    private boolean waitingForData = false;
    /**
     * 保留载入数据之前的页码
     */
    private int savedPageIndex = 0;

    public MainSearchPkControl(Context context) {
        super(context);
    }

    public MainSearchPkControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cloud observer is registered only when currentUri is set, and initControl sets it just
     * before calling this. The refresh observer is registered in every case, and both also watch
     * descendant URIs.
     */
    private void registerObservers() {
        if (currentUri != null) {
            getContext().getContentResolver().registerContentObserver(currentUri, true, cloudObserver);
        }
        Logger.d("robin", "register waterfall observer home " + currentUri);
        getContext().getContentResolver().registerContentObserver(ProviderUris.URI_WATERFALL_REFRESH, true, localObserver);
    }

    /**
     * Drops the cursor and goes back to page 0, so the next scroll-triggered cloud load asks for
     * page 1.
     */
    @Override
    public void clearList() {
        if (listView != null) {
            listView.removeAllViewsInLayout();
        }
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        pageIndex = 0;
    }

    /**
     * Unregisters both observers before releasing the list, adapter and container, so later data
     * changes no longer trigger local reloads.
     */
    @Override
    public void destroy() {
        unregisterObservers();
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    private void unregisterObservers() {
        getContext().getContentResolver().unregisterContentObserver(cloudObserver);
        getContext().getContentResolver().unregisterContentObserver(localObserver);
    }

    @Override
    public void load() {
        // Reads the current page locally as the init load; when that completes, it decides whether
        // a cloud refresh follows.
        new LoadTask(LoadTask.LOAD_TYPE_LOCAL_INIT, pageIndex, pageSize).start(1, new Integer[]{});
    }

    /**
     * Closes the adapter's cursor before releasing the adapter. Unlike destroy, it leaves both
     * observers registered.
     */
    @Override
    public void release() {
        if (listView != null) {
            listView.setAdapter(null);
            listView.setRecyclerListener(null);
        }
        if (adapter != null) {
            if (adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
                adapter.getCursor().close();
            }
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void onPageSelected() {
    }

    protected int getCampusMainPageLayout() {
        return R.layout.college_layout_campus_main_search_pk_control;
    }

    @Override
    public boolean initControl() {
        super.initControl();
        // The base call always runs first. After this class has initialized, later calls return
        // false, and MainSearchDoubleControl relies on that to skip its own setup.
        if (isInitDone()) {
            return false;
        }
        Logger.d("MainSearchPkControl", "initControl");
        setInitDone(true);
        currentUri = ProviderUris.URI_WATERFALL_HOME;
        // Inflated into this view itself, so the findViewById calls here and in subclasses search
        // this layout.
        LayoutInflater.from(getContext()).inflate(getCampusMainPageLayout(), this, true);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        setupListView(this);

        // Held true until a load task completes, so no scroll paging or refresh can start before
        // then.
        loading = true;
        //如果滚动条到达数据的最后一条,则发起从服务端获取数据的请求
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Positions include the header and footer rows, so the scroll-to-top button
                    // appears once the last visible row is past position 5.
                    if (view.getLastVisiblePosition() > 5) {
                        scrollToTopButton.setVisibility(View.VISIBLE);
                    } else {
                        scrollToTopButton.setVisibility(View.INVISIBLE);
                    }
                    // Paging happens only when the list is idle on the very last position, which
                    // is the footer row, and no load is running. pageIndex is raised before the
                    // request, for example from 2 to 3.
                    if (!loading && view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadFromCloud(++pageIndex, pageSize);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        listView.setOnScrollListener(scrollListener);
        registerObservers();
        return true;
    }

    protected ListView getListView() {
        return listView;
    }

    public PullToRefreshListView getPullToRefreshListView() {
        return pullToRefreshListView;
    }

    public AbsListView.OnScrollListener getOnScrollListener() {
        return scrollListener;
    }

    private void setupListView(View rootView) {
        initPullToRefresh(rootView);
        if (getHeaderView() != null) {
            listView.addHeaderView(getHeaderView());
        }
        // The footer holds the loading text that showLoading and hideLoading toggle.
        listView.addFooterView(getFootView());
        adapter = createAdapter();
        listView.setAdapter(adapter);
        scrollToTopButton = rootView.findViewById(R.id.id_campus_waterfall_scroll_to_top);
        scrollToTopButton.setVisibility(View.INVISIBLE);
        scrollToTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTopButton.setVisibility(View.INVISIBLE);
                // Selecting position 0 jumps straight to the top without animating.
                listView.setSelection(0);
            }
        });
    }

    protected void initPullToRefresh(View view){
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.id_water_fall_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setHeaderDividersEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // refresh starts the fetch and the pull indicator closes at once; progress is
                // shown instead through the refresh status listener and the footer text.
                refresh();
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    protected BaseCursorAdapter createAdapter(){
        return new WaterfallCursorAdapter(getContext());
    }

    @Override
    public void refresh() {
        if (loading) {
            Logger.d("MainSearchPkControl", "isLoading return.");
            return;
        }
        // Saves the current page so that a refresh returning nothing can restore it, then fetches
        // page 0 from the cloud.
        savedPageIndex = pageIndex;
        pageIndex = 0;
        loading = true;
        startRefreshAnimation();
        loadFromCloud(0, pageSize);
    }

    public void startRefreshAnimation(){
        if (refreshStatusListener != null)
            refreshStatusListener.onRefreshStarted();
    }

    /**
     * Inflates a new footer on every call and points loadingText at it, so it is meant to be
     * called once, as setupListView does.
     */
    public View getFootView() {
        footView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_main_search_pk_footview, null);
        loadingText = (TextView) footView.findViewById(R.id.id_campus_waterfall_loading);
        return footView;
    }

    public View getHeaderView() {
        return null;
    }

    private void loadFromCloud(int page, int pageSize) {
        new LoadTask(LoadTask.LOAD_TYPE_CLOUD, page, pageSize).start(2, new Integer[]{});
    }

    private void loadFromLocal(int page, int pageSize) {
        new LoadTask(LoadTask.LOAD_TYPE_LOCAL, page, pageSize).start(1, new Integer[]{});
    }

    /**
     * Runs one load on a background task: a cloud fetch, a local page query or the local init
     * query, chosen by loadType. offset holds the page index passed in by callers, and limit holds
     * the page size.
     */
    protected class LoadTask extends TaskUtils.AsyncTaskBase<Integer, Void, Integer> {
        public static final int LOAD_TYPE_CLOUD = 1;
        public static final int LOAD_TYPE_LOCAL = 2;
        public static final int LOAD_TYPE_LOCAL_INIT = 3;
        private int loadType = LOAD_TYPE_CLOUD;
        private int offset, limit;

        public LoadTask(int loadType, int offset, int limit) {
            this.loadType = loadType;
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                if (loadType == LOAD_TYPE_CLOUD) {
                    // Page 0 fetches with flag "0" and any later page with "1". The page number
                    // itself is not passed, and the returned count reaches onPostExecute.
                    return offset == 0 ? TelecomZoneProcessor.getInstance().fetchCompeteInfo(AppContext.getAppContext(), "0", getCompeteInfoType()) : TelecomZoneProcessor.getInstance().fetchCompeteInfo(AppContext.getAppContext(), "1", getCompeteInfoType());
                } else if (loadType == LOAD_TYPE_LOCAL_INIT || loadType == LOAD_TYPE_LOCAL){
                    Cursor cursor = TelecomZoneProcessor.getInstance().queryCompeteInfo(AppContext.getAppContext(), String.valueOf(getCompeteInfoType()), offset, limit);
                    if (cursor == null) {
                        return 0;
                    }
                    // A non-empty page goes to the adapter through swapCursor, which takes over
                    // the cursor. An empty page is closed here and the page step is undone, for
                    // example pageIndex 3 back to 2.
                    if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                        hasLocalData = true;
                        swapCursor(cursor);
                        return cursor.getCount();
                    } else {
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                        cursor.close();
                        return 0;
                    }
                } else {
                    loading = false;
                    return InfoProcessor.getInstance().loadInfo(AppContext.getAppContext(), 7);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer offset) {
            // Once the hosting activity is finishing, no result is handled; the context is cast to
            // Activity for this check.
            if(getContext() == null
                    || ((Activity)getContext()).isFinishing()){
                return;
            }
            if (loadType == LOAD_TYPE_CLOUD) {
                Logger.d("MainSearchPkControl", "load from cloud complete");
                try {
                    // A count of zero or less means the fetch brought nothing, so the page step is
                    // undone and loading ends. A positive count leaves loading set until the cloud
                    // observer's local reload completes.
                    if (offset <= 0) {
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                        // A request for page 0 means a refresh found nothing, so the page the user was
                        // on is restored. For example, savedPageIndex 3 becomes pageIndex 3 again.
                        if (LoadTask.this.offset == 0) {
                            // For example, a refresh made from page 3 stores 3 in savedPageIndex
                            // and goes back to page 3 here.
                            pageIndex = savedPageIndex;
                            clearRefreshAnimation();
                        }
                        // Taken together, the two branches skip the no-data toast only when
                        // waitingForData is set and local data exists.
                        if (offset == 0 && !waitingForData) {
                            showToast(R.string.str_campus_activities_special_no_data).show();
                        } else if (!hasLocalData || !waitingForData) {
                            showToast(R.string.str_campus_activities_special_no_data).show();
                        }
                        hideLoading();
                        loading = false;
                    }
                    // Cleared after every cloud result, so only the first cloud result after the
                    // local init counts as awaited.
                    waitingForData = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(loadType == LOAD_TYPE_LOCAL_INIT || loadType == LOAD_TYPE_LOCAL){
                Logger.d("MainSearchPkControl", "complete local data loading");
                // Clearing loading first lets the refresh call below pass its own loading check.
                loading = false;
                clearRefreshAnimation();
                // Only the init load decides on a refresh: always with FORCE_REFRESH, otherwise
                // only when the local query found nothing.
                if (LOAD_TYPE_LOCAL_INIT == loadType) {
                    waitingForData = true;
                    if (AccountManager.FORCE_REFRESH) {
                        refresh();
                    } else {
                        if (!hasLocalData) {
                            refresh();
                        }
                    }
                }
            }
            super.onPostExecute(offset);
        }

        @Override
        protected void onPreExecute() {
            loading = true;
            // The footer's loading text appears for paging cloud fetches and for any load made
            // before local data has been seen.
            if ((loadType == LOAD_TYPE_CLOUD && offset > 0) || !hasLocalData){
                showLoading();
            }
            super.onPreExecute();
        }
    }
    /**
     * This list uses type 0; subclasses override it to read another type both from the cloud and
     * from local storage.
     */
    protected int getCompeteInfoType(){
        return 0;
    }
    /**
     * Posted to the handler because the query runs on the background task. If the adapter was
     * released in the meantime, the cursor is closed rather than left open.
     */
    private void swapCursor(final Cursor cursor) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    Logger.d("AdapterPkArea", "changeCursor and count is: " + cursor.getCount());
                    adapter.changeCursor(cursor);
                    hideLoading();
                } else {
                    cursor.close();
                }
            }
        });
    }

    private void showLoading() {
        loadingText.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingText.setVisibility(View.INVISIBLE);
    }

    private void clearRefreshAnimation() {
        if (refreshStatusListener != null) {
            Logger.d("MainSearchPkControl", "clear animation");
            refreshStatusListener.onRefreshFinished();
        }
    }

    /**
     * Reuses one Toast built on the application context and only changes its text, so repeated
     * messages replace each other; the caller has to call show.
     */
    public Toast showToast(int res) {
        if(toast == null) {
            toast = Toast.makeText(AppContext.getAppContext(), res, Toast.LENGTH_SHORT);
        }
        toast.setText(res);
        return toast;
    }

    /**
     * Created during construction, so it posts to the thread that built the view.
     */
    private Handler handler = new Handler();

    /**
     * Fires when data under currentUri changes. It reloads the current page locally only while a
     * load is pending, and that reload is what ends a successful cloud fetch.
     */
    private ContentObserver cloudObserver = new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loading)
                        loadFromLocal(pageIndex, pageSize);
                }
            });
        }
    };


    /**
     * A change under the waterfall refresh URI restarts the list from page 0, read locally,
     * regardless of any load in progress.
     */
    private ContentObserver localObserver = new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pageIndex = 0;
                    loadFromLocal(pageIndex, pageSize);
                }
            });
        }
    };

    private Animation rotateAnimation;
}
