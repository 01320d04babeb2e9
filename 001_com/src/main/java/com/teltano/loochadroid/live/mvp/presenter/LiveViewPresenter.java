/*
 * List-loading presenter contract adding one handler for Android View clicks; the factory returns
 * LiveAdsPresenter for it.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import android.view.View;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface LiveViewPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    void onViewClick(View v);
}
