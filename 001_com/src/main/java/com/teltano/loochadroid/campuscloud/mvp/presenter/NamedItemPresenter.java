/*
 * Presenter for a list-loading view that selects by string tag and binds a type, a name and an
 * enabled flag together.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface NamedItemPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    public void select(String tag);
    public void bind(String type, String name, boolean enabled);
}
