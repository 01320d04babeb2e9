package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.CircleCreateView;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.mvp.presenter.Presenter;

/**
 * Creates a circle.
 */
public interface CircleCreateContract<V extends CircleCreateView> extends Presenter<V> {
    void createCircle(Community community);
}
