/*
 * Hosts the live page as a tab strip over a ViewPager of LiveTabFragment pages, one page per entry
 * in tabTitles. The pager starts with no pages. The LiveControlView callbacks fill it through
 * showTitles and onCancel and empty it through showTabs, and each change rebuilds every page
 * because the adapter reports POSITION_NONE. The tab listener callbacks record the last selected
 * and last unselected positions, which stopControl uses to step back from the third tab.
 * Reselecting a tab scrolls the current page to its top through refreshTabs.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.fragment.LiveTabFragment;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.mvp.presenter.LiveEmptyPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveControlView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

public class MainPageLiveView extends BaseLayout<LiveEmptyPresenter<LiveControlView>>
        implements NoticeTabView, LiveControlView, TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Static so the static TabPagerAdapter can read the titles. Each initView replaces it with a
     * fresh list of three strings, and its size sets how many pages showTitles and onCancel
     * create.
     */
    public static List<String> tabTitles;
    /**
     * Both positions start at -1 and only the tab listener callbacks write them; stopControl reads
     * them.
     */
    int lastUnselectedPosition = -1;
    int selectedPosition = -1;
    private boolean firstLoad = true;
    public MainPageLiveView(Context context) {
        super(context);
        initView();
    }

    public MainPageLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainPageLiveView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_live_view, this);
        tabLayout = (TabLayout) findViewById(R.id.id_main_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.id_mian_live_body);
        tabTitles = new ArrayList<>();
        tabTitles.add(getContext().getString(R.string.str_main_live_tab1));
        tabTitles.add(getContext().getString(R.string.str_main_live_tab2));
        tabTitles.add(getContext().getString(R.string.str_main_live_tab3));
        // The adapter keeps this very list and its setters clear and refill it in place, so the
        // pager has no pages until showTitles or onCancel runs.
        List<LiveTabFragment> fragments = new ArrayList<>();
        // The context must be a FragmentActivity, since its support FragmentManager backs the
        // adapter; any other context fails this cast.
        pagerAdapter = new TabPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds tabs from the adapter's page titles, so no tabs exist until
        // the adapter is notified of new fragments.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // A limit of 2 keeps pages on both sides of the current one alive, which with three tabs
        // keeps every page in memory.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.addOnTabSelectedListener(this);
        setPresenter(LivePresenterProvider.getInstance().getChatRoomPresenter());
    }

    /**
     * Pager adapter over a mutable LiveTabFragment list. Page titles come by position from the
     * outer static tabTitles, so the list and tabTitles have to line up.
     */
    static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<LiveTabFragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<LiveTabFragment> fs) {
            super(fm);
            this.fragments = fs;
        }

        /**
         * Refills the held list in place, or adopts the given list when none is held, then
         * notifies the pager.
         */
        public void setFragments(List<LiveTabFragment> fs) {
            if (this.fragments != null) {
                this.fragments.clear();
                this.fragments.addAll(fs);
            } else {
                this.fragments = fs;
            }
            notifyDataSetChanged();
        }

        /**
         * Does the same refill as setFragments, but when no list is held it does nothing and sends
         * no notification.
         */
        public void replaceFragments(List<LiveTabFragment> fs) {
            if (this.fragments != null) {
                this.fragments.clear();
                this.fragments.addAll(fs);
                notifyDataSetChanged();
            }
        }

        /**
         * Leaves the pager with zero pages.
         */
        public void clearFragments() {
            if (this.fragments != null) {
                this.fragments.clear();
                notifyDataSetChanged();
            }
        }

        public LiveTabFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        /**
         * POSITION_NONE marks every existing page as gone. Each notifyDataSetChanged therefore
         * destroys all pages and re-creates them from the current list instead of keeping the old
         * fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Title of this whole page for the NoticeTabView host: a single string, separate from the
     * three inner tab titles.
     */
    @Override
    public CharSequence[] getTabTitles() {
        return new String[]{getResources().getString(R.string.title_live_main)};
    }

    @Override
    public void setOnPageScrollChangeListener(TouchListener onPageScrollChangeListener) {
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        return null;
    }

    @Override
    public TitleType getTitleType() {
        return TitleType.TITLE;
    }

    /**
     * Runs on tab reselect. After the first call it takes the fragment at the current pager
     * position. If that fragment's root view is a PullToRefreshLayout, it scrolls that view back
     * to the top.
     */
    @Override
    public void refreshTabs() {
        // the first call only clears firstLoad
        if (!firstLoad) {
            int position = viewPager.getCurrentItem();
            // instantiateItem returns the fragment the adapter already holds for this position
            // when there is one, so no new page is created here.
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, position);
            if(fragment.getView() instanceof PullToRefreshLayout){
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) fragment.getView();
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.scrollToTop();
                }
            }

        }
        firstLoad = false;
    }

    @Override
    public void setTitle(String title) {

    }

    /**
     * Empties the pager; showTitles fills it again.
     */
    @Override
    public void showTabs() {
        pagerAdapter.clearFragments();
    }

    @Override
    public void showPopup() {
    }

    /**
     * Builds one LiveTabFragment per title, each given its index, and swaps them in through
     * replaceFragments, which does nothing if no list is held.
     */
    @Override
    public void showTitles() {
        List<LiveTabFragment> fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.size(); i++) {
            fragments.add(LiveTabFragment.newInstance(i));
        }
        pagerAdapter.replaceFragments(fragments);
        if (!LoochaCookie.isLoggedIn()) {
            tabLayout.getTabAt(0).select();//没有登录选到第一个
        }
    }

    @Override
    public String getPageName() {
        return super.getPageName();
    }

    /**
     * Stores the position for stopControl and logs a statistics event for the second and third
     * tabs only; the first tab logs nothing.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedPosition = tab.getPosition();
        if(selectedPosition==1){
            StatisticsAgentUtil.onEvent(getContext(), "E_39_2_4");
        }else if(selectedPosition==2){
            StatisticsAgentUtil.onEvent(getContext(), "E_39_2_5");
        }
    }

    /**
     * Recorded as the tab to return to when stopControl leaves the third tab.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        lastUnselectedPosition = tab.getPosition();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        refreshTabs();
    }

    /**
     * Rebuilds the pages as showTitles does, but through setFragments, which also adopts the list
     * when none is held. It does not change the selected tab.
     */
    @Override
    public void onCancel() {
        List<LiveTabFragment> fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.size(); i++) {
            fragments.add(LiveTabFragment.newInstance(i));
        }
        pagerAdapter.setFragments(fragments);
    }

    @Override
    public void selectTab(int position) {

    }

    /**
     * Acts only while the third tab is selected, and selects the tab left most recently. Example:
     * moving from tab 1 to tab 2 leaves lastUnselectedPosition at 1, so tab 1 is selected again.
     * getTabAt gives null for -1 before any tab has been left, and then nothing changes.
     */
    @Override
    public void stopControl() {
        if(selectedPosition==2){
            TabLayout.Tab tab = tabLayout.getTabAt(lastUnselectedPosition);
            if(tab != null){
                tab.select();
            }
        }

    }
}
