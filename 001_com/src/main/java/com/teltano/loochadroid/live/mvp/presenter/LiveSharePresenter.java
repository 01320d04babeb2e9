/*
 * List-loading presenter contract that starts a share, takes a share result carrying a title, and
 * handles share clicks.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import android.view.View;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface LiveSharePresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    void share();

    void onShareResult(String title);

    void onShareClick(View v);
}
