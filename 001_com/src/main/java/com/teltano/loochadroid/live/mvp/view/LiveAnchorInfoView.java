/*
 * View contract for an anchor detail screen. A caller sets the anchor info, the avatar list and
 * the favor state, and pushes favor records page by page with a load-more flag.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.live.model.server.AnchorInfo;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface LiveAnchorInfoView extends ListLoadingView {
    void showFavors(List<VideoFavorInfo> infoList, boolean isLoadMore);

    void setFavorState(boolean isHot);

    void setAvatar(List<String> avatars);

    void setInfo(AnchorInfo info);

}
