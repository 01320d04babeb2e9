/*
 * Theme-message screen that shows two data sets in one ListView: a local and a remote
 * BigWorldAdapter, swapped by the two tabs, with isHeaderPinned true for the remote tab. A
 * SmallClassifyPresenter4 supplies cursors through setBigWorldData and header text through
 * showBigWorldResult. Pull and scroll events drive a PullToScaleView. When autoRefreshEnabled is
 * false, scrolling also fades in the header colour and slides a title between a real copy and two
 * fake copies. Each tab's scroll position is kept in pinnedOffsetA or pinnedOffsetB for restoring
 * on tab switches, and both adapters listen to MusicService between onStart and onStop.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SmallClassifyPresenter4;
import com.teltano.loochadroid.campuscloud.mvp.view.BigWorldView;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.BigWorldAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.mvp.presenter.BasePresenter;

public class ActBigWorld extends ActThemeBase implements PullToRefreshBase.PullYListener,
        BigWorldView {

    PullToScaleView scaleView;
    TextView titleView,fakeTitleOne,fakeTitleTwo,bottomView,countView;
    LoadableImageView loadImage, bodyImage;
    AccelerateDecelerateInterpolator interpolator;
    /**
     * headerHeight (100dp) is the scroll distance over which the header fades in; titleOffsetX/Y
     * are the title's final shift, and translateX/Y hold the last shift applied.
     */
    int headerHeight,titleOffsetX,titleOffsetY,translateX,translateY;
    ListView listView;
    BigWorldAdapter localAdapter,remoteAdapter;

    @Override
    protected BasePresenter createPresenter() {
        return createPresenter2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadingStateChanged(true, false);
        // The title-only overlay and the slide offsets exist only when auto refresh is off;
        // otherwise the title goes to headTitleView.
        if (!autoRefreshEnabled) {
            addGlobalView(getLayoutInflater().inflate(R.layout.empty_theme_message_list_header_view_title_only,null));
            titleView = (TextView) findViewById(R.id.id_schoolmate_title);
            fakeTitleOne = (TextView) findViewById(R.id.id_schoolmate_title_fake_1);
            fakeTitleTwo = (TextView) findViewById(R.id.id_schoolmate_title_fake_2);
            interpolator = new AccelerateDecelerateInterpolator();
            // At the end of the slide the title has moved 42dp left and 34dp up; below API 19 the
            // status bar height is subtracted as well. At density 2 that is (-84, -68) before that
            // adjustment.
            titleOffsetX = CommonTextUtils.dpToPx(this, 42) * -1;
            if (Build.VERSION.SDK_INT >= 19)
                titleOffsetY = CommonTextUtils.dpToPx(this, 34) * -1;
            else
                titleOffsetY = CommonTextUtils.dpToPx(this, 34) * -1 - ApplicationUtil.getStatusBarHeight(this);
        }
        // localAdapter is created in setupPullList, which must already have run inside
        // super.onCreate; the cast needs the presenter from createPresenter2.
        localAdapter.setPresenter((SmallClassifyPresenter4)getPresenter());
    }

    @Override
    public void showDetail(String json, String groupType, String secondType, String title) {
        // Details open only in auto-refresh mode; otherwise the call is dropped.
        if (autoRefreshEnabled)
            super.showDetail(json, groupType, secondType, title);
    }

    @Override
    protected void onFirstTabSelected() {
        // The flag is set before the adapter swap so the scroll listener records positions for the
        // right tab.
        isHeaderPinned = false;
        listView.setAdapter(localAdapter);
        ((ThemeMessagePresenter)getPresenter()).setLoading(false);
        // An offset of 0 skips the restore and leaves the list at the top.
        if (pinnedOffsetA != 0) {
            listView.setSelection(pinnedOffsetA);
            scheduleHeaderUpdate();
        }
    }

    @Override
    protected void onSecondTabSelected() {
        // The remote tab marks itself pinned and sets the presenter's loading state to true, the
        // opposite of the local tab.
        isHeaderPinned = true;
        listView.setAdapter(remoteAdapter);
        ((ThemeMessagePresenter)getPresenter()).setLoading(true);
        if (pinnedOffsetB != 0) {
            listView.setSelection(pinnedOffsetB);
            scheduleHeaderUpdate();
        }
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_theme_message_list;
    }

    @Override
    protected void setupPullList(PullToRefreshListView pullListView) {
        pullListView.getRefreshableView().setDivider(null);
        pullListView.getRefreshableView().setDividerHeight(0);
        pullListView.getRefreshableView().setHeaderDividersEnabled(false);
        pullListView.getRefreshableView().setVerticalScrollBarEnabled(false);
        // The library's pull header is switched off; the pull is shown by the scale view instead,
        // through the PullYListener callbacks.
        pullListView.setPullType(PullToRefreshBase.PullType.NOHEAD);
        bodyImage = (LoadableImageView) findViewById(R.id.id_pull_to_scale_body);
        scaleView = (PullToScaleView) findViewById(R.id.id_pull_to_scale_view);
        scaleView.setCover(findViewById(R.id.id_pull_to_scale_cover));
        scaleView.setScrollBodyEnable(false);
        pullListView.setPullYListener(this);

        View headerView = LayoutInflater.from(this).inflate(R.layout.empty_theme_message_list_header_view,null);
        headerHeight = CommonTextUtils.dpToPx(this, 100);
        countView = (TextView) headerView.findViewById(R.id.id_count);
        headerView.findViewById(R.id.id_join_count).setVisibility(View.GONE);
        headerView.findViewById(R.id.id_schoolmate_content).setVisibility(View.GONE);
        bottomView = (TextView) headerView.findViewById(R.id.id_bottom);
        loadImage = (LoadableImageView) headerView.findViewById(R.id.id_load_image);

        // Without auto refresh the list gets the full header built above; otherwise it gets
        // createHeaderView() and the first tab line is hidden.
        if (!autoRefreshEnabled) {
            pullListView.getRefreshableView().addHeaderView(headerView);
            hideLayout = (RadioGroup)findViewById(R.id.id_hide_layout);
            hideLayout.setVisibility(View.GONE);
        } else {
            pullListView.getRefreshableView().addHeaderView(createHeaderView());
            tabGroupLine1.setVisibility(View.GONE);
        }

        listView = pullListView.getRefreshableView();
        localAdapter = new BigWorldAdapter(this);
        remoteAdapter = new BigWorldAdapter(this);
        listView.setAdapter(localAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Stores the first visible item for whichever tab is active, for use when that tab is
            // selected again.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isHeaderPinned)
                    pinnedOffsetB = firstVisibleItem;
                else
                    pinnedOffsetA = firstVisibleItem;
            }
        });
    }

    protected ThemeMessagePresenter<BigWorldView> createPresenter2() {
        return new SmallClassifyPresenter4();
    }

    @Override
    public void setBigWorldData(Cursor cursor, boolean remote) {
        // Each cursor goes to the adapter for its source, whichever tab is showing.
        if (remote)
            remoteAdapter.changeCursor(cursor);
        else
            localAdapter.changeCursor(cursor);
    }

    @Override
    public boolean isRefreshAnimEnabled() {
        // The refresh animation is enabled only when the active tab's adapter is missing or empty.
        return isHeaderPinned ? (remoteAdapter == null || remoteAdapter.getCount() == 0) : (localAdapter == null || localAdapter.getCount() == 0);
    }

    @Override
    public void showBigWorldResult(boolean isSucceed, String strTitle,
                                   String strBottom, String strCount, String strUrl, String imgUrl,String bodyImageUrl) {
        if (!autoRefreshEnabled) {
            titleView.setText(strTitle);
            fakeTitleOne.setText(strTitle);
            // The second fake title is cut to width 16 with the ellipsis string, for the fully
            // scrolled state.
            fakeTitleTwo.setText(CommonTextUtils.truncateByWidth(strTitle, 16,
                    getResources().getString(R.string.one_char_with_three_dot), false));
            bottomView.setText(strBottom);
            countView.setText(strCount);
            loadImage.load(imgUrl);
        } else {
            headTitleView.setText(strTitle);
        }
        // The body image is replaced only when a URL is given; otherwise the previous image stays.
        if(!TextUtils.isEmpty(bodyImageUrl)){
            bodyImage.load(bodyImageUrl);
        }
    }

    @Override
    public BigWorldAdapter getBigWorldAdapter() {
        // Returns the adapter of the active tab, chosen by the same flag as the tab handlers.
        return isHeaderPinned ? remoteAdapter : localAdapter;
    }

    @Override
    public void notifyDataChanged() {
        subscriptionView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        ((ThemeMessagePresenter)getPresenter()).setBottomView(v);
    }
    @Override
    public boolean isPublishEnabled() {
        return false;
    }

    @Override
    public boolean isHeaderEnabled() {
        return true;
    }

    @Override
    public void onPullPercent(float progress) {
        scaleView.onPullPercent(progress);
    }

    @Override
    public void onPullY(int move) {
        scaleView.onPullY(move);
        // During a pull the real title is shown and both fake titles are hidden, clearing any
        // state left by scrolling.
        if (!autoRefreshEnabled) {
            if (titleView.getVisibility() != View.VISIBLE)
                titleView.setVisibility(View.VISIBLE);
            if (fakeTitleOne.getVisibility() == View.VISIBLE) {
                fakeTitleOne.setVisibility(View.INVISIBLE);
                fakeTitleOne.clearAnimation();
            }
            if (fakeTitleTwo.getVisibility() == View.VISIBLE)
                fakeTitleTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullEndY(int move) {
        scaleView.onPullEndY(move);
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
    public void onContentScroll(int yOffset) {
        scaleView.onContentScroll(yOffset);
        // The offset is clamped at -headerHeight and scaled to a fraction. With headerHeight
        // 200px, a yOffset of -50 gives 0.25 (alpha 63), and -300 clamps to 1.0 (alpha 255).
        float percent = Math.max(yOffset, -headerHeight) * -1.0f / headerHeight;
        setHeadBackgroundColor(Color.argb((int)(255 * percent), 0x2, 0xb8, 0xcd));
        if (!autoRefreshEnabled) {
            // The eased fraction scales the final offsets, so the title moves slowly at both ends
            // of the scroll.
            float factor = interpolator.getInterpolation(percent);
            int toXDelta = (int)(titleOffsetX * factor), toYDelta = (int)(titleOffsetY * factor);
            // Below full scroll the first fake title slides from the last applied shift to the new
            // one; fillAfter holds it there, and translateX/Y become the start of the next step.
            if (percent < 1) {
                if (fakeTitleTwo.getVisibility() == View.VISIBLE)
                    fakeTitleTwo.setVisibility(View.GONE);
                if (fakeTitleOne.getVisibility() != View.VISIBLE)
                    fakeTitleOne.setVisibility(View.VISIBLE);
                TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, translateX,
                        Animation.ABSOLUTE, toXDelta, Animation.ABSOLUTE, translateY, Animation.ABSOLUTE, toYDelta);
                animation.setDuration(10);
                animation.setFillAfter(true);
                if (titleView.getAnimation() != null)
                    titleView.getAnimation().cancel();
                fakeTitleOne.startAnimation(animation);
                translateX = toXDelta;
                translateY = toYDelta;
            } else {
                if (fakeTitleTwo.getVisibility() != View.VISIBLE)
                    fakeTitleTwo.setVisibility(View.VISIBLE);
                if (fakeTitleOne.getVisibility() == View.VISIBLE) {
                    fakeTitleOne.setVisibility(View.INVISIBLE);
                    fakeTitleOne.clearAnimation();
                }
            }
            // The real title stays hidden whenever the content is scrolled; onPullY shows it
            // again.
            if (titleView.getVisibility() == View.VISIBLE)
                titleView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both adapters receive state changes, so the tab that is not showing is also up to date;
        // nothing is registered while no service instance exists.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(localAdapter);
            MusicService.getInstance().addStateListener(remoteAdapter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the same two listeners that onStart added.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(localAdapter);
            MusicService.getInstance().removeStateListener(remoteAdapter);
        }
    }
}
