package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface MvpPresenter<V extends IView> extends BaseViewPresenter<V> {
    void loadMember(boolean isNeedLoadFromServer);
    void onButtonClick(int buttonId);
    void onUploadFinished(Loader loader, EntityWrapper wrapper);
    void registerGender(int gender);
    void uploadAvatar(String userAvatar);

    /*CHECK*/ void onViewClick(int arg0);
    /*CHECK*/ void startMatch(boolean arg0);
    /*CHECK*/ void startMatchWithAvatar(String arg0);
    /*CHECK*/ void submitGender(int arg0);
}
