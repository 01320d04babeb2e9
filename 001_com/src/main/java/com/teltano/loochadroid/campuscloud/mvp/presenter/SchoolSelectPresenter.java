package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.model.server.campus.SchoolNew;

public interface SchoolSelectPresenter<V extends IView> extends BaseViewPresenter<V> {
    void onSchoolChosen(boolean byName, SchoolNew schoolNew);
    void onSearchTextChanged(String key);
    void onViewClicked(int viewId);

}
