package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.mvp.view.LiveRoomListView;
import com.teltano.mvp.presenter.ListPresenter;

/**
 * An anchor's rooms, page by page; the anchor can start a room again.
 */
public interface LiveAnchorPresenter<V extends LiveRoomListView> extends ListPresenter<V> {

    void refreshData();

    void loadMoreData();

    /**
     * True when the rooms shown are the signed-in user's own.
     */
    boolean isCurrentUser();

    void openRoom(VideoRoom room);

    void startLive(VideoRoom room);
}
