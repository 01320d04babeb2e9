/*
 * Declares a view-bound presenter whose only added call selects an int index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface IndexPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void selectIndex(int index);
}
