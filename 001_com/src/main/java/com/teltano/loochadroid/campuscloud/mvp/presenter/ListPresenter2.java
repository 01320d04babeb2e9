/*
 * Combines SpacePresenter.SpaceValueCallback with ListLoadingPresenter, so an implementation must
 * satisfy both contracts. It adds a label setter, per-position check state, reset, dismiss and a
 * query keyed by message id.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ListPresenter2<V extends ListLoadingView> extends SpacePresenter.SpaceValueCallback,ListLoadingPresenter<V>{

    public void setLabel(String label);

    /**
     * Takes the position and the checked flag together in one call.
     */
    public void setItemChecked(int position,boolean checked);
    public void reset();
    public void dismiss();

    /**
     * Returns whether the message with this id is collected.
     */
    public boolean isCollected(String messageId);
}
