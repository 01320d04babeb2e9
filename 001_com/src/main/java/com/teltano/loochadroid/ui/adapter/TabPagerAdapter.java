package com.teltano.loochadroid.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.teltano.loochadroid.page.DispatchTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab pages of a pager: one fragment a tab, made once (given its tab as the "tab_index"
 * argument) and the same instance after, so that the host can reach each page before the pager
 * shows it.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final ViewPager pager;
    private final List<String> titles = new ArrayList<String>();
    private final List<Class<? extends Fragment>> classes = new ArrayList<Class<? extends Fragment>>();
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private DispatchTouchListener tabClickListener;

    public TabPagerAdapter(FragmentManager fm, ViewPager pager) {
        super(fm);
        this.pager = pager;
    }

    public void addTab(String title, Class<? extends Fragment> clss) {
        titles.add(title);
        classes.add(clss);
        fragments.add(null);
        notifyDataSetChanged();
    }

    /** Told by the pages as they scroll, so that the screen's tab bar follows. */
    public void setTabClickListener(DispatchTouchListener listener) {
        this.tabClickListener = listener;
    }

    public DispatchTouchListener getTabClickListener() {
        return tabClickListener;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            Bundle args = new Bundle();
            args.putInt("tab_index", position);
            fragment = Fragment.instantiate(pager.getContext(), classes.get(position).getName(), args);
            fragments.set(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
