package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.EntertainmentCenterPresenter;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.EntertainmentCenterView;

/**
 * The entertainment centre: a tile opens its page, the ones the screening dialog and the awesome
 * menu open for the same kinds (gift store, funny tests, the video area, the school space, the love
 * area with its pair balls, the push classes, the PK area).
 */
public class EntertainmentCenterPresenterImpl extends BasePresenter<Context, EntertainmentCenterView> implements EntertainmentCenterPresenter<EntertainmentCenterView> {

    @Override
    public void handleClick(int viewId) {
        String page;
        Bundle bundle = null;
        if (viewId == R.id.id_gift) {
            page = "com.teltano.loochadroid.college.ui.ActCampusCommdityGift";
        } else if (viewId == R.id.id_test) {
            page = "com.teltano.loochadroid.college.appui.ActCampusFunnyTestMain";
        } else if (viewId == R.id.id_we_video) {
            page = "com.teltano.loochadroid.college.ui.ActCampusInfoArea";
            bundle = new Bundle();
            bundle.putString("code", "5");
            bundle.putString("title", getContext().getString(R.string.select_type_video));
        } else if (viewId == R.id.id_tao_space) {
            page = "com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolInfo";
        } else if (viewId == R.id.id_pair_boll) {
            page = "com.teltano.loochadroid.college.ui.ActCampusLoveArea";
        } else if (viewId == R.id.id_daqian_world) {
            page = "com.teltano.loochadroid.campuscloud.ui.ActCampusPushClassify";
        } else if (viewId == R.id.id_challenge) {
            page = "com.teltano.loochadroid.college.appui.ActCampusHomePKAreaInfo";
        } else {
            return;
        }
        CampusActivityManager.openPage(getContext(), page, bundle, false);
    }
}
