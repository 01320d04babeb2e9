/*
 * Hosts two pages in a ViewPager, obtained from the abstract createPageViews, and ties them into
 * its own presenter, message-notice subscriptions and page-change handling. The constructor sets
 * the presenter before loadPages because loadPages adds each page's presenter to it. Because
 * loadPages runs inside this constructor, createPageViews executes before any subclass field
 * initialisers have run. A drag start resets both pages to visible with a background, the idle
 * state starts loading the selected page and hides the other on compat devices, and resume, pause,
 * scroll-to-top and panel events are passed to the current page when it implements the matching
 * interface.
 */
package com.teltano.loochadroid.college.appui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.LazyView;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.f.DoubleTapListener;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ListPageCallback;
import com.teltano.loochadroid.college.appui.view.callback.MainPageCallback;
import com.teltano.loochadroid.campuscloud.appui.view.callback.NoticeSubscriber;
import com.teltano.loochadroid.campuscloud.appui.view.callback.Dismissible;
import com.teltano.loochadroid.campuscloud.appui.view.callback.LoadListener;
import com.teltano.loochadroid.college.mvp.view.PageHost;
import com.teltano.loochadroid.campuscloud.ui.adapter.PageAdapter;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.PageScrollListener;

import java.util.ArrayList;
import java.util.List;

