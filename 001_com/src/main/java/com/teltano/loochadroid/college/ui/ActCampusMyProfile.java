/*
 * Login-required screen for editing the user's profile. onCreate builds a profile edit control,
 * loads its data, shows it as the body and chains its presenter under the activity's presenter.
 * When the logged-in account has no avatar, a setup guide control is also shown. Activity results
 * go to whichever of the two controls exist. Pressing back returns the edited student cache fields
 * to the caller as a RESULT_OK intent.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.ProfileEditControl;
import com.teltano.loochadroid.ui.controls.SpaceSettingGuideControl;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * 修改资料
 */
@ActivityConfig(needLogin = true)
public class ActCampusMyProfile extends ActSlidingBase implements SpaceSettingGuideControl.SettingGuideListener {
    /**
     * Set in onCreate. onBackPressed reads it without a null check, so it relies on onCreate
     * having run first.
     */
    private ProfileEditControl profileEditControl;
    /**
     * Stays null unless the avatar guide is shown, because only getSettingGuideControl creates it.
     */
    private SpaceSettingGuideControl settingGuideControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_settings_my_profile);
        attachPresenter(new BasePresenter());
        // The guard keeps an existing control rather than building and loading a second one.
        if (profileEditControl == null) {
            profileEditControl = new ProfileEditControl(this);
            profileEditControl.initViews(profileEditControl.getContext());
            profileEditControl.loadData();
        }
        profileEditControl.setVisibility(View.VISIBLE);
        setBody(profileEditControl);
        // Relies on getPresenter returning the BasePresenter attached above, so that attach must
        // come first.
        getPresenter().attachPresenter(profileEditControl.getPresenter());

        showSettingGuideIfNeeded();
    }

    /**
     * Shows the guide only when a user is logged in and the current account's avatar string is
     * empty. The guide key is marked as shown every time this branch runs, with no check of
     * whether it was shown before.
     */
    private void showSettingGuideIfNeeded() {
        if (AccountManager.isLoggedIn()) {
            if (StringUtils.isEmpty(AccountManager.getCurrentAccount().avatar)) {
                getSettingGuideControl().initViews(this);
                getSettingGuideControl().setListener(this);
                AccountManager.markGuideShown("firstCampusMeSettingGuide");
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (profileEditControl != null) {
            profileEditControl.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to both controls. The guide control is null when no guide was
        // shown, hence the check.
        if (settingGuideControl != null) {
            settingGuideControl.onActivityResult(requestCode, resultCode, data);
        }
        if (profileEditControl != null) {
            profileEditControl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSettingGuideDone() {

    }

    private SpaceSettingGuideControl getSettingGuideControl() {
        if (settingGuideControl == null) {
            settingGuideControl = new SpaceSettingGuideControl(this);
        }
        return settingGuideControl;
    }

    /**
     * Copies college, school group id, birth city, birth city id and college city id into extras
     * with underscore-prefixed keys. The result is set before super.onBackPressed so that it is in
     * place when the activity finishes.
     */
    @Override
    public void onBackPressed() {
        CacheProfileStudent cacheProfileStudent = profileEditControl.getCacheProfileStudent();
        Intent intent = new Intent();
        intent.putExtra("_college", cacheProfileStudent.college);
        intent.putExtra("_school_group_id", cacheProfileStudent.schoolGroupId);
        intent.putExtra("_birth_city", cacheProfileStudent.birth_city);
        intent.putExtra("_birth_city_id", cacheProfileStudent.birth_city_id);
        intent.putExtra("_college_address_city_id", cacheProfileStudent.college_address_city_id);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
