/*
 * List-loading presenter contract whose only addition is a handler for clicks on Android Views.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import android.view.View;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface LiveClickPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    void onClick(View v);
}
