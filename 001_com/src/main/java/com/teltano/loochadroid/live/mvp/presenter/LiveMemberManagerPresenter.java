package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.loochadroid.live.model.server.VideoRoomUser;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * Pages a live room's members, opens a member's profile and sets a member's mute state.
 */
public interface LiveMemberManagerPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void openUserProfile(VideoRoomUser user);

    void changeUserState(String userId, int state);
}
