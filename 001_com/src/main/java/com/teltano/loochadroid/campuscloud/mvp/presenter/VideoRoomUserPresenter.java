/*
 * Presenter for a VideoRoomUserView that adds a room user, and by string user id removes one,
 * kicks one, or sets an int state and an enabled flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.VideoRoomUserView;
import com.teltano.loochadroid.live.model.server.VideoRoomUser;
import com.teltano.mvp.presenter.BasePresenter;

public interface VideoRoomUserPresenter<V extends VideoRoomUserView> extends BasePresenter<V> {
    void addUser(VideoRoomUser user);

    void removeUser(String userId);

    void setUserState(String userId, int state, boolean enabled);

    void kickUser(String userId);
}
