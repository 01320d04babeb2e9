/*
 * A presenter contract for a community list view that adds one click callback, which receives the
 * clicked view.
 */
package com.teltano.loochadroid.circle.presenter;

import android.view.View;

import com.teltano.loochadroid.circle.view.CommunityListView;
import com.teltano.mvp.presenter.ListPresenter;

public interface CommunityItemPresenter<V extends CommunityListView> extends ListPresenter<V> {
    void onItemClick(View view);
}
