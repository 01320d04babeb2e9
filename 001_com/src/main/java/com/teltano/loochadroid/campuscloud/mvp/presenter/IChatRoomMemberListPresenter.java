package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface IChatRoomMemberListPresenter<V extends IView> extends BaseViewPresenter<V> {
    void search(final String searchWord);
}
