/*
 * Adds an int-and-Object dispatch call and a boolean active flag, with a setter and a getter, to a
 * list-loading presenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ObjectFlagPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    public void dispatchEvent(int eventId,Object data);

    public void setActive(boolean active);
    public boolean isActive();
}
