/*
 * Shows a group's space inside a GroupSpaceView that fills the screen body. GroupPresenterImpl
 * calls showGroup, and this either finishes the screen when the group is null or sets the title,
 * adds a profile popup item and starts the space view's own presenter. The popup's profile choice
 * and view clicks are forwarded to the group presenter.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.GroupView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.GroupPresenterImpl;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.controls.GroupSpaceView;

public class ActCampusNewGroupSpace extends ActSlidingBase<GroupPresenter<GroupView>>
		implements View.OnClickListener, GroupView {

	private GroupSpaceView groupSpaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (groupSpaceView == null) {
			groupSpaceView = new GroupSpaceView(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			groupSpaceView.setLayoutParams(layoutParams);
		}
		setBody(groupSpaceView);
		attachPresenter(new GroupPresenterImpl());
	}

	@Override
	protected int getThemeId() {
		return R.style.WhiteBgTheme;
	}

	@Override
	public void showGroup(Group group) {
		// A null group finishes the activity, so nothing is bound.
		if (group == null) {
			finish();
		} else {
			setTitleText(group.name);
			addPopupTextItem(R.id.id_profile, getString(R.string.group_profile));
			bindGroupView();
		}
	}

	@Override
	public void showMessage(CacheSpaceMessage msg) {
	}

	@Override
	public void onItemSelected(int id) {
		int menu_id = id;
		// R.id.id_profile is the popup item added in showGroup, and selecting it opens the group's
		// profile.
		if (menu_id == R.id.id_profile) {
			getPresenter().showProfile();
		}
	}

	private void bindGroupView() {
		if (groupSpaceView != null) {
			// The child view receives the group before its presenter is linked as the child and
			// started.
			groupSpaceView.setGroup(getPresenter().getGroup());
			if (getPresenter() != null)
				getPresenter().setChildPresenter(groupSpaceView.getPresenter());
			groupSpaceView.getPresenter().start();
		}
	}

	@Override
	public void onClick(View v) {
		getPresenter().onViewClick(v.getId());
	}

}
