/*
 * Shows the signed-in user's own space. ActCampusMe only supplies MySpaceFragment and turns the
 * action bar on. The fragment builds a titled head and a SpaceMessageStudentControl owned by the
 * current account. createHeadView and createContentView each build their view once and reuse it
 * afterwards. The fragment then drives the control through its life: refresh on resume, pause on
 * pause and detach on destroy. It also forwards selected activity results to the control and
 * starts activities on its behalf.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.ui.controls.ProfileGuideControl;
import com.teltano.loochadroid.ui.controls.SpaceMessageStudentControl;

/**
 * CampusActivityManager opens this page only for a logged-in user.
 */
@ActivityConfig(needLogin = true)
public class ActCampusMe extends BaseActivity {

    /**
     * Both views are created lazily, so the lifecycle callbacks null-check the control, which
     * stays null until createContentView has run.
     */
    public static class MySpaceFragment extends BaseFragment implements ProfileGuideControl.GuideListener {

        private CampusTitledHead headView;
        private SpaceMessageStudentControl spaceMessageControl;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            if (spaceMessageControl != null) {
                spaceMessageControl.refresh();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (spaceMessageControl != null) {
                spaceMessageControl.pause();
            }
        }

        @Override
        protected View createHeadView() {
            if (headView == null) {
                headView = new CampusTitledHead(getActivity());
                headView.initView();
                headView.setTitle(R.string.myspace);
                ImageView imgHome = headView.getHeadHomeView();
                // The "back" extra defaults to true, so a caller must pass false explicitly to get
                // the home icon and home behaviour instead of back.
                if (getActivity().getIntent().getBooleanExtra("back", true)) {
                    imgHome.setImageResource(R.drawable.ic_page_head_icon_back);
                    setBackView(imgHome);
                } else {
                    imgHome.setImageResource(R.drawable.ic_page_head_icon_home);
                    setHomeView(imgHome);
                }
            }
            return headView;
        }

        @Override
        protected void createContentView() {
            if (spaceMessageControl == null) {
                spaceMessageControl = new SpaceMessageStudentControl(getActivity());
                spaceMessageControl.setFragmentRef(this);
                // The space owner is always the current account's id, so this fragment never shows
                // another user's space.
                spaceMessageControl.setSpaceOwnerId(AccountManager.getUserId());
                spaceMessageControl.onAttachContext(getActivity());
                spaceMessageControl.refresh();
                setContent(spaceMessageControl);
            }
            // Runs on every call, so a later call makes the control created earlier visible again
            // without rebuilding or re-attaching it.
            spaceMessageControl.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDestroy() {
            // The control is detached before super.onDestroy() runs, while the fragment can still reach
            // it.
            if (spaceMessageControl != null) {
                spaceMessageControl.onDetach();
            }
            super.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only request codes 30, 31, 36, 38, 39 and 40 reach the control; any other result is
            // dropped here without further handling.
            switch (requestCode) {
                case 30:
                case 31:
                case 36:
                case 38:
                case 39:
                case 40:
                    if (spaceMessageControl != null) {
                        spaceMessageControl.forwardActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }

        @Override
        public void launchForResult(Intent intent, int requestCode) {
            if (intent != null) {
                startActivityForResult(intent, requestCode);
            }
        }

        @Override
        public void onGuideFinished() {
        }
    }

    /**
     * Returns a new fragment on each call; this activity keeps no reference to it.
     */
    @Override
    protected Fragment createFragment() {
        return new MySpaceFragment();
    }

    @Override
    protected boolean isActionBarEnabled(Bundle savedInstanceState) {
        return true;
    }
}
