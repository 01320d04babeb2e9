/*
 * Shows a pull-to-refresh waterfall grid with an optional ad banner above it, and drives a custom
 * refresh header inside ActNewMain. The pull callbacks share currentState, pulledPastLabel and
 * labelIndex2: onPullEvent records the state and picks a random label, and onPullY slides the
 * header and steps through bird frames by pull distance. onRefreshStart then broadcasts a tab
 * switch if the user pulled past the label. Load, panel and lifecycle callbacks start or stop ad
 * auto-scroll, grid sliding, downloads and video decoding. onActivityResult posts a classification
 * change to the server.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.campuscloud.appui.view.callback.Dismissible;
import com.teltano.loochadroid.campuscloud.appui.view.callback.LoadListener;
import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLove;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BasePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomePresenter3;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertiseListView;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.statistic.ModelProvider;
import com.teltano.loochadroid.ui.actions.MessageRecommendAction;
import com.teltano.loochadroid.ui.adapter.WaterfallAdapter;
import com.teltano.loochadroid.ui.view.FrameWaterfallLoadingImage;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.microvideo.VideoDecoder;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Acts both as the view and as the listener for several callbacks; the presenter from
 * createPresenter drives it through the AdvertiseListView methods such as setAdvertise.
 */
public class WaterFallView extends WaterFallBaseNew<AdvertiseListView, BasePresenter2<Object, AdvertiseListView>> implements
        View.OnClickListener, Dismissible, ChatItemListener, LoadListener, NoticeTabView, AdvertiseListView, ModelProvider, HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener {
    private AdViewNew adView;
    private boolean adVisible = false;
    /**
     * Gates every ad auto-scroll start/stop and the ad pause in onPause; onCancel also reports it.
     */
    protected boolean active = true;
    private TextView headerText2;
    private TextView labelText;
    private FrameWaterfallLoadingImage backgroundImage;
    private boolean dismissed = false;
    String[] labels2;
    /**
     * Ten dp converted to pixels for the current screen density, computed once in initViews.
     */
    int spacing;
    RelativeLayout loadingHead2;
    /**
     * Last pull state seen by the pull listener; onPullY stops moving the header while it is
     * REFRESHING, and onRefreshReset sets it back to RESET.
     */
    PullToRefreshBase.State currentState;
    /**
     * Set by onPullY while the pull reaches below the label, and read in onRefreshStart to decide
     * whether to switch tabs.
     */
    boolean pulledPastLabel = false;
    /**
     * Index into labels2 of the label on screen; onRefreshStart maps it to a tab.
     */
    int labelIndex2;
    Class[] targetActivities;

    public WaterFallView(Context context) {
        super(context);
    }

    public WaterFallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The home tab's waterfall: only the main tab shows the ad banner on top.
     */
    public WaterFallView(Context context, boolean showAd) {
        this(context);
        // setAdViewVisiable does nothing while adView is still null, so this only takes effect if
        // initViews has already run.
        setAdViewVisiable(showAd);
    }

    public WaterFallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_waterfall;
    }

    @Override
    protected void initViews() {
        // Keeps focus on this container instead of letting the grid's children take it.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView = (AdViewNew) findViewById(R.id.id_ad_view);
        spacing = ConvertUtil.convertDpToPixel(10f);
        headerText2 = (TextView) findViewById(R.id.id_waterfall_text_new);
        labelText = (TextView) findViewById(R.id.id_waterfall_text_new_vertical);
        backgroundImage = (FrameWaterfallLoadingImage) findViewById(R.id.id_waterfall_background_new);
        // The custom loading header, its labels and the software layer are set up only when hosted
        // in ActNewMain; elsewhere labels2 and loadingHead2 stay null.
        if (getContext() instanceof ActNewMain) {
            if (Build.VERSION.SDK_INT >= 11) {
                // Software layers exist from API 11 on, hence the version check.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            labels2 = getLabels();
            targetActivities = new Class[]{ActFallInLove.class, ActNewMain.class};
            loadingHead2 = (RelativeLayout) findViewById(R.id.id_waterfall_loadinghead_new);
            loadingHead2.setVisibility(View.VISIBLE);
            updateLabel2();
        }
    }

    private void updateLabel2() {
        // Storing the index, not only the text, lets onRefreshStart know which label was shown
        // when the user released.
        labelIndex2 = getRandomIndex();
        labelText.setText(labels2[labelIndex2]);
    }

    @Override
    protected int getRandomIndex() {
        // Gives an index from 0 to labels2.length - 1; with the two labels from getLabels it is 0
        // or 1, and a new Random is made on each call.
        return new Random().nextInt(labels2.length);
    }

    @Override
    protected String[] getLabels() {
        return new String[]{getResources().getString(R.string.str_waterfall_label_1), getResources().getString(R.string.str_waterfall_label_2)};
    }

    @Override
    public PullToRefreshBase.OnPullEventListener getPullEventListener() {
        return new PullToRefreshBase.OnPullEventListener() {

            @Override
            public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Each recognised state updates both the header text and currentState, except
                // RESET, which is recorded by onRefreshReset instead.
                if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
                    headerText2.setText(R.string.pull_to_refresh_release_label);
                    currentState = PullToRefreshBase.State.RELEASE_TO_REFRESH;
                }
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    // Starting a new pull halts the ad banner and the bird animation, clears the
                    // past-label flag, restores the resting bird frame and draws a fresh random
                    // label.
                    if (active) {
                        adView.stopAutoScroll();
                    }
                    backgroundImage.stopAnimation();
                    pulledPastLabel = false;
                    currentState = PullToRefreshBase.State.PULL_TO_REFRESH;
                    headerText2.setText(R.string.pull_to_refresh_pull_label);
                    backgroundImage.showStaticFrame(R.drawable.brid_head);
                    updateLabel2();
                }
                if (state == PullToRefreshBase.State.REFRESHING) {
                    currentState = PullToRefreshBase.State.REFRESHING;
                    headerText2.setText(R.string.pull_to_refresh_refreshing_label);
                }
                if (state == PullToRefreshBase.State.RESET) {
                    // When the refresh settles, the ad banner resumes auto-scrolling if this view
                    // is active.
                    if (active) {
                        adView.startAutoScroll();
                    }
                    backgroundImage.stopAnimation();
                }
            }
        };
    }

    @Override
    public PullToRefreshBase.PullYListener getHeaderPullYListener() {
        return new PullToRefreshBase.PullYListener() {

            @Override
            public void onPullPercent(float scrollValue) {

            }

            @Override
            public void onPullEndY(int mHeaderHeight) {

            }

            @Override
            public void onContentScroll(int scrollValue) {
            }

            @Override
            public void onPullY(int scrollValue) {
                // The pull distance is the negated scroll value. Example: label top 40 px and
                // height 30 px; scrollValue -80 gives 80 > 70, so the flag is set, while -60
                // clears it.
                if (-scrollValue > labelText.getMeasuredHeight() + labelText.getTop()) {
                    pulledPastLabel = true;
                } else {
                    pulledPastLabel = false;
                }
                System.out.println("TEST-onPullFromStartYPos, mCurrentState=" + currentState + ", -y = " + -scrollValue);
                if (currentState != PullToRefreshBase.State.REFRESHING) {
                    // Up to 70 dp of pull, the header is scrolled up by the part not yet pulled.
                    // At 2x density, 70 dp is 140 px, so scrollValue -100 scrolls it to 40 and
                    // -140 to 0, which shows it fully.
                    if (-scrollValue <= ConvertUtil.convertDpToPixel(70f)) {
                        loadingHead2.scrollTo(0, ConvertUtil.convertDpToPixel(70f) + scrollValue);
                    } else {
                        loadingHead2.scrollTo(0, 0);
                        // Beyond 70 dp the header stays fully shown and each 5 dp band picks the
                        // next eye frame. At 2x density, a pull of 165 px (82.5 dp) shows frame 3.
                        if (-scrollValue > ConvertUtil.convertDpToPixel(70f) && -scrollValue < ConvertUtil.convertDpToPixel(75f)) {
                            backgroundImage.showStaticFrame(R.drawable.ic_brid_eye_small_1);
                        } else if (-scrollValue >= ConvertUtil.convertDpToPixel(75f) && -scrollValue < ConvertUtil.convertDpToPixel(80f)) {
                            backgroundImage.showStaticFrame(R.drawable.ic_brid_eye_small_2);
                        } else if (-scrollValue >= ConvertUtil.convertDpToPixel(80f) && -scrollValue < ConvertUtil.convertDpToPixel(85f)) {
                            backgroundImage.showStaticFrame(R.drawable.ic_brid_eye_small_3);
                        } else if (-scrollValue >= ConvertUtil.convertDpToPixel(85f) && -scrollValue < ConvertUtil.convertDpToPixel(90f)) {
                            backgroundImage.showStaticFrame(R.drawable.ic_brid_eye_small_4);
                        } else if (-scrollValue >= ConvertUtil.convertDpToPixel(90f) && -scrollValue < ConvertUtil.convertDpToPixel(95f)) {
                            backgroundImage.showStaticFrame(R.drawable.ic_brid_eye_small_5);
                        } else if (-scrollValue >= ConvertUtil.convertDpToPixel(95f) && !backgroundImage.isAnimating()) {
                            backgroundImage.setAnimationDrawable(1);
                        }
                    }
                }
            }

            @Override
            public void onRefreshStart() {
                // The refreshing animation replaces whatever frame the pull left showing.
                backgroundImage.setAnimationDrawable(0);
                // Released after pulling past the label: jump to the tab the label refers to
                if (pulledPastLabel) {
                    // Label 0 asks for tab_index 2 and label 1 for tab_index 3 through a
                    // checkFootItemAction broadcast; index 2 instead posts an EventBus string
                    // event.
                    switch (labelIndex2) {
                        case 0: {
                            Intent intent = new Intent(BroadcastActions.checkFootItemAction);
                            intent.putExtra("tab_index", 2);
                            getContext().sendBroadcast(intent);
                        }
                        break;
                        case 1: {
                            Intent intent = new Intent(BroadcastActions.checkFootItemAction);
                            intent.putExtra("tab_index", 3);
                            getContext().sendBroadcast(intent);
                        }
                        break;
                        case 2: {
                            EventBus.getDefault().post("event_change_handpick_view");
                        }
                        break;

                    }
                }
            }

            @Override
            public void onRefreshReset() {
                System.out.println("TEST-onRefreshComplete, 111");
                // Puts the bird back to its resting frame and records RESET, so the next onPullY
                // moves the header again.
                backgroundImage.showStaticFrame(R.drawable.brid_head);
                currentState = PullToRefreshBase.State.RESET;
                backgroundImage.stopAnimation();
            }
        };
    }

    public void setAdViewVisiable(boolean visiable) {
        if (adView != null)
            adView.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAdvertise(List<CacheAdverInfo> ads) {
        // A null or empty list is ignored, so the banner keeps its previous ads.
        if (ads != null && !ads.isEmpty())
            adView.setAdDatas(ads);
    }

    @Override
    public void appendAdverts(List<CacheHotAdvert> adverts) {

    }

    public int getDataCount() {
        // Returns -1 before the adapter exists, which sets that case apart from an empty adapter
        // (0).
        return adapter != null ? adapter.getCount() : -1;
    }

    @Override
    public boolean onCancel() {
        return active;
    }

    @Override
    public void onPause() {
        pauseDownloads();
        if (gridView != null) {
        }
        // Ad playback is paused only when the banner and its adapter exist and this view is
        // active.
        if (active) {
            if (adView != null && adView.getAdAdapter() != null) {
                adView.getAdAdapter().pause();
                adView.stopAutoScroll();
            }
        }
    }

    @Override
    public void onResume() {
        // The grid is allowed to slide again after a resume.
        resumeDownloads();
        if (gridView != null) {
            gridView.setViewSlide(true);
        }
    }

    @Override
    public void onDestroy() {
        // The loading image's callbacks are cleared before the base teardown, and the ad banner is
        // released after it.
        if (backgroundImage != null) {
            backgroundImage.clearCallbacks();
        }
        super.onDestroy();
        if (adView != null) {
            adView.release();
        }
    }

    @Override
    protected BasePresenter2<Object, AdvertiseListView> createPresenter() {
        return new HomePresenter3();
    }

    @Override
    protected WaterfallAdapter getWaterFallAdapter() {
        // Every adapter starts with source 0 and click type 0; setWaterFallClickType can change
        // the click type later.
        WaterfallAdapter adapter = new WaterfallAdapter(getContext(), gridView);
        adapter.setFromWhere(0);
        adapter.setClickType(0);
        return adapter;
    }

    @Override
    protected void showData(List<CacheWaterfall> data, boolean append) {
        super.showData(data, append);
    }

    public void setWaterFallClickType(int clickType) {
        if (adapter != null) {
            adapter.setClickType(clickType);
        }
    }

    @Override
    public void dismiss() {
        // Asks the presenter to reload, then marks this view dismissed for isDismissed.
        getPresenter().refreshData();
        dismissed = true;
    }

    @Override
    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadStarted() {
        // While loading, the ad banner scrolls, the grid loses its background and sliding, and all
        // video decoder tasks resume; onLoadFinished reverses each of these steps.
        if (active) {
            adView.startAutoScroll();
        }
        if (gridView != null) {
            gridView.setBackground(false);
            gridView.setViewSlide(false);
        }
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    public void onLoadFinished() {
        if (active) {
            adView.stopAutoScroll();
        }
        if (gridView != null) {
            gridView.setBackground(true);
            gridView.setViewSlide(true);
        }
        VideoDecoder.getInstance().pauseAllTasks();
    }

    @Override
    public void onItemClick(int position, Object object) {

    }

    @Override
    public void onItemClick(View view) {
        // Forwards to onClick, which does nothing here.
        onClick(view);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        // An opened panel lets the grid slide and pauses the presenter; onPanelClosed does the
        // opposite.
        if (gridView != null) {
            gridView.setViewSlide(true);
        }
        getPresenter().onPause();
    }

    @Override
    public void onPanelClosed(View panel) {
        if (gridView != null) {
            gridView.setViewSlide(false);
        }
        getPresenter().onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK with request code 84 and a non-null Intent; other results just go
        // to the base class.
        if (Activity.RESULT_OK == resultCode && 84 == requestCode) {
            if (data != null) {
                String smallClassifyId = data.getStringExtra("smallclassify_id");
                String messageId = data.getStringExtra("message_id");

                // The current user is sent with other_user_id "0" and type "4", plus the message
                // and classify ids read from the result Intent, which may be null if the extras
                // are missing.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", LoochaCookie.getLoochaUserId());
                params.put("other_user_id", String.valueOf(0));
                params.put("message_id", messageId);
                params.put("classify_id", smallClassifyId);
                params.put("type", String.valueOf(4));
                ServerRequest.postAsync(ApiUrlConstants.adminChangeType(), params, null, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
                    @Override
                    public void onResult(EntityWrapper<BaseServerResponse> response) {
                        // The HTTP and status codes from the response are passed on with the
                        // constant 2; the view does nothing else with the reply.
                        MessageRecommendAction.handleResult(response.getHttpCode(), response.getStatusCode(), 2);
                    }
                });
            }
        }
    }

    @Override
    public CharSequence[] getTabTitles() {
        // Returns no tab titles and a null notice map; callers must handle both.
        return new CharSequence[0];
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        return null;
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void showTitles() {
        // Reports a page start to the statistics agent, only when this view is visible and
        // getPageName is not empty.
        if (getVisibility() == View.VISIBLE && !TextUtils.isEmpty(getPageName())) {
            StatisticsAgentUtil.onPageStart(getContext(), getPageName());
        }
    }

    @Override
    public void showTabs() {
        // Reports a page end under the same visibility and page-name conditions as showTitles.
        if (getVisibility() == View.VISIBLE && !TextUtils.isEmpty(getPageName())) {
            StatisticsAgentUtil.onPageEnd(getContext(), getPageName());
        }
    }

    @Override
    public void selectTab(int index) {
    }

    @Override
    public void setOnPageScrollChangeListener(TouchListener listener) {

    }

    @Override
    public TitleType getTitleType() {
        // Returns null rather than a TitleType value.
        return null;
    }

    @Override
    public void refreshTabs() {
    }

    @Override
    public void showPopup() {

    }
}
