package com.teltano.loochadroid.circle.presenter;

import android.view.View;

import com.teltano.loochadroid.circle.view.CircleInfoView;
import com.teltano.mvp.presenter.Presenter;

/**
 * Review of a circle application: the buttons of the screen go to onClick.
 */
public interface ApplyContract<V extends CircleInfoView> extends Presenter<V> {
    void onClick(View view);
}
