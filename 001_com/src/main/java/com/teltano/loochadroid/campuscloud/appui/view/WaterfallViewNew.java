/*
 * Shows a feed of cards in a pull-to-refresh staggered grid, mixes advert cards into it, and sends
 * each tap to the matching detail, profile or function screen. Pages arrive from the presenter
 * through showCursor and go to WaterfallAdapter.setData. setData replaces or appends the items,
 * may insert an ad from instance 515 at a server-set position, and then queues one randomly chosen
 * hot advert. A scroll listener asks the presenter for the next page. The loadingMore flag stops
 * repeat requests until showCursor clears it. The adapter's item list, adOffset and the shared
 * adService field are changed both by binding and by asynchronous ad callbacks, so the indices
 * passed to the insertion notifications depend on the list's current size and on whether a header
 * is present.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.campuscloud.appui.view.callback.Dismissible;
import com.teltano.loochadroid.campuscloud.appui.view.callback.LoadListener;
import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.framework.WeakHolder;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusFunnyTest;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.appui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActHomeGroupMessageDetail;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BasePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomePresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WaterfallPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertiseListView;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.campuscloud.task.UpdateChecker;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.statistic.ModelProvider;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.adapter.HeaderFooterAdapter;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.widget.MicroVideoView;
import com.teltano.loochadroid.ui.widget.WrapStaggeredGridLayoutManager;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The presenter type is fixed as BasePresenter2<Object, AdvertiseListView>, so pages reach this
 * view as an untyped Object and are cast in showCursor. Several callback interfaces are
 * implemented with empty bodies or constant results, which the views that host this feed receive
 * unchanged.
 */
