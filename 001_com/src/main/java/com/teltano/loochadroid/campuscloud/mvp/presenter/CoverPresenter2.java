/*
 * View-bound presenter contract that is attached to an Android background View and stores a
 * CoverInfo that can be read back.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface CoverPresenter2<V extends IView> extends BaseViewPresenter<V> {
    void bindView(View bkView);
    void setCover(CoverInfo info);
    CoverInfo getCover();
}
