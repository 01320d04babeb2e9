/*
 * Declares one call that takes a long entry id and an int index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface LongIntPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void updateEntry(long entryId, int index);
}
