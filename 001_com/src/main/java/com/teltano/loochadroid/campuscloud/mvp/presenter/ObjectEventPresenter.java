/*
 * Adds a call taking an int type and an untyped Object item, which callers must pass as a matching
 * pair.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ObjectEventPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    public void handleEvent(int type,Object item);
}
