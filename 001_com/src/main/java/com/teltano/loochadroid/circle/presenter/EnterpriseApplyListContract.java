package com.teltano.loochadroid.circle.presenter;

import com.teltano.mvp.presenter.ListPresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * The reports of a circle, page by page.
 */
public interface EnterpriseApplyListContract<V extends ListLoadingView> extends ListPresenter<V> {
}