public class WaterfallViewNew extends PullToRefreshLayout<BasePresenter2<Object, AdvertiseListView>, RecyclerView>
		implements View.OnClickListener, Dismissible,
        ChatItemListener, LoadListener, NoticeTabView, AdvertiseListView,
        ModelProvider,
        HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener {

    /**
     * Assigned in getPullToRefreshBase. The adapter reads it to compute cell widths from its
     * measured width and span count, and to find the last visible position when it places appended
     * adverts.
     */
    public PullToRefreshRecyclerView listView;
    /**
     * Created in getPullToRefreshBase and null before that. setFooterView, getLastItemId,
     * getLastPosition, getData and updateItem check it for null, but getDataCount, appendAdverts,
     * containsItem, removeItems and showCursor assume it exists.
     */
    WaterfallAdapter adapter;
    /**
     * Overlay badge bitmaps are decoded from resources the first time their getter runs and then
     * reused by every cell for as long as this view lives.
     */
    private Bitmap videoBitmap;
    private Bitmap gifBitmap;
    private Bitmap musicBitmap;
    private Bitmap voiceBitmap;
    private Bitmap doubleBitmap;
    private Bitmap bonusBitmap;
    private Bitmap pkLogBitmap;
    private Bitmap pairBollBitmap;
    private Bitmap liveBitmap;
    /**
     * The ad instance resolved most recently by loadHotAdvert or bindMedia. bindAdInfo records
     * impressions through whatever instance is stored here when an ad callback arrives.
     */
    private AdInterface adService ;
    /**
     * When true, the header carries the ad carousel and the function view; onCancel also returns
     * this value. Only the boolean constructor can set it to false.
     */
    protected boolean showTopView = true;

    /**
     * Created on the first long press that is allowed to show a menu, then reused for later menus.
     */
    private AdminActionMenu actionDialog;
    /**
     * Read only while binding, so a change shows on cells as they are rebound; the setter does not
     * notify the adapter.
     */
    private boolean showDelete = false;
    /**
     * Changes the long-press menu actions, hides the menu for live, advert, nearby and
     * fall-in-love items, picks the school topic icon and title, and lets topic cards use the
     * bufData video field as their title.
     */
    private boolean fromHomeHot = false;
    /**
     * Used in the scroll test: a page is requested when fewer than this many items lie past the
     * last visible position.
     */
    private int prefetchCount = 10 ;
    /**
     * Set to true just before loadMoreData is called and cleared by every showCursor call, whether
     * the page had data or not. While it is true, further scroll requests and pull-down refreshes
     * are ignored.
     */
    private boolean loadingMore = false ;
    /**
     * A value of 0 turns on the activity tag and the activity routing branches in openDetail. A
     * value of 0 or 1 marks detail intents as home space.
     */
    private int fromWhere = 0;

    public WaterfallViewNew(Context context) {
        super(context);
    }

    public WaterfallViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterfallViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Adds a header only when showTopView is true. The header's carousel is given ad position 2,
     * and the function view's presenter is added as a sub-presenter of this view's presenter. This
     * needs adapter and getPresenter() to be non-null by this point, and both are set in
     * getPullToRefreshBase.
     */
    public WaterfallViewNew(Context context, boolean showTopView) {
        super(context);
        this.showTopView = showTopView;
        if(showTopView){
            LayoutInflater inflater = LayoutInflater.from(context);
            View headerView = inflater.inflate(R.layout.layout_waterfall_top,null);
            topAdView = (AdViewNew) headerView.findViewById(R.id.id_waterfall_top_adview);
            topAdView.setAdvPosition(ConvertUtil.stringToInt("2"));
            topAdView.setPagerNumberVisible(true);
            topFuncView = (NativeFuncView) headerView.findViewById(R.id.id_waterfall_top_func);
            getPresenter().addSubPresenter(topFuncView.getPresenter());
            adapter.addHeader(headerView);
        }
    }

    /**
     * Takes effect only for cells bound after the call; already visible cells keep their delete
     * icon state until they are rebound.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    /**
     * Like setShowDelete, this does not rebind visible cells. Set it before data is shown so that
     * titles, icons and menus agree.
     */
    public void setFromHomeHot(boolean fromHomeHot){
        this.fromHomeHot = fromHomeHot;
    }

    /**
     * BOTH lets the base class react to a pull from either end of the list.
     */
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    /**
     * Builds the list in a fixed order. It first sets the grid layout manager with the column
     * count from resources, then creates the adapter and adds the spacing decoration (2dp sides,
     * 3dp vertical, with the bottom doubled to 6dp). It then attaches the adapter, creates the
     * presenter and finally installs the prefetch scroll listener. The listener calls
     * getPresenter(), so the presenter has to be set before any scroll event arrives.
     */
    protected PullToRefreshBase<RecyclerView> getPullToRefreshBase() {

        listView = (PullToRefreshRecyclerView)this.findViewById(R.id.id_list);
        int span = getContext().getResources().getInteger(R.integer.grid_cols);
        StaggeredGridLayoutManager layoutManager = new WrapStaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL);
        listView.getRefreshableView().setLayoutManager(layoutManager);
        adapter = new WaterfallAdapter(this.getContext());
        listView.getRefreshableView().addItemDecoration(new SpacingDecoration(ConvertUtil.convertDpToPixel(2.0f), ConvertUtil.convertDpToPixel(3.0f)));
        listView.getRefreshableView().setAdapter(adapter);
        setPresenter(createPresenter());
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: last visible 45, 50 items. 45 % 10 = 5 > 2 and 50 < 55, so a page is
                // requested. At 40 (40 % 10 = 0) or 41 or 42 nothing happens, so a request can
                // only start when the last visible position is 3 to 9 within a block of ten. The
                // item count comes from the layout manager, so it includes the header and footer
                // rows.
                int last = listView.getLastVisiblePosition();
                if(last% prefetchCount >2 && listView.getRefreshableView().getLayoutManager().getItemCount() < listView.getLastVisiblePosition()+ prefetchCount && !loadingMore){
                    // The flag is raised before the request so that the scroll events that follow,
                    // before showCursor delivers the page, do not send duplicate loadMoreData
                    // calls.
                    loadingMore = true;
                    getPresenter().loadMoreData();
                }
            }
        });
        listView.getRefreshableView().setBackgroundColor(Color.parseColor("#f5f5f5"));

        return listView;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
    	// A pull-down is ignored while a load-more request is outstanding. The refresh would clear
    	// the list, and the pending page would then be appended to the new data.
    	if(!loadingMore)
    		super.onPullDownToRefresh(refreshView);
    }

    /**
     * Subclasses can supply another presenter. The double-tap handler only sends requests when the
     * presenter is a HomePresenter3 or a WaterfallPresenter2.
     */
    public BasePresenter2<Object, AdvertiseListView> createPresenter() {
        return new HomePresenter3();
    }

    /**
     * The inflated layout must contain a PullToRefreshRecyclerView with id id_list, because
     * getPullToRefreshBase looks it up and casts it.
     */
    protected int getLayoutResourceId() {
        return R.layout.layout_pulltorefresh_recycleview;
    }

    public void setAdViewVisiable(boolean visible){
        // topAdView exists only when the header was built, so without a header this call does
        // nothing.
        if(topAdView!=null){
            topAdView.setVisibility(visible?VISIBLE:GONE);
        }
    }


    public void setAdvertise(List<CacheAdverInfo> result) {
        // A null or empty result leaves the carousel's current ads in place rather than clearing
        // them.
        if(result!=null && !result.isEmpty()) {
            if(topAdView!=null){
                topAdView.setAdDatas(result);
            }
        }
    }

    public int getDataCount() {
        // Counts only feed items, inserted advert cards included, and never the header or footer
        // row.
        return adapter.getDataCount2();
    }

    @Override
    public boolean onCancel() {
        // Returns showTopView, so the answer depends only on how the view was constructed.
        return this.showTopView;
    }

    @Override
    public void appendAdverts(List<CacheHotAdvert> result) {
        // Replaces the hot advert pool. If a setData call came earlier while the pool was empty,
        // this also inserts the advert that call queued.
        adapter.setHotAdverts(result);
    }

    @Override
    public void onPause() {
        // The function view is paused before the base class, and the carousel's adapter is paused
        // and its auto-scroll stopped after it.
        if(topFuncView!=null){
            topFuncView.onPause();
        }
        super.onPause();
        if (showTopView && topAdView!=null&&topAdView.getAdAdapter() != null) {
            topAdView.getAdAdapter().pause();
            topAdView.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        // The base class is destroyed first. The header views are released afterwards and only if
        // the header was built.
        super.onDestroy();
        if(topAdView != null){
            topAdView.release();
        }
        if(topFuncView!=null){
            topFuncView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(topFuncView!=null){
            topFuncView.onResume();
        }
    }

    @Override
    public void dismiss() {
        // Asks the presenter to refresh and raises needsRefresh, which isDismissed then reports.
        getPresenter().refreshData();
        this.needsRefresh = true;
    }

    @Override
    public boolean isDismissed() {
        return needsRefresh;
    }


    /**
     * Holds the feed items and the advert cards mixed into them, all in one list. A list index is
     * one less than the adapter position whenever a header is set, so every notify call below adds
     * 1 when getHeader() is non-null. Cards carry their item as a view tag so that clicks never
     * depend on positions.
     */
    class WaterfallAdapter extends HeaderFooterAdapter{
        List<CacheWaterfall> items;
        private List<CacheHotAdvert> hotAdverts;
        /**
         * Raised when setData finds the hot advert pool empty. The next setHotAdverts call clears
         * it and inserts one advert.
         */
        private boolean hotAdvertPending = false;
        /**
         * Makes sure the asynchronous callback for the instance-515 ad inserts at most one card
         * per refresh request, even if it fires more than once.
         */
        private boolean alibabaInserted = false;
        /**
         * The card inserted by the last successful instance-515 load, kept so that an append can
         * put it back if it is no longer in the list.
         */
        private CacheWaterfall alibabaItem;
        private boolean alibabaLoading = false;

        public WaterfallAdapter(Context context){
            this.context = context;
            items = new ArrayList<>();
            hotAdverts = new ArrayList<>();
        }

        public void addFooterView(View view){
            setFooter(view);
            notifyDataSetChanged();
        }

        /**
         * hasData is the append flag from setData. On append, the kept card is re-inserted,
         * without its own notification, at alibabaPosition - 1 when the list is longer than
         * alibabaPosition, and otherwise at the end. On refresh, the state is reset and a new ad
         * is requested from instance 515, using the current time in milliseconds as the request
         * id.
         */
        private void insertAlibabaAd(boolean hasData){
            if(hasData){
               if(alibabaItem!=null && !items.contains(alibabaItem)) {
                   if(items.size()>ServerSetting.getServerSetting().alibabaPosition){
                       items.add(ServerSetting.getServerSetting().alibabaPosition -1 ,alibabaItem);
                   }else{
                       items.add(alibabaItem);
                   }
               }
            }else{
                alibabaLoading = false;
                alibabaItem= null;
                alibabaInserted = false;
                // The timestamp is the request id. It comes back as adID and becomes the card's
                // infoId, and bindMedia later finds the loaded ad under that infoId.
                final long adId = System.currentTimeMillis();
                final AdInterface adService = AdManager2.getInstance().getAdInstance(515);
                String adUrl = LoochaCookie.getReportAdvertServerAddress();
                adService.loadAd(getContext(), adId, 3, LocationInfo.getCachedLocation(), new AdLoadListener() {
                    @Override
                    public void onAdLoadSuccess(AdInfo adInfo, long adID) {
                        // The placeholder uses codeType 5 and messageType 3102, the same codes as
                        // the hot advert cards, with a fixed 640x360 size so that the cell height
                        // can be computed before any image loads. ownerId is set to 515 so that
                        // bindMedia resolves the same ad instance.
                        final CacheWaterfall item = new CacheWaterfall();
                        item.setCodeType(5);
                        item.setMessageType(3102);
                        item.ownerId = String.valueOf(515);
                        item.setImageW(640);
                        item.setImageH(360);
                        item.setInfoId(adID);
                        // A card equal to one already listed, or a second callback after one
                        // insertion, is dropped.
                        if(items.contains(item) || alibabaInserted){
                            return;
                        }
                        alibabaInserted = true;
                        // Example: alibabaPosition 5 and 20 items. The card goes to list index 4,
                        // which is adapter position 5 with a header or 4 without one.
                        if(items.size()>ServerSetting.getServerSetting().alibabaPosition){
                            items.add(ServerSetting.getServerSetting().alibabaPosition -1 ,item);
                            if(getHeader()!=null){
                                notifyItemInserted(ServerSetting.getServerSetting().alibabaPosition -1+1);
                            }else{
                                notifyItemInserted(ServerSetting.getServerSetting().alibabaPosition -1);
                            }

                        }else{
                            // When the list is too short, the card is appended. After the add, the
                            // new card's adapter position is items.size() with a header and
                            // items.size() - 1 without one.
                            items.add(item);
                            if(getHeader()!=null){
                                notifyItemInserted(items.size() );
                            }else{
                                notifyItemInserted(items.size() -1);
                            }
                        }
                        alibabaItem = item;
                    }
                    @Override
                    public void onAdLoadFail(long adID) {
                    }
                },adUrl);
            }

        }

        /**
         * A null result empties the pool. The new pool is used by the next setData call, or
         * straight away if an earlier setData call was waiting for it.
         */
        public void setHotAdverts(List<CacheHotAdvert> result) {
            hotAdverts.clear();
            if(result!=null){
                hotAdverts.addAll(result);
            }
            if(hotAdvertPending){
                hotAdvertPending = false;
                loadHotAdvert(false);
            }
        }

        /**
         * Picks a random pool entry and builds a placeholder card from its image, description,
         * source and logo. Widths and heights that do not parse default to 100. If the ad instance
         * for the entry's id exists, its loaded creative replaces those fields before insertion.
         * If the first attempt fails, it is retried once in append mode, possibly with a different
         * random entry, and a failed append attempt inserts nothing. Without an ad instance, the
         * pool data is inserted directly.
         */
        private void loadHotAdvert(final boolean append) {
            if(hotAdverts != null &&hotAdverts.size()>0){
                Random random = new Random();
                int index = random.nextInt(hotAdverts.size());
                final CacheHotAdvert ad = hotAdverts.get(index);
                int adId = ConvertUtil.stringToInt(ad.id, 0);
                final long adIdTime = System.currentTimeMillis();
                adService = AdManager2.getInstance().getAdInstance(adId);
                final CacheWaterfall item = new CacheWaterfall();
                item.getBufData().adType = String.valueOf(ad.type);
                item.getBufData().redirect = ad.redirect;
                // The card's infoId is the load timestamp, which is also the ad request id.
                // bindMedia uses it to fetch the loaded creative from the ad instance.
                item.setInfoId(adIdTime);
                item.setImage(ad.img);
                item.setTitle(ad.desc);
                item.setSubTitle(ad.desc);
                item.getPublisher().name = ad.source;
                item.getPublisher().avatar = ad.logo;
                item.setCodeType(5);
                item.setMessageType(3102);
                item.ownerId = ad.id;
                item.setImageW(ConvertUtil.stringToInt(ad.srcW, 100));
                item.setImageH(ConvertUtil.stringToInt(ad.srcH, 100));
                if(adService!=null){
                    String adUrl = LoochaCookie.getReportAdvertServerAddress();
                    adService.loadAd(getContext(), adIdTime, 3, LocationInfo.getCachedLocation(), new AdLoadListener() {
                        @Override
                        public void onAdLoadSuccess(AdInfo adInfo, long adID) {
                            item.setImage(adInfo.adImgUrl);
                            item.setTitle(adInfo.message);
                            item.setSubTitle(adInfo.desc);
                            item.getPublisher().name = adInfo.title;
                            item.getPublisher().avatar = adInfo.iconUrl;

                            insertHotAdvert(item, ad.position, append);
                        }

                        @Override
                        public void onAdLoadFail(long adID) {
                            if(!append)
                                loadHotAdvert(true);
                        }
                    },adUrl);
                }else{
                    insertHotAdvert(item, ad.position, append);
                }
            }
        }
        /**
         * The list index that hot advert placement is measured from. setData sets it to 0 on
         * refresh and to the old last index on append, and each insertion moves it to the index
         * just used.
         */
        private int adOffset = 0;
        /**
         * In normal mode the card goes position slots after adOffset. Example: adOffset 0,
         * position 6, 20 items: the card goes to index 6, the notification uses 7 with a header,
         * and adOffset becomes 6. If the list is not longer than the target index, nothing is
         * inserted.
         */
        private void insertHotAdvert(CacheWaterfall item, int position, boolean append) {
            if(!append){
                if(items.size()> adOffset +position){
                    items.add(adOffset +position, item);
                    if(getHeader()!=null){
                        notifyItemInserted(adOffset +position+1);
                    }else{
                        notifyItemInserted(adOffset +position);
                    }
                    adOffset += position;
                }
            }else{
                // Append mode places the card relative to what is on screen. Example: last visible
                // 12, position 6, 30 items, adOffset 5: since 5 < 12, the card goes to index 18
                // and adOffset becomes 18. If adOffset is already at or past the last visible
                // position, the card goes at adOffset + position when that index is inside the
                // list. In every other case the card is dropped.
                int lastPosition = listView.getLastVisiblePosition();
                if(items.size()> lastPosition +position) {
                    if(adOffset< lastPosition){
                        items.add(lastPosition +position, item);
                        if(getHeader()!=null){
                            notifyItemInserted(lastPosition +position+1);
                        }else{
                            notifyItemInserted(lastPosition +position);
                        }
                        adOffset = lastPosition+position;
                    }else if(adOffset+position < items.size()){
                        items.add(adOffset + position, item);
                        if(getHeader() != null){
                            notifyItemInserted(adOffset + position + 1);
                        }else{
                            notifyItemInserted(adOffset + position);
                        }
                        adOffset += position;
                    }
                }
            }
        }
        /**
         * A refresh clears the list and calls notifyDataSetChanged. An append instead notifies
         * only the new range. startIndex holds the old last index, so the first new item sits at
         * startIndex + 1, plus one more with a header. Example: 20 old items and 10 new ones with
         * a header give a range starting at 21 with count 10. Appending to an empty list gives
         * startIndex -1, so the range starts at 1 with a header or 0 without.
         */
        public void setData(List<CacheWaterfall> datas, boolean append){
             if(!append){
                 items.clear();
             }
            int startIndex = 0;
             int count = 0 ;
             if(append){
                 startIndex = items.size()-1;
             }else{
                 startIndex = 0;
             }

             if(datas!=null){
                 count = datas.size();
                 items.addAll(datas);
             }
            // An alibabaPosition of 0 or below turns the instance-515 ad off completely.
            if(ServerSetting.getServerSetting().alibabaPosition>0) {
                insertAlibabaAd(append);
            }
             if(append){
                 // For an append, adOffset becomes the old last index, so the hot advert queued
                 // below lands inside the new page. Example: 20 old items and position 6 give
                 // index 25.
                 adOffset = startIndex;
                 notifyItemRangeInserted(getHeader()!=null ? startIndex + 2 : startIndex + 1, count);
             }else{
                 adOffset = 0;
                 notifyDataSetChanged();
             }

             // Each setData call tries to add exactly one hot advert. If the pool has not arrived
             // yet, the insertion waits for setHotAdverts.
             if(hotAdverts.size()>0){
                 loadHotAdvert(false);
             }else{
                 hotAdvertPending = true;
             }
         }

        /**
         * Returns the live list, not a copy. Changing it directly bypasses notifications, so
         * callers such as the advert removal in bindMedia must call notifyDataSetChanged
         * themselves.
         */
        public List<CacheWaterfall> getData2(){
            return items;
        }

        /**
         * Compares the string form of each card's infoId with log_id. Only the first match is
         * removed, with the header shift applied to the notification. Returns false when nothing
         * matched or the list is null.
         */
        public boolean removeItemById(String log_id){
            if(items!=null){
                Iterator<CacheWaterfall> it=items.iterator();
                int position = 0 ;
                while(it.hasNext()){
                    CacheWaterfall item = it.next();
                    if(TextUtils.equals(String.valueOf(item.getInfoId()),log_id)){
                        it.remove();
                        if(getHeader()!=null){
                            notifyItemRemoved(position+1);
                        }else{
                            notifyItemRemoved(position);
                        }
                        return true;
                    }
                    position++;
                }
            }
            return false;
        }

        /**
         * One iterator is shared by all the ids, so the ids must appear in list order. position is
         * not advanced past a removed card, so it still points at the item that moved into that
         * slot. Example: for list [A, B, C] and ids [C, A], C is removed at index 2 and the
         * iterator is then exhausted, so A is never found. The method returns true whatever was
         * removed.
         */
        public boolean removeItemsByIds(List<String> log_ids) {

            if(items!=null){
                Iterator<CacheWaterfall> it=items.iterator();
                int position = 0 ;
                for(String log_id : log_ids){
                    while(it.hasNext()){
                        CacheWaterfall item = it.next();
                        if(TextUtils.equals(String.valueOf(item.getInfoId()),log_id)){
                            it.remove();
                            if(getHeader()!=null){
                                notifyItemRemoved(position+1);
                            }else{
                                notifyItemRemoved(position);
                            }
                            break;
                        }
                        position++;
                    }
                }
            }
            return true;
        }

        /**
         * Only the first card whose updateRealtimeInfo accepts the update is refreshed. The
         * praised count is sent as a payload, so bindWithPayloads updates just the love counter
         * instead of rebinding the whole cell.
         */
        public void updateRealtimeInfo(String logId,int praised,String content,String interact){
            int position = 0;
            for(CacheWaterfall item:items){
                if(item.updateRealtimeInfo(logId, praised, content, interact)){
                    if(getHeader()!=null){
                        notifyItemChanged(position + 1, item.getPraised());
                    }else{
                        notifyItemChanged(position,item.getPraised());
                    }
                    break;
                }
                position++;
            }
        }

         public CacheWaterfall getItem(int index){
            // Returns null for negative or too-large indices, which lets getLastItemId probe an
            // empty list safely.
            if(index<0 || items==null || index>= items.size()){
                return null;
            }else{
                return items.get(index);
            }
         }

        // 检测该position位置的item类型ItemViewType
        @Override
        public int getViewType(int pos) {
            // pos is a data index into items. Nearby cards get their own type so that
            // createItemViewHolder inflates the nearby layout for them. All other cards use the
            // base adapter's type.
            CacheWaterfall item = items.get(pos);
            if (item != null && item.isNearBy()) {
                return nearbyViewType;
            } else {
                return super.getViewType(pos);
            }
        }
        /**
         * Chosen so it cannot collide with -1000, the type SpacingDecoration treats as the header.
         */
        public int nearbyViewType = -1 ;
        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
            // Nearby cards get the nearby layout and NearbyViewHolder. Every other non-header type
            // gets the standard cell layout and CellViewHolder.
            if(viewType == nearbyViewType){
                View view = LayoutInflater.from(context).inflate(R.layout.layout_waterfall_nearby,viewGroup,false);
                return new NearbyViewHolder(view);
            }else {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_waterfall_cell,viewGroup,false);
                return new CellViewHolder(view);
            }
        }

        @Override
        public void bindWithPayloads(RecyclerView.ViewHolder viewHolder,final int position,final List payload){
            if(viewHolder instanceof CellViewHolder){
                final Object param = payload.get(0);
                String loveText = String.valueOf(param);
                if(((CellViewHolder)viewHolder).loveCountView != null && ((CellViewHolder)viewHolder).loveCountView.getVisibility() ==View.VISIBLE
                        && CommonTextUtils.isDigits(((CellViewHolder)viewHolder).loveCountView.getText().toString())) {
                    ((CellViewHolder)viewHolder).loveCountView.setText(loveText);
                }
            }
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position){
           if(viewHolder instanceof CellViewHolder) {
               final CellViewHolder holder = (CellViewHolder) viewHolder;
               final CacheWaterfall item = items.get(position);
               // Recycled holders may keep click state from an earlier card, so the image's click
               // listener and clickable flag are reset before binding.
               holder.progressBar.setVisibility(View.VISIBLE);
               holder.imageView.setOnClickListener(null);
               holder.imageView.setClickable(false);
               // Cards for which isGDTAdvert returns true are forced to 1280x720 before sizing, so
               // their cell always has a 16:9 shape whatever size they arrived with.
               if (item.isGDTAdvert()) {
                   item.setImageH(720);
                   item.setImageW(1280);
                   holder.avatarView.setImageResource(R.drawable.icon_advert);
               } else {
                   holder.avatarView.setImageDrawable(null);
               }
               // The cell width is the list's measured width divided by the span count, unless the
               // layout params already fix a width. The height keeps the image's aspect ratio, and
               // cards marked as cut are twice as tall as wide. Example: a 720px list, 2 spans and
               // a 640x480 image give 360 x 270.
               if(item.getImageH()>0 && item .getImageW()>0) {
                   ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                   StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager)listView.getRefreshableView().getLayoutManager();
                   int size = gridLayoutManager.getSpanCount();
                   float dengZhi = listView.getRefreshableView().getMeasuredWidth();
                   int adWidth = (int) (dengZhi * 1.0f / size);
                   if (layoutParams.width > 0)
                       adWidth = layoutParams.width;
                   //缩放后显示的高度为显示出来的高度的2倍
                   int adHeight = item.isCutted() ? adWidth * 2
                           : (int) (adWidth * (item.getImageH() * 1.0f) / item.getImageW());
                   layoutParams.height = adHeight;
                   holder.imageView.setLayoutParams(layoutParams);
               }
               // whether the animated gif was already loaded into the image view
               boolean gifLoaded = false;

               // bindMedia runs before the overlay is chosen because it decides whether the inline
               // micro-video player is visible, and the micro-video branch below checks that.
               bindMedia(item, holder);

               // The overlay is taken from the first kind that matches, in this order: live,
               // bonus, micro video, video, double, PK, ball, extraType 1, extraType 2, then gif.
               // A null result clears any badge left from a recycled card.
               Bitmap gufBitmap = null ;
               int extraType ;
               if (item.isLive()) {
                   gufBitmap = getLiveBitmap();
               }else if(item.isBonus()) {
                   gufBitmap = getBonusBitmap();
               }else if(item.isMicroVideo()){
                   // The video badge is shown for a micro video only when the inline player is
                   // absent or hidden, since a playing clip needs no badge.
                   if(holder.microVideoView == null || holder.microVideoView.getVisibility()!=VISIBLE) {
                       gufBitmap = getVideoBitmap();  //Bitmap for video
                   }
               }else if(item.isVideo()){
                   gufBitmap = getVideoBitmap();  //Bitmap for video
               }else if(item.isDoubleMessage()){
                   gufBitmap = getDoubleBitmap();
               }else if(item.isPkMessage()){
                   gufBitmap = getPKLogBitmap();
               }else if(item.isBallMessage()){
                   gufBitmap = getPairBollBitmap();
               }else if ((extraType = ConvertUtil.returnInt(item.getBufData().extraType)) == 1) {
                   gufBitmap = getMusicBitmap();

               }else if (extraType == 2) {
                   gufBitmap = getVoiceBitmap();

               }else if (item.isGif() && !item.isVideo()) {
                   // The animated image loads when the gif status is 2, or when it is 1 and Wi-Fi
                   // is connected. Any other status shows the gif badge over the still image.
                   int gs = LoochaCookie.getGifStatus();
                   if (gs != 2 && (gs != 1 || !NetworkUtils.isWifiConnected(getContext()))) {
                       gufBitmap = getGifBitmap();
                   } else {
                       try {
                           // The animated source URL is the image URL with its last four
                           // characters removed. If this throws, for example on a URL shorter than
                           // four characters, the badge is used instead.
                           String gifUrl = item.getImage().substring(0, item.getImage().length() - 4);
                           holder.imageView.load(FileUtils.getDownloadUrl(gifUrl));
                           gifLoaded = true;
                       } catch (Exception e) {
                           gufBitmap = getGifBitmap();
                       }
                   }
               }

               // The still image is loaded only when the animated one was not, so the two loads do
               // not compete for the same view.
               if(!gifLoaded){
                   loadImage(holder, item.getImage());
               }
               holder.guideImage.setImageBitmap(gufBitmap);

               // The count badge is shown only for non-advert cards with more than one image.
               // INVISIBLE keeps the badge's layout space.
               if (!item.isAdvert() && item.getImageCount() > 1) {
                   holder.countView.setVisibility(View.VISIBLE);
                   holder.countView.setText(String.valueOf(item.getImageCount()));
               } else {
                   holder.countView.setVisibility(View.INVISIBLE);
               }

               // Non-GDT adverts and fall-in-love cards have no body. For all other cards the
               // subtitle line is shown only when it has text.
               if ((item.isAdvert()&&!item.isGDTAdvert())||item.isFallInLove()) {
                   holder.bodyView.setVisibility(View.GONE);
               } else {
                   holder.bodyView.setVisibility(View.VISIBLE);
                   if (!TextUtils.isEmpty(item.getSubTitle())) {
                       holder.textView.setVisibility(View.VISIBLE);
                       holder.textView.setText(TextFormatUtil.format(item.getSubTitle(), getContext(), true));
                   } else {
                       holder.textView.setVisibility(View.GONE);
                   }

                   // Adverts keep their subtitle but show neither the comment row nor the live
                   // row. Live cards swap the comment row for viewer count and status.
                   if (item.isAdvert()) {
                       holder.commentView.setVisibility(View.GONE);
                       holder.liveBodyView.setVisibility(View.GONE);
                   } else {
                       if (item.isLive()) {
                           holder.liveBodyView.setVisibility(View.VISIBLE);
                           holder.commentView.setVisibility(View.GONE);
                           holder.liveOnlineView.setText(item.getLiveViewCountText());
                           holder.liveStateView.setText(item.getLiveStatusText());
                       
						} else {
							holder.liveBodyView.setVisibility(View.GONE);
							holder.commentView.setVisibility(View.VISIBLE);
                            // The counter normally shows the love icon and the praised count. PK
                            // cards swap in the PK icon and their status text, and funny tests
                            // change only the icon.
                            int drawable = R.drawable.ic_love_new;
                            String loveCount = String.valueOf(item.getPraised());
                            // 判断类型设置显示图标
                            if (item.isPkMessage()) {
                                drawable = R.drawable.ic_campus_waterfall_item_pk;
                                loveCount = item.getPkStatusText();
                            }else if(item.isFunnyTest()){
                                drawable = R.drawable.ic_home_funny_test_small;
                            }

                            holder.loveCountView.setText(loveCount);
                            holder.loveCountView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

							holder.commentCountView.setText(String.valueOf(item.getComment()));
						}
                   }
               }

               // set item type tag icon and text
               String tagText = null ;
              // The tag follows a priority order: advert, fall-in-love, bit 0 of the new flag,
              // funny test, group, and activity kinds only when fromWhere is 0. A null tag text
              // clears the tag of a recycled holder.
              int tagTextColorValue = Color.parseColor("#d6d6d6");
              if (item.isAdvert() ) {
                   tagText = getResources().getString(R.string.str_waterfall_tui);
                   tagTextColorValue = Color.parseColor("#d6d6d6");
               }else if (item.isFallInLove() ) {
                   tagText = getResources().getString(R.string.str_waterfall_guan);
                   tagTextColorValue = Color.parseColor("#02b8cd");
               } else if ((item.getNewFlag() & 0x01) == 1) {
                   tagText = getResources().getString(R.string.str_waterfall_new);
                  tagTextColorValue = Color.parseColor("#eb6877");
               } else if(item.isFunnyTest()){
                   tagText = getResources().getString(R.string.str_waterfall_test);
                  tagTextColorValue = Color.parseColor("#5485c6");
               } else if (item.isGroupMessage()) {
                   tagText = getResources().getString(R.string.str_waterfall_group);
                  tagTextColorValue = Color.parseColor("#32b16c");
               } else if (getFromWhere() == 0&&(item.isActivity() || item.isToptenActivity() || item.isTemplateActivity())) {
                   tagText = getResources().getString(R.string.str_waterfall_activity);
                  tagTextColorValue = Color.parseColor("#927dc3");
               }
               holder.tagView.setText(tagText);
               holder.tagView.setTextColor(tagTextColorValue);
               // The name badge has to be set in every case, including cleared, because holders
               // are reused. Admin cards get the v badge unless they are topic, funny test or
               // fall-in-love cards, and topic cards never get the real-name flag.
               if (item.isAdmin()&&!item.isTopicMessage()&&!item.isFunnyTest()&&!item.isFallInLove())
                   holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v, 0, 0, 0);
               else if (!item.isTopicMessage() &&LoochaCookie.isKnownId(item.getPublisher().userId))
                   holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.real_name_avatar_flag, 0, 0, 0);
               else
                   holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
               // getItemTitle may return null for adverts. bindMedia may already have set an
               // advert's name, and this line overwrites it with that null.
               String title = getItemTitle(item);
               holder.nameView.setText(title);

               // The time line shows a fixed phrase for fall-in-love cards, the subtitle for
               // adverts and the display time for everything else.
               if(item.isFallInLove()){
                   holder.timeView.setText(getContext().getString(R.string.str_one_eye_deep_love));
               }else if(item.isAdvert()){
                   holder.timeView.setText(item.getSubTitle());
               }else {
                   holder.timeView.setText(item.getDisplayTime());
               }
               // The delete icon appears only when deletion is enabled and the card is not an
               // advert, fall-in-love or live card.
               holder.deleteView.setVisibility(showDelete && !item.isAdvert() && !item.isFallInLove() && !item.isLive() ? View.VISIBLE : View.INVISIBLE);

               // Each clickable view carries the bound item, so click, long-press and double-tap
               // handlers act on the card actually shown rather than on a position that may have
               // shifted after an insertion.
               holder.contentLayout.setTag(R.id.cache_element, item);
               holder.userInfoView.setTag(R.id.cache_element, item);
               holder.deleteView.setTag(R.id.cache_element, item);
               holder.interceptLayout.setTag(R.id.cache_element,item);
           }else if(viewHolder instanceof NearbyViewHolder){
               NearbyViewHolder holder = (NearbyViewHolder) viewHolder;
               CacheWaterfall item = items.get(position);

               // Nearby cards show the publisher's avatar as their main image and are sized like
               // any other card.
               holder.imageView.load(item.getPublisher().avatar);
               holder.progressBar.setVisibility(View.VISIBLE);

               if(item.getImageH()>0 && item .getImageW()>0) {
                   ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                   StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) listView.getRefreshableView().getLayoutManager();
                   int size = gridLayoutManager.getSpanCount();
                   float dengZhi = listView.getRefreshableView().getMeasuredWidth();
                   int adWidth = (int) (dengZhi * 1.0f / size);
                   if (layoutParams.width > 0)
                       adWidth = layoutParams.width;
                   //缩放后显示的高度为显示出来的高度的2倍
                   int adHeight = item.isCutted() ? adWidth * 2
                           : (int) (adWidth * (item.getImageH() * 1.0f) / item.getImageW());
                   layoutParams.height = adHeight;
                   holder.imageView.setLayoutParams(layoutParams);
               }

               // Anything not reported as a man gets the woman styling and caption.
               if(item.isNearByMan()){
                   holder.sexView.setTextColor(Color.parseColor("#75c8f3"));
                   holder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_recommend_man, 0, 0, 0);
                   holder.timeView.setText(R.string.str_neadby_handsome);
               }else{
                   holder.sexView.setTextColor(Color.parseColor("#ff7373"));
                   holder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_recommend_woman, 0, 0, 0);
                   holder.timeView.setText(R.string.str_neadby_beauty);
               }
               holder.distanceView.setText(item.getNearByDistance());
               holder.schoolView.setText(item.getNearBySchool());
               holder.sexView.setText(item.getNearByAge());

               // Only the content view carries the item. The user-info click in NearbyViewHolder
               // opens the nearby list and does not need it.
               holder.contentView.setTag(R.id.cache_element, item);
           }

        }

        /**
         * Sets the avatar first, then handles advert creatives, then decides between the inline
         * micro-video player and the still image. The avatar chain is: nearby publisher, news type
         * icon, fall-in-love, funny test, topic, campus admin, and finally the publisher's avatar
         * loaded over a placeholder.
         */
        public void bindMedia(final CacheWaterfall item, CellViewHolder holder) {
            int resId = LoochaNavigation.getTypeIconRes(item.getNewsType());
            String avatar = null;
            if (item.isNearBy()) {
                avatar = item.getPublisher().avatar;
                holder.avatarView.load(avatar);
            } else if (item.isNews() && resId != -1) {
                holder.avatarView.setImageResource(resId);
            }else if(item.isFallInLove()){
                holder.avatarView.setImageResource(R.drawable.ic_fal_love);
            }else if(item.isFunnyTest()){
                holder.avatarView.setImageResource(R.drawable.ic_home_funny_test);
            }else if (item.isTopicMessage()) {
                if (item.isSchoolTopic(fromHomeHot)) {
                    holder.avatarView.setImageResource(R.drawable.ic_waterfall_school);
                } else {
                    holder.avatarView.setImageResource(R.drawable.select_type_work);
                }
            }
            else if (LoochaCookie.isAdminCampus(item.getPublisher().userId)) {
                holder.avatarView.setImageResource(R.drawable.ic_launcher_admin);
            } else {
                // The placeholder is set before the load starts, so the cell shows a face, or the
                // group icon for group messages, until the publisher's avatar arrives.
                resId = R.drawable.ic_face_avatar;
                if (item.isGroupMessage()) {
                    resId = R.drawable.ic_waterfall_group_default;
                }
                avatar = item.getPublisher().avatar;
                holder.avatarView.setImageResource(resId);
                holder.avatarView.load(avatar);

            }
            holder.avatarView.setBrokenImage(R.drawable.ic_face_avatar);
            holder.avatarView.setDefaultImage(R.drawable.ic_face_avatar);

            // For adverts the ad instance is found from ownerId, and the loaded creative is looked
            // up by the card's infoId. If nothing is cached yet, the fallback image shows while a
            // load is started through a listener that holds the holder weakly. If a creative is
            // cached and the card has a size, its fields are copied into the card and shown, and
            // an impression and a report event are recorded.
            if(item.isAdvert()){
                int adId = ConvertUtil.stringToInt(item.ownerId,0);
                adService = AdManager2.getInstance().getAdInstance(adId);
                String adUrl = LoochaCookie.getReportAdvertServerAddress();
                if(adService!=null){
                    long adIdTime = item.getInfoId();
                    AdInfo adInfo = adService.getAdInfo(adIdTime);
                    if(adInfo == null){
                        if(!TextUtils.isEmpty(item.getImage())){
                            loadFallbackImage(item, holder);
                        }else{
                           holder.imageView.setImageDrawable(null);
                        }
                        // The image view is tagged with the item so that bindAdInfo and the
                        // failure callback can tell whether the holder still shows this card when
                        // the ad arrives.
                        holder.imageView.setTag(R.id.cache_element,item);
                        adService.loadAd(getContext(), adIdTime, 3, LocationInfo.getCachedLocation(), new WaterfallAdLoadListener(holder,adId,holder.getAdapterPosition()),adUrl);
                    }else{
                        if(item.getInfoId() == adIdTime){
                            if(item.getImageW()>0&&item.getImageH()>0) {
                                item.setImage(adInfo.adImgUrl);
                                item.setTitle(adInfo.message);
                                item.setSubTitle(adInfo.desc);
                                item.getPublisher().name = adInfo.title;
                                loadImage(holder,adInfo.adImgUrl);
                                // Cards for which isALBABAAdvert returns true get a fixed icon
                                // resource. Other adverts load the creative's icon with the
                                // generic advert icon as placeholder.
                                if(item.isALBABAAdvert()){
                                    holder.avatarView.setImageResource(R.drawable.icon_taobao);
                                    holder.avatarView.setBrokenImage(R.drawable.icon_taobao);
                                    holder.avatarView.setDefaultImage(R.drawable.icon_taobao);
                                }else{
                                    holder.avatarView.setBrokenImage(R.drawable.icon_advert);
                                    holder.avatarView.setDefaultImage(R.drawable.icon_advert);
                                    holder.avatarView.load(adInfo.iconUrl);
                                }
                                holder.textView.setText(adInfo.desc);
                                holder.nameView.setText(adInfo.title);
                                holder.timeView.setText(adInfo.message);
                            }else{
                                // When the card has no usable size, the creative image is loaded
                                // directly into the image view instead of going through loadImage.
                                loadAdImage(adInfo,holder.getAdapterPosition(),holder.imageView);
                            }
                            if (adService != null)
                                adService.recordShow(holder.imageView ,adIdTime);

                            AdManager2.getInstance().reportAdEvent(String.valueOf(item.getInfoId()),String.valueOf(holder.getAdapterPosition()),"0","17",String.valueOf(adId),String.valueOf(4));
                        }
                    }
                }else{
                    // Without an ad instance, the event is still reported, with a last argument of
                    // 0 instead of 4, and the card keeps its own image.
                    AdManager2.getInstance().reportAdEvent(String.valueOf(item.getInfoId()),String.valueOf(holder.getAdapterPosition()),"0","17",String.valueOf(adId),String.valueOf(0));
                    loadFallbackImage(item,holder);
                    int type = ConvertUtil.stringToInt(item.getBufData().adType);
                    if(type == 3){
                        // Type-3 adverts without an instance are removed. The removal is posted so
                        // that it runs after the current bind pass, because changing the list and
                        // notifying during a bind is not allowed.
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                getData2().remove(item);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            // Micro videos play inline under the same rule as gifs: status 2 always, status 1 only
            // on Wi-Fi. The player stub is inflated once per holder, and the still image is hidden
            // while the player is shown.
            if (item.isMicroVideo() &&(LoochaCookie.getMicroVideoStatus() == 2 ||( LoochaCookie.getMicroVideoStatus() == 1 && NetworkUtils.isWifiConnected(getContext())))) {
                String videoUrl = item.getBufData().videoUrl;
                if(holder.microVideoView == null){
                    holder.microVideoStub.inflate();
                    holder.microVideoView = (MicroVideoView)holder.itemView.findViewById(R.id.id_micro_video);
                }
                holder.microVideoView.setThumb(item.getImage());
                holder.microVideoView.setUrl(videoUrl);
                holder.microVideoView.setVisibility(View.VISIBLE);
                MicroVideoManager.getInstance().loadVideo(holder.microVideoView,videoUrl,1);
                holder.imageView.setVisibility(View.GONE);
            }else{
                // Any other card restores the still image and clears the player's URL, so a
                // recycled player does not keep playing an earlier card's clip.
                holder.imageView.setVisibility(View.VISIBLE);
                if(holder.microVideoView !=null) {
                    holder.microVideoView.setUrl(null);
                    holder.microVideoView.setVisibility(View.GONE);
                }

            }
        }

        public void loadFallbackImage(CacheWaterfall item, CellViewHolder holder){
            // A null item is ignored. Otherwise the card's own image goes through the normal webp
            // or regular loading path.
            if(item!=null){
                loadImage(holder,item.getImage());
            }
        }

        /**
         * URLs ending in .webp go to a drawee view with animation autoplay. That view is inflated
         * from its stub on first use and given the image view's layout params, so it takes the
         * computed cell size. Other URLs load into the regular image view and hide the drawee
         * view. An empty URL changes nothing, so the previous image stays.
         */
        private void loadImage(CellViewHolder holder , String url){
            if(!TextUtils.isEmpty(url)) {
                if(url.endsWith(".webp")) {
                    if(holder.webpView == null){
                        View webpView = holder.webpStub.inflate();
                        holder.webpView = (SimpleDraweeView) webpView.findViewById(R.id.id_webp_view_show);
                        holder.webpView.setLayoutParams(holder.imageView.getLayoutParams());
                    }
                    holder.webpView.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse(FileUtils.getDownloadUrl(url));
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                    holder.webpView.setController(controller);
                }else{
                    if(holder.webpView!=null){
                        holder.webpView.setVisibility(GONE);
                    }
                    holder.imageView.load(url);
                }
            }
        }

        // count
        @Override
        public int getDataCount2() {
            // Counts only entries in items. The header and footer are left out, so this can differ
            // from the adapter's item count.
            return items.size();
        }
        /**
         * Handles taps, long presses and double taps. Long presses arrive from the intercept
         * layout through onLongPressView rather than from a registered long-click listener.
         */
        class CellViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener,View.OnLongClickListener,InterceptableRelativeLayout.InterceptListener {
            public InterceptableRelativeLayout interceptLayout;
            public LoadableImageView imageView;
            public ProgressBar progressBar;
            public RelativeLayout contentLayout;
            public RelativeLayout bodyView;
            public RelativeLayout commentView;
            public RelativeLayout liveBodyView;
            public RelativeLayout userInfoView;
            public ImageView deleteView;
            public ImageView guideImage;
            public TextView countView;
            public TextView textView;
            public TextView loveCountView;
            public TextView commentCountView;
            public TextView liveOnlineView;
            public TextView liveStateView;
            public MicroVideoView microVideoView;
            public CropLoadableImageView avatarView;
            public TextView nameView;
            public TextView timeView;
            public TextView tagView;

            public ViewStub webpStub;
            public SimpleDraweeView webpView;
            public ViewStub microVideoStub;

            public CellViewHolder(View itemView) {
                super(itemView);
                interceptLayout = (InterceptableRelativeLayout) itemView.findViewById(R.id.id_intercept_layout);
                // The intercept layout sends single taps, long presses and double taps to this
                // holder through the InterceptListener methods below.
                interceptLayout.setInterceptListener(this);
                imageView = (LoadableImageView)itemView.findViewById(R.id.id_image);
                progressBar = (ProgressBar)itemView.findViewById(R.id.id_progress);
                // Sets up the image view for recycling, with no thumbnail pass, the progress bar
                // as its loading view and high load priority.
                imageView.setUseInRecycleView(true);
                imageView.needThumb = false;
                imageView.setCustomView(progressBar);
                imageView.priority(Priority.HIGH);
                contentLayout = (RelativeLayout)itemView.findViewById(R.id.id_content);
                bodyView = (RelativeLayout)itemView.findViewById(R.id.id_body_view);
                commentView = (RelativeLayout)itemView.findViewById(R.id.id_comment_view);
                liveBodyView = (RelativeLayout)itemView.findViewById(R.id.id_live_main_body);
                userInfoView = (RelativeLayout)itemView.findViewById(R.id.id_user_info);
                deleteView = (ImageView)itemView.findViewById(R.id.id_delete);

                guideImage = (ImageView)itemView.findViewById(R.id.id_guid_image);
                countView = (TextView)itemView.findViewById(R.id.id_count);
                textView = (TextView)itemView.findViewById(R.id.id_text);
                loveCountView = (TextView)itemView.findViewById(R.id.id_love_count);
                commentCountView = (TextView)itemView.findViewById(R.id.id_comment_count);
                liveOnlineView = (TextView)itemView.findViewById(R.id.id_live_online_count);
                liveStateView = (TextView)itemView.findViewById(R.id.id_live_state1);
                avatarView = (CropLoadableImageView)itemView.findViewById(R.id.id_avatar);
                avatarView.setUseInRecycleView(true);
                nameView = (TextView)itemView.findViewById(R.id.id_name);
                timeView = (TextView)itemView.findViewById(R.id.id_time);
                tagView = (TextView)itemView.findViewById(R.id.id_tag);

                microVideoStub = (ViewStub)itemView.findViewById(R.id.id_micro_video_stub);
                // Only these three views get direct click listeners; the image area is reached
                // through the intercept layout.
                contentLayout.setOnClickListener(this);
                deleteView.setOnClickListener(this);
                userInfoView.setOnClickListener(this);



                // The stub is inflated only when a webp URL is first loaded for this holder.
                webpStub = (ViewStub)itemView.findViewById(R.id.id_webp_view_stub);

            }

            @Override
            public void onClick(View v) {
                // A view without a tagged item does nothing. Content taps open the detail screen.
                // User-info taps open the detail screen for items isSpecialItem accepts and run
                // openItem for the rest. Delete taps post the delete event.
                CacheWaterfall detail = (CacheWaterfall)v.getTag(R.id.cache_element);
                if(detail!=null){
                    switch(v.getId()){
                        case R.id.id_content:{
                            openDetail(this.imageView, detail, getContext(),getFromWhere());
                        } break;
                        case R.id.id_user_info:{
                            if(isSpecialItem(detail)) {
                                openDetail(this.imageView, detail, getContext(),getFromWhere());
                            }else{
                                openItem(detail);
                            }
                        } break;
                        case R.id.id_delete:{
                            deleteWaterfall(detail);
                        } break;
                    }
                    if(detail.isAdvert()){
                        int adId = ConvertUtil.stringToInt(detail.ownerId, 0);
                        AdManager2.getInstance().getAdInstance(adId);
                    }
                }

            }

            @Override
            public boolean onLongClick(View v) {
                // Returns false when no item is tagged, so the press is reported as not handled.
                CacheWaterfall item = (CacheWaterfall)v.getTag(R.id.cache_element);
                if(item!=null){
                    showWaterfallMenu(v,item);
                    return true;
                }else{
                    return false;
                }
            }

            @Override
            public boolean shouldShowDoubleTap(View view) {
                CacheWaterfall item = (CacheWaterfall)view.getTag(R.id.cache_element);
                if(item.isAdvert()){
                    return false;
                }else{
                    if(getPresenter() instanceof HomePresenter3){
                        ((HomePresenter3)getPresenter()).requestData(String.valueOf(item.getInfoId()), false, SpaceMessageWaterfallPresenter.class);
                        return true;
                    }else if(getPresenter() instanceof WaterfallPresenter2){
                        ((WaterfallPresenter2)getPresenter()).requestData(String.valueOf(item.getInfoId()),false,SpeakMessageService.class);
                        return true;
                    }
                    return false;
                }
            }

            @Override
            public void onSingleTap(View view) {
                // Single taps from the intercept layout reuse onClick, so they follow the same
                // routing by view id.
                onClick(view);
            }

            @Override
            public void onLongPressView(View view) {
                // Long presses from the intercept layout reuse onLongClick and its menu.
                onLongClick(view);
            }

            /**
             * Called when an ad load finishes. The holder may have been rebound in the meantime,
             * so the creative is applied only when the tagged card's infoId equals the returned ad
             * id. An impression is recorded through the adapter's current adService, if set.
             */
            public void bindAdInfo(AdInfo adInfo,long adId,int id){
                CacheWaterfall item = (CacheWaterfall)imageView.getTag(R.id.cache_element);
                if(item!=null && item.getInfoId() == adId) {
                    item.setImage(adInfo.adImgUrl);
                    item.setTitle(adInfo.message);
                    item.setSubTitle(adInfo.desc);
                    item.getPublisher().name = adInfo.title;
                    avatarView.setBrokenImage(R.drawable.icon_advert);
                    avatarView.setDefaultImage(R.drawable.icon_advert);
                    imageView.load(adInfo.adImgUrl);
                    avatarView.load(adInfo.iconUrl);
                    textView.setText(adInfo.desc);
                    nameView.setText(adInfo.title);
                    timeView.setText(TextUtils.isEmpty(adInfo.message)?adInfo.desc:adInfo.message);

                    if(adService != null) {
                        adService.recordShow(imageView, adId);
                        imageView.setClickable(false);
                    }
                }
            }
        }
        /**
         * Nearby cells open a profile from the content area and the nearby list, without the map,
         * from the user-info area.
         */
        class NearbyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            LoadableImageView imageView ;
            ProgressBar progressBar ;
            TextView schoolView ;
            TextView distanceView;
            TextView sexView ;
            RelativeLayout userInfoView ;
            RelativeLayout contentView ;
            ImageView headView ;
            ImageView bottomView ;
            TextView timeView;

            public NearbyViewHolder(View itemView) {
                super(itemView);
                imageView = (LoadableImageView)itemView.findViewById(R.id.id_image);
                progressBar = (ProgressBar)itemView.findViewById(R.id.id_progress);
                imageView.setUseInRecycleView(true);
                imageView.setCustomView(progressBar);
                imageView.needThumb = false;
                schoolView = (TextView)itemView.findViewById(R.id.id_school);
                distanceView = (TextView)itemView.findViewById(R.id.id_distance);
                sexView = (TextView)itemView.findViewById(R.id.id_sex);
                userInfoView = (RelativeLayout)itemView.findViewById(R.id.id_user_info);
                contentView = (RelativeLayout)itemView.findViewById(R.id.id_content);
                headView=(ImageView)itemView.findViewById(R.id.id_item_head);
                bottomView=(ImageView)itemView.findViewById(R.id.id_item_bottom);
                timeView = (TextView)itemView.findViewById(R.id.id_time);

                contentView.setOnClickListener(this);
                userInfoView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.id_content: {
                        CacheWaterfall item = (CacheWaterfall) v.getTag(R.id.cache_element);
                        if (item != null) {
                            CacheUser user = item.getNearByUser();
                            Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                            intent.putExtra("cache_user", user);
                            CampusActivityManager.launchIntent(getContext(), intent);
                        }

                    } break;
                    case R.id.id_user_info: {
                        Intent intent = new Intent(getContext(), ActNearbyUser.class);
                        intent.putExtra("is_show_map", false);
                        CampusActivityManager.launchIntent(getContext(), intent);
                    } break;
                }
            }
        }
    }

    protected boolean canShowMenu(CacheWaterfall detail) {
        // On the hot feed, live, advert, nearby and fall-in-love cards never get a menu. Otherwise
        // the ad version always allows one, and in other cases the card's checkMenuOption decides.
        if (fromHomeHot && (detail.isLive() || detail.isAdvert() || detail.isNearBy()||detail.isFallInLove())) {
            return false;
        } else {
            if(LoochaNavigation.isAdVersion()){
                return true;
            }
            return detail.checkMenuOption();
        }
    }
	public boolean showWaterfallMenu(View v, CacheWaterfall item) {
		CacheWaterfall detail = item;
		// Returns false without showing anything when canShowMenu refuses.
		if (!canShowMenu(detail)) {
			return false;
		}
        if (actionDialog == null) {
            actionDialog = new AdminActionMenu();
        }
		CacheUser user = detail.getPublisher();
		// The menu works on a CacheSpaceMessage rebuilt from the card's id, type, owner and
		// publisher, passed together with the user, id and classify type in the intent.
		CacheSpaceMessage sMessage = new CacheSpaceMessage();
		sMessage.setMessage_id(String.valueOf(detail.getInfoId()));
		sMessage.setMessage_type(detail.getMessageType());
		sMessage.setOwner_id(detail.ownerId);
		CachePublisher publisher = sMessage.getPublisher();
		publisher.publisher_id = user.userId;
		publisher.publisher_avatar = user.avatar;
		publisher.publisher_name = user.name;
		Intent intent = new Intent();
		intent.putExtra("cache_element", sMessage);
		intent.putExtra("cache_user", user);
		intent.putExtra("message_id", String.valueOf(detail.getInfoId()));
		intent.putExtra("type", String.valueOf(SmallClassify.getSmallClassifyType(sMessage.getMessage_type())));
        EnumSet<AdminAction> localActions;
        // News cards get an empty action set and a null menu option. Other cards start from the
        // common admin actions, and non-web cards also get the schoolmate type action.
        if(!detail.isNews()) {
            localActions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID, AdminAction.USER_VIEW, AdminAction.REMOVE_SPACE_FROM_HOME);
            if (!detail.isWebMessage()) {
                if (localActions != null) {
                    localActions.add(AdminAction.SCHOOLMATE_SELECT_TYPE);
                }
            }
            // Outside the hot feed the set-hot action is added. On the hot feed, regular cards get
            // either the theme essence removal, when activityId is none of 3003, 0 or -1, or the
            // delete-from-hot action, and cancel_hot is set in both cases.
            if (!fromHomeHot && localActions != null) {
                localActions.add(AdminAction.SET_SPACE_TO_HOT);
            } else if (!detail.isNearBy()&&!detail.isFallInLove()&&!detail.isLive()) {
                String activityId = detail.getBufData().activityId;
                if (!TextUtils.equals(activityId, "3003")
                        && !TextUtils.equals(activityId, "0")
                        && !TextUtils.equals(activityId, "-1")) {
                    if (localActions != null) {
                        localActions.add(AdminAction.SET_THEME_ESSENCE_REMOVE);
                    }
                    intent.putExtra("classify_id", detail.getBufData().activityId);
                } else if (localActions != null) {
                    localActions.add(AdminAction.DELETE_SPACE_TO_HOT);
                }
                intent.putExtra("cancel_hot", true);
            }
        }else {
            localActions = AdminActionMenu.fromActions();
        }
        actionDialog.show(getContext(), detail.isNews()?null:detail.getMenuOption(), localActions, null, intent);
		return true;
	}
    public void setClickType(int clickType){
        this.clickType = clickType;
    }

    /**
     * With the default value 1, a user-info tap on a codeType 0 card opens its detail screen.
     * Fall-in-love and advert cards do so whatever the value.
     */
    protected int clickType = 1;
    private boolean isSpecialItem(CacheWaterfall item) {
        if((clickType == 1 && item.codeType == 0)||item.isFallInLove()||item.isAdvert()){
            return true ;
        }
        return  false;
    }
    public int getFromWhere() {
		return fromWhere;
	}
	public void setFromWhere(int fromWhere){
    	this.fromWhere = fromWhere;
    }
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view, which bindMedia relies on for its deferred removal.
     */
    Handler handler2 = new Handler();
    /**
     * Fall-in-love, topic, funny test, news and group cards have their own title sources, and all
     * others use the publisher's display name. For topics on the hot feed, a non-empty bufData
     * video field wins. An empty title becomes the anonymous string except on adverts, which may
     * return null.
     */
    private String getItemTitle(CacheWaterfall resp) {
        String title = null;
        if (resp.isFallInLove()) {
            title = getContext().getString(R.string.str_fall_in_love_one_eye);
        }else if (resp.isTopicMessage()) {
            title = getContext().getString(R.string.topic);
            if (resp.isSchoolTopic(fromHomeHot)) {
                title = getContext().getString(R.string.str_school_top_topic);
            }
            if(fromHomeHot&&!TextUtils.isEmpty(resp.getBufData().video)){
                title = resp.getBufData().video;
            }
        }else if(resp.isFunnyTest()){
            title = getContext().getString(R.string.campus_funny_test);
        }else if (resp.isNews()) {
            title = LoochaNavigation.getTypeTitle(resp.getNewsType());
        }else if (resp.isGroupMessage()) {
            if(resp.getPublisher().name!=null){
                title = resp.getPublisher().name;
            }
        }else{
            title = resp.getPublisher().getDisplayName();
        }
        if(TextUtils.isEmpty(title)&&!resp.isAdvert())
            title = getContext().getString(R.string.anonymous);
        return title;
    }

    public Bitmap getBonusBitmap(){
        // Every badge getter follows this pattern: decode on first request, then return the same
        // bitmap to all cells.
        if(bonusBitmap==null){
            bonusBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_water_fall_bonus);
        }
        return bonusBitmap;
    }

    public Bitmap getPKLogBitmap(){
        if(pkLogBitmap == null){
            pkLogBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_water_fall_compete);
        }
        return pkLogBitmap;
    }

    public Bitmap getGifBitmap(){
        if(gifBitmap==null){
            gifBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_water_fall_gif);
        }
        return gifBitmap;
    }

    public Bitmap getMusicBitmap(){
        if(musicBitmap == null){
            musicBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_water_fall_music);
        }
        return musicBitmap;
    }

    public Bitmap getVoiceBitmap(){
        if(voiceBitmap == null){
            voiceBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_water_fall_voice);
        }
        return voiceBitmap;
    }

    public Bitmap getDoubleBitmap(){
        if(doubleBitmap==null){
            doubleBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_lover_cupid);
        }
        return doubleBitmap;
    }

    public Bitmap getVideoBitmap(){
        // Like the other getters, this has no locking and relies on being called from binding on
        // the UI thread.
        if(videoBitmap==null)
            videoBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_waterfall_video);
        return videoBitmap ;
    }

    public Bitmap getPairBollBitmap(){
        if(pairBollBitmap==null)
            pairBollBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_pair_boll);
        return pairBollBitmap ;
    }

    public Bitmap getLiveBitmap() {
        if(liveBitmap == null){
            liveBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_campus_waterfall_item_live);
        }
        return liveBitmap;
    }

    private void deleteWaterfall(CacheWaterfall item) {
        // Users who are not logged in are sent to the login page instead. This method never
        // removes the card itself; it only posts the delete event with the card's id.
        if(!LoochaCookie.isLoggedIn()){
            CampusActivityManager.startLoginPage(getContext());
        }else{
            MessageEvent event = new MessageEvent("event_delete_waterfall_view");
            event.logicId = String.valueOf(item.getInfoId());
            EventBus.getDefault().post(event);
        }
    }

    private void openItem(CacheWaterfall item) {
        // Group cards open their group by ownerId, topics open detail without a shared view, and
        // funny tests open function page 8. Cards with codeType 1, 6 or 7 open the publisher's
        // profile.
        if(item.isGroupMessage()){
            if(item.ownerId!=null)
                GroupOpener.openGroupById(getContext(),item.ownerId);
        }else if(item.isTopicMessage()){
            openDetail(null, item,getContext(),getFromWhere());
        }else if(item.isFunnyTest()){
            LoochaNavigation.openFunctionPage(getContext(),8);
        }else if(item.codeType == 1||item.codeType == 6||item.codeType == 7){
            openProfile(item);
        }else{
            if(item.isNearBy()){
                // Nearby cards open the nearby list without the map. Everything else opens the
                // type screen, which requires the view's context to be an Activity because of the
                // cast.
                Intent intent = new Intent(getContext(),ActNearbyUser.class);
                intent.putExtra("is_show_map",false);
                CampusActivityManager.launchIntent(getContext(), intent);
            }else {
                String typeTitle = item.isNews() ? LoochaNavigation.getTypeTitle(item.getNewsType()) : item.getPublisher().name;
                LoochaNavigation.openTypeActivity((Activity) getContext(), item.getNewsType(), typeTitle, String.valueOf(item.getMessageType()), false);
            }
        }
    }

	public void openDetail(View view, CacheWaterfall resp,Context context ,int fromWhere) {
        // Cards for which isOldMessageType returns false show the unsupported-version toast and
        // start a forced update check on the pool instead of opening anything. Branches that
        // launch their own screen return early; the rest fill the shared intent, which gets flowId
        // and code at the end.
        StatisticsAgentUtil.onEvent(context, "E_13_1_1");
        if (!resp.isOldMessageType()) {
            ToastHelper.showToastWithDuration(context, R.string.str_version_no_support, Toast.LENGTH_SHORT, 1);
            ThreadPool.getNormalInstance().execute(new UpdateChecker(AppUpdateChecker.STATUS_FORCE));
            return;
        }
        if(resp.isFunnyTest()){
            openFunnyTest(context,resp);
            return;
        }
        Intent intent = new Intent();
        // News opens the content detail with a CacheNewsContents carrying the card's id, type and
        // image size.
        if(resp.isNews()){
            LoochaNavigation.showDebugMessage(String.valueOf(resp.getInfoId())) ;
            StatisticsAgentUtil.onEvent(context, "E_13_1_6");
            intent.setClass(context, ActCampusContentInfoDetail.class);
            intent.putExtra("_v_f", "home,3006");
            CacheNewsContents message = new CacheNewsContents();
            message.id = String.valueOf(resp.getInfoId());
            message.setMessageType(resp.getMessageType());
            message.image_url = resp.getImage();
            message.setImage_w(resp.getImageW());
            message.setImage_h(resp.getImageH());
            intent.putExtra("cache_element", message);
        }else {
            if (resp.isAdvert()) {
                StatisticsAgentUtil.onEvent(context, "E_13_1_2");
                int adType = ConvertUtil.stringToInt(resp.getBufData().adType);
                AdManager2 adManager2 = AdManager2.getInstance();
                // The reported position is the card's index in the live list, or -1 if it has
                // gone. The last argument is 4 for cards that isALBABAAdvert or isGDTAdvert
                // accepts and 0 otherwise.
                adManager2.reportAdEvent(String.valueOf(resp.getInfoId()),String.valueOf(adapter.getData2().indexOf(resp)),"1","17",String.valueOf(resp.getInfoId()),String.valueOf(resp.isALBABAAdvert()||resp.isGDTAdvert()?4:0));
                // These cards are handled entirely by instance 515, with the clicked view, which
                // can be null.
                if (resp.isALBABAAdvert()) {
                    // 阿里巴巴广告
                    AdManager2.getInstance().getAdInstance(515).handleClick(view, resp.getInfoId());
                    return;
                }
                // Instance 505 handles these clicks. If it returns true and a view was passed,
                // that view's click is performed as well.
                if(resp.isGDTAdvert()){
                    if(AdManager2.getInstance().getAdInstance(505).handleClick(this, resp.getInfoId()) && view!=null)
                        view.performClick();
                    return;
                }

                // adType 1 opens the redirect URL. Otherwise a non-empty web link opens in the
                // in-app web view, and failing both the redirect URL is opened.
                if (adType == 1) {
                    LoochaNavigation.openUrl(getContext(), resp.getBufData().redirect);
                    return;
                }
                if (!TextUtils.isEmpty(resp.getBufData().webLink)) {
                    intent.setClass(context, ActWebView.class);
                    intent.putExtra("intent_url", resp.getBufData().webLink);
                    CampusActivityManager.launchIntent(getContext(), intent);
                    return;
                }
                LoochaNavigation.openUrl(getContext(), resp.getBufData().redirect);
                return;
            } else if (resp.isFallInLove()) {
                StatisticsAgentUtil.onEvent(context, "E_13_1_9");
                StatisticManager.getInstance().onBegin(new SimpleStatisticModel("LoveFromHome"));
                Intent loveIntent = new Intent(context, ActNewMain.class);
                loveIntent.putExtra("tab_index", 2);
                loveIntent.putExtra("friendUserId", resp.ownerId);
                loveIntent.putExtra("need_refresh_page", true);
                loveIntent.putExtra("from_notice", true);
                CampusActivityManager.launchIntent(context, loveIntent);
                return;
            }else if (resp.isGroupMessage()) {
                LoochaNavigation.showDebugMessage(String.valueOf(resp.getInfoId())) ;
                intent.setClass(context, ActHomeGroupMessageDetail.class);
                CacheSpaceMessage sMessage = new CacheSpaceMessage();
                sMessage.setMessage_id(String.valueOf(resp.getInfoId()));
                sMessage.getMessage_content().setThumb_1_w(resp.getImageW());
                sMessage.getMessage_content().setThumb_1_h(resp.getImageH());
                sMessage.setOwner_id(resp.ownerId);
                sMessage.getMessage_content().thumb_1_url = resp.getImage();
                intent.putExtra("cache_element", sMessage);

            } else if (resp.isPkMessage()) {
                LoochaNavigation.showDebugMessage(String.valueOf(resp.getInfoId()));
                StatisticsAgentUtil.onEvent(context, "E_13_1_8");
                CacheSpaceMessage sMessage = new CacheSpaceMessage();
                sMessage.setMessage_id(String.valueOf(resp.getInfoId()));
                sMessage.getMessage_content().setThumb_1_w(resp.getImageW());
                sMessage.getMessage_content().setThumb_1_h(resp.getImageH());
                sMessage.setOwner_id(resp.getPublisher().userId);
                intent.setClass(context, ActCampusSpaceChallenge.class);
                intent.putExtra("cache_element", sMessage);
            }else if(resp.isDoubleMessage()){
                LoochaNavigation.showDebugMessage(String.valueOf(resp.getInfoId()));
                CacheSpaceMessage sMessage = new CacheSpaceMessage();
                sMessage.setMessage_id(String.valueOf(resp.getInfoId()));
                sMessage.getMessage_content().setThumb_1_w(resp.getImageW());
                sMessage.getMessage_content().setThumb_1_h(resp.getImageH());
                sMessage.setOwner_id(resp.getPublisher().userId);
                intent.setClass(context, ActCampusSpaceDouble.class);
                intent.putExtra("cache_element", sMessage);
            } else if (resp.isLive()) {
                Intent liveIntent = new Intent(getContext(), ActCampusLivePre.class);
                liveIntent.putExtra("room_id",resp.ownerId);
                CampusActivityManager.launchIntent(getContext(),liveIntent);
                return;
            } else if(resp.isNearBy()){
                CacheUser user = resp.getNearByUser();
                Intent profileIntent = new Intent(getContext(), ActSimpleProfile.class);
                profileIntent.putExtra("cache_user",user);
                CampusActivityManager.launchIntent(getContext(), profileIntent);
                return;
            }  else if (fromWhere == 0 && resp.isActivity()) {
                openYoungPre(context,resp.ownerId);
                return ;
            } else if (fromWhere == 0 && resp.isToptenActivity()) {
                return ;
            } else if (fromWhere == 0 && resp.isTemplateActivity()) {

                String activityId = resp.getBufData().activityId;
                if (!String.valueOf(0).equals(activityId)) {
                    openTemplatePre(context,String.valueOf(resp.getPublisher().userId),activityId);
                }
                return;
            } else if (resp.isWebMessage()) {
                LoochaNavigation.showDebugMessage(String.valueOf(resp.getInfoId())) ;
                intent.setClass(context, ActCampusWebSpaceDetail.class);
                CacheSpaceMessage sMessage = new CacheSpaceMessage();
                sMessage.setMessage_id(String.valueOf(resp.getInfoId()));
                sMessage.setOwner_id(resp.getPublisher().userId);
                sMessage.getMessage_content().web_link = resp.getBufData().webLink;
                intent.putExtra("cache_element", sMessage);
            } else if (resp.isFromSchoolmate()) {

                final String viewFrom = "home," + MainPageTabView.defaultTabId;
                CampusActivityManager.openMessageDetail(getContext(),resp.getMessageType(),resp.spaceType,String.valueOf(resp.getInfoId()),resp.getPublisher().userId,
                        String.valueOf(resp.getInfoId()),resp.getImage(),resp.getImageW(),resp.getImageH(),resp.getBufData().webLink,-1,resp.getPublisher().userId,
                        false,resp.isSchoolTopic(fromHomeHot),resp.getBufData().activityId,viewFrom);
                return;
            } else {
                // Ball messages open the space detail with the ball title. Everything else opens
                // the common detail with type_detail 0. Both get is_home_space and a
                // CacheSpaceMessage with thumbnail URL and size.
                if (resp.isBallMessage()) {
                    intent.setClass(context, ActCampusSpaceDetail.class);
                } else {
                    StatisticsAgentUtil.onEvent(context, "E_13_1_1");
                    intent.setClass(context, ActCommonDetail.class);
                    intent.putExtra("_v_f", "home," + MainPageTabView.defaultTabId);
                    intent.putExtra("type_detail", 0);
                }
                intent.putExtra("is_home_space", fromWhere == 0 || fromWhere == 1);
                if (resp.isBallMessage()) {
                    intent.putExtra("title", context.getString(R.string.message_boll));
                }
                LoochaNavigation.showDebugMessage(String.valueOf(resp.getInfoId())) ;
                CacheSpaceMessage sMessage = new CacheSpaceMessage();
                sMessage.setMessage_id(String.valueOf(resp.getInfoId())) ;

                sMessage.setOwner_id(resp.ownerId);
                SpaceContent message = sMessage.getMessage_content();
                message.thumb_1_url = resp.getImage() ;
                message.setThumb_1_w(resp.getImageW());
                message.setThumb_1_h(resp.getImageH());
                intent.putExtra("cache_element", sMessage);
            }
        }
        // getId is parsed with stringToInt, so the flowId extra depends on how that helper treats
        // non-numeric ids.
        intent.putExtra("flowId", ConvertUtil.stringToInt(resp.getId()));
        intent.putExtra("code", String.valueOf(resp.getNewsType()));
        CampusActivityManager.launchIntent(getContext(), intent);
	}

    /**
     * Casts the content to FunnyTestContent, so it relies on a new CacheFunnyTest holding that
     * content type. activityId becomes the test id, and the web link becomes the test URL.
     */
    private void openFunnyTest(Context context, CacheWaterfall resp) {
        CacheFunnyTest message = new CacheFunnyTest();
        message.setMessage_id(String.valueOf(resp.getInfoId()));
        message.setOwner_id(resp.ownerId);
        CacheContent content = message.getCache_content();
        ((CacheFunnyTest.FunnyTestContent)content.message_content).testId = resp.getBufData().activityId;
        ((CacheFunnyTest.FunnyTestContent)content.message_content).cover = resp.getImage();
        ((CacheFunnyTest.FunnyTestContent)content.message_content).testUrl = resp.getBufData().webLink;
        Intent testIntent = new Intent(context,ActCampusFunnyTest.class);
        testIntent.putExtra("cache_element",message);
        CampusActivityManager.launchIntent(context,testIntent);
    }

    private static void openYoungPre(Context context, String groupId){
        // An empty group id opens nothing.
        if(!TextUtils.isEmpty(groupId)){
            Intent intent = new Intent(context, ActCampusYoungPre.class);
            intent.putExtra("group_Id",groupId);
            CampusActivityManager.launchIntent(context,intent);
        }
    }

    private static void openTemplatePre(Context context,String userId,String activityId){
        // An empty activity id opens nothing. The group id is always sent as "0".
        if(!TextUtils.isEmpty(activityId)){
            Intent intent = new Intent(context, ActCampusTemplatePre.class);
            intent.putExtra("_activities_info",activityId);
            intent.putExtra("from_activity_home",false);
            intent.putExtra("userId",userId);
            intent.putExtra("group_Id","0");
            CampusActivityManager.launchIntent(context,intent);
        }
    }

	private void openProfile(CacheWaterfall item) {
        // An empty publisher id does nothing. A logged-in user tapping their own card gets
        // function page 5 instead of their public profile.
        if(!TextUtils.isEmpty(item.getPublisher().userId)) {
            if(LoochaCookie.isLoggedIn()&&LoochaCookie.getLoochaUserId().equals(item.getPublisher().userId)){
                LoochaNavigation.openFunctionPage(getContext(),5);
            }else {
                Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                intent.putExtra("cache_user", item.getPublisher());
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        }
    }

    /**
     * Null unless the header was built in the boolean constructor; every use checks for that.
     */
    AdViewNew topAdView ;

    NativeFuncView topFuncView;

    public void loadAdImage(AdInfo adInfo, int position,LoadableImageView imageView) {
        // Converts the creative URL with getDownloadUrl before loading.
        imageView.load(FileUtils.getDownloadUrl(adInfo.adImgUrl));
    }

    /**
     * Static and holding the holder weakly, so a slow ad request does not keep a recycled or
     * detached holder alive. Each callback first checks that the holder still exists.
     */
    private static class WaterfallAdLoadListener implements AdLoadListener {
        WeakHolder<WaterfallAdapter.CellViewHolder> holder;
        private int position;
        private int adId;
        public WaterfallAdLoadListener(WaterfallAdapter.CellViewHolder holder,int adId,int position){
            this.holder = new WeakHolder<WaterfallAdapter.CellViewHolder>(holder);
            this.adId = adId;
            this.position = position;
        }
        @Override
        public void onAdLoadSuccess(AdInfo adInfo, long adId) {
            // bindAdInfo checks that the holder still shows the card for this ad id before
            // applying anything.
            if(holder.get()!=null)
                holder.get().bindAdInfo(adInfo,adId,this.adId);
        }
        @Override
        public void onAdLoadFail(long adID) {
            // On failure the holder loads the tagged card's own image, if the holder and its
            // tagged item still exist.
            WaterfallAdapter.CellViewHolder holder = this.holder.get();
            if(holder!=null) {
                CacheWaterfall  item = (CacheWaterfall) holder.imageView.getTag(R.id.cache_element);
                if (this.holder.get() != null && item != null) {
                    holder.imageView.load(item.getImage());
                }
            }
        }
    }

    /**
     * Every non-header cell gets the horizontal spacing on both sides and twice the vertical
     * spacing below. With the 2dp and 3dp values from getPullToRefreshBase, that is 2dp left and
     * right and 6dp at the bottom.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration{
        private int horizontalSpacing;
        private int verticalSpacing;

        public SpacingDecoration(int horizontalSpacing,int verticalSpacing){
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            // header items get no spacing
            if(holder.getItemViewType()!=-1000){
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
                outRect.bottom = verticalSpacing*2;
                outRect.top = 0;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the scroll-to-top button is handled; it logs an event and scrolls to the top.
        if (view.getId() == R.id.scroll_to_top) {
            StatisticsAgentUtil.onEvent(getContext(), "E_21_3_9");
            scrollToTop();
        }
    }

    @Override
    public void onPanelSlide(View view, float v) {

    }

    @Override
    public void onPanelOpened(View view) {
        getPresenter().onPause();
    }

    @Override
    public void onPanelClosed(View view) {
        getPresenter().onResume();
    }

    @Override
    public void onItemClick(View view) {
        onClick(view);
    }

    @Override
    public void setFooterView(View footer) {
        // Calls made before the adapter exists are dropped, so the footer must be set after
        // getPullToRefreshBase has run.
        if(adapter!=null){
            adapter.addFooterView(footer);
        }
    }

    @Override
    public void onLoadStarted() {
        if (showTopView && topAdView != null)
            topAdView.startAutoScroll();
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    public void onLoadFinished() {
        if (showTopView && topAdView != null)
            topAdView.stopAutoScroll();
        VideoDecoder.getInstance().pauseAllTasks();
    }

    @Override
    public CharSequence[] getTabTitles() {
        return new CharSequence[0];
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        return null;
    }

    @Override
    public void setTitle(String test) {

    }

    @Override
    public void showTitles() {
        if(this.getVisibility()==View.VISIBLE){
            if(!TextUtils.isEmpty(getPageName())){
                StatisticsAgentUtil.onPageStart(getContext(), getPageName());
            }
        }
    }

    @Override
    public void showTabs() {
        if(this.getVisibility()==View.VISIBLE){
            if(!TextUtils.isEmpty(getPageName())){
                StatisticsAgentUtil.onPageEnd(getContext(), getPageName());
            }
        }
    }

    @Override
    public void selectTab(int i) {

    }

    @Override
    public void setOnPageScrollChangeListener(TouchListener listener) {

    }

    @Override
    public NoticeTabView.TitleType getTitleType() {
        return null;
    }

    @Override
    public void refreshTabs() {

    }

    @Override
    public void showPopup() {

    }

    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public String getLastItemId(){
        String itemId = null;
        if(adapter!=null){
            int lastIndex = adapter.getDataCount2()-1;
            if(lastIndex>=0&&adapter.getItem(lastIndex)!=null){
                itemId = adapter.getItem(lastIndex).getId();
            }
        }
        return itemId;
    }

    @Override
    public int getLastPosition() {
        if(adapter!=null){
            int lastIndex = adapter.getDataCount2()-1;
            if(lastIndex>=0){
                return lastIndex;
            }
        }
        return 0;
    }

    @Override
    public Object getData(){
        return adapter!=null?adapter.getData2(): new ArrayList<>();
    }

    @Override
    public boolean containsItem(String s) {
       return adapter.removeItemById(s);
    }

    @Override
    public boolean removeItems(List<String> logicIds) {
        return adapter.removeItemsByIds(logicIds);
    }

    @Override
    public void updateItem(String itemId, int count, String loveUsers, String commentContent) {
        if(adapter!=null){
            adapter.updateRealtimeInfo(itemId,count,loveUsers,commentContent);
        }
    }

    @Override
    public void onItemClick(int i, Object item) {

    }

    @Override
    public void showCursor(Object data, boolean append) {
        // The page is cast unchecked to a list of CacheWaterfall. A null or empty page leaves the
        // current items in place, even on refresh. loadingMore is cleared either way so that
        // scrolling can request again.
        List<CacheWaterfall> list = (List<CacheWaterfall>)data;
        if(list!=null&&list.size()!=0){
            adapter.setData(list,append);
            loadingMore = false ;
        }else{
            loadingMore = false ;
        }
    }
}
