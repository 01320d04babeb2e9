package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

/**
 * The hosts the user follows, each with a follow toggle.
 */
public interface LiveAttentionView extends ListLoadingView {
    void showHosts(List<VideoFavorInfo> hosts);

    /**
     * Redraws the rows after an item changed in place.
     */
    void refreshList();
}
