package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.CircleProfileView;
import com.teltano.mvp.presenter.Presenter;

/**
 * Edits the description of a circle.
 */
public interface CircleProfileContract<V extends CircleProfileView> extends Presenter<V> {
    void updateDescription(String description);
}
