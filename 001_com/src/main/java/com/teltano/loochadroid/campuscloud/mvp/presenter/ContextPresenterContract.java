package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

/**
 * A presenter of any context type C and view type V that declares no members of its own.
 */
public interface ContextPresenterContract<C extends Context, V extends IView> extends IPresenter<C, V> {

}
