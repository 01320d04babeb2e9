package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface ClassGroupSpacePresenter<V extends IView> extends BasePresenter<V> {
    void publishMessage();
    void showVoteDetail(String vote_id);

}
