/*
 * View contract that shows a community's members as GMembers and the community entry itself,
 * alongside the IViewDataLoading callbacks.
 */
package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.mvp.view.IViewDataLoading;

public interface GroupMembersView extends IViewDataLoading {
    void showMembers(GMembers members);

    void showCircle(CommunityEntry circle);
}
