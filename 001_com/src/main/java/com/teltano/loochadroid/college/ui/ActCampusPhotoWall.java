/*
 * Hosts a photo wall inside a fragment whose head has a home-or-back button and two ordering
 * labels, "all" and "school". The PhotoWallControl is not created until the first label action
 * arrives through onHeadAction. After that, each label only sets localSchool and passes it to the
 * same control. Because the control may not exist yet, the resume, pause and destroy callbacks
 * check for null before forwarding to it.
 */
package com.teltano.loochadroid.college.ui;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.ui.controls.PhotoWallControl;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusPhotoWall extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new PhotoWallFragment();
	}

	public static class PhotoWallFragment extends BaseFragment implements View.OnClickListener {
		private View headView;
		private ImageView homeButton;
		private TextView orderAllView;
		private TextView orderSchoolView;
		private TextView switchCampusView;
		private PhotoWallControl photoWallControl;
		private boolean localSchool = false;

		@Override
		protected View createHeadView() {
			if (headView == null) {
				headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_photo_wall_head, null);
				homeButton = (ImageView) headView.findViewById(R.id.id_campus_head_home);
				orderAllView = (TextView) headView.findViewById(R.id.id_campus_order_all);
				orderSchoolView = (TextView) headView.findViewById(R.id.id_campus_order_school);
				switchCampusView = (TextView) headView.findViewById(R.id.id_campus_head_switch_campus);
				// When the launching intent carries a "back" extra, the button shows the back icon
				// and acts as back. Otherwise it shows the home icon and goes home.
				if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("back")) {
					homeButton.setImageResource(R.drawable.ic_page_head_icon_back);
					bindBackView(homeButton);
				} else {
					homeButton.setImageResource(R.drawable.ic_page_head_icon_home);
					bindHomeView(homeButton);
				}
				// The two ordering labels are registered as head labels; their ids are the cases
				// handled in onHeadAction.
				setHeadLabels(new View[] { orderAllView, orderSchoolView });
			}
			return headView;
		}

		@Override
		public void onResume() {
			super.onResume();
			if (photoWallControl != null) {
				photoWallControl.onResume();
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			if (photoWallControl != null) {
				photoWallControl.onPause();
			}
		}

		@Override
		public void onDestroy() {

			// The control is detached before super.onDestroy() runs.
			if (photoWallControl != null) {
				photoWallControl.onDetach();
			}
			super.onDestroy();
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			// After the base click handling, the clicked view gets the same head-label padding on
			// all four sides.
			int dimension = getResources().getDimensionPixelSize(R.dimen.padding_head_label);
			v.setPadding(dimension, dimension, dimension, dimension);
		}

		@Override
		protected boolean onHeadAction(int id, Object t) {
			switch (id) {
			case R.id.id_campus_order_all: {
				localSchool = false;
				// The first label action of either kind creates the control, attaches it and makes
				// it the content; later actions reuse that instance.
				if (photoWallControl == null) {
					photoWallControl = new PhotoWallControl(getActivity());
					photoWallControl.onAttachContext(getActivity());
					setContent(photoWallControl);
				}
			}
				break;
			case R.id.id_campus_order_school: {
				localSchool = true;
				if (photoWallControl == null) {
					photoWallControl = new PhotoWallControl(getActivity());
					photoWallControl.onAttachContext(getActivity());
					setContent(photoWallControl);
				}
			}
				break;
			default:
				break;
			}
			// The flag is passed on every label action, so switching labels changes the same
			// control rather than building a new one.
			photoWallControl.setLocalSchool(localSchool);
			return true;
		}
	}
}
