/*
 * Builds the chat page as three fixed tabs, each bound to a ChatTabFragment page in a ViewPager.
 * Each tab shows a custom title view that also listens for message notices. initView fills the
 * shared tabTitles list, creates one fragment per title, and wires the adapter and the TabLayout.
 * It calls setupTabViews only after setupWithViewPager, because the tabs that receive the custom
 * views exist only from that point. Selecting or unselecting a tab swaps its title style, and
 * reselecting a tab scrolls the current page back to the top through refreshTabs.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.BlankPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PlainPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.EmptyLoadingView;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.fragment.ChatTabFragment;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.NoticeObserverRelativeLayout;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MainPageChatView extends BaseLayout<PlainPresenter2<EmptyLoadingView>> implements
		TabLayout.OnTabSelectedListener, NoticeTabView,EmptyLoadingView{
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ChatPagerAdapter pagerAdapter;
	/**
	 * Static, so every instance and the nested ChatPagerAdapter share it; each initView replaces
	 * it with a new three-entry list that the adapter reads for page titles.
	 */
	private static List<String> tabTitles;
	/**
	 * Custom tab views in creation order; each one is also registered with MessageNoticeManager as
	 * an observer.
	 */
	private List<NoticeObserverRelativeLayout> noticeLayouts;
	/**
	 * Cleared by the first refreshTabs call, so that call only marks the page as shown and later
	 * calls do the scrolling.
	 */
	private boolean firstShow = true;

	public MainPageChatView(Context context) {
		this(context, null);
	}

	public MainPageChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainPageChatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_main_chat_view, this);
		tabLayout = (TabLayout) findViewById(R.id.id_main_tab_layout);
		viewPager = (ViewPager) findViewById(R.id.id_mian_chat_body);

		tabTitles = new ArrayList<>();
		tabTitles.add(getContext().getString(R.string.str_campus_waterfall_item_pms_label));
		tabTitles.add(getContext().getString(R.string.id_friend));
		tabTitles.add(getContext().getString(R.string.group));
		// One fragment per title, so fragment i and title i share position i;
		// ChatTabFragment.newInstance receives that index.
		List<ChatTabFragment> fragments = new ArrayList<ChatTabFragment>(3);
		for (int i = 0; i < tabTitles.size(); i++) {
			fragments.add(ChatTabFragment.newInstance(i));
		}
		// The cast needs the view's context to be a FragmentActivity; any other context throws
		// ClassCastException here.
		pagerAdapter = new ChatPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// With three pages, a limit of 2 keeps every page alive whichever page is current.
		viewPager.setOffscreenPageLimit(2);

		// setupWithViewPager rebuilds the tabs from the adapter's page titles, which is why the
		// custom views are attached afterwards in setupTabViews.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.addOnTabSelectedListener(this);
		setPresenter(new BlankPresenter());
		noticeLayouts = new ArrayList<NoticeObserverRelativeLayout>(3);
		setupTabViews(fragments);
	}

	private void setupTabViews(List<ChatTabFragment> fragments) {
		for (int i = 0; i < fragments.size(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			// getTabAt returns null for an index past the tab count; such a tab is skipped rather
			// than crashing.
			if (tab != null)
				tab.setCustomView(createTabView(i));
		}
	}

	private View createTabView(int position) {
		// Inflated with no parent, so the view is attached only when setCustomView adds it to the
		// tab.
		NoticeObserverRelativeLayout tabView = (NoticeObserverRelativeLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.layout_tab_title_view, null);
		TextView titleView = (TextView) tabView.findViewById(R.id.txt_title);
		titleView.setText(tabTitles.get(position));
		tabView.noticeView = (TextView) tabView.findViewById(R.id.id_point);
		noticeLayouts.add(tabView);

		// Unregistering first keeps this view to a single registration before it is added again.
		MessageNoticeManager.getInstance().unregisterObserver(tabView);
		// For position 2 the map has no entry, so SparseArray.get returns null and the group tab
		// gets null notice types.
		tabView.noticeTypes = getNoticeTypeMap().get(position);
		MessageNoticeManager.getInstance().registerObserver(tabView);
		if (position == 0) {
			// Tab 0 starts in the selected style to match the pager's first item; after that,
			// onTabSelected and onTabUnselected keep the styles in step.
			TextViewCompat.setTextAppearance(titleView, R.style.MaintabLayoutTextAppearance_selected);
		} else {
			TextViewCompat.setTextAppearance(titleView, R.style.MaintabLayoutTextAppearance_unSelected_chat);
		}
		return tabView;
	}

	@Override
	public CharSequence[] getTabTitles() {
		return new String[] { getResources().getString(R.string.id_chat_tab) };
	}

	@Override
	public SparseArray<int[]> getNoticeTypeMap() {
		// Keys are tab positions and values are the notice type ids that tab observes; only
		// positions 0 and 1 are mapped.
		SparseArray<int[]> map = new SparseArray<>();
		map.put(0, new int[] { 1, 6, 4, 13, 14 });
		map.put(1, new int[] { 11 });
		return map;
	}

	@Override
	public void setTitle(String titles) {
		// The string is parsed as a tab index, so "1" selects the second tab; text that is not a
		// number throws NumberFormatException.
		tabLayout.getTabAt(Integer.valueOf(titles)).select();
	}

	@Override
	public void showTitles() {
	}

	@Override
	public void showTabs() {
	}

	@Override
	public void selectTab(int position) {
	}

	@Override
	public void setOnPageScrollChangeListener(TouchListener onPageScrollChangeListener) {
	}

	@Override
	public TitleType getTitleType() {
		return NoticeTabView.TitleType.TITLE;
	}

	@Override
	public void refreshTabs() {
		if (!firstShow) {
			int selectedPosition = viewPager.getCurrentItem();
			// For a page that already exists, instantiateItem on a FragmentStatePagerAdapter
			// returns the fragment it holds for that position, which gives access to the page's
			// root view.
			Fragment selectedPage = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, selectedPosition);
			// The type of the root view decides how to scroll: a PullToRefreshLayout or a
			// FriendListView is scrolled to the top, and any other root is left alone.
			if (selectedPage.getView() instanceof PullToRefreshLayout) {
				PullToRefreshLayout layout = (PullToRefreshLayout) selectedPage.getView();
				if (layout != null)
					layout.scrollToTop();
			} else if (selectedPage.getView() instanceof FriendListView) {
				FriendListView listView = (FriendListView) selectedPage.getView();
				listView.scrollToTop();
			}
		}
		firstShow = false;
	}

	@Override
	public void showPopup() {

	}

	/**
	 * Returns the title TextView from the tab's custom view, or null when the tab has no custom
	 * view.
	 */
	private TextView getTabTextView(TabLayout.Tab tab) {
		TextView textview = null;
		View view = tab.getCustomView();
		if (view != null) {
			textview = (TextView) view.findViewById(R.id.txt_title);
		}
		return textview;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		TextView textview = getTabTextView(tab);
		if (textview != null) {
			TextViewCompat.setTextAppearance(textview, R.style.MaintabLayoutTextAppearance_selected);
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		TextView textview = getTabTextView(tab);
		if (textview != null) {
			TextViewCompat.setTextAppearance(textview, R.style.MaintabLayoutTextAppearance_unSelected_chat);
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		refreshTabs();
	}

	/**
	 * Serves the fragment list built in initView by position and reads page titles from the shared
	 * static tabTitles list.
	 */
	static class ChatPagerAdapter extends FragmentStatePagerAdapter {
		private List<ChatTabFragment> fragmentItems;

		public ChatPagerAdapter(FragmentManager fm, List<ChatTabFragment> items) {
			super(fm);
			fragmentItems = items;
		}

		@Override
		public Fragment getItem(int position) {
			return getFragmentAt(position);
		}

		public ChatTabFragment getFragmentAt(int position) {
			return fragmentItems.get(position);
		}

		@Override
		public int getCount() {
			return fragmentItems.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager drop and recreate every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}
	}
}
