/*
 * Extends ListPresenter with a title getter and an int mode setter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.view.IView;

public interface TitledPresenter<V extends IView> extends ListPresenter<V> {
    String title();
    void setMode(int mode);
}
