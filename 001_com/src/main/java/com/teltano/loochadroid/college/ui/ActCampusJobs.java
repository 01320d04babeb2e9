/*
 * Shows a jobs list screen: the activity hosts one JobsFragment, whose head shows a fixed title
 * and a home or back icon. The body is a single JobsControl, built on the first tab selection and
 * afterwards forwarded the fragment's resume, pause and destroy calls.
 */
package com.teltano.loochadroid.college.ui;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.ui.controls.JobsControl;

public class ActCampusJobs extends BaseActivity{

	@Override
	protected Fragment createFragment() {
		return new JobsFragment();
	}

	public static class JobsFragment extends BaseFragment {
		private View headView;
		private ImageView homeIcon;
		private TextView titleView;
		private ImageView otherIcon;
		private JobsControl jobsControl;

		@Override
		protected View createHeadView() {
			if(headView==null){
				headView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_head_group_label, null);
				homeIcon = (ImageView)headView.findViewById(R.id.id_campus_head_home);
				titleView = (TextView)headView.findViewById(R.id.id_campus_head_title);
				otherIcon = (ImageView)headView.findViewById(R.id.id_campus_head_other);
				titleView.setText(R.string.str_campus_jobs_title);
				otherIcon.setVisibility(View.INVISIBLE);
				// hasExtra means any "back" value, even false, gives the back icon.
				if(getActivity().getIntent()!=null&&(getActivity().getIntent().hasExtra("back"))){
					homeIcon.setImageResource(R.drawable.ic_page_head_icon_back);
					bindBackView(homeIcon);
				}else{
					homeIcon.setImageResource(R.drawable.ic_page_head_icon_home);
					bindHomeView(homeIcon);
				}
				// A single TextView outside the head layout is registered as the only head tab, so
				// the tab handling has exactly one entry to select.
				setHeadTabs(new View[]{new TextView(getActivity())});
			}
			return headView;
		}

		@Override
		protected boolean onTabSelected(int i, Object o) {
			// The control is built only once; later selections just hide it and show it again.
			if(jobsControl!=null){
				jobsControl.setVisibility(View.GONE);
			}
			if(jobsControl==null){
				jobsControl=new JobsControl(getActivity(), 35);
				jobsControl.init(getActivity());
				// Resumed on creation because the fragment's onResume only forwards to a control
				// that already exists.
				jobsControl.onResume();
				addBodyView(jobsControl);
			}
			jobsControl.setVisibility(View.VISIBLE);
			return true;
		}

		@Override
		public void onDestroy() {
			if(jobsControl!=null){
				jobsControl.onDestroy();
			}
			super.onDestroy();
		}

		@Override
		public void onResume() {
			super.onResume();
			if(jobsControl!=null){
				jobsControl.onResume();
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			if(jobsControl!=null){
				jobsControl.onPause();
			}
		}
	}

	@Override
	protected boolean isSingleFragment() {
		return true;
	}

}
