/*
 * ShareInfoPresenter contract that also accepts a title together with a list of untyped items.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.view.IView;

import java.util.List;

public interface ListDataPresenter<V extends IView> extends ShareInfoPresenter<V> {
    void setItems(String title, List<Object> objects);
}