public abstract class MainPageAdapterViewBase extends ViewPager implements ViewPager.PageTransformer, PageHost, HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener {
    private static final String TAG = MainPageAdapterViewBase.class.getSimpleName();
    /**
     * The fraction of the page width used to push a page leaving to the left back towards the
     * right, which makes it move slower than the scroll.
     */
    private static float slideRatio = 0.7f;
    protected int currentPosition = 0;
    protected PageAdapter pagerAdapter;
    MainPageCallback pageScrollListener;
    Pair<View, View> pageViews;
    private IPresenter presenter;
    /**
     * Maps a page index to the subscriber registered for that page's notice types. refreshPage
     * checks it to force a refresh when the subscriber is enabled.
     */
    private SparseArray<NoticeSubscriber> noticeHolders = new SparseArray<>();
    /**
     * onPageSelected records the previous position before notifying. Moving to a higher index reports LEFT,
     * moving to a lower one RIGHT, and no change also reports LEFT. The page at the new position
     * is then refreshed.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            int previous = currentPosition;
            currentPosition = position;
            if (pageScrollListener != null) {
                pageScrollListener.recordSubTabIndex(position, null);
                PageScrollListener direction = PageScrollListener.LEFT;
                if (previous != currentPosition) {
                    direction = currentPosition - previous > 0 ? PageScrollListener.LEFT : PageScrollListener.RIGHT;
                }
                pageScrollListener.onPageScrolled(previous, currentPosition, 1f, 1, direction);
            }
            refreshPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 1 and 0 are ViewPager's dragging and idle states. A drag restores both pages, and
            // idle finishes the transition onto currentPosition.
            if (state == 1) {
                resetPages(currentPosition);
            } else if (state == 0) {
                View next = pagerAdapter.views.get(currentPosition);
                if (next instanceof LoadListener) {
                    ((LoadListener) next).onLoadStarted();
                }
                View first = pageViews.first;
                View second = pageViews.second;
                if (first instanceof ListPageCallback) {
                    ((ListPageCallback) first).setBackground(0);
                }
                if (second instanceof ListPageCallback) {
                    ((ListPageCallback) second).setBackground(0);
                }
                // On compat devices, the page that is not current is hidden once scrolling
                // settles, and resetPages makes it visible again when the next drag begins.
                if (LoochaNavigation.isCompatDevice()) {
                    if (first != next) {
                        first.setVisibility(INVISIBLE);
                    } else if (second != next) {
                        second.setVisibility(INVISIBLE);
                    }
                }
            }
        }
    };
    private int backgroundColor;

    public MainPageAdapterViewBase(Context context) {
        super(context);
        LoochaNavigation.setScrollerSpeed(this, 400);
        setPresenter(new BasePresenter<>());
        // With only two pages, an off-screen limit of 1 keeps both pages attached at all times.
        setOffscreenPageLimit(1);
        backgroundColor = getResources().getColor(R.color.theme_color_background);
        pagerAdapter = new PageAdapter();
        setAdapter(pagerAdapter);
        setOnPageChangeListener(pageChangeListener);
        if (LoochaNavigation.isCompatDevice()) {
            setPageTransformer(false, this);
        }
        loadPages();
    }

    public void loadPages() {
        pageViews = createPageViews();
        if (pageViews != null) {
            // Only index 0 is lazily loaded here. The other page loads through refreshPage when
            // selected, if it is Dismissible.
            List<View> pages = new ArrayList<>(2);
            pages.add(pageViews.first);
            pages.add(pageViews.second);
            pagerAdapter.setViews(pages);
            for (int i = 0; i < pages.size(); i++) {
                View tab = pages.get(i);
                if (tab instanceof BaseLayout && ((BaseLayout) tab).getPresenter() != null) {
                    IPresenter tabPresenter = ((BaseLayout) tab).getPresenter();
                    presenter.addSubPresenter(tabPresenter);
                    tabPresenter.onStart();
                    // Both page presenters receive onStart, but only the first page, shown
                    // initially, receives onResume.
                    if (i == 0) {
                        tabPresenter.onResume();
                    }
                } else if (tab instanceof LazyView) {
                    ((LazyView) tab).initialize();
                    if (i == 0) {
                        ((LazyView) tab).lazyLoad();
                    }
                }
            }
            noticeHolders.clear();
            SparseArray<int[]> noticeTypeMap = getNoticeTypeMap();
            // Every page index listed in the notice-type map gets one subscriber carrying that
            // page's type ids, and each subscriber is registered with the shared
            // MessageNoticeManager.
            for (int i = 0; i < noticeTypeMap.size(); i++) {
                int page = noticeTypeMap.keyAt(i);
                int[] types = noticeTypeMap.get(page);
                NoticeSubscriber noticeHolder = new NoticeSubscriber();
                noticeHolder.ids = types;
                noticeHolders.put(page, noticeHolder);
                MessageNoticeManager.getInstance().registerObserver(noticeHolder);
            }
        }
    }

    protected abstract Pair<View, View> createPageViews();

    @Override
    public IPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(IPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setContext(getContext());
        this.presenter.setView(this);
    }

    @Override
    public void setCurrentPage(int index) {
        if (currentPosition != index) {
            // currentPosition is updated before the pager scrolls. The onPageSelected that follows
            // therefore sees no change in position and reports LEFT.
            resetPages(currentPosition);
            this.currentPosition = index;
            setCurrentItem(index, true);
        }
    }

    @Override
    public void setOnPageScrollChangeListener(MainPageCallback listener) {
        this.pageScrollListener = listener;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View panel, float slideOffset) {
        if (AppContext.getInstance().sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // Offsets of 0 or more, and of -1 or less, reset the translation. Example: for a page
            // 1000 px wide at offset -0.5, the translation is 0.5 × 1000 × 0.7 = 350 px to the
            // right, so the page moves 150 px left instead of 500.
            if (slideOffset >= 0 || slideOffset <= -1) {
                panel.setTranslationX(0);
            } else {
                panel.setTranslationX(-slideOffset * panel.getWidth() * slideRatio);
            }
        }
    }

    @Override
    public void refreshPage(int position) {
        View view = pagerAdapter.views.get(position);
        NoticeSubscriber noticeHolder = noticeHolders.get(position);
        if (view instanceof Dismissible) {
            Dismissible refreshable = (Dismissible) view;
            // A Dismissible page is dismissed again if it has not been dismissed yet, or if its
            // notice subscriber is enabled even when it already has been.
            if (!refreshable.isDismissed() || (noticeHolder != null && noticeHolder.isEnabled())) {
                refreshable.dismiss();
            }
        }
    }

    public int getCurrentIndex() {
        return currentPosition;
    }

    public void refreshCurrent() {
        refreshPage(currentPosition);
    }

    /**
     * The current argument is not read. Both pages always finish loading, get the theme
     * background, and are made visible on compat devices.
     */
    void resetPages(int current) {
        View first = pageViews.first;
        View second = pageViews.second;
        if (first instanceof LoadListener) {
            ((LoadListener) first).onLoadFinished();
        }
        if (second instanceof LoadListener) {
            ((LoadListener) second).onLoadFinished();
        }
        if (first instanceof ListPageCallback) {
            ((ListPageCallback) first).setBackground(backgroundColor);
        }
        if (second instanceof ListPageCallback) {
            ((ListPageCallback) second).setBackground(backgroundColor);
        }
        if (LoochaNavigation.isCompatDevice()) {
            if ((first).getVisibility() != VISIBLE) {
                first.setVisibility(VISIBLE);
            }
            if ((second).getVisibility() != VISIBLE) {
                second.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setTitleMenu(TitleMenu menu) {

    }

    public boolean handleKeyCode(int keyCode) {
        return false;
    }

    public int getKeyAction(int keyCode) {
        return 0;
    }

    @Override
    public void onPageResume() {
        // Resume, pause, scroll-to-top and the panel callbacks below all go only to the current
        // page, and only if it implements the matching interface.
        View view = pagerAdapter.views.get(currentPosition);
        if (view instanceof PageHost) {
            ((PageHost) view).onPageResume();
        }
    }

    @Override
    public void onPagePause() {
        View view = pagerAdapter.views.get(currentPosition);
        if (view instanceof PageHost) {
            ((PageHost) view).onPagePause();
        }
    }

    public void scrollCurrentToTop() {
        View view = pagerAdapter.views.get(currentPosition);
        if (view instanceof DoubleTapListener) {
            ((DoubleTapListener) view).scrollToTop();
        }
    }

    @Override
    public void onPanelOpened(View panel) {
        View view = pagerAdapter.views.get(currentPosition);
        if (view instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) view).onPanelOpened(panel);
        }
    }

    @Override
    public void onPanelClosed(View panel) {
        View view = pagerAdapter.views.get(currentPosition);
        if (view instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) view).onPanelClosed(panel);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        View view = pagerAdapter.views.get(currentPosition);
        if (view instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) view).onPanelSlide(panel, slideOffset);
        }
    }

    public void setInvalidateListener(Reloadable invalidateListener) {

    }

}
