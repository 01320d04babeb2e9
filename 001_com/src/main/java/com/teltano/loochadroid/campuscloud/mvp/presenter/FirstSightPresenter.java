/*
 * Declares a view-bound presenter that loads and clears FirstSightLover entries and reports their
 * count. It also shows one entry by index and sets loading and checked flags.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface FirstSightPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void clear();
    void load();
    int count();
    void setLoading(boolean status);
    void showLover(int index,FirstSightLover lover);
    boolean setChecked(boolean checked);
}
