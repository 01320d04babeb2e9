/*
 * Contract for a paged media viewer that follows ViewPager page changes and takes NameAliasPair
 * items, with calls to show, resize or remove pages.
 */
package com.teltano.mvp.view;

import android.support.v4.view.ViewPager;

import com.teltano.loochadroid.c.NameAliasPair;

import java.util.List;

public interface MediaPagerView extends ViewPager.OnPageChangeListener,IViewDataLoading{
    void showPage(int pos);
	void showMedia(String w, String h, String url, boolean animated);
    void setItems(List<NameAliasPair> items, boolean bCacheable);
    void setPageSize(int widthPixels, int heightPixels);
    void removeItem(int position);
}
