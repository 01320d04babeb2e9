package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface SpaceAnnouncementView extends ListLoadingView {
    void showAnnouncements(List<CacheSpaceMessage> beans, boolean append);

    void showGroupRole(String leaderId, boolean isMember);

    void updateAnnouncement(CacheSpaceMessage spaceMessage);
}
