package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;
import android.support.v4.content.Loader;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

public interface FriendsNewsPresenter<V extends IView> extends BasePresenter<V> {
    void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result);
    void openPhotoWallEdit();
    void requestData(String mid, boolean topic, Class<? extends EntityProcessor> processorClass);

}
