/*
 * Presenter for a FirstSightLoverPickView that exposes a FirstSightLover through a getter and
 * offers an argument-less refresh.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.FirstSightLoverPickView;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.mvp.presenter.BaseViewPresenter;

public interface FirstSightPresenter2<V extends FirstSightLoverPickView> extends BaseViewPresenter<V> {

    FirstSightLover getLover();

    void refresh();
}
