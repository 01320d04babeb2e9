package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;
import android.support.v4.content.Loader;
import com.teltano.loochadroid.http.entity.EntityWrapper;

public interface ClearablePresenter<V extends IView> extends BasePresenter<V> {
    /**
     * Gets the result of the SelectTypeSaveLoader that this presenter started.
     */
    void onSelectTypeSaved(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result);
}
