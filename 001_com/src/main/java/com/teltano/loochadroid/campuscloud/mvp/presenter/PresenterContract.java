package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.support.v4.content.Loader;
import com.teltano.loochadroid.http.entity.EntityWrapper;

public interface PresenterContract<V extends IView> extends BaseViewPresenter<V> {
    void onDisableOnlineFinished(android.support.v4.content.Loader loader, EntityWrapper result,Object data);
    void onLoadFinished(android.support.v4.content.Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> result, Object data);
    void onRefresh();
    void unbind();
}
