/*
 * Shows a paged, pull-to-refresh waterfall grid of feed items that are read from a local content
 * provider cache and refreshed from the server. initControl inflates the layout, wires the pull
 * and scroll callbacks, registers a broadcast receiver and two content observers, and starts a
 * local read of page 0; onDetachControl undoes the registrations and cancels the tasks. Network
 * loads started by requestPage call the server loader and report only a status map. Items reach
 * the grid only through local loads, which turn cursor rows into WaterFallItem objects through
 * cursorToItem and pass them to addItems on the UI thread. pageIndex is shared by every path: at
 * page 0 the list is cleared before adding, later pages append, and an empty or failed load steps
 * it back by one.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.control.AbsMainPageControl;
import com.teltano.loochadroid.campuscloud.ui.control.PullToRefreshScrollview;
import com.teltano.loochadroid.college.ui.control.SubstituteView;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.impl.InfoProcessor;
import com.teltano.loochadroid.touch.DispatchTouchListener;
import com.teltano.loochadroid.touch.TouchDispatcher;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter;
import com.teltano.loochadroid.ui.widget.SubstituteScrollListener;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WaterFallView extends AbsMainPageControl {
    private static final String TAG = WaterFallView.class.getSimpleName();
    /**
     * Rows per page for both the server request and the local query; it is public and static, so
     * changing it affects every instance.
     */
    public static int pageSize = 20;

    private WaterFallGridView gridView;
    private PullToRefreshScrollview pullToRefresh;
    private WaterFallAdapter adapter;
    /**
     * Set by a pull-to-refresh gesture and cleared by whichever load task finishes next, which
     * then completes the pull animation.
     */
    private boolean refreshing = false;
    private View loadingView;
    private View emptyView;
    private int viewType;
    private TouchDispatcher touchDispatcher = new TouchDispatcher();
    /**
     * Page most recently requested; 0 means the next local result replaces the list and higher
     * values append. It steps back by one when a load returns nothing.
     */
    private int pageIndex = 0;
    /**
     * Running row counter used as each item's flowId; it starts at 0 and is incremented before
     * use, so the first item gets 1, and ids keep growing across pages and reloads.
     */
    private int loadedCount = 0;
    /**
     * Only the latest task of each kind is referenced; requestPage(0) can replace a running
     * network task, and onDetachControl cancels only the referenced ones.
     */
    private WaterFallView.LoadTask netLoadTask = null;
    private WaterFallView.LoadTask localLoadTask = null;

    public WaterFallView(Context context) {
        super(context);
    }

    public WaterFallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Selects the feed passed to the server loader and the local query, and the observed uri; it
     * must be set before initControl, because registerObservers reads it there.
     */
    public void setType(int type) {
        this.viewType = type;
    }

    protected Uri getRegisterObserverUri() {
        // type 11 is observed on its own content uri
        if (viewType == 11) {
            return ProviderUris.URI_CAMPUS_AGENDA;
        } else {
            return ProviderUris.URI_WATERFALL;
        }

    }

    private void registerNotifyReceiver() {
        // Listens app-wide for the waterfall notify action handled by notifyReceiver;
        // unregisterNotifyReceiver removes it in onDetachControl.
        IntentFilter oIntentFilter = new IntentFilter("com.teltano.loochadroid.broadcast.WATERFALL_NOTIFY");
        AppContext.getInstance().registerReceiver(notifyReceiver, oIntentFilter);
    }

    private void unregisterNotifyReceiver() {
        // Android throws when the receiver is not registered, for example on a second detach; the
        // exception is swallowed so the rest of the detach still runs.
        try {
            AppContext.getInstance().unregisterReceiver(notifyReceiver);
        } catch (Exception ex) {
        }
    }

    private void registerObservers() {
        // notifyDescendants is true, so changes under child uris also fire netObserver, which
        // re-reads the current page; homeObserver re-reads page 0.
        getContext().getContentResolver().registerContentObserver(getRegisterObserverUri(), true, netObserver);
        getContext().getContentResolver().registerContentObserver(ProviderUris.URI_SHOW_HOME_RESULT, true, homeObserver);
    }

    private void unregisterObservers() {
        getContext().getContentResolver().unregisterContentObserver(netObserver);
        getContext().getContentResolver().unregisterContentObserver(homeObserver);
    }

    @Override
    public boolean initControl() {
        super.initControl();
        Logger.debug("Test", "initControl id: " + controlId);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.layout_waterfall_view, this, true);

        //emptyView
        emptyView = findViewById(R.id.id_loocha_list_empty_view);
        RelativeLayout.LayoutParams emptyViewParams;
        // Sizing the empty view to the full screen height lets it fill the viewport inside the
        // scroll view when there are no items.
        if (emptyView != null) {
            emptyViewParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            emptyViewParams.height = getScreenHeight();
            emptyView.setLayoutParams(emptyViewParams);
        }

        //head bar
        substituteView = (SubstituteView) this.findViewById(R.id.empty_header);
        // The substitute header mirrors the real header only when a reference to it was passed in
        // and is still alive.
        if (originalViewRef != null && originalViewRef.get() != null) {
            substituteView.setOriginalView(originalViewRef.get());
        }
        touchDispatcher.setSubstituteView(substituteView);

        //pull refresh list
        pullToRefresh = (PullToRefreshScrollview) findViewById(R.id.waterfall_scroll);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LazyScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<LazyScrollView> refreshView) {
                // Marked so the next finished task calls onRefreshComplete; refreshData then
                // forces a network load of page 0.
                refreshing = true;
                refreshData();
            }
        });
        pullToRefresh.setPullYListener(new PullToRefreshBase.PullYListener() {
            // Makes onRefreshTriggered fire once per pull gesture instead of on every movement.
            private boolean loadTriggered = false;
            @Override
            public void onPullPercent(float progress) {
                // do nothing
            }

            @Override
            public void onPullY(int y) {
                // A negative y hides the substitute head bar; any other value shows it.
                if (y < 0) substituteScrollListener.setHideHeadBar(true);
                else substituteScrollListener.setHideHeadBar(false);

                int pullY = Math.abs(y);
                // Example: with headHeight 100 and y -30, pullY is 30 and hiddenBarHeight is 130,
                // which exceeds 100, so the first such call triggers a refresh; any nonzero y does
                // the same.
                int hiddenBarHeight = pullY + headHeight;
                if (headerListener != null) {
                    headerListener.onPull(pullY, hiddenBarHeight);
                    if (hiddenBarHeight > headHeight) {
                        if (!loadTriggered) {
                            loadTriggered = true;
                            headerListener.onRefreshTriggered();
                        }
                    }
                }

                // Only y == 0 makes hiddenBarHeight equal to headHeight, so the trigger rearms
                // once the pull returns to rest.
                if (hiddenBarHeight <= headHeight) {
                    this.loadTriggered = false;
                }
            }
        });


        //list:scroll view
        scrollView = (LazyScrollView) pullToRefresh.getRefreshableView();
        // fillViewport stretches short content to the viewport height, so the empty view shows at
        // full size.
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.getView();
        touchDispatcher.setHeaderListener(headerListener);
        scrollView.setDispatchOnTouchListener(touchDispatcher);
        scrollView.setOnScrollListener(new OnLazyScrollListener() {

            @Override
            public void onTop() {
                Logger.debug("LazyScroll", "Scroll to top");
            }

            @Override
            public void onScroll() {
            }

            @Override
            public void onBottom() {
                // Reaching the bottom asks for pageIndex + 1; requestPage ignores the call while
                // any load is still running.
                loadNextPage();
            }

            @Override
            public void onScrollChanged(int vertical, int horizontal, int oldVertical, int olderHorizontal) {

                // Lets the grid react to the outer scroll position, since the grid sits inside
                // this scroll view.
                if (gridView != null) gridView.onParentScroll();
            }

            @Override
            public void onScrollStopped() {
            }
        });

        substituteScrollListener = new SubstituteScrollListener(substituteView);
        if (headerAttached) {
            substituteScrollListener.setHeaderListener(headerListener);
        }
        scrollView.setOnScrollListener(substituteScrollListener);

        // waterfall grid view
        gridView = (WaterFallGridView) findViewById(R.id.id_water_fall_gridview);
        gridView.setScrollView(scrollView);
        adapter = new WaterFallAdapter(getContext(), gridView, getFragment());
        adapter.setDisplayMode(0);
        adapter.setSourceType(0);
        gridView.setAdapter(adapter);

        //loading view
        loadingView = findViewById(R.id.id_campus_waterfall_loading);

        // register receiver & local load
        registerNotifyReceiver();
        registerObservers();
        // highPriority is true, so the cached page 0 is read even if a network task is already
        // running.
        startLocalLoad(0, true);
        return true;
    }

    @Override
    public void release() {
        if (gridView != null) {
            // After release the adapter is null, so posted addItems runnables, the receiver and
            // onShow skip their work.
            gridView.setAdapter(null);
            gridView.destroy();
            gridView = null;
        }

        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
    }

    @Override
    public void finishRefresh() {
        if (pullToRefresh != null) pullToRefresh.onRefreshComplete();
        if (pageListener != null) pageListener.onRefreshFinished();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Redraws existing items when the page becomes visible; an empty list is left as it is.
        if (adapter != null && adapter.getItems().size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onPauseControl() {
        if (gridView != null) gridView.onPause();
    }

    @Override
    public void onDetachControl() {
        if (adapter != null) {
            // Order of teardown: drop the items, stop broadcasts and observer callbacks, then
            // cancel both loaders.
            adapter.clear();
        }
        unregisterNotifyReceiver();
        unregisterObservers();
        if (netLoadTask != null) {
            netLoadTask.cancel(true);
            netLoadTask = null;
        }
        if (localLoadTask != null) {
            localLoadTask.cancel(true);
            localLoadTask = null;
        }
    }

    @Override
    public void setTouchListener(DispatchTouchListener listener) {
        super.setTouchListener(listener);
        // The dispatcher installed on the scroll view also forwards touches to this listener.
        touchDispatcher.setTouchListener(listener);
    }

    @Override
    public void refreshData() {
        // Page 0 bypasses the running check in requestPage, so a refresh always starts a new
        // network load.
        requestPage(0);
        if (pageListener != null) pageListener.onLoadStarted();
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    public void updateFromResult(int requestCode, int resultCode, Intent data) {
        // Results other than request code 22 with RESULT_OK are ignored. A missing flowId extra
        // reads as 0, which matches no item, because flowIds start at 1.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            int flowId = data.getIntExtra("flowId", 0);
            String praiseCount = data.getStringExtra("praise_count");
            String commentCount = data.getStringExtra("comment_count");
            String shareCount = data.getStringExtra("share_count");
            List<WaterFallItem> list = adapter.getItems();
            int size = list.size();
            // Linear search that stops at the first item with this flowId; the three counts are
            // copied as the strings returned.
            for (int i = 0; i < size; i++) {
                WaterFallItem item = list.get(i);
                if (flowId == item.getFlowId()) {
                    item.setPraiseCount(praiseCount);
                    item.setCommentCount(commentCount);
                    item.setShareCount(shareCount);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void addItems(final List<WaterFallItem> items) {
        // Called from doInBackground, so the adapter work is posted to the UI thread; pageIndex is
        // read when the runnable runs, not when the rows were read.
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    // Page 0 means a fresh list: old items and their images are removed before the
                    // new page is added, and the head bar is hidden if the real header has
                    // scrolled further above the top than the hidden bar height.
                    if (pageIndex == 0) {
                        adapter.clear();
                        gridView.clearImages();//remove old images
                        if (getRealHeadViewTop() < -getHiddenBarHeight()) {
                            hideHeadBar();
                        }
                        // A queued reload runs once, after the list has been cleared for page 0.
                        if (pendingReload) {
                            pendingReload = false;
                            reloadData();
                        }
                    }
                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();
                    // The grid's height changes with the item count, so the enclosing scroll view
                    // must lay out again.
                    scrollView.requestLayout();
                }
            }
        });
    }

    /**
     * Builds one item from the cursor's current row without moving the cursor; pos becomes the
     * flowId. Every column read here except _flag must be present in the cursor, and rows with
     * neither a usable image size nor stationery yield null.
     */
    public static WaterFallItem cursorToItem(Cursor oCursor, int pos) {
        WaterFallItem oItem = null;
        String title = oCursor.getString(oCursor.getColumnIndex("_title"));
        String label = oCursor.getString(oCursor.getColumnIndex("_label"));
        String src = oCursor.getString(oCursor.getColumnIndex("_image"));
        String h = oCursor.getString(oCursor.getColumnIndex("_image_h"));
        String w = oCursor.getString(oCursor.getColumnIndex("_image_w"));
        String commentCount = oCursor.getString(oCursor.getColumnIndex("_comment"));
        String praiseCount = oCursor.getString(oCursor.getColumnIndex("_praised"));
        String authorId = oCursor.getString(oCursor.getColumnIndex("_publisher_id"));
        String avatar = oCursor.getString(oCursor.getColumnIndex("_publisher_avatar"));
        String name = oCursor.getString(oCursor.getColumnIndex("_publisher_name"));
        String authorType = oCursor.getString(oCursor.getColumnIndex("_publisher_type"));
        String time = oCursor.getString(oCursor.getColumnIndex("_publisher_time"));
        int srcH = oCursor.getInt(oCursor.getColumnIndex("_src_h"));
        int srcW = oCursor.getInt(oCursor.getColumnIndex("_src_w"));

        // A missing or non-numeric time falls back to 0 and is still formatted.
        long longTime = 0;
        try {
            longTime = Long.parseLong(time);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String strTime = DateUtil.formatTimeAgo(AppContext.getInstance(), longTime);

        String infoId = oCursor.getString(oCursor.getColumnIndex("_info_id"));
        String code = oCursor.getString(oCursor.getColumnIndex("_code"));
        String codeType = oCursor.getString(oCursor.getColumnIndex("_code_type"));
        String url = oCursor.getString(oCursor.getColumnIndex("_large_image"));
        int messageNum = oCursor.getInt(oCursor.getColumnIndex("_extra_type"));
        String status = oCursor.getString(oCursor.getColumnIndex("_pk_status"));
        String score = oCursor.getString(oCursor.getColumnIndex("_total_score"));
        String owner = oCursor.getString(oCursor.getColumnIndex("_owner_id"));
        String infoArea = oCursor.getString(oCursor.getColumnIndex("_info_area"));
        String stationery = oCursor.getString(oCursor.getColumnIndex("_stationery_name"));
        String stationeryFontSize = oCursor.getString(oCursor.getColumnIndex("_stationery_font_size"));
        String stationeryTextColor = oCursor.getString(oCursor.getColumnIndex("_stationery_text_color"));
        int columnIndex = oCursor.getColumnIndex("_message_flag");
        int messageFlag = oCursor.getInt(columnIndex);
        long videoScheduledStartTime = oCursor.getLong(oCursor.getColumnIndex("_video_schedule_start_time"));
        int flagColumn = oCursor.getColumnIndex("_flag");
        // _flag is optional; a cursor without that column yields "0".
        String flag = flagColumn == -1 ? "0" : oCursor.getString(flagColumn);
        String pairNumber = oCursor.getString(oCursor.getColumnIndex("_pair_number"));
        String isPair = oCursor.getString(oCursor.getColumnIndex("_is_pair"));
        String webLink = oCursor.getString(oCursor.getColumnIndex("_web_link"));

        oItem = new WaterFallItem();
        oItem.setInfoId(infoId);
        oItem.setFlag(flag);
        oItem.setCode(code);
        oItem.setCodeType(parseCodeType(codeType));
        oItem.setPublisherId(authorId);
        oItem.setPublisherType(authorType);
        oItem.setLargeImage(url);
        oItem.setInfoArea(infoArea);
        oItem.setMessageFlag(messageFlag);
        oItem.setVideoScheduleStartTime(videoScheduledStartTime);
        oItem.setPairNumber(pairNumber);
        oItem.setIsPair(isPair);
        // Stationery is attached only when a name is present; the font size and text color columns
        // are used only in that case.
        if (StringUtils.isNotEmpty(stationery)) {
            oItem.setStationeryStyle(StationeryParser.parse(stationery));
            Stationery stationeryObj = new Stationery(stationery);
            stationeryObj.setFontSize(stationeryFontSize);
            stationeryObj.setTextColor(stationeryTextColor);
            oItem.setStationery(stationeryObj);
        }
        oItem.setFlowId(pos);

        int width = 0;
        int height = 0;
        ArrayList<ItemImage> images = new ArrayList<ItemImage>();
        ItemImage imgSrc = new ItemImage();
        if (!StringUtils.isEmpty(src)) {
            imgSrc.setUrl(src);
            // Sizes are taken only when both are present and neither is "0" or "-1"; otherwise
            // width and height stay 0. Example: w "300" with h "-1" leaves both at 0.
            if (!StringUtils.isEmpty(w) && !"0".equals(w) && !"-1".equals(w) &&
                    !StringUtils.isEmpty(h) && !"0".equals(h) && !"-1".equals(h)) {
                width = Integer.parseInt(w);
                height = Integer.parseInt(h);
            }
        } else {
            imgSrc.setUrl(null);
        }
        // items with neither an image size nor a stationery are skipped
        if (width <= 0 && oItem.getStationeryStyle() == null) return null;

        // An item kept for its stationery alone still gets one image entry, with width and height
        // 0, and a null url when _image was empty.
        imgSrc.setWidth(width);
        imgSrc.setHeight(height);
        imgSrc.setSourceHeight(srcH);
        imgSrc.setSourceWidth(srcW);
        images.add(imgSrc);
        oItem.setImages(images);
        // An empty title becomes "" and empty counts become "0", so these fields are not left
        // empty for the adapter.
        title = StringUtils.isEmpty(title) ? "" : title;
        oItem.setTitle(title);
        oItem.setLabel(label);
        commentCount = StringUtils.isEmpty(commentCount) ? "0" : commentCount;
        oItem.setCommentCount(commentCount);
        praiseCount = StringUtils.isEmpty(praiseCount) ? "0" : praiseCount;
        oItem.setPraiseCount(praiseCount);
        oItem.setPublisherAvatar(avatar);
        oItem.setPublisherName(name);
        oItem.setPublishTime(strTime);
        oItem.setExtraType(messageNum);
        int nStatus = 0;
        // Empty status and score become 0; non-empty values go through Integer.parseInt.
        if (!StringUtils.isEmpty(status)) {
            nStatus = Integer.parseInt(status);
        }
        oItem.setPkStatus(nStatus);
        int nScore = 0;
        if (!StringUtils.isEmpty(score)) {
            nScore = Integer.parseInt(score);
        }
        oItem.setTotalScore(nScore);
        oItem.setOwnerId(owner);

        // serverId is read back from the finished item to look up its cached timestamp, and every
        // item built here is flagged as coming from local data.
        String serverId = oItem.getServerId();
        String timestampe = InfoProcessor.getInstance().getTimestamp(serverId);
        oItem.setTimestamp(timestampe);
        oItem.setFromLocal(true);

        oItem.setWebLink(webLink);
        return oItem;
    }

    /**
     * Maps the stored code type string to 0, 1 or 2; a null or unknown string gives 0, the same as
     * news.
     */
    private static int parseCodeType(String codeType) {
        if ("code_type_news".equals(codeType)) {
            return 0;
        } else if ("code_type_spacemessage".equals(codeType)) {
            return 1;
        } else if ("code_type_space_challenge".equals(codeType)) {
            return 2;
        } else
            return 0;
    }

    public int getQueryStartPos() {
        // Offset for the local query: 0 on page 0, so the cache is read from the start, and
        // otherwise the number of items already shown, so the query begins after them. Example: 40
        // items shown while on page 2 gives offset 40.
        int startPos = 0;
        if (pageIndex != 0 && adapter != null && adapter.getItems() != null) {
            startPos = adapter.getItems().size();
        }
        return startPos;
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        requestPage(pageIndex + 1);
    }

    private boolean isNetLoadRunning() {
        // A task counts as running until its status is FINISHED.
        return netLoadTask != null && netLoadTask.getStatus() != TaskUtils.AsyncTaskBase.Status.FINISHED;
    }

    private boolean isLocalLoadRunning() {
        return localLoadTask != null && localLoadTask.getStatus() != TaskUtils.AsyncTaskBase.Status.FINISHED;
    }

    /**
     * 请求网络加载新的数据
     * @param pageNo page to load, 0 reloads from the first page
     */
    private void requestPage(int pageNo) {
        // Page 0 always starts a network load, even over a running one; any other page waits until
        // neither a network nor a local load is running, so repeated onBottom calls do not skip
        // pages.
        if (pageNo == 0 || (!isNetLoadRunning() && !isLocalLoadRunning())) {
            pageIndex = pageNo;
            netLoadTask = new WaterFallView.LoadTask(true);
            // The network task runs with priority 2, and the local task with 1.
            netLoadTask.executeWithPriority(2, pageNo);
        }
    }

    /**
     * 请求获取本地缓存并准备显示
     * @param pageNo page to read from the local cache
     */
    private void requestLocalPage(int pageNo) {
        startLocalLoad(pageNo, false);
    }

    private void startLocalLoad(int pageNo, boolean highPriority) {
        // Never starts a second local load; without highPriority it also yields to a running
        // network load.
        if ((highPriority || !isNetLoadRunning()) && !isLocalLoadRunning()) {
            localLoadTask = new WaterFallView.LoadTask(false);
            localLoadTask.executeWithPriority(1, pageNo);
        }
    }

    /**
     * One class serves both loads: the network variant calls the server loader and returns its
     * status map, while the local variant reads the cache, posts items and returns null.
     */
    private class LoadTask extends TaskUtils.AsyncTaskBase<Integer, Void, HashMap<String, String>> {
        private boolean fromNetwork = false;
        /**
         * Set only by a local load that found rows, so it stays false for network tasks.
         */
        private boolean hasData = false;
        private List<WaterFallItem> items;

        public LoadTask(boolean isNetwork) {
            this.fromNetwork = isNetwork;
        }

        @Override
        protected void onPreExecute() {
            // Each load shows the loading view; the local branch of onPostExecute hides it, while
            // the network branch hides it only when it shows a toast.
            if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected HashMap<String, String> doInBackground(Integer... params) {
            HashMap<String, String> map = null;
            items = null;
            int pageNo = params[0];
            if (fromNetwork) {
                // The server call receives the page size and a first-page flag; pageNo itself is
                // used only for that flag.
                map = InfoProcessor.getInstance().loadFromServer(AppContext.getInstance(), viewType, String.valueOf(pageSize), pageNo == 0 ? true : false);
            } else {
                //加载本地数据
                Logger.debug(TAG, "load data from local");
                // The query already starts at getQueryStartPos and asks for pageSize rows.
                Cursor oCursor = InfoProcessor.getInstance().query(AppContext.getInstance(), viewType, null, getQueryStartPos(), pageSize);
                if (oCursor != null) {
                    if (oCursor.moveToFirst() && oCursor.getCount() >= 1) {
                        hasData = true;
                    } else {
                        // An empty result steps pageIndex back on the UI thread, so the same page
                        // is requested again on the next bottom reach.
                        WaterFallView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pageIndex > 0) {
                                    pageIndex--;
                                }
                            }
                        });
                    }
                    // startpos only counts rows: the loop reads at most pageSize rows, and none
                    // once pageSize * pageNo reaches 10000. Example: with pageSize 20 and pageNo
                    // 2, rows are read while startpos runs from 40 to 59.
                    int startpos = pageSize * pageNo;
                    items = new ArrayList<WaterFallItem>();
                    while (!oCursor.isAfterLast() && startpos < pageSize * (pageNo + 1) && startpos < 10000) {
                        loadedCount++;
                        // Rows rejected by cursorToItem still use up a flowId and a place in the
                        // page.
                        WaterFallItem oItem = cursorToItem(oCursor, loadedCount);
                        if (oItem != null) items.add(oItem);
                        startpos++;
                        oCursor.moveToNext();
                    }
                    oCursor.close();
                    // Even an empty list is handed over, so a page 0 read with no rows still
                    // clears the grid.
                    addItems(items);
                }
            }
            return map;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            // Whichever task ends first completes a pending pull refresh.
            if (pullToRefresh != null && refreshing) {
                refreshing = false;
                pullToRefresh.onRefreshComplete();
            }
            if (fromNetwork) {
                if (pageListener != null) pageListener.onRefreshFinished();

                if (result != null) {
                    int id = -1;
                    // The status map is checked in order: network error, everything loaded, then
                    // an item count of zero; a non-numeric count is logged and gives no message.
                    if (result.containsKey("name_waterfall_net_err")) {
                        id = R.string.network_error_try_later;
                    } else if (result.containsKey("name_waterfall_loaded_all")) {
                        id = R.string.pull_up_loaded_all;
                    } else {
                        String count = result.get("name_waterfall_item_count");
                        try {
                            if (!StringUtils.isEmpty(count) && Integer.parseInt(count) == 0) {
                                id = R.string.str_campus_activities_special_no_data;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // hasData is false for network tasks, so a matched status always shows its
                    // toast, hides the loading view and steps pageIndex back. Example: with
                    // pageIndex 3 and everything loaded, it becomes 2, so the next bottom reach
                    // asks for page 3 again.
                    if (!hasData && id != -1) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                        Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                loadingView.setVisibility(View.INVISIBLE);
                Logger.debug(TAG, "complete local data loading");
                // After a local load, the empty view shows when the adapter holds no items and is
                // hidden otherwise.
                if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) emptyView.setVisibility(View.GONE);
                else emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while the adapter exists. A known infoId is removed and the grid redrawn;
            // otherwise the force_refresh_waterfall extra reloads page 0 from the cache, which is
            // skipped while a network load runs.
            if ("com.teltano.loochadroid.broadcast.WATERFALL_NOTIFY".equals(intent.getAction())) {
                if (adapter != null) {
                    String infoId = intent.getStringExtra("infoId");
                    if (adapter.removeItem(infoId)) {
                        gridView.clearImages();
                        adapter.notifyDataSetChanged();
                        scrollView.requestLayout();
                    } else if (intent.getBooleanExtra("force_refresh_waterfall", false)) {
                        requestLocalPage(0);
                    }
                }
            }
        }
    };

    /**
     * After the observed feed uri changes, re-reads the current page from the cache; the work is
     * posted to handler, so it runs on that handler's thread.
     */
    private ContentObserver netObserver = new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            Logger.debug("robin", "observer home changed.");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestLocalPage(pageIndex);
                }
            });
        }
    };

    /**
     * A change to the show-home-result uri reloads page 0 from the cache, which replaces the whole
     * list.
     */
    private ContentObserver homeObserver = new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            Logger.debug("robin", "observer show home result.");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestLocalPage(0);
                }
            });
        }
    };
}
