/*
 * Shows the campus activities screen as a single fragment with its own head bar and no default
 * head, for logged-in users only. The activity creates the fragment lazily and keeps it in a
 * field, so every later call reaches the same instance. Saved state, restored state and activity
 * results are all passed from the activity to that fragment, which forwards them to its
 * CampusActivitiesControl. The control is built once, when the fragment first fills its body, and
 * each lifecycle call reaches it only after that.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.ui.controls.CampusActivitiesControl;

@ActivityConfig(needLogin = true)
public class ActCampusActivitiesField extends BaseActivity{

    /**
     * Cached so that createFragment returns one shared instance rather than a new fragment per
     * call.
     */
    private Fragment activitiesFragment = null;

    @Override
    protected Fragment createFragment() {
        // Creates the fragment only on the first call; every later call returns the cached one.
        if(activitiesFragment==null){
            activitiesFragment = new CampusActivitiesFragment();
        }
        return activitiesFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast below works because createFragment only ever returns a
        // CampusActivitiesFragment.
        super.onSaveInstanceState(outState);
        ((CampusActivitiesFragment)createFragment()).saveControlState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores into the same cached fragment that the save step wrote from.
        super.onRestoreInstanceState(savedInstanceState);
        ((CampusActivitiesFragment)createFragment()).restoreControlState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to the cached fragment, which passes on only RESULT_OK results to
        // its control.
        createFragment().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected boolean hasDefaultHead() {
        // The fragment supplies its own head bar through createHeadView, so the activity draws no
        // default head.
        return false;
    }

    /**
     * Owns the head bar views and the activities control, and guards each call to the control
     * against a null control.
     */
    public static class CampusActivitiesFragment extends BaseFragment{

        private View headBarView;
        private ImageView homeIcon;
        private View publishView;

        /**
         * Does nothing if the control has not been built yet, so calling this before initContent
         * is harmless.
         */
        public void saveControlState(Bundle outState){
            if(activitiesControl!=null){
                activitiesControl.saveState(outState);
            }
        }

        protected void restoreControlState(Bundle savedInstanceState){
            if(activitiesControl!=null){
                activitiesControl.restoreState(savedInstanceState);
            }
        }

        /**
         * Stays null until initContent runs; every method that uses it checks for null first.
         */
        private CampusActivitiesControl activitiesControl;

        @Override
        protected void initContent() {
            // Builds and attaches the control only once, even if initContent runs again.
            if(activitiesControl==null){
                activitiesControl = new CampusActivitiesControl(getActivity());
                activitiesControl.initControl(getActivity());
                setBodyView(activitiesControl);
            }
        }

        @Override
        protected View createHeadView() {
            if(headBarView==null){
                // Inflates the head bar once and reuses it; the home icon and the publish view
                // come from this layout.
                headBarView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_activity_head_bar,null);
                homeIcon = (ImageView)headBarView.findViewById(R.id.id_campus_activity_head_home);
                publishView = headBarView.findViewById(R.id.id_campus_head_publish);
                setHomeButton(homeIcon);
                publishView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActCampusActivitiesCreate.class);
                        // Opens the create screen for a result; the result later reaches the
                        // control through onActivityResult.
                        startActivityForResult(intent,4);
                    }
                });
            }
            return headBarView;
        }

        @Override
        public void onResume() {
            super.onResume();
            if(activitiesControl!=null){
                activitiesControl.onResume();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if(activitiesControl!=null){
                activitiesControl.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if(activitiesControl!=null){
                activitiesControl.onDestroy();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled or failed results are dropped here and never reach the control.
            if(activitiesControl!=null&&resultCode==Activity.RESULT_OK){
                activitiesControl.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
