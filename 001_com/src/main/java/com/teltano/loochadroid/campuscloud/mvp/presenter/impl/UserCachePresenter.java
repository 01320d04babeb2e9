/*
 * Shows a list of users handed in by the launching Intent under the "cache_user" extra, with no
 * network or database access.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.NearbyClassmatePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyClassmateView;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;

public class UserCachePresenter extends BasePresenter2<NearbyClassmateView> implements NearbyClassmatePresenter<NearbyClassmateView> {

    @Override
    public void initUIData() {
        super.initUIData();
        ArrayList data = (ArrayList) getContext().getIntent().getSerializableExtra("cache_user");
        // With no extra, the view is left untouched instead of being shown an empty list.
        if (data != null) {
            getView().showNearbyUsers(data);
        }
    }
}
