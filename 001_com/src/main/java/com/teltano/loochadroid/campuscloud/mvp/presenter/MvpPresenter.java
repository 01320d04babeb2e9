package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.support.v4.content.Loader;
import com.teltano.loochadroid.http.entity.EntityWrapper;

public interface MvpPresenter<V extends IView> extends BaseViewPresenter<V> {
    void loadMember(boolean isNeedLoadFromServer);
    void onButtonClick(int buttonId);
    void onUploadFinished(Loader loader, EntityWrapper wrapper);
    void registerGender(int gender);
    void uploadAvatar(String userAvatar);

}
