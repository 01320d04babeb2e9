/*
 * Campus hall list screen that needs login and identification and hosts CampusThingsFragment as
 * its content. The fragment inflates a header with a home or back icon and the current school
 * name. On its first init it builds a CampusSchoolControl and binds a school taken from the
 * intent's group id and name, or else from the logged-in student's profile. The control follows
 * the fragment's resume, pause and destroy. A school returned for request code 26 resets the
 * control's loading state and is bound in place of the old one.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.model.CacheProfileStudent;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.ui.controls.CampusSchoolControl;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusThings extends CampusListActivity {

    @Override
    protected Fragment createContentFragment() {
        return new CampusThingsFragment();
    }

    public static class CampusThingsFragment extends BaseFragment implements
                                                                    AdapterView.OnItemClickListener {

        /**
         * Inflated once in createHeaderView and reused on later calls.
         */
        protected View headerView;

        protected ImageView homeIconView;
        protected View switchCampusView;
        protected TextView schoolNameView;
        /**
         * Created lazily in onInit and null until then, so every lifecycle method checks it first.
         */
        protected CampusSchoolControl headerControl;
        private boolean initialized = false;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }


        @Override
        public void onResume() {
            super.onResume();
            if (null != headerControl)
                headerControl.resume();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (null != headerControl)
                headerControl.pause();
        }

        @Override
        protected View createHeaderView() {
            if (headerView == null) {
                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_hall_head, null);
                homeIconView = (ImageView) headerView.findViewById(R.id.id_campus_head_home);
                switchCampusView = (TextView) headerView.findViewById(R.id.id_campus_head_switch_campus);
                schoolNameView = (TextView) headerView.findViewById(R.id.id_current_school_nm);
                registerClickViews(new View[]{switchCampusView});
                // The switch-campus view is registered for clicks but starts invisible.
                switchCampusView.setVisibility(View.INVISIBLE);

                // A "back" extra of any value swaps the home icon and its action for a back icon
                // and action.
                if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("back")) {
                    homeIconView.setImageResource(R.drawable.ic_page_head_icon_back);
                    bindBackButton(homeIconView);
                } else {
                    homeIconView.setImageResource(R.drawable.ic_page_head_icon_home);
                    bindHomeButton(homeIconView);
                }
            }
            return headerView;

        }

        /**
         * Builds a School from the profile's id, name and group id; returns null when no profile
         * is cached, and bindSchool then does nothing.
         */
        protected School getDefaultSchool() {
            CacheProfileStudent student = AppSession.getStudentProfile();
            if (student != null) {
                School school = new School();
                school.setId(student.getCollege_server_id());
                school.setName(student.getCollege());
                school.setGroup_id(student.getSchoolGroupId());
                return school;
            }
            return null;
        }

        private School getSchoolFromIntent() {
            Intent intent = getActivity().getIntent();
            School school = null;
            // Both extras are required; the school built here has a group id and a name but no id,
            // unlike the one from the profile.
            if (intent.hasExtra("school_group_id") && intent.hasExtra("school_name")) {
                school = new School();
                school.setGroup_id(intent.getStringExtra("school_group_id"));
                school.setName(intent.getStringExtra("school_name"));
            }
            return school;
        }

        @Override
        protected boolean onInit(int id, Object object) {
            // The null check makes setup run once; later calls, including those from onClick, only
            // return true.
            if (null == headerControl) {
                headerControl = new CampusSchoolControl(getActivity(), "");
                headerControl.attachActivity(getActivity());
                addControlView(headerControl);
                School school = getSchoolFromIntent();
                // A school from the intent takes precedence over the profile school.
                bindSchool(school == null ? getDefaultSchool() : school);
            }
            return true;
        }

        @Override
        public void onClick(View view) {
            onInit(view.getId(), view.getTag());
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }

        private void bindSchool(School co) {
            // A null school, or one without a name, leaves both the header text and the control
            // unchanged.
            if (co != null && co.getName() != null) {
                schoolNameView.setText(co.getName());
            } else {
                return;
            }

            if (headerControl != null) {
                headerControl.setSchool(co);
                // resume comes after setSchool, so the control resumes with the new school already
                // in place and its user id cleared.
                headerControl.setUserId(null);
                headerControl.resume();
            }


        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (requestCode == 26) {
                        //更換學校時,需要重新刷新學校數據
                        if (headerControl != null) {
                            // These flags are reset before bindSchool calls resume, so the
                            // control's next request is marked as a first, non-automatic one with
                            // no data loaded.
                            headerControl.setFromAutomaticRequest(false);
                            headerControl.setDataLoaded(false);
                            headerControl.setmFirstRequest(true);
                        }
                        // A reply without a "school" extra gives null, which bindSchool ignores.
                        School school = (School) data.getSerializableExtra("school");
                        bindSchool(school);
                    }
                }
            }
        }

        @Override
        public void onDestroy() {
            if (null != headerControl) {
                // The control is destroyed before super.onDestroy, while the fragment is still
                // intact.
                headerControl.destroy();
            }
            super.onDestroy();
        }
    }

}
