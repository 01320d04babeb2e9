/*
 * Presenter contract for VR video, bound to a FragmentActivity and any view type.
 */
package com.teltano.loochadroid.vr;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface VrVideoPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
}
