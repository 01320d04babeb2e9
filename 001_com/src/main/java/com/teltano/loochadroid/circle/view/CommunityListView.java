/*
 * List view contract that adds one call to show communities, with an isRefresh flag.
 */
package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.model.server.Community;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface CommunityListView extends ListLoadingView {

    void showCommunities(List<Community> communities, boolean isRefresh);
}
