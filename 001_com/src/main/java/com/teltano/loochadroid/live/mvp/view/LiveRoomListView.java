/*
 * List view contract for rooms. It receives pages of rooms with a refresh flag, and a separate
 * total room count held as a long.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface LiveRoomListView extends ListLoadingView {
    void showRooms(List<VideoRoom> rooms, boolean refresh);

    void showRoomCount(long roomCount);
}
