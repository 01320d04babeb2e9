package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.circle.cache.GroupMemberEntry;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

/**
 * The members of a circle: the managers (owner first) and the other members.
 */
public interface CircleMemberView extends ListLoadingView {
    /** In chat mode members are picked for a mention instead of opened. */
    void setChatMode(boolean isChat);

    void showMembers(List<GroupMemberEntry> admins, List<GroupMemberEntry> members, String ownerId, List<String> adminIds);
}
