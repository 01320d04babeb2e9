package com.teltano.loochadroid.college.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.model.PublishDraft;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RecordVideoPresenter;
import com.teltano.loochadroid.college.model.PublishInfo;
import com.teltano.loochadroid.college.mvp.presenter.SendVideoPresenter;
import com.teltano.loochadroid.college.mvp.view.SendVideoView;
import com.teltano.mvp.presenter.IPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The college send-video screen on the campuscloud video publisher.
 */
public class SendVideoPresenterImpl extends RecordVideoPresenter<SendVideoView> implements SendVideoPresenter<SendVideoView> {

    @Override
    public void bindFriendsPresenter(IPresenter presenter) {
        addSubPresenter(presenter);
    }

    @Override
    public void retake() {
        refreshAll();
    }

    @Override
    public void publish(String recommendMessage, String textMessage, PublishInfo info) {
        PublishDraft draft = new PublishDraft();
        draft.idList = info.atFriends;
        if (info.files != null) {
            List<Object> files = new ArrayList<Object>(info.files);
            draft.attachments = files;
            if (info.video) {
                draft.videos = files;
            } else {
                draft.files = files;
            }
        }
        submitShare(recommendMessage, textMessage, draft);
    }
}
