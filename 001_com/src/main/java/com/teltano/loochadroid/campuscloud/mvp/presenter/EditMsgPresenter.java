/*
 * Declares a presenter tied to a FragmentActivity that receives an EditMsg result from a finished
 * support Loader, along with that loader.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface EditMsgPresenter<V extends IView> extends IPresenter<FragmentActivity,V> {
    void onEditLoaded(final Loader<EditMsg> loader, EditMsg result);
}
