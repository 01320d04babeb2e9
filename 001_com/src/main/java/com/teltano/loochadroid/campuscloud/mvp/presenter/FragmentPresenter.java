/*
 * Presenter contract with no members of its own, bound to a FragmentActivity context and view V.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface FragmentPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
}
