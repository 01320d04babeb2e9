package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

/**
 * Marker type for a BaseViewPresenter of view V that declares no members of its own.
 */
public interface ExtraPresenter<V extends IView> extends BaseViewPresenter<V> {
}
