package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.live.model.server.VideoRoomUser;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

/**
 * The members of a live room; a manager may mute them.
 */
public interface LiveMemberManagerView extends ListLoadingView {
    void showMembers(List<VideoRoomUser> members);

    void showMemberCount(String count);

    void setManager(boolean isManager);
}
