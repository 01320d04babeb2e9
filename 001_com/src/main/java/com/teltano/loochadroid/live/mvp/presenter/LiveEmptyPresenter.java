/*
 * Adds no methods; the factory's getChatRoomPresenter returns LiveTabPresenter for this type.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.mvp.presenter.IViewPresenter;
import com.teltano.mvp.view.IView;

public interface LiveEmptyPresenter<V extends IView> extends IViewPresenter<V> {

}
