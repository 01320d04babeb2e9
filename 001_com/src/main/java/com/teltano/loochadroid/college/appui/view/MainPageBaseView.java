/*
 * Hosts several page views from the inherited tabViews and drives their lifecycle through one
 * parent presenter, while linking page positions to notice subscribers. Construction calls
 * setupPages, which first installs a BasePresenter so that each page's own presenter can be
 * attached to it, and then registers one subscriber per notice-map position with the
 * MessageNoticeManager singleton. refreshPage later reads those subscribers, together with the
 * Wi-Fi state, to decide whether a Dismissible page gets dismissed. refresh applies this to
 * currentPosition.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.LazyView;
import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.college.appui.view.callback.MainPageCallback;
import com.teltano.loochadroid.campuscloud.appui.view.callback.NoticeSubscriber;
import com.teltano.loochadroid.campuscloud.appui.view.callback.Dismissible;
import com.teltano.loochadroid.college.mvp.view.PageHost;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.view.callback.BackgroundAware;
import com.teltano.loochadroid.utils.NetworkUtils;

/**
 * Base for hosts that show several pages from the inherited tabViews. At construction it creates
 * each page's presenter or lazy view and a notice holder for each position in getNoticeTypeMap.
 */
public abstract class MainPageBaseView extends InfiniteTabSwitchView implements PageHost,
        HorizontalScrollSupportSlidingPaneLayout.ScrollSupport {

    private IPresenter presenter;
    /**
     * Keyed by page position and filled only in setupPages. A position with no entry yields null
     * here, and refreshPage allows for that.
     */
    private SparseArray<NoticeSubscriber> noticeHolders = new SparseArray<NoticeSubscriber>();
    private MainPageCallback scrollListener;

    /**
     * Index into tabViews that refresh acts on. It starts at 0, the same page that setupPages
     * resumes.
     */
    protected int currentPosition = 0;

    public MainPageBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupPages();
    }

    public MainPageBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPages();
    }

    public MainPageBaseView(Context context) {
        super(context);
        setupPages();
    }

    @Override
    public void setTitleMenu(TitleMenu menu) {
    }

    /**
     * Runs from every constructor right after the superclass constructor, so tabViews must
     * already be filled by then. Subclass fields are not yet initialised at this point, so
     * overrides called from here must not rely on them.
     */
    protected void setupPages() {
        // Must come before the loop, because the loop adds sub-presenters to this.presenter.
        // setPresenter also gives the presenter this view and its context.
        this.setPresenter(new BasePresenter<>());
        for (int i = 0; i < tabViews.size(); i++) {
            View pageView = tabViews.get(i);
            // A BaseLayout whose presenter is null does not take this branch, so it is handled
            // only if it is also a LazyView.
            if (pageView instanceof BaseLayout && ((BaseLayout) pageView).getPresenter() != null) {
                IPresenter p = ((BaseLayout) pageView).getPresenter();
                this.presenter.addSubPresenter(p);
                p.onStart();
                // Every page is started, but only the page at index 0 is resumed, which matches
                // the initial currentPosition of 0.
                if (i == 0) {
                    p.onResume();
                }
            } else if (pageView instanceof LazyView) {
                ((LazyView) pageView).onCreate();
                if (i == 0) {
                    ((LazyView) pageView).onResume();
                }
            }
        }

        // Example: a map of {0: [1, 6], 1: [11]} creates two subscribers, stored at positions 0
        // and 1, and both are registered with the manager.
        SparseArray<int[]> typeMap = this.getNoticeTypeMap();
        for (int i = 0; i < typeMap.size(); i++) {
            int position = typeMap.keyAt(i);
            int[] types = typeMap.get(position);
            NoticeSubscriber noticeHolder = new NoticeSubscriber();
            // The subscriber carries the notice types for its position.
            noticeHolder.ids = types;
            noticeHolders.put(position, noticeHolder);
            MessageNoticeManager.getInstance().registerObserver(noticeHolder);
        }
    }

    @Override
    public void refreshPage(int position) {
        // With no subscriber for this position, noticeHolder is null and only the
        // not-yet-dismissed test can trigger dismiss.
        View pageView = tabViews.get(position);
        NoticeSubscriber noticeHolder = noticeHolders.get(position);
        if (pageView != null && (pageView instanceof Dismissible)) {
            // A page that is not dismissed is always dismissed. An already dismissed page is
            // dismissed again only when Wi-Fi is connected and its subscriber exists and is
            // enabled.
            if (!((Dismissible) pageView).isDismissed()
                    || (NetworkUtils.isWifiConnected(getContext()) && noticeHolder != null && noticeHolder.isEnabled())) {
                ((Dismissible) pageView).dismiss();
            }
        }
    }

    public void refresh() {
        this.refreshPage(this.currentPosition);
    }

    @Override
    public void setOnPageScrollChangeListener(MainPageCallback listener) {
        this.scrollListener = listener;
    }

    @Override
    public TitleType getTitleType() {
        return null;
    }

    /**
     * Passes the listener on to each page that is BackgroundAware and skips the others.
     */
    public void setInvalidateListener(Reloadable invalidateListener) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (tabViews.get(i) instanceof BackgroundAware) {
                ((BackgroundAware) tabViews.get(i))
                        .setInvalidateListener(invalidateListener);
            }
        }
    }

    @Override
    public IPresenter getPresenter() {
        return this.presenter;
    }

    /**
     * The argument must be non-null, since it is dereferenced at once to set its context and view.
     */
    public void setPresenter(IPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setContext(getContext());
        this.presenter.setView(this);
    }
}
