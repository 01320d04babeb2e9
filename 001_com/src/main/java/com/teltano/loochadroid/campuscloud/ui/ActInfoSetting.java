/*
 * Three clickable rows each send their checkbox's current state to CampusSettingPresenter2 through
 * a different presenter method. The presenter reports back through the BooleanStateView flag
 * callbacks, which this screen maps onto the checkboxes: the loading flag drives post-contacts,
 * the empty flag drives hide-GPS and the refresh flag drives accost. The null checks let those
 * callbacks arrive safely before onCreate has looked up the views.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FlagPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusSettingPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.BooleanStateView;

public class ActInfoSetting extends ActSlidingBase<FlagPresenter<BooleanStateView>> implements View.OnClickListener, BooleanStateView {

    View hideGpsRow, accostRow, postContactsRow;
    CheckBox hideGpsCheck, accostCheck, postContactsCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_info_setting);
        setTitleResource(R.string.str_info_setting);
        hideGpsRow = findViewById(R.id.id_campus_setting_hide_my_gps_location);
        hideGpsCheck = (CheckBox) findViewById(R.id.id_campus_group_hide_my_gps_location_check);
        accostRow = findViewById(R.id.id_accost);
        accostCheck = (CheckBox) findViewById(R.id.id_accost_check);
        postContactsRow = findViewById(R.id.id_campus_setting_post_contacts);
        postContactsCheck = (CheckBox) findViewById(R.id.id_campus_post_contacts_check);
        hideGpsRow.setOnClickListener(this);
        accostRow.setOnClickListener(this);
        postContactsRow.setOnClickListener(this);
        // The presenter is set only after all views are found, so its callbacks can update the
        // checkboxes.
        setPresenter(new CampusSettingPresenter2());
    }

    @Override
    public void setLoadingFlag(boolean isLoading) {
        if (postContactsCheck != null) {
            postContactsCheck.setChecked(isLoading);
        }
    }

    @Override
    public void setEmptyFlag(boolean isEmpty) {
        if (hideGpsCheck != null) {
            hideGpsCheck.setChecked(isEmpty);
        }
    }

    @Override
    public void setRefreshFlag(boolean isRefresh) {
        if (accostCheck != null) {
            accostCheck.setChecked(isRefresh);
        }
    }

    @Override
    public void onClick(View v) {
        // A row click does not change its checkbox here. It passes the box's current state, and
        // the box is updated only through the flag callbacks.
        switch (v.getId()) {
            case R.id.id_campus_setting_hide_my_gps_location:
                getPresenter().setEnabled(hideGpsCheck.isChecked());
                break;
            case R.id.id_accost:
                getPresenter().setVisible(accostCheck.isChecked());
                break;
            case R.id.id_campus_setting_post_contacts:
                getPresenter().setMode(postContactsCheck.isChecked(), 4);
                break;
        }
    }
}
