package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface EditTextPresenterApi<V extends IView> extends BaseViewPresenter<V> {
    void onEditAction(String alias, int action);
}
