/*
 * Waterfall variant with an ad banner and a draggable floating menu button, driven by an
 * AdWaterFallPresenterImpl. initExtraViews positions the menu button and links the ad view's own
 * presenter into this view's presenter, which relies on the base having set the presenter before
 * calling it. The pause, resume, foreground, background and sliding-panel callbacks toggle ad
 * auto-scroll and the grid's slide flag, and some of them also pause or resume video decoding. The
 * menu button opens a screening dialog that is created once and reused.
 */
package com.teltano.loochadroid.college.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.TouchEventAbsoluteLayout;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.dialog.ScreeningDialog;
import com.teltano.loochadroid.college.appui.view.listener.Refreshable;
import com.teltano.loochadroid.college.appui.view.listener.ItemClickListener;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener;
import com.teltano.loochadroid.college.mvp.view.AdWaterFallView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WaterFallPresenter;
import com.teltano.loochadroid.college.mvp.presenter.AdWaterFallPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.AdWaterFallPresenterImpl;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.statistic.ViewSlideStatistic;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.microvideo.VideoDecoder;

import java.util.List;

public class WaterFallView extends WaterFallBaseNew implements View.OnClickListener, Refreshable, ItemClickListener,PanelSlideListener, AdWaterFallView ,ViewSlideStatistic,HorizontalScrollSupportSlidingPaneLayout.PanelStateListener {

    private TouchEventAbsoluteLayout touchLayout;
    private ScreeningDialog screeningDialog;
    private AdView adView;
    private ImageView menuImage;

    public WaterFallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterFallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_waterfall;
    }

    @Override
    protected void initExtraViews() {
        touchLayout = (TouchEventAbsoluteLayout) findViewById(R.id.id_touch);
        menuImage = (ImageView) findViewById(R.id.menu_image);
        touchLayout.setTouchView(menuImage);
        touchLayout.setOnMoveView(menuImage);
        touchLayout.setCallback(this);
        touchLayout.bringToFront();
        // Puts the menu button 260 dp above the screen bottom: a 1920 px tall screen at density 3
        // gives 1920 - 780 = 1140. setY needs API 11, so older versions set the AbsoluteLayout y
        // parameter instead.
        int top = AppContext.getInstance().getScreenHeight()-StringUtils.dipToPx(getContext(),260);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuImage.setY(top);
        } else {
            ((AbsoluteLayout.LayoutParams) menuImage.getLayoutParams()).y = top;
        }
        // The cast on the next line holds because createPresenter returns an
        // AdWaterFallPresenterImpl. A subclass overriding newPresenter must keep returning an
        // AdWaterFallPresenter.
        adView = (AdView) findViewById(R.id.id_ad_view);
        ((AdWaterFallPresenter<AdWaterFallView>)getPresenter()).attachAdPresenter(adView.getPresenter());
    }

    /**
     * The ad banner and menu button are shown and hidden together. Hidden means GONE, so they take
     * no space.
     */
    @Override
    public void setAdViewVisiable(boolean isVisiable) {
        if(adView!=null)adView.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        if(menuImage!=null)menuImage.setVisibility(!isVisiable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAdvertise(List<Advertise> data) {
        // A null or empty list leaves the current ads as they are.
        if (data != null && !data.isEmpty())adView.setAdList(data);
    }

    /**
     * Ad scrolling and the grid's slide flag are handled before the base pause runs, and
     * onViewResume restores them after the base resume, in mirrored order.
     */
    @Override
    public void onViewPause() {
        pauseAdAutoScroll();
        gridView.setViewSlide(true);
        super.onViewPause();
    }

    @Override
    public void onViewResume() {
        super.onViewResume();
        resumeAdAutoScroll();
        gridView.setViewSlide(false);
    }

    @Override
    protected WaterFallPresenter createPresenter() {
        return newPresenter();
    }

    protected AdWaterFallPresenter<AdWaterFallView> newPresenter(){
        return new AdWaterFallPresenterImpl();
    }

    @Override
    protected WaterFallAdapter getWaterFallAdapter() {
        WaterFallAdapter adapter = new WaterFallAdapter(getContext(), gridView);
        adapter.setSpanType(0);
        adapter.setMode(0);
        return adapter;
    }

    /**
     * Changes the adapter mode that getWaterFallAdapter starts at 0. It is ignored until the
     * adapter exists.
     */
    public void setWaterFallClickType(int clickType){
        if (adapter!=null)adapter.setMode(clickType);
    }

    /**
     * refreshed is set after the presenter's refresh is requested, and it is what isRefreshed
     * reports.
     */
    @Override
    public void onRefresh() {
        ((AdWaterFallPresenter<AdWaterFallView>)getPresenter()).refresh();
        refreshed = true;
    }

    @Override
    public boolean isRefreshed() {
        return refreshed;
    }

    /**
     * Only the menu button id is handled. super.onClick is not called, so the base scroll-to-top
     * case does not run from here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.menu_image:
                showScreeningDialog();
                break;
        }
    }

    private void showScreeningDialog() {
        if (screeningDialog == null) {
            screeningDialog = new ScreeningDialog(getContext());
        }
        screeningDialog.show();
    }

    /**
     * Mirrors onBackground: it resumes ad scrolling, clears the grid's background and slide flags
     * and resumes all video tasks.
     */
    @Override
    public void onForeground() {
        adView.resumeAutoScroll();
        if(gridView!=null){
            gridView.setBackground(false);
            gridView.setViewSlide(false);
        }
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    public void onBackground() {
        adView.pauseAutoScroll();
        if(gridView!=null){
            gridView.setBackground(true);
            gridView.setViewSlide(true);
        }
        VideoDecoder.getInstance().pauseAllTasks();
    }

    @Override
    public void onItemSelected(int position, Object data) {
    }

    @Override
    public void onItemClick(View v) {
        onClick(v);
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    /**
     * Opening the side panel marks the grid as sliding and notifies the presenter; closing the
     * panel reverses both.
     */
    @Override
    public void onPanelOpened(View panel) {
        gridView.setViewSlide(true);
        ((AdWaterFallPresenter<AdWaterFallView>)getPresenter()).onPanelOpened();
    }

    @Override
    public void onPanelClosed(View panel) {
        gridView.setViewSlide(false);
        ((AdWaterFallPresenter<AdWaterFallView>)getPresenter()).onPanelClosed();
    }
}
