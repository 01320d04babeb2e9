package com.teltano.loochadroid.circle.presenter;

import android.view.View;

import com.teltano.loochadroid.circle.view.CircleListView;
import com.teltano.mvp.presenter.ListPresenter;

/**
 * The circle home: my circles, the local ones and the recommended schools.
 */
public interface CircleListContract<V extends CircleListView> extends ListPresenter<V> {
    void onClick(View view);

    void openNotices();
}
