/*
 * Hosts a VrListView as the page body, and ties its presenter into a plain BasePresenter so the
 * list's presenter runs with this page.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.VrListView;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActVRList extends ActSlidingBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VrListView view = new VrListView(this);
        setBody(view);
        setPresenter(new BasePresenter());
        // The page presenter has no logic of its own; the list's presenter is attached to it as a
        // sub-presenter.
        getPresenter().addSubPresenter(view.getPresenter());
        setTitleResource(R.string.str_vr_title);
        setTitleMenuTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.light_black;
    }
}
