package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.cache.GroupMemberEntry;
import com.teltano.loochadroid.circle.view.CircleMemberView;
import com.teltano.mvp.presenter.ListPresenter;

import java.util.ArrayList;

/**
 * The members of a circle: search, tabs, tags, removal and picking members for a mention.
 */
public interface CircleMemberContract<V extends CircleMemberView> extends ListPresenter<V> {
    void setSearchKeyword(String keyword);

    void onTabSelected(int tab);

    void updateMemberTag(GroupMemberEntry member, int tag);

    void deleteMember(GroupMemberEntry member);

    void returnSelectedUsers(ArrayList<CacheUser> selected);

    void openUserProfile(CacheUser member);
}
