package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.EntertainmentCenterPresenter;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.EntertainmentCenterView;

/**
 * The e-surfing menu: a tile opens its page (the campus jobs, the phone book, the app
 * recommendations, the school network password).
 */
public class ESurfingPresenter extends BasePresenter<Context, EntertainmentCenterView> implements EntertainmentCenterPresenter<EntertainmentCenterView> {

    @Override
    public void handleClick(int viewId) {
        String page;
        Bundle bundle = new Bundle();
        if (viewId == R.id.id_e_job) {
            page = "com.teltano.loochadroid.college.ui.ActCampusJobs";
            bundle.putBoolean("back", true);
        } else if (viewId == R.id.id_mobile_info) {
            page = "com.teltano.loochadroid.college.ui.ActCampusPhoneInfos";
        } else if (viewId == R.id.id_app_recommend) {
            page = "com.teltano.loochadroid.campuscloud.ui.ActSyleNixInfos";
        } else if (viewId == R.id.id_school_internet_pwd) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActGetTelecomPassword";
        } else {
            return;
        }
        CampusActivityManager.openPage(getContext(), page, bundle, false);
    }
}
