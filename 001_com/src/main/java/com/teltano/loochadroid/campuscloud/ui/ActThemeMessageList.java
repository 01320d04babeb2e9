/*
 * Theme message list with a pull-to-scale header image and two tabs that share one ListView, each
 * tab with its own AdapterRecommendInfo. SmallClassifyPresenter2 delivers cursors through
 * setRecommendData, where isLiveCache routes data to the second-tab adapter. The base flag
 * isHeaderPinned marks the active tab and decides which adapter serves getRecommendInfo,
 * selectItem and isRefreshAnimEnabled. setupPullList builds the list and then the adapters, and
 * newPresenter uses both adapters, so it must run after setupAdapters. Pull and scroll events go
 * to PullToScaleView and also fade in the header background.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActThemeBase;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NetDataPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SmallClassifyPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendListView;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.BasePresenter;

public class ActThemeMessageList extends ActThemeBase implements View.OnClickListener, PullToRefreshBase.PullYListener, RecommendListView {

    protected ListView listView;
    TextView countView;
    TextView joinCountView;
    TextView bottomView;
    LoadableImageView headerImage;
    /**
     * Same object that newPresenter returns. onCreate casts it to LoaderPresenter for the
     * adapters.
     */
    SmallClassifyPresenter2 themePresenter;

    private PullToScaleView scaleView;
    private LoadableImageView bodyImage;
    private AdapterRecommendInfo recommendAdapter;
    private AdapterRecommendInfo alternateRecommendAdapter;
    /**
     * Scroll distance in pixels (100 dp) after which the header background is fully opaque.
     */
    private int headerHeight;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadingStateChanged(true, false);
        // Null checks are needed because a subclass that overrides setupAdapters, as
        // ActSchoolmateTopicsList does, leaves these adapters null.
        if (recommendAdapter != null) {
            recommendAdapter.setPresenter((LoaderPresenter) themePresenter);
        }
        if (alternateRecommendAdapter != null) {
            alternateRecommendAdapter.setPresenter((LoaderPresenter) themePresenter);
        }
    }

    @Override
    protected void onFirstTabSelected() {
        // First tab: isHeaderPinned false, recommendAdapter attached, and network loading on.
        isHeaderPinned = false;
        listView.setAdapter(recommendAdapter);
        ((NetDataPresenter) getPresenter()).setSkipNetwork(false);
        // Restores the first visible item saved by the scroll listener. 0 is the top and is
        // skipped.
        if (pinnedOffsetA != 0) {
            listView.setSelection(pinnedOffsetA);
            scheduleHeaderUpdate();
        }
    }

    @Override
    protected void onSecondTabSelected() {
        // Second tab: alternateRecommendAdapter attached, network loading skipped, and an
        // analytics event logged.
        isHeaderPinned = true;
        listView.setAdapter(alternateRecommendAdapter);
        ((NetDataPresenter) getPresenter()).setSkipNetwork(true);
        if (pinnedOffsetB != 0) {
            listView.setSelection(pinnedOffsetB);
            scheduleHeaderUpdate();
        }
        StatisticsAgentUtil.onEvent(ActThemeMessageList.this, "E_36_7_5");
    }

    @Override
    public boolean isHeaderEnabled() {
        return true;
    }

    protected void setupAdapters() {
        // Both adapters use the same arguments. Only the first is attached now, and the second
        // waits for onSecondTabSelected.
        recommendAdapter = new AdapterRecommendInfo(this, true, String.valueOf(2), false);
        listView.setAdapter(recommendAdapter);
        alternateRecommendAdapter = new AdapterRecommendInfo(this, true, String.valueOf(2), false);
    }

    @Override
    public boolean isRefreshAnimEnabled() {
        // Returns true only when the active tab's adapter is null or empty. Example: 5 rows on the
        // first tab gives false, and an empty second tab gives true.
        if (isHeaderPinned) {
            if (alternateRecommendAdapter != null && alternateRecommendAdapter.getCount() != 0) {
                return false;
            } else {
                return true;
            }
        } else {
            if (recommendAdapter != null && recommendAdapter.getCount() != 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_theme_message_list;
    }

    @Override
    protected void setupPullList(final PullToRefreshListView pullList) {
        // Removes dividers and the scrollbar. The NOHEAD pull type leaves the pull visuals to
        // PullToScaleView.
        pullList.getRefreshableView().setDivider(null);
        pullList.getRefreshableView().setDividerHeight(0);
        pullList.getRefreshableView().setHeaderDividersEnabled(false);
        pullList.getRefreshableView().setVerticalScrollBarEnabled(false);
        pullList.setPullType(PullToRefreshBase.PullType.NOHEAD);
        bodyImage = (LoadableImageView) findViewById(R.id.id_pull_to_scale_body);
        scaleView = (PullToScaleView) findViewById(R.id.id_pull_to_scale_view);
        scaleView.setCover(findViewById(R.id.id_pull_to_scale_cover));
        scaleView.setScrollBodyEnable(false);
        // This activity receives pull distances and pull speeds and relays them to scaleView.
        pullList.setPullYListener(this);

        View headerView = LayoutInflater.from(this).inflate(R.layout.empty_theme_message_list_header_view, null);
        // headerHeight feeds the header alpha in onContentScroll.
        headerHeight = CommonTextUtils.dpToPx(ActThemeMessageList.this, 100);
        countView = (TextView) headerView.findViewById(R.id.id_count);
        joinCountView = (TextView) headerView.findViewById(R.id.id_join_count);
        bottomView = (TextView) headerView.findViewById(R.id.id_bottom);
        headerImage = (LoadableImageView) headerView.findViewById(R.id.id_load_image);
        // The list header comes from createHeaderView, not from headerView above.
        pullList.getRefreshableView().addHeaderView(createHeaderView());
        // listView must be set before setupAdapters, which attaches an adapter to it.
        listView = pullList.getRefreshableView();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stores the scroll state in touchState. When scrolling stops, the publish button
                // becomes fully opaque again.
                touchState = scrollState;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    ConvertUtil.setAlpha(publishButton, 1f);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saves the first visible position for the active tab only, so each tab is
                // restored to its own place on a switch. The count includes the header row.
                if (isHeaderPinned)
                    pinnedOffsetB = firstVisibleItem;
                else
                    pinnedOffsetA = firstVisibleItem;
            }
        });
        // Runs last because it needs listView.
        setupAdapters();
    }

    /**
     * Precondition: both adapters must exist, or setActionListener throws. One presenter serves as
     * the action listener of both.
     */
    protected NetDataPresenter<RecommendListView> newPresenter() {
        themePresenter = new SmallClassifyPresenter2();
        recommendAdapter.setActionListener(themePresenter);
        alternateRecommendAdapter.setActionListener(themePresenter);
        return themePresenter;
    }


    /**
     * Synchronized so two deliveries cannot swap cursors at once. changeCursor closes the cursor
     * being replaced.
     */
    @Override
    public synchronized void setRecommendData(Cursor cursor, boolean append, boolean isLiveCache) {
        if (isLiveCache) {
            alternateRecommendAdapter.changeCursor(cursor);
        } else {
            recommendAdapter.changeCursor(cursor);
        }
    }


    @Override
    public void refreshList() {
        // This callback only hides the subscription view.
        subscriptionView.setVisibility(View.GONE);
    }

    @Override
    public void showSearchResult(boolean singleScroll, String fullName, String mobile, String genderPic, String address, String bannerUrl, String imageUrl) {
        headTitleView.setText(fullName);
        if (!TextUtils.isEmpty(imageUrl)) {
            bodyImage.load(imageUrl);
        }
    }

    @Override
    public AdapterRecommendInfo getRecommendInfo() {
        // Returns the adapter of the active tab.
        return isHeaderPinned ? alternateRecommendAdapter : recommendAdapter;
    }

    @Override
    public void removeItem(int type) {
        // The int is passed straight to setVisibility, so callers must send View.VISIBLE,
        // INVISIBLE or GONE. Nothing happens when there is no publish button.
        if (publishButton != null)
            publishButton.setVisibility(type);
    }

    @Override
    public CursorAdapter getCursorAdapter() {
        // This class uses getRecommendInfo instead. ActSchoolmateTopicsList overrides this method
        // to return its active adapter.
        return null;
    }

    @Override
    public void onClick(View v) {
        ((NetDataPresenter) getPresenter()).onActionClick(v.getId());
    }

    @Override
    public void onPullPercent(float percent) {
        // The pull callbacks below pass straight through to scaleView.
        scaleView.onPullPercent(percent);
    }

    @Override
    public void onPullY(int distance) {
        scaleView.onPullY(distance);
    }

    @Override
    public void onPullEndY(int speed) {
        scaleView.onPullEndY(speed);
    }

    @Override
    public void onContentScroll(int dy) {
        // Worked example with headerHeight 300 px: dy -150 gives 150/300*255 = 127.5, so alpha is
        // 127. dy -600 is clamped to -300, so alpha is 255.
        scaleView.onContentScroll(dy);
        // Header alpha grows as the list is pulled up, saturating after headerHeight pixels
        setHeadBackgroundColor(Color.argb((int) ((float) (Math.max(dy, -headerHeight)) * -1 / headerHeight * 255), 2, 184, 205));
    }

    @Override
    public void onRefreshStart() {
        scaleView.onRefreshStart();
    }

    @Override
    public void onRefreshReset() {
        scaleView.onRefreshReset();
    }

    @Override
    protected void onStart() {
        // Both adapters listen to MusicService only between onStart and onStop, and nothing
        // happens if no service instance exists.
        super.onStart();
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(recommendAdapter);
            MusicService.getInstance().addStateListener(alternateRecommendAdapter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MusicService.getInstance() != null) {
            // Removes the same two listeners that onStart added, so each start is matched by a
            // stop.
            MusicService.getInstance().removeStateListener(recommendAdapter);
            MusicService.getInstance().removeStateListener(alternateRecommendAdapter);
        }
    }

    @Override
    public String getPageName() {
        return "P_36_2";
    }

    @Override
    public void selectItem(int position) {
        // Only the active tab's adapter gets the new mode.
        if (isHeaderPinned) {
            alternateRecommendAdapter.setMode(position);
        } else {
            recommendAdapter.setMode(position);
        }
    }

    @Override
    public void showTip(String countString) {
    }
}
