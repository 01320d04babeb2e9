/*
 * Shows a group's member list inside a GroupMembersView that fills the screen body.
 * GroupPresenterImpl calls showGroup, and this either closes the screen when the group is null or
 * sets the title and starts the members view's own presenter. View clicks are forwarded by id to
 * the group presenter.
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
import com.teltano.loochadroid.ui.controls.GroupMembersView;

public class ActCampusNewGroupMembers extends ActSlidingBase<GroupPresenter<GroupView>>
		implements View.OnClickListener, GroupView {

	private GroupMembersView groupMembersView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is created in code with MATCH_PARENT in both directions rather than inflated
		// from a layout.
		if (groupMembersView == null) {
			groupMembersView = new GroupMembersView(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			groupMembersView.setLayoutParams(layoutParams);
		}
		setBody(groupMembersView);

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
			bindGroupView();
		}
	}

	@Override
	public void showMessage(CacheSpaceMessage msg) {
	}

	private void bindGroupView() {
		if (groupMembersView != null) {
			// The child view receives the group before its presenter is linked as the child and
			// started.
			groupMembersView.setGroup(getPresenter().getGroup());
			if (getPresenter() != null)
				getPresenter().setChildPresenter(groupMembersView.getPresenter());
			groupMembersView.getPresenter().start();
		}
	}

	@Override
	public void onClick(View v) {
		getPresenter().onViewClick(v.getId());
	}

}
