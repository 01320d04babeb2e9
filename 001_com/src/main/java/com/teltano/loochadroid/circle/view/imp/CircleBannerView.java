/*
 * Shows a horizontally swiping, self-advancing strip of banner images whose height follows its
 * width. The presenter delivers banners through showBanners, which fills the adapter and, for two
 * or more banners, starts auto-scroll and jumps to page 1000. The adapter then reports an almost
 * endless page count and maps each page back onto the banner list by remainder, so swiping loops
 * in both directions. A Handler message pair drives the timer: each page change restarts it, and
 * dragging pauses it. Tapping a banner logs an event and opens the detail screen for its message.
 */
package com.teltano.loochadroid.circle.view.imp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.presenter.BannerListPresenter;
import com.teltano.loochadroid.circle.presenter2.BannerListPresenterImpl;
import com.teltano.loochadroid.circle.view.BannerListView;
import com.teltano.loochadroid.model.server.BannerInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleBannerView extends BaseLayout<BannerListPresenter> implements ViewPager.OnPageChangeListener, BannerListView {
    ViewPager bannerPager;
    BannerPagerAdapter bannerAdapter;
    /**
     * Height is 0.375 of the width, for example an 800 px wide view becomes 300 px tall.
     */
    private float ratio = 0.375f;

    public CircleBannerView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CircleBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CircleBannerView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_circle_banner_view, this);
        bannerPager = (ViewPager) findViewById(R.id.id_banner_viewpager);
        bannerAdapter = new BannerPagerAdapter(getContext());
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOnPageChangeListener(this);
        setPresenter(new BannerListPresenterImpl());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is discarded and replaced by an exact height derived
        // from the measured width.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * ratio), MeasureSpec.EXACTLY));
    }

    // 1 schedules the next auto-scroll step, 2 moves to the next page
    Handler autoScrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The delay starts only after message 1 arrives, so each page stays for 5000
                    // ms before the pager moves on.
                    sendEmptyMessageDelayed(2, 5000);
                    break;
                case 2:
                    int currentItem = bannerPager.getCurrentItem();
                    // Reaching the last of the near-endless pages wraps to page 0 without
                    // animation instead of stopping.
                    if (currentItem + 1 == bannerAdapter.getCount()) {
                        bannerPager.setCurrentItem(0, false);
                    } else {
                        bannerPager.setCurrentItem(currentItem + 1, true);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public void startAutoScroll() {
        // With zero or one banner the count is below 2, so no timer runs.
        if (bannerAdapter.getCount() > 1) {
            // Clearing pending messages first keeps only one timer chain alive, even though
            // onPageSelected and the idle state can both call this for a single move.
            stopAutoScroll();
            autoScrollHandler.sendEmptyMessage(1);
        }
    }

    public void stopAutoScroll() {
        if (autoScrollHandler.hasMessages(1)) {
            autoScrollHandler.removeMessages(1);
        }
        if (autoScrollHandler.hasMessages(2)) {
            autoScrollHandler.removeMessages(2);
        }
    }

    @Override
    public void showBanners(List<BannerInfo> bannerInfos, boolean append) {
        bannerAdapter.setData(bannerInfos, append);
        if (bannerInfos != null && bannerInfos.size() > 1) {
            startAutoScroll();
            // Starting at page 1000 rather than 0 leaves room to swipe backwards; with 3 banners
            // page 1000 shows banner 1000 % 3 = 1.
            bannerPager.setCurrentItem(1000);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each newly selected page restarts the 5 second wait, which chains the auto-scroll from
        // page to page.
        startAutoScroll();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // While the user drags or the pager settles, auto-scroll pauses. Landing on a page
        // restarts it through onPageSelected and again once the pager is idle.
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            stopAutoScroll();
        } else {
            startAutoScroll();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On touch down and move the parent is asked not to steal the gesture, so a horizontal
        // swipe inside a scrolling parent still reaches the pager; up or cancel hands control
        // back.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {
        // Near-endless page count so more than one banner can loop
        static final int PAGE_COUNT = Integer.MAX_VALUE - 1;
        Context context;
        List<BannerInfo> banners;
        SparseArray<View> views = new SparseArray<View>();

        public BannerPagerAdapter(Context context) {
            this.context = context;
            banners = new ArrayList<BannerInfo>();
        }

        public void setData(List<BannerInfo> newInfos, boolean append) {
            if (newInfos != null && !newInfos.isEmpty()) {
                if (!append) {
                    banners.clear();
                }
                banners.addAll(newInfos);
                notifyDataSetChanged();
            } else {
                banners.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Two or more banners give the looping count; one banner gives 1 page and none gives
            // 0.
            return banners.size() > 1 ? PAGE_COUNT : banners.size();
        }

        public BannerInfo getBanner(int position) {
            // Expects an index already reduced to the banner list's range.
            return banners.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reduces the pager position to a banner index, and the check below keeps a negative
            // remainder within range.
            position %= banners.size();
            if (position < 0) {
                position = banners.size() + position;
            }
            View view = views.get(position);
            // A cached view that is still attached, for example when two on-screen pages map to
            // the same banner, cannot be added twice, so a fresh view is inflated instead.
            if (null != view && null != view.getParent()) {
                view = null;
            }
            BannerItemHolder holder;
            if (null == view) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_circle_banner_item, null);
                holder = new BannerItemHolder();
                holder.logo = (LoadableImageView) view.findViewById(R.id.id_banner_logo);
                holder.logo.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (BannerItemHolder) view.getTag();
            }
            BannerInfo bannerInfo = getBanner(position);
            // Each banner is stored on its image view so the click handler can read it back
            // without knowing the page position.
            holder.logo.load(bannerInfo.imgUrl);
            holder.logo.setTag(R.id.id_data_loading, bannerInfo);
            if (null != view) {
                // Keeps one view per banner index for reuse; destroyItem only detaches views, so
                // they remain cached.
                views.put(position, view);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_banner_logo) {
                // Clicks on a view without a stored banner do nothing.
                BannerInfo bannerInfo = (BannerInfo) v.getTag(R.id.id_data_loading);
                if (null != bannerInfo) {
                    StatisticsAgentUtil.onEvent(context, "E_35_1_10");
                    Intent news = new Intent(context, ActCommonDetail.class);
                    news.putExtra("message_id", bannerInfo.messageId);
                    news.putExtra("owner_id", bannerInfo.schoolGroupId);
                    news.putExtra("title", getContext().getString(R.string.str_adv_detail));
                    news.putExtra("is_ad_banner", true);
                    context.startActivity(news);
                }
            }
        }

        private class BannerItemHolder {
            LoadableImageView logo;
        }

    }
}
