/*
 * Login-required screen showing one user's profile card. The user id comes from the "userId"
 * extra, or the current account's id when that extra is missing or empty. The id is bound to a
 * FriendsProfileControl along with the "is_official" flag. Optional extras add action buttons and
 * a "from" text. The control's presenter is added as a sub-presenter of a BasePresenter.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.ui.controls.FriendsProfileControl;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * 查看个人档案
 */
@ActivityConfig(needLogin = true)
public class ActCampusProfile extends ActSlidingBase {

    private FriendsProfileControl profileControl;
    /**
     * Starts as the logged-in user's id. onCreate replaces it only when an intent exists, and
     * still falls back to that same id when the extra is missing or empty.
     */
    private String userId = AccountManager.getUserId();
    private boolean isOfficial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
            userId = StringUtils.isEmpty(userId) ? AccountManager.getUserId() : userId;
            isOfficial = intent.getBooleanExtra("is_official", false);
        }

        // The extras are read before super.onCreate, so userId and isOfficial are set before the
        // control is built.
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.profile_business_card);

        profileControl = new FriendsProfileControl(this);
        profileControl.initViews(this);
        profileControl.bindProfile(userId, null);
        profileControl.setOfficial(isOfficial);

        setBody(profileControl);

        if (intent != null) {
            int fromRecommend = intent.getIntExtra("from_recommend", 0);
            String recommendMessage = intent.getStringExtra("recommend_message");
            PersonalMessage pm = (PersonalMessage) intent.getSerializableExtra("personal_message_id");
            // "from_recommend" defaults to 0, and in that case no action buttons are shown. pm is
            // null when the "personal_message_id" extra is missing.
            if (fromRecommend != 0) {
                profileControl.showActionButtons(fromRecommend, pm);
            }
            // The text is applied only when "recommend_message" was supplied; an empty string
            // still counts as supplied.
            if (recommendMessage != null) {
                profileControl.setFromInfo(recommendMessage);
            }
        }
        attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(profileControl.getPresenter());
    }
}
