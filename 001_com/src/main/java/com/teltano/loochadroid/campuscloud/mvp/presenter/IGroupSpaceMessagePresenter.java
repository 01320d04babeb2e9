package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;
import android.support.v4.content.Loader;
import com.teltano.loochadroid.http.entity.EntityWrapper;

public interface IGroupSpaceMessagePresenter<V extends IView> extends BasePresenter<V> {
    void confirm();
    void onPraiseMessageFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result);
    void submitPair(String ownerId, String selectType);
}
