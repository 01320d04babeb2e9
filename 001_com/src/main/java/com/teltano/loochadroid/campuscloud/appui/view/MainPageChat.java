/*
 * Builds the chat home page from three tabbed pages (conversations, friends and groups), supplying
 * their titles and a notice-type map keyed 0 and 1.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeTabView;
import com.teltano.loochadroid.ui.controls.ConversationsControl;

import java.util.ArrayList;
import java.util.List;

public class MainPageChat extends MainPageAdapterViewBase {
    private String[] tabTitles;
    public MainPageChat(Context context) {
        super(context);
    }

    @Override
    protected List<View> getPages() {
        // List order sets each page's index: conversations 0, friends 1, groups 2, the same order
        // as the title array.
        List<View> views = new ArrayList<>(3);
        views.add(new ConversationsControl(getContext()));
        views.add(new FriendListView(getContext()));
        views.add(new GroupView(getContext()));
        return views;
    }

    @Override
    public HomeTabView.TitleType getTitleType() {
        return HomeTabView.TitleType.TAB;
    }

    @Override
    public String[] getTabTitles() {
        // Titles are built on the first call and then cached, using the application context rather
        // than this view's context.
        if(tabTitles == null) {
            Context context = LoochaApplication.getInstance();
            tabTitles = new String[]{context.getString(R.string.str_campus_waterfall_item_pms_label),
                    context.getString(R.string.id_friend), context.getString(R.string.group)};
        }
        return tabTitles;
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        // A new map is built on every call, and key 2 is never put, so SparseArray.get(2) returns
        // null.
        SparseArray<int[]> noticeMap = new SparseArray<>();
        noticeMap.put(0, new int[]{1, 6, 4, 13, 14});
        noticeMap.put(1, new int[]{11});
        return noticeMap;
    }
}
