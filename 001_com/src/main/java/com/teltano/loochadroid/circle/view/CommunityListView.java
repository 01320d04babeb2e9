package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.model.server.Community;
import com.teltano.mvp.view.DeviceInfo;

import java.util.List;

/**
 * Screen that shows a list of communities; isRefresh marks a refresh load.
 */
public interface CommunityListView extends DeviceInfo {

    void showCommunities(List<Community> communities, boolean isRefresh);
}
