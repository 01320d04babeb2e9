package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.presenter.RefreshPresenter3;
import com.teltano.loochadroid.college.model.PublishInfo;
import com.teltano.loochadroid.college.mvp.view.SendVideoView;
import com.teltano.mvp.presenter.IPresenter;

/**
 * Publishes a recorded video with its text and the friends it mentions.
 */
public interface SendVideoPresenter<V extends SendVideoView> extends RefreshPresenter3<V> {

    /**
     * The @-mention strip's presenter follows this one.
     */
    void bindFriendsPresenter(IPresenter presenter);

    /**
     * Drops this video and opens the recorder again.
     */
    void retake();

    void publish(String recommendMessage, String textMessage, PublishInfo info);
}
