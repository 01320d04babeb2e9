/*
 * Types IPresenter with a FragmentActivity context and a VideoView2-bounded view, adding no
 * methods.
 */
package com.teltano.loochadroid.g.a;

import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.g.b.VideoView2;
import com.teltano.mvp.presenter.IPresenter;

public interface VideoPresenter<T extends VideoView2> extends IPresenter<FragmentActivity, T> {
}
