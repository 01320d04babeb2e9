/*
 * Declares a view-bound presenter whose one added call searches for a text.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface SearchPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void search(String text);
}
