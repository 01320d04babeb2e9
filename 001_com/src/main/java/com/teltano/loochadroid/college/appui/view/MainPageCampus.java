/*
 * Hosts two campus pages, a waterfall feed and a theme-sorted view, and shows them as tabs with
 * fixed titles. Icons are supplied only for the second tab. The roll-title queries are forwarded
 * to whichever page implements RollTitle.RollTitleListener. The notice-type map is empty, so no
 * notice subscribers or disable calls result from it. refreshWaterFall lets callers restart the
 * feed on the first page.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.PageHost;
import com.teltano.loochadroid.college.ui.view.RollTitle;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.campuscloud.appui.view.ThemeSortedView;
import com.teltano.loochadroid.utils.NetworkUtils;

public class MainPageCampus extends MainPageAdapterViewBase implements PageHost.TabNoticePage {

    public MainPageCampus(Context context) {
        super(context);
    }

    @Override
    protected Pair<View, View> createPageViews() {
        // The waterfall is the first element of the pair. refreshWaterFall casts
        // pagerAdapter.views.get(0) to WaterFallView.
        WaterFallView waterFall = new WaterFallView(getContext());
        ThemeSortedView themeView = new ThemeSortedView(getContext());
        return new Pair<View, View>(waterFall, themeView);
    }

    @Override
    public CharSequence[] getTabTitles() {
        CharSequence[] titles = new CharSequence[]{
                getContext().getString(
                        R.string.fresh_things),
                getContext().getString(
                        R.string.classmate_meet)};
        return titles;
    }

    @Override
    public int[] getTabIcons(int currentPosition) {
        int[] res;
        // Only position 1 gets icons, a male and a female drawable. Every other position gets an
        // empty array.
        switch (currentPosition) {
            case 1: {
                res = new int[]{
                        R.drawable.ic_roll_title_item_male,
                        R.drawable.ic_roll_title_item_female};
                break;
            }
            default: {
                res = new int[0];
                break;
            }
        }
        return res;
    }

    @Override
    public int[] getTabBadges(int currentPosition) {
        return new int[0];
    }

    @Override
    public TitleType getTitleType() {
        return TitleType.TAB;
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        return new SparseArray<int[]>();
    }

    @Override
    public CharSequence[][] getTabSubTitles(int currentPosition) {
        return new CharSequence[0][0];
    }


    @Override
    public boolean isRollItemSelected(int position) {
        // Picks the page by currentPosition and passes the argument on as the roll item index.
        // getCurrentPopIndex, by contrast, uses its argument as the page index.
        View pageView = pagerAdapter.views.get(currentPosition);
        if (pageView instanceof RollTitle.RollTitleListener) {
            return ((RollTitle.RollTitleListener) pageView)
                    .canShowPopup(position);
        } else {
            return false;
        }
    }

    @Override
    public int getCurrentPopIndex(int position) {
        // Pages that do not implement RollTitleListener report index 0.
        View pageView = pagerAdapter.views.get(position);
        if (pageView instanceof RollTitle.RollTitleListener) {
            return ((RollTitle.RollTitleListener) pageView)
                    .getCurrentPopItemIndex();
        } else {
            return 0;
        }
    }

    @Override
    public void onPageShown() {
        // 非 wifi 时清除本页的通知
        if (!NetworkUtils.isWifiConnected(this.getContext())) {
            // For each position, disables that position's notice types in MessageNoticeManager and
            // skips null arrays. With the empty map returned by getNoticeTypeMap, the loop runs
            // zero times.
            SparseArray<int[]> noticeTypeMap = this.getNoticeTypeMap();
            for (int i = 0; i < noticeTypeMap.size(); i++) {
                int[] notices = noticeTypeMap.get(noticeTypeMap.keyAt(i));
                if (notices != null) {
                    MessageNoticeManager.getInstance().disableTypes(notices);
                }
            }
        }
    }

    public void refreshWaterFall() {
        // Any exception here is printed and swallowed, including a ClassCastException if index 0
        // is not a WaterFallView.
        try {
            if (pagerAdapter.views != null) {
                WaterFallView waterFallView = (WaterFallView) pagerAdapter.views.get(0);
                if (waterFallView != null) {
                    waterFallView.startRefresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
