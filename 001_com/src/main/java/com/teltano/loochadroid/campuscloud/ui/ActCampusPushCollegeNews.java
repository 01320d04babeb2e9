/*
 * Narrows the push feed to the news of one campus group, taking the group id and name from intent
 * extras or, when they are absent, from CampusSettings. The title bar gets two tabs, shown only
 * for the user's own school group, and an optional switch menu item. Switching walks a chain of
 * pickers: a school-type dialog, then province, then city when needed, then school, with each step
 * launched from the previous result in onActivityResult. Picking a different group renames the
 * title and reloads the feed for that group.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.RuntimeManager;
import com.teltano.loochadroid.utils.DisplayUtil;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusPushCollegeNews extends ActCampusPush {

    private String groupId;
    private String groupName;
    private String provinceId;

    private String cityId;

    /**
     * These request codes tell the three picker results apart in onActivityResult.
     */
    private int provinceRequestCode = 0;
    private int schoolRequestCode = 1;
    private int cityRequestCode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RuntimeManager.getInstance().initialize();
    }

    @Override
    protected View createTitleView() {
        View view = super.createTitleView();
        // The group is resolved here, during title setup, so that updateCampusGroup below can set
        // the title. If pushControl does not exist yet, resumePushControl hands it the group id
        // later.
        if (!getIntent().hasExtra("group_Id")) {
            groupId = CampusSettings.getSchoolGroupId();
        } else {
            groupId = getIntent().getStringExtra("group_Id");
        }
        if (!getIntent().hasExtra("group_name")) {
            groupName = CampusSettings.getCollegeName(this);
        } else {
            groupName = getIntent().getStringExtra("group_name");
        }
        getTitleBar().hideTabs();
        getTitleBar().addTab(R.id.id_school_news, getString(R.string.my_university_new));
        getTitleBar().addTab(R.id.id_school_3d, getString(R.string.street_view_3d));
        // Tabs stay hidden, as set by hideTabs above, unless the shown group is the user's own
        // school group.
        if (TextUtils.equals(groupId, CampusSettings.getSchoolGroupId())) {
            getTitleBar().showTabs();
        }
        getTitleBar().selectTab(R.id.id_school_news);
        if (!getIntent().getBooleanExtra("hide_popup_mune", false))
            getTitleBar().addMenuItem(R.id.id_switch, getString(R.string.str_school_switch));
        updateCampusGroup();
        return view;
    }

    @Override
    public void onItemSelected(int id) {
        if (id == R.id.id_switch) {
            createSchoolSwitchDialog().show();
        }
    }

    @Override
    protected void resumePushControl() {
        // The group is set before the parent resumes and refreshes, so the first load of a newly
        // built control is for the chosen group.
        pushControl.setCampusGroupId(groupId);
        super.resumePushControl();
    }

    private void updateCampusGroup() {
        updateTitle(groupName);
        // With no control yet only the title changes; otherwise old items are cleared and loading
        // restarts from "0" for the new group.
        if (pushControl != null) {
            pushControl.setCampusGroupId(groupId);
            pushControl.clearData();
            pushControl.onResume();
            pushControl.startUpdate("0");
        }
    }

    private void updateTitle(String groupName) {
        // There are four titles: the user's own group, with or without a name, gets the "and
        // others" variants, and any other group gets the plain ones. For example, a different
        // group named X uses my_university_new_school with X.
        if (TextUtils.equals(groupId, CampusSettings.getSchoolGroupId())) {
            if (DisplayUtil.isEmpty(groupName))
                getTitleBar().setTitleText(getString(R.string.my_university_new_and_others));
            else
                getTitleBar().setTitleText(getString(R.string.my_university_new_school_and_other, groupName));
        } else {
            if (DisplayUtil.isEmpty(groupName))
                getTitleBar().setTitleText(getString(R.string.my_university_new));
            else
                getTitleBar().setTitleText(getString(R.string.my_university_new_school, groupName));
        }
    }

    private CustomDialog createSchoolSwitchDialog() {
        // These are cleared on each switch so a province or city from an earlier switch is not
        // sent to the next school search.
        provinceId = null;
        cityId = null;
        CustomDialog dialog = new CustomDialog.Builder(this).setTitle(R.string.str_school_switch)
                .setSingleChoiceItems(new String[]{getString(R.string.type_college), getString(R.string.type_technical_school), getString(R.string.campus_search_middle)}, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Maps the choice to schoolType: 0 gives 5, 1 gives 4 and 2 gives
                                // 3. The province picker opens afterwards in every case.
                                switch (which) {
                                    case 0:
                                        schoolType = 5;
                                        break;
                                    case 1:
                                        schoolType = 4;
                                        break;
                                    case 2:
                                        schoolType = 3;
                                        break;
                                }
                                openProvinceSelect();
                            }
                        }).build();
        return dialog;
    }

    void openProvinceSelect() {
        Intent intent = new Intent(this, ActCampusProvinceSelect.class);
        intent.putExtra("title", getResources().getString(R.string.campus_province));
        CampusActivityManager.launchIntentForResult(this, intent, provinceRequestCode);
    }

    private void openCitySelect() {
        // Without a province id nothing opens, and the switch flow stops here.
        if (!DisplayUtil.isEmpty(provinceId)) {
            Intent intent = new Intent(this, ActCampusCitySelect.class);
            intent.putExtra("title", getResources().getString(R.string.campus_city));
            intent.putExtra("province", provinceId);
            CampusActivityManager.launchIntentForResult(this, intent, cityRequestCode);
        }
    }

    // 5: college, 4: technical school, 3: middle school
    int schoolType = 5;

    private void openSchoolSelect() {
        Intent intent = new Intent(this, ActCampusSchoolSelect.class);
        intent.putExtra("type", schoolType);
        intent.putExtra("province", provinceId);
        // A city is sent only when one was picked; the college path skips the city step, so cityId
        // stays null there.
        if (!DisplayUtil.isEmpty(cityId))
            intent.putExtra("city", cityId);
        CampusActivityManager.launchIntentForResult(this, intent, schoolRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled picker, ends the chain without
        // changes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == provinceRequestCode) {
                Province province = (Province) (data.getSerializableExtra("province"));
                if (province != null && !DisplayUtil.isEmpty(province.getId())) {
                    provinceId = province.getId();
                    // Colleges (type 5) and provinces flagged provinCity go straight to the school
                    // picker. For example, a technical school in a province without the flag goes
                    // through the city picker first.
                    if (schoolType == 5 || province.provinCity)
                        openSchoolSelect();
                    else
                        openCitySelect();
                }
            } else if (requestCode == cityRequestCode) {
                City city = (City) (data.getSerializableExtra("city"));
                if (city != null && !DisplayUtil.isEmpty(city.getId())) {
                    cityId = city.getId();
                    openSchoolSelect();
                }
            } else if (requestCode == schoolRequestCode) {
                School school = (School) (data.getSerializableExtra("school"));
                if (school != null && !DisplayUtil.isEmpty(school.group_id)) {
                    // Choosing the group already shown does nothing. Otherwise the short name is
                    // preferred for the title, with the full name as the fallback.
                    if (!school.group_id.equals(groupId)) {
                        if (!DisplayUtil.isEmpty(school.short_name))
                            groupName = school.short_name;
                        else
                            groupName = school.name;
                        groupId = school.group_id;
                        updateCampusGroup();
                    }
                }
            }
        }
    }
}
