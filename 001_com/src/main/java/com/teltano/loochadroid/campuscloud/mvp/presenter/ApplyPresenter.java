/*
 * Data-loading presenter contract that also receives the result when a support-library Loader
 * finishes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IView;

public interface ApplyPresenter<V extends IView> extends DataLoadingPresenter<V> {
    /**
     * The wrapper's Void type argument means the result carries no typed entity, only the wrapper
     * itself.
     */
    void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result);
}
