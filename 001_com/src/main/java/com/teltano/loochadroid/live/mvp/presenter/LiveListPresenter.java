/*
 * IView presenter contract: load a list, then react to an item chosen by its string id.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.mvp.presenter.IViewPresenter;
import com.teltano.mvp.view.IView;

public interface LiveListPresenter<V extends IView> extends IViewPresenter<V> {

    void loadList();

    void onItemSelected(String id);
}
