package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import java.util.List;

public interface IEditorPublishPresenter<V extends IView> extends BaseViewPresenter<V> {
    void openTagSelector();
    void publish(final List<Object> items);
    void setForHome(boolean isForHome);
}
