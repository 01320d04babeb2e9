package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

/**
 * A screen's presenter that blocks or unblocks a user and hears the server's answer.
 */
public interface ActivityPresenter<C extends Context, V extends IView> extends IPresenter<C, V> {

    void onBlockFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data);
}
