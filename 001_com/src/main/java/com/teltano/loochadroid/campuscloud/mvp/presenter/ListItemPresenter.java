/*
 * Binds the view to FileActionView and declares three calls: replacing items from a List of
 * Object, setting a loading flag, and a no-argument load.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.FileActionView;
import com.teltano.mvp.presenter.BaseViewPresenter;

import java.util.List;

public interface ListItemPresenter<V extends FileActionView> extends BaseViewPresenter<V> {
    public void setItems(List<Object> items);

    public void setLoading(boolean loading);

    public void loadList();
}
