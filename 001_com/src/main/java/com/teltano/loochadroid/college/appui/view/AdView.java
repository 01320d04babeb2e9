/*
 * Runs an advert carousel on an AdViewPager that loops by padding both ends. For n ads with n
 * greater than 1, the adapter has n+2 pages: page 0 repeats the last ad and page n+1 repeats the
 * first, and when scrolling settles on one of these the pager jumps without animation to the
 * matching real page. A Handler advances one page after each delay, and the page-change listener
 * restarts that delay every time scrolling goes idle. The first non-empty list is applied
 * directly, later lists pass through an AdDataLoader that calls back onAdsLoaded, and the view's
 * height is fixed at width times scale.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.listener.AdDataListener;
import com.teltano.loochadroid.college.mvp.view.AdCallbacks;
import com.teltano.loochadroid.college.mvp.presenter.AdPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.AdPresenterImpl;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.view.AdViewGameLayout;
import com.teltano.loochadroid.ui.view.AdViewGroupLayout;
import com.teltano.loochadroid.ui.view.AdViewGroupListLayout;
import com.teltano.loochadroid.ui.view.AdViewPageLayout;
import com.teltano.loochadroid.ui.view.AdViewRankingsLayout;
import com.teltano.loochadroid.ui.view.AdViewTopicLayout;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.PagerNumberView;
import com.teltano.loochadroid.util.AdDataLoader;

import java.util.ArrayList;
import java.util.List;

public class AdView extends BaseLayout<AdPresenter<Context, AdCallbacks>> implements AdDataListener, AdCallbacks,
        AdDataLoader.AdDataCallback {
    final static String TAG = AdView.class.getSimpleName();
    /**
     * The same list instance is cleared and refilled, never replaced, and the adapter and listener
     * index into it directly.
     */
    List<Advertise> ads = new ArrayList<Advertise>();
    AdViewPager pager;
    PagerNumberView pagerNumber;

    AdPagerAdapter adapter;
    AdSelectListener selectListener;

    /**
     * Page views keyed by adapter position (padding pages included), reused by instantiateItem and
     * cleared whenever a new list is applied.
     */
    SparseArray<View> pageViews = new SparseArray<View>();
    int currentPosition = 0;
    /**
     * Written by the page-change listener and read by the handler, so an automatic advance is
     * skipped while the user is dragging or the pager is settling.
     */
    int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private boolean autoScroll = true;
    /** How long each advert stays before the next, in milliseconds. */
    private int durationMillis = 4000;
    /**
     * Stays true until a non-empty list has been applied; the accessors are synchronized with the
     * lock that setAdList uses around the loader.
     */
    private boolean first = true;
    /**
     * Height is width times scale: 9/32 of a 640 px width gives 180 px.
     */
    private float scale = 9f / 32;
    private AdDataLoader adLoader;

    /**
     * SCROLL schedules PAGE_CHANGE durationMillis (4 s unless set) later. PAGE_CHANGE advances one page only while the pager
     * is idle. The next cycle is started by startAutoScroll when the scroll returns to idle, not
     * by this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
            // SCROLL does no scrolling itself; it only queues the delayed PAGE_CHANGE.
            case SCROLL:
                sendEmptyMessageDelayed(PAGE_CHANGE, durationMillis);
                break;
            case PAGE_CHANGE:
                if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }
                // Advances one page from wherever the pager is now. With 3 ads, from page 3 (the
                // last real ad) it moves to padding page 4, and the idle callback then jumps to
                // page 1.
                currentPosition = pager.getCurrentItem();
                pager.setCurrentItem(currentPosition + 1, true);
                break;
            }
        };
    };

    public synchronized boolean isFirst() {
        return first;
    }

    public synchronized void setFirst(boolean first) {
        this.first = first;
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_ad_view, this);
        pager = (AdViewPager) findViewById(R.id.ad_pager);
        pagerNumber=(PagerNumberView) findViewById(R.id.id_campus_pager);
        // A placeholder count of 4; refreshPages replaces it with the real ad count.
        pagerNumber.setPagerCount(4);
        pagerNumber.setCurrentPager(0);
        adapter = new AdPagerAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
                // The int received here is a scroll state, not a page index, even though it is
                // named position.
                scrollState = position;
                if (position == ViewPager.SCROLL_STATE_IDLE) {
                    // wrap around between the padding pages at both ends
                    if (pager.getCurrentItem() == 0)
                        pager.setCurrentItem(adapter.getCount() - 2, false);
                    else if (pager.getCurrentItem() == adapter.getCount() - 1)
                        pager.setCurrentItem(1, false);

                    // Every return to idle restarts the timer, which closes the loop: idle,
                    // SCROLL, delay, PAGE_CHANGE, scroll, idle again.
                    startAutoScroll();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps a pager page to an indicator index. With 3 ads (5 pages), page 4 shows 0,
                // page 0 shows 2, and page 2 shows 1.
                if(position>=adapter.getCount()-1){
                    pagerNumber.setCurrentPager(0);
                }else{
                    if(position<=0){
                        pagerNumber.setCurrentPager(ads.size()-1);
                    }else{
                        pagerNumber.setCurrentPager(position-1);
                    }
                }
                currentPosition = position;
                if (selectListener != null) {
                    // The same mapping as instantiateItem uses, so the listener is given the ad
                    // actually shown on that page, padding pages included.
                    int adposition = 0;
                    if (position == 0)
                        adposition = ads.size() - 1;
                    else if (position == ads.size() + 1)
                        adposition = 0;
                    else
                        adposition = position - 1;
                    Advertise ad = ads.get(adposition);
                    selectListener.onAdSelected(ad);
                }

            }
        });
        // Passing the still-empty list keeps first true, so the first non-empty list from a caller
        // is applied directly.
        setAdList(this.ads);
        setPresenter(new AdPresenterImpl());
    }
    public void setPagerNumberVisible(boolean visible){
        if(visible){
            this.pagerNumber.setVisibility(View.VISIBLE);
        }else{

            this.pagerNumber.setVisibility(View.GONE);
        }
    }
    /**
     * Once a list has been applied, later lists go through a loader created lazily under this
     * lock; the loader hands the result back through onAdsLoaded, which ends in setAdListFinal
     * like the first list does.
     */
    public void setAdList(List<Advertise> ads) {
        if (isFirst()) {
            setAdListFinal(ads);
            if (ads != null && ads.size() > 0)
                setFirst(false);
        } else {
            synchronized (this) {
                if (adLoader == null)
                    adLoader = new AdDataLoader(this);
                adLoader.load(ads);
            }
        }
    }

    /**
     * Clearing the page cache makes every page be rebuilt from the new ads instead of reusing
     * views built for old positions.
     */
    public void setAdListFinal(List<Advertise> ads) {
        this.ads.clear();
        this.ads.addAll(ads);
        pageViews.clear();
        refreshPages(this.ads);
        startAutoScroll();
    }

    @Override
    public void onAdsLoaded(List<Advertise> ads) {
        setAdListFinal(ads);
    }

    public AdViewPager getAdViewPager() {
        return pager;
    }

    /**
     * Position 1 is the first real ad when there is padding. With a single ad it is past the one
     * page that exists, and the pager keeps its index within range.
     */
    private void refreshPages(List<Advertise> adList) {
        pagerNumber.setPagerCount(adList.size());
        adapter.notifyDataSetChanged();
        if (adList.size() > 0)
            pager.setCurrentItem(1, false);
    }

    /**
     * Bits of ad.type are tested in a fixed order and the first match wins. Type 3 has bits 1 and
     * 2, and bit 2 is checked first, so it gets an AdViewPageLayout. Under mask 0x50, 0x40 gives a
     * group layout and 0x50 a group list layout, while 0x10 alone matches neither and falls to the
     * default. adv stays null when data is not a CacheAdverInfo.
     */
    View createPageView(Advertise ad) {
        AdViewPageLayout adView;
        CacheAdverInfo adv = null;
        if (ad.data != null && ad.data instanceof CacheAdverInfo) {
            adv = (CacheAdverInfo) ad.data;
        }
        if ((ad.type & 2) == 2) {
            adView = new AdViewPageLayout(getContext());
        } else if ((ad.type & 1) == 1) {
            adView = new AdViewRankingsLayout(getContext());
        } else if ((ad.type & 4) == 4) {
            adView = new AdViewGameLayout(getContext());
        } else if ((ad.type & 0x20) == 0x20) {
            adView = new AdViewTopicLayout(getContext());
        } else if ((ad.type & 0x50) == 0x40) {
            adView = new AdViewGroupLayout(getContext());
        } else if ((ad.type & 0x50) == 0x50) {
            adView = new AdViewGroupListLayout(getContext());
        } else {
            adView = new AdViewPageLayout(getContext());
        }
        adView.setCallBack(this);
        adView.setAdv(adv);
        return adView;
    }

    public void startAutoScroll() {
        // Needs auto-scroll enabled and more than one ad, because a single ad has no padding pages
        // to loop through. Dropping any pending PAGE_CHANGE first stops a second timer from adding
        // an extra advance.
        if (autoScroll && ads.size() > 1) {
            handler.removeMessages(PAGE_CHANGE);
            handler.sendEmptyMessage(SCROLL);
        }
    }

    public void setDurationMillis(int durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void resumeAutoScroll() {
        autoScroll = true;
        startAutoScroll();
    }

    /**
     * Clearing autoScroll also stops the idle callback from restarting the timer until
     * resumeAutoScroll or onResume turns it back on.
     */
    public void pauseAutoScroll() {
        autoScroll = false;
        handler.removeMessages(PAGE_CHANGE);
        handler.removeMessages(SCROLL);
    }

    @Override
    public void onResume() {
        super.onResume();
        autoScroll = true;
        startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAutoScroll();
    }

    static final int SCROLL = 1, PAGE_CHANGE = 2;

    @Override
    public void onAdViewClick(View v) {
        StatisticManager.getInstance().onBegin(this);
        // The advert is read from the clicked view's tag under R.id.content, and the presenter is
        // called only when that tag holds one. The statistic above is begun either way.
        CacheAdverInfo adv = (CacheAdverInfo) v.getTag(R.id.content);
        if (adv != null)
            getPresenter().handleAdClick(v.getId(), adv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored: the height is always set exactly to width times
        // scale.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width * scale), MeasureSpec.EXACTLY));
    }

    class AdPagerAdapter extends PagerAdapter {

        /**
         * notifyDataSetChanged sets this to the page count, and getItemPosition then returns
         * POSITION_NONE that many times. This makes ViewPager destroy and re-create its current
         * pages instead of keeping them unchanged. Further calls fall back to the default answer.
         */
        private int pendingNotifyCount = 0;

        @Override
        public void notifyDataSetChanged() {
            pendingNotifyCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            int result = POSITION_NONE;
            if (pendingNotifyCount > 0) {
                pendingNotifyCount--;
                return result;
            }

            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is always detached, but cache entries for position 1 and position
            // ads.size() (the first and last real pages) are kept for reuse.
            container.removeView(pageViews.get(position));
            if (position != 1 && position != ads.size())
                pageViews.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "instantiateItem " + position);
            // Tagging by position lets the removal below detach a view already shown for this
            // position before it is added again.
            String viewId = "adView" + position;
            View view = pageViews.get(position);
            int adposition = 0;
            if (position == 0)
                adposition = ads.size() - 1;
            else if (position == ads.size() + 1)
                adposition = 0;
            else
                adposition = position - 1;
            if (view == null) {
                view = createPageView(ads.get(adposition));
                view.setTag(viewId);
            } else {
                // Every view that createPageView returns is an AdViewPageLayout, since each branch
                // assigns into that type, so the cast holds for cached views. They are only given
                // the newest advert data.
                if (ads.get(adposition).data != null && ads.get(adposition).data instanceof CacheAdverInfo) {
                    CacheAdverInfo adv = (CacheAdverInfo) ads.get(adposition).data;
                    ((AdViewPageLayout) view).setAdv(adv);
                }
            }
            container.removeView(container.findViewWithTag(viewId));
            container.addView(view);
            pageViews.put(position, view);
            return view;
        }

        @Override
        public int getCount() {
            if (ads == null || ads.isEmpty())
                return 0;
            // Returns 0 for no ads and 1 for a single ad (no padding, no looping), otherwise n+2:
            // 3 ads give 5 pages.
            return ads.size() == 1 ? 1 : ads.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The objects returned by instantiateItem are the page views themselves, so identity
            // is the test.
            return view == object;
        }
    }

}
