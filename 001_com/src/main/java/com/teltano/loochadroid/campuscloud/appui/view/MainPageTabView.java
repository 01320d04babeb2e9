/*
 * Hosts the home screen's scrollable tab strip and the pager of CampusTabFragment pages behind it,
 * as a HomeTabView whose notice methods report nothing. The menu lists live in static fields:
 * tabMenus gives each tab its title by position, and hiddenMenus holds menus whose flag is not
 * normal until showTabById moves one into the strip. setHomeMenus splits an incoming menu list and
 * rebuilds the adapter's fragments. It then posts the selection of a tab and the install of custom
 * title views. Tab callbacks start, resume, pause and stop the page views that implement
 * ContentView. switchReadType swaps the current page between two fragment instances kept in
 * fragmentCache, and the chosen read type is saved to preferences on destroy and read back at
 * startup.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeTabView;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NoOpPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomePresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomeMenuPresenter2;
import com.teltano.loochadroid.draw.Actionable;
import com.teltano.loochadroid.fragment.CampusTabFragment;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.view.ContentView;

import java.util.ArrayList;
import java.util.List;

public class MainPageTabView extends BaseLayout<NoOpPresenter<NoticeTabView>> implements TabLayout.OnTabSelectedListener, View.OnClickListener, HomeTabView {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ImageView addTabButton;

    /**
     * Takes the value of defaultTabIndex at the moment the view is built. onTabSelected and
     * onTabReselected update it, and switchReadType and getTabLogicMenu read it.
     */
    private int currentTabIndex = defaultTabIndex;
    private int lastTabIndex = -1;
    /**
     * -1 means no caller chose a position. setHomeMenus then uses defaultTabIndex, and after its
     * posted selection it resets this field to defaultTabIndex, so a value from setSelectedIndex
     * applies to one menu load only.
     */
    private int selectedIndex = -1;
    /**
     * Static and so shared by every instance; each initViews replaces both lists. Positions must
     * match the adapter's pages, because getPageTitle and createTabView index this list by page
     * position.
     */
    public static List<CacheHomeMenu> tabMenus;
    public static List<CacheHomeMenu> hiddenMenus;
    public static int defaultTabId = 3005;
    /**
     * setHomeMenus overwrites this with the visible position of the last menu of type 2, once at
     * least two visible menus arrive.
     */
    public static int defaultTabIndex = 1;
    public static boolean homeActive = false;
    /**
     * Makes refreshOnRevisit skip its first call, so the first visit does not trigger a pull
     * refresh.
     */
    private boolean firstLoad = true;
    private boolean doubleTapTipShown = false;
    /**
     * Keyed by read type, either defaultTabId or -1001. Holding both fragments lets switchReadType
     * swap back to the existing instance instead of building a new one.
     */
    private LongSparseArray<CampusTabFragment> fragmentCache = new LongSparseArray<CampusTabFragment>();
    /**
     * Read type of the current page, restored in initViews and saved in onDestroy.
     */
    public static long selectedReadType = defaultTabId;

    public MainPageTabView(Context context) {
        super(context);
        initViews();
    }

    public MainPageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainPageTabView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Until setHomeMenus runs, the adapter has no pages, and tabMenus holds only the two seed
     * entries below.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_tab_view, this);
        tabLayout = (TabLayout) findViewById(R.id.id_main_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.id_main_view_pager);
        addTabButton = (ImageView) findViewById(R.id.id_add_tab);
        addTabButton.setOnClickListener(this);
        tabMenus = new ArrayList<>();
        hiddenMenus = new ArrayList<>();
        // Seed menus give getPageTitle and createTabView titles before any server menus arrive.
        tabMenus.add(new CacheHomeMenu((long) defaultTabId, getResources().getString(R.string.str_button_name_1)));
        tabMenus.add(new CacheHomeMenu(3004L, getResources().getString(R.string.newest_spilt)));

        selectedReadType = SystemUtil.getLocalLongPreference(getContext(), "home_selected_read_type", (long) defaultTabId);

        ArrayList<CampusTabFragment> tabList = new ArrayList<>();
        // The context must be a FragmentActivity, or this cast throws. The adapter keeps this list
        // itself, so later setTabs calls fill it in place.
        pagerAdapter = new TabPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), tabList);
        viewPager.setAdapter(pagerAdapter);
        // The tab layout builds one tab per adapter page and takes each label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(this);
        setPresenter(new HomeMenuPresenter2());
    }

    /**
     * Selects the tab and reloads its page when it is a video list or, on a tab change, a waterfall.
     */
    public void switchToTab(int index) {
        // selectTab only posts the selection, so currentTabIndex still holds the old position
        // here. Comparing it with index shows whether the tab really changes.
        int previousIndex = currentTabIndex;
        selectTab(index);
        // Throws if index is not a page position. A fragment whose view is not yet created gives
        // null, and neither refresh branch runs.
        CampusTabFragment fragment = pagerAdapter.getTabFragment(index);
        if (fragment != null) {
            View view = fragment.getView();
            if (view instanceof VideoListView) {
                ((VideoListView) view).getPresenter().refresh();
            } else if (view instanceof WaterFallView && previousIndex != index) {
                Object presenter = ((WaterFallView) view).getPresenter();
                if (presenter instanceof HomePresenter3) {
                    ((HomePresenter3) presenter).refreshData();
                }
            }
        }
    }

    @Override
    public CharSequence[] getTabTitles() {
        return new String[]{getResources().getString(R.string.title_main_tab_view)};
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        return null;
    }

    @Override
    public boolean hasNoticeAt(int idx) {
        return false;
    }

    @Override
    public int getNoticeCountAt(int idx) {
        return 0;
    }

    @Override
    public void showTabById(int tabId) {
        // Ids are compared as strings, matching indexOfMenu.
        String id = String.valueOf(tabId);
        int index = indexOfMenu(id);
        if (index == -1) {
            for (int i = 0; i < MainPageTabView.hiddenMenus.size(); i++) {
                CacheHomeMenu menu = MainPageTabView.hiddenMenus.get(i);
                if (TextUtils.equals(String.valueOf(menu.id), id)) {
                    MainPageTabView.tabMenus.add(menu);
                    pagerAdapter.addTab(CampusTabFragment.newInstance(menu.id));
                    // Removal happens after the add and is followed by break, so i is never used
                    // again on the shrunken list. The moved menu is appended at the end of the
                    // strip, which becomes the index.
                    MainPageTabView.hiddenMenus.remove(i);
                    index = MainPageTabView.tabMenus.size() - 1;
                    break;
                }
            }
        }
        // An id found in neither list leaves the selection unchanged.
        if (index != -1)
            selectTab(index);
    }

    /**
     * Posted so it runs after pending tab rebuilds. index must be a valid tab position when the
     * runnable runs, because getTabAt returns null otherwise.
     */
    public void selectTab(final int index) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(index).select();
            }
        });
    }

    @Override
    public void onHomeShown() {

    }

    @Override
    public void onHomeHidden() {

    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Example: flags normal, hidden, normal with type 2, normal give three visible tabs and one
     * hidden menu. typeIndex becomes 1, the type-2 menu's place among the visible tabs.
     */
    public void setHomeMenus(final List<CacheHomeMenu> tabs) {
        LogUtil.debug("MainPageTabView", "initHomeTabs");
        if (tabs != null && tabs.size() >= 2) {
            final List<CacheHomeMenu> visibleMenus = new ArrayList<>();
            final List<CacheHomeMenu> otherMenus = new ArrayList<>();
            int typeIndex = 1;
            final List<CampusTabFragment> tabFragments = new ArrayList<>();
            for (int i = 0; i < tabs.size(); i++) {
                CacheHomeMenu menu = tabs.get(i);
                if (menu.flag == CacheHomeMenu.FLAG_NORMAL) {
                    visibleMenus.add(menu);
                    tabFragments.add(CampusTabFragment.newInstance(menu.id));
                    // When several menus have type 2, the last one wins. The index counts
                    // positions among the visible tabs only.
                    if (menu.type == 2)
                        typeIndex = visibleMenus.size() - 1;
                } else {
                    otherMenus.add(menu);
                }
            }
            // The stored lists and defaultTabIndex change only when at least two menus are
            // visible. With fewer, the current strip stays as it is.
            if (tabFragments.size() >= 2) {
                tabMenus.clear();
                tabMenus.addAll(visibleMenus);
                hiddenMenus.clear();
                hiddenMenus.addAll(otherMenus);
                defaultTabIndex = typeIndex;
            }
            if (selectedIndex == -1)
                selectedIndex = defaultTabIndex;
            if (tabFragments.size() >= 2) {
                if (pagerAdapter != null) {
                    LogUtil.debug("MainPageTabView", "selectIndex:" + selectedIndex);
                    pagerAdapter.setTabs(tabFragments);
                    // setTabs has notified the adapter, and the tab layout rebuilds its tabs from
                    // it, so this checks the rebuilt strip.
                    if (tabLayout.getTabAt(selectedIndex) != null) {
                        // selectTab posts again, so the custom views are installed before the
                        // selection runs. onTabSelected then finds the custom title and styles it
                        // as selected.
                        tabLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                selectTab(selectedIndex);
                                setCustomTabViews(tabFragments, selectedIndex);
                                selectedIndex = defaultTabIndex;
                            }
                        });
                    }
                }
            }
        } else {
            // With fewer than two menus, the current tabMenus are kept. These fragments size the
            // custom-view loop and are handed to the adapter only while it has no tabs.
            List<CampusTabFragment> tabFragments = new ArrayList<>();
            for (int i = 0; i < tabMenus.size(); i++) {
                tabFragments.add(CampusTabFragment.newInstance(tabMenus.get(i).id));
            }
            if (pagerAdapter.getCount() == 0) {
                pagerAdapter.setTabs(tabFragments);
            }
            if (tabLayout.getTabAt(defaultTabIndex) == null) {
                defaultTabIndex = 1;
            }
            selectTab(defaultTabIndex);
            setCustomTabViews(tabFragments, defaultTabIndex);
        }
    }

    /**
     * Only positions that have a tab get a view. Each new view replaces the tab's default label.
     */
    private void setCustomTabViews(List<CampusTabFragment> tabFragments, int selectedIndex) {
        for (int j = 0; j < tabFragments.size(); j++) {
            TabLayout.Tab tab = tabLayout.getTabAt(j);
            if (tab != null) {
                LogUtil.debug("MainPageTabView", "setCustomView:" + j);
                tab.setCustomView(createTabView(j, selectedIndex));
                ((View) tab.getCustomView().getParent()).setBackgroundResource(R.drawable.bg_tab_view);
            }
        }
    }

    /**
     * Needs tabMenus to hold an entry at position. Only the selected title gets a style here; the
     * others keep the layout's text appearance.
     */
    public View createTabView(int position, int selectedIndex) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_title_view, null);
        TextView txtTitle = (TextView) tabView.findViewById(R.id.txt_title);
        txtTitle.setText(tabMenus.get(position).name);
        if (position == selectedIndex) {
            TextViewCompat.setTextAppearance(txtTitle, R.style.MaintabLayoutTextAppearance_selected);
        }
        return tabView;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void setOnPageScrollChangeListener(TouchListener onPageScrollChangeListener) {

    }

    @Override
    public HomeTabView.TitleType getTitleType() {
        return TitleType.TITLE;
    }

    public void setInvalidateListener(Actionable invalidateListener) {

    }

    @Override
    public void setTitleMenu(TitleMenu titleMenu) {

    }

    @Override
    public void refreshOnRevisit() {
        if (!firstLoad) {
            int item = viewPager.getCurrentItem();
            // For a page that already exists, instantiateItem returns its fragment instead of
            // making one, so this reaches the page on screen.
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, item);
            if (fragment.getView() instanceof PullToRefreshLayout) {
                PullToRefreshLayout layout = (PullToRefreshLayout) fragment.getView();
                if (layout != null)
                    layout.startRefresh();
            }
        }
        firstLoad = false;
    }

    /** Login or logout: the cached read-type pages belong to the previous account. */
    public void onAccountChanged() {
        fragmentCache.clear();
    }

    /** Tells once, on the first scroll, that tapping the current tab again refreshes it. */
    public void showDoubleTapTipView() {
        if (!doubleTapTipShown) {
            doubleTapTipShown = true;
            Toast.makeText(getContext(), R.string.str_double_tap_tip, Toast.LENGTH_LONG).show();
        }
    }

    public void refreshCurrentWaterFall() {
        int item = viewPager.getCurrentItem();
        // Same lookup as refreshOnRevisit, but only a WaterFallView page is refreshed.
        Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, item);
        if (fragment.getView() instanceof WaterFallView) {
            WaterFallView waterFallView = (WaterFallView) fragment.getView();
            if (waterFallView != null)
                waterFallView.startRefresh();
        }
    }

    /**
     * Returns null when the page view is missing, is not a ContentView, or the lookup throws, so
     * callers only need a null check.
     */
    private ContentView getPageAt(int index) {
        try {
            View view = ((CampusTabFragment) viewPager.getAdapter().instantiateItem(viewPager, index)).getView();
            if (view != null && view instanceof ContentView)
                return (ContentView) view;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_add_tab:
                // The add button opens ActTagView through the app's activity manager.
                Intent intent = new Intent(getContext(), ActTagView.class);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentTabIndex = tab.getPosition();
        LogUtil.debug("MainPageTabView", "onTabSelected tab_id:" + currentTabIndex);
        TextView txtTitle = findTabTitle(tab);
        if (txtTitle != null) {
            TextViewCompat.setTextAppearance(txtTitle, R.style.MaintabLayoutTextAppearance_selected);
            LogUtil.debug("MainPageTabView", "onTabSelected size:" + txtTitle.getTextSize());
        }
        // Raised once to 3, so up to three pages on each side of the current one stay alive when
        // the user switches tabs.
        if (viewPager.getOffscreenPageLimit() < 3)
            viewPager.setOffscreenPageLimit(3);
        ContentView view = getPageAt(currentTabIndex);
        if (view != null) {
            view.onStart();
            view.onResume();
        }
        // The tapped page loads its list, as a pull down does.
        if (view instanceof PullToRefreshLayout) {
            ((PullToRefreshLayout) view).startRefresh();
        }
        // Counts each tab selection as a statistics event.
        StatisticsAgentUtil.onEvent(getContext(), "E_13_1_16");
    }


    private TextView findTabTitle(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        TextView txtTitle = null;
        if (customView != null) {
            txtTitle = (TextView) customView.findViewById(R.id.txt_title);
        }
        return txtTitle;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        LogUtil.debug("MainPageTabView", "onTabUnselected tab_id:" + currentTabIndex);
        TextView txtTitle = findTabTitle(tab);
        if (txtTitle != null) {
            TextViewCompat.setTextAppearance(txtTitle, R.style.MaintabLayoutTextAppearance_unSelected);
        }
        // Pause then stop, the reverse of the start and resume in onTabSelected.
        ContentView view = getPageAt(tab.getPosition());
        if (view != null) {
            view.onPause();
            view.onStop();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        LogUtil.debug("MainPageTabView", "onTabReselected tab_id:" + currentTabIndex);
        // Tapping the selected tab again refreshes its page through refreshOnRevisit, except on
        // the very first call.
        currentTabIndex = tab.getPosition();
        refreshOnRevisit();
    }

    /**
     * getItem returns the stored fragment instances themselves rather than making new ones.
     */
    static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<CampusTabFragment> tabFragments;

        @Override
        public Fragment getItem(int position) {
            return getTabFragment(position);
        }

        public TabPagerAdapter(FragmentManager fm, List<CampusTabFragment> tabs) {
            super(fm);
            tabFragments = tabs;
        }

        /**
         * No-op when no list is held. The caller must pass a valid position, or remove throws.
         */
        public void replaceTabAt(int position, CampusTabFragment fragment) {
            if (tabFragments != null) {
                tabFragments.remove(position);
                tabFragments.add(position, fragment);
                notifyDataSetChanged();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Replaces the content of the held list rather than the list object, so the list given at
         * construction stays the one in use.
         */
        public void setTabs(List<CampusTabFragment> tabs) {
            if (tabFragments != null) {
                tabFragments.clear();
                tabFragments.addAll(tabs);
            } else {
                tabFragments = tabs;
            }
            notifyDataSetChanged();
        }

        public void addTab(CampusTabFragment fragment) {
            if (tabFragments != null) {
                tabFragments.add(fragment);
                notifyDataSetChanged();
            }
        }

        public CampusTabFragment getTabFragment(int index) {
            return tabFragments.get(index);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MainPageTabView.tabMenus.get(position).name;
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page on each notifyDataSetChanged.
         * That is how a fragment swapped in at the same position by replaceTabAt reaches the
         * screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public CacheHomeMenu getTabLogicMenu() {
        // Throws if currentTabIndex is not a position in tabMenus.
        return tabMenus.get(currentTabIndex);
    }

    /**
     * Ids are turned into strings before comparing; for example menu id 3005 matches "3005".
     */
    public static int indexOfMenu(String id) {
        for (int i = 0; i < tabMenus.size(); i++) {
            if (TextUtils.equals(String.valueOf(tabMenus.get(i).id), id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 切换当前tab的阅读模式
     */
    public void switchReadType() {
        // Example from read type 3005 with an empty cache: the current fragment is stored under
        // 3005, and a new -1001 fragment replaces it and is cached. The next call finds 3005 in
        // the cache and swaps it back, so both instances are kept. This always acts on
        // currentTabIndex, whichever tab that is.
        if (selectedReadType == defaultTabId) {
            CampusTabFragment cache = fragmentCache.get(-1001);
            if (cache != null) {
                selectedReadType = -1001;
                pagerAdapter.replaceTabAt(currentTabIndex, cache);
            } else {
                selectedReadType = -1001;
                CampusTabFragment fragment = CampusTabFragment.newInstance(-1001L);
                fragmentCache.put((long) defaultTabId, pagerAdapter.getTabFragment(currentTabIndex));
                pagerAdapter.replaceTabAt(currentTabIndex, fragment);
                fragmentCache.put(-1001L, fragment);
            }
        } else {
            CampusTabFragment cache = fragmentCache.get(defaultTabId);
            if (cache != null) {
                selectedReadType = defaultTabId;
                pagerAdapter.replaceTabAt(currentTabIndex, cache);
            } else {
                selectedReadType = defaultTabId;
                CampusTabFragment fragment = CampusTabFragment.newInstance((long) defaultTabId);
                fragmentCache.put(-1001L, pagerAdapter.getTabFragment(currentTabIndex));
                pagerAdapter.replaceTabAt(currentTabIndex, fragment);
                fragmentCache.put((long) defaultTabId, fragment);
            }
        }
        // Posts a selection of the same position once the pager has rebuilt its pages.
        selectTab(currentTabIndex);
        // Counts each read-type switch as a statistics event.
        StatisticsAgentUtil.onEvent(getContext(), "E_13_1_17");
    }

    @Override
    public void onPause() {
        // Broadcast before the parent pause, so any receiver for this action can reset its player
        // while the home view pauses.
        Intent intent = new Intent();
        intent.setAction("_action_reset_player_onpause");
        getContext().sendBroadcast(intent);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (fragmentCache != null) {
            fragmentCache.clear();
        }
        // Saved here and read back by the next initViews.
        SystemUtil.setLocalLongPreference(getContext(), "home_selected_read_type", selectedReadType);
        homeActive = false;
        super.onDestroy();
    }
}
