/*
 * List-loading presenter with select and remove calls, both of which take an int index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface IntPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    public void selectIndex(int index);

    public void removeIndex(int index);
}
