/*
 * Hosts a conversations page and a friend-list page as tabs. It caches their titles after the
 * first request and maps each page position to the notice types it listens for.
 */
package com.teltano.loochadroid.college.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.FriendListView;
import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.ConversationsControl;

public class MainPageChat extends MainPageAdapterViewBase {

    public MainPageChat(Context context) {
        super(context);
    }

    @Override
    protected Pair<View, View> createPageViews() {
        ConversationsControl msg = new ConversationsControl(getContext());
        FriendListView friends = new FriendListView(getContext());
        return new Pair<View, View>(msg, friends);
    }

    @Override
    public String[] getTabTitles() {
        // Titles are built once from the AppContext singleton and then reused on later calls.
        if (this.tabTitles == null) {
            Context context = AppContext.getInstance();
            this.tabTitles = new String[]{
                    context.getString(R.string.str_campus_waterfall_item_pms_label),
                    context.getString(R.string.id_friend)};
        }
        return this.tabTitles;
    }

    @Override
    public TitleType getTitleType() {
        return TitleType.TAB;
    }

    private String[] tabTitles;

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        SparseArray<int[]> typeMap = new SparseArray<int[]>();
        // Position 0, the conversations page, listens to six notice types. Position 1 listens to
        // one.
        typeMap.put(0, new int[]{1, 6, 2, 4, 13, 14});
        typeMap.put(1, new int[]{11});
        return typeMap;
    }
}
