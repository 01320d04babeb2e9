/*
 * Hosts the second sign-up step of a top-ten activity for logged-in users, set up like the first
 * step. onCreate reads the activity id. createContent builds a TopTenSignUpSecondControl and gives
 * it the first cached photo from the cacheFileList extra. Resume, saved state, activity results
 * and destruction reach the control once it exists, and cancelling returns RESULT_CANCELED to the
 * caller before the page closes.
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
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.ui.controls.TopTenSignUpSecondControl;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusTopTenSignUpNext extends BaseCampusActivity {


    protected View headerView;
    protected TextView titleView;
    private ImageView homeView;
    private CheckBox otherCheck;

    private TopTenSignUpSecondControl signUpSecondControl;

    private String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The id is read before super.onCreate so it is set for anything built during that call.
        // Outside debug builds an empty id finishes the page right after setup.
        if (getIntent() != null)
            activityId = getIntent().getStringExtra("_activities_info");

        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.is_debug)) {
            if (StringUtils.isEmpty(activityId)) {
                this.finish();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (signUpSecondControl != null) {
            signUpSecondControl.onResume();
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
            otherCheck.setVisibility(View.INVISIBLE);

            setBackView(homeView);
            View[] views = new View[]{new TextView(this)};
            registerClickViews(views);
        }

        return headerView;
    }


    @Override
    protected void onCancel() {
        // The caller gets RESULT_CANCELED together with an empty Intent, and then the page closes.
        Intent data = new Intent();
        this.setResult(RESULT_CANCELED, data);
        this.finish();
    }

    @Override
    protected void createContent() {
        Intent intent = getIntent();
        // The cast expects the extra to be an ArrayList of CacheFile; the value is null when the
        // extra is absent.
        ArrayList<CacheFile> cachePhotoItems = (ArrayList<CacheFile>) intent.getSerializableExtra("cacheFileList");

        // A fresh control is built on each call, and the photo and activity id are set before
        // initControl.
        this.signUpSecondControl = new TopTenSignUpSecondControl(this);
        // Only the first cached file is used, so a list of three photos passes just the one at
        // index 0. A null or empty list leaves the control without a photo.
        if (cachePhotoItems != null && !cachePhotoItems.isEmpty()) {
            signUpSecondControl.setCachePhoto(cachePhotoItems.get(0));
        }
        signUpSecondControl.setActivity_id(activityId);
        signUpSecondControl.initControl(this);
        setBody(signUpSecondControl);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.signUpSecondControl != null) {
            signUpSecondControl.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.signUpSecondControl != null) {
            signUpSecondControl.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {

        if (this.signUpSecondControl != null) {
            signUpSecondControl.onDestroy();
            // Clearing the field makes the null checks in the other callbacks skip the destroyed
            // control.
            signUpSecondControl = null;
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
        // fullScroll(FOCUS_DOWN) scrolls to the bottom end; a null body is ignored.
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
        // The control handles the result first, and then the base class also receives it.
        if (signUpSecondControl != null) {
            signUpSecondControl.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
