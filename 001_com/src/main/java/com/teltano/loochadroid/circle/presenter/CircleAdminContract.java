package com.teltano.loochadroid.circle.presenter;

import android.view.View;

import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.loochadroid.circle.view.CircleMembersView;
import com.teltano.mvp.presenter.ListPresenter;

/**
 * The circles a school station manager looks after: open one, or relieve it after a confirmation.
 */
public interface CircleAdminContract<V extends CircleMembersView> extends ListPresenter<V> {
    void showDeleteDialog(CircleCommunity community);

    void openCircleChat(CircleCommunity community);

    void onViewClick(View view);
}
