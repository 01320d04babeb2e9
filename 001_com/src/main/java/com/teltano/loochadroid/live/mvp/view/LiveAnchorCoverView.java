/*
 * View contract for an anchor list screen. It receives anchor names, pages of anchor covers with a
 * refresh flag, and error messages.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.live.model.server.AnchorCover;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface LiveAnchorCoverView extends ListLoadingView {
    void showAnchorError(String errorMessage);

    void showAnchorNames(List<String> anchorNames);

    void showAnchorCovers(List<AnchorCover> anchorCovers, boolean isRefresh);
}
