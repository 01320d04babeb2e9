package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IView;

/**
 * Data-loading presenter that also accepts a text value from its caller.
 */
public interface TextPresenter<V extends IView> extends DataLoadingPresenter<V>{
    public void setText(String text);
}
