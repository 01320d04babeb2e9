/*
 * Shows the group list page and adds a popup item for creating a group. onCreate sets a GroupView
 * as the body and attaches its presenter under a base presenter. onItemSelected handles the create
 * item: it first requires a bound mobile number, then the navigation check, and only then opens
 * the create screen.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.GroupView;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter;

/**
 * CampusActivityManager opens this page only for a logged-in user with a complete profile.
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActGroupList extends ActSlidingBase {

    GroupView groupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupView = new GroupView(this);
        setBody(groupView);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(groupView.getPresenter());
        setTitleText(getString(R.string.group));
        addPopupTextItem(R.id.id_create_group,getString(R.string.group_create));
    }

    @Override
    public void onItemSelected(int id) {
        if(id == R.id.id_create_group){
            // Without a bound mobile number the user gets a short toast and a prepared bind
            // intent, and no create screen opens on this tap.
            if ( !ApplicationUtil.isMobileBound() ) {
                ToastHelper.showToastWithDuration(this, R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
                ApplicationUtil.prepareBindIntent();
            } else if(LoochaNavigation.canCreateGroup()) {
                StatisticsAgentUtil.onEvent(this, "E_15_9_1");
                Intent i = new Intent(this, ActNewGroupCreate.class);
                CampusActivityManager.launchIntent(this, i);
            }
        }
    }

    @Override
    public String getPageId() {
        // Page id reported for this screen; the event logged above uses the same prefix.
        return "P_15_9";
    }
}
