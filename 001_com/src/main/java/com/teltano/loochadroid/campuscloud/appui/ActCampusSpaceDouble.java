/*
 * Shows a double-space post through the shared message-detail base. It reuses the space-detail
 * presenter with a double-style head view and an open comment bar. showSpaceInfo adds no popup
 * items. The share button sends a campus admin who still needs profile completion to complete it;
 * everyone else shares through the head view.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter2;
import com.teltano.loochadroid.campuscloud.ui.view.DetailHeadBase;
import com.teltano.loochadroid.campuscloud.ui.view.SpaceMessageDetailHeadViewForDouble;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.BasePresenter;

public class ActCampusSpaceDouble extends ActSpaceMessageDetailBase{

    @Override
    protected BasePresenter createPresenter() {
        return createDoublePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.double_space);
        showCommentBar();
    }

    protected ListPresenter2 createDoublePresenter(){
        return new ActCampusSpaceDetail.SpaceDetailPresenterFactory();
    }

    @Override
    protected DetailHeadBase createHeadView() {
        return new SpaceMessageDetailHeadViewForDouble(this);
    }

    /**
     * Left empty, so this screen's popup menu gets no items from the post.
     */
    @Override
    public void showSpaceInfo(CacheSpaceBase base, String participants) {
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_new_share) {
            if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
                CampusActivityManager.openProfileCompletion();
            } else {
                // Code 4092 for a double message, 4095 otherwise; the cache space is dereferenced
                // directly, so it must already be loaded.
                headView.shareMessage(headView.getCacheSpace().isDoubleMessage() ? 4092 : 4095);
            }
        } else super.onClick(v);
    }
}
