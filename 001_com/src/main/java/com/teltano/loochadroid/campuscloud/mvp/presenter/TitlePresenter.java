/*
 * Declares a view-bound presenter that sets an int mode and returns a title.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface TitlePresenter<V extends IView> extends ViewBoundPresenter<V> {
    void setMode(int mode);
    String title();
}
