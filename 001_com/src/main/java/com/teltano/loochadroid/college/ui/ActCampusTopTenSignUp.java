/*
 * Hosts the first sign-up step of a top-ten activity for logged-in users. onCreate reads the
 * activity id from the _activities_info extra, and a TopTenSignUpControl built in createContent
 * receives it. Saved state, activity results and destruction are passed on to that control. The
 * remaining overrides give the base class the keyboard layout id, the scroll view id, the
 * scroll-to-bottom action, the transition animations and a non-full-screen mode.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.TopTenSignUpControl;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * 报名第一步
 */
@ActivityConfig(needLogin = true)
public class ActCampusTopTenSignUp extends BaseCampusActivity {

    protected View headerView;
    protected TextView titleView;
    private ImageView homeView;
    private CheckBox otherCheck;

    private TopTenSignUpControl signUpControl;

    private String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The id is read before super.onCreate so it is set for anything built during that call.
        // getStringExtra gives null when the extra is absent.
        if (getIntent() != null)
            activityId = getIntent().getStringExtra("_activities_info");

        super.onCreate(savedInstanceState);

        // Outside debug builds an empty id closes the page. The check runs after super.onCreate,
        // so the page is already set up when finish is called.
        if (!getResources().getBoolean(R.bool.is_debug)) {
            if (StringUtils.isEmpty(activityId)) {
                this.finish();
            }
        }

    }

    @Override
    protected View createHeader() {
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.layout_campus_head_group_check, null);
            homeView = (ImageView) headerView.findViewById(R.id.id_campus_head_home);
            titleView = (TextView) headerView.findViewById(R.id.id_campus_head_title);
            otherCheck = (CheckBox) headerView.findViewById(R.id.id_campus_head_other);

            homeView.setImageResource(R.drawable.ic_page_head_icon_back);
            titleView.setText(R.string.young_spokesperson_apply);
            // INVISIBLE, unlike GONE, keeps the checkbox's room in the header layout.
            otherCheck.setVisibility(View.INVISIBLE);


            setBackView(homeView);
            View[] views = new View[]{new TextView(this)};
            registerClickViews(views);
        }

        return headerView;
    }


    @Override
    protected void createContent() {
        // A new control is created on every call, and its activity id must be set before
        // initControl.
        this.signUpControl = new TopTenSignUpControl(this);
        signUpControl.setActivity_id(activityId);
        signUpControl.initControl(this);
        setBody(signUpControl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving and restoring are skipped while no control exists.
        if (this.signUpControl != null) {
            signUpControl.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (this.signUpControl != null) {
            signUpControl.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.signUpControl != null) {
            signUpControl.onDestroy();
            // Clearing the field makes the null checks in the other callbacks skip the destroyed
            // control.
            signUpControl = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getKeyboardLayoutId() {
        return R.id.id_campus_keyboard_layout;
    }

    @Override
    protected int getScrollViewId() {
        return R.id.id_campus_sv;
    }

    @Override
    protected void scrollToBottom(ScrollView body) {
        // fullScroll(FOCUS_DOWN) moves the scroll view to its bottom end; a null body is ignored.
        if (body != null) {
            body.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    @Override
    protected int[] getActivityAnimations() {
        return new int[]{R.anim.anim_activity_left_flip_in, R.anim.anim_activity_right_flip_out};
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (signUpControl != null) {
            signUpControl.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
