package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface VoteContract<V extends IView> extends BasePresenter<V> {
    void voteForActivity(String activityId, String visitorId);
}
