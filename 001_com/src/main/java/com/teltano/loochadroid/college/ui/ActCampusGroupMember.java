/*
 * Lists a group's members in a GroupMemberControl and, in check mode, lets the user delete the
 * checked ones. Extras give the group, an optional title and the check-mode flag; check mode also
 * shows a bottom bar with submit and cancel. Submit opens a confirm dialog whose positive button
 * starts DeleteMembersTask with the checked members. The task passes a result of 0 back to the
 * member control, which serves as its UploadListener.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.GroupMemberControl;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.utils.TaskUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusGroupMember extends BaseCampusActivity {

	/**
	 * Calls the listener only when the result is 0, so failures produce no callback. The listener
	 * is held weakly and is skipped once it has been collected.
	 */
	public static class DeleteMembersTask extends TaskUtils.AsyncTaskBase<Void, Void, Integer> {
		private List<GMember> members;
		private WeakReference<UploadListener> listenerRef;

		public DeleteMembersTask(List<GMember> members, UploadListener listener) {
			this.members = members;
			listenerRef = new WeakReference<UploadListener>(listener);
		}

		@Override
		protected Integer runInBackground(Void... params) {
			// saveMembers removes the members from the group (kick request) and returns 0 on success.
			return ProcessorFactory.getProcessor(GroupMemberProcessor.class).saveMembers(members);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result == 0 && listenerRef != null && listenerRef.get() != null) {
				listenerRef.get().onResult(result);
			}
			// Runs after the listener call, so the listener sees the result first.
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private CampusTitledHead titledHead;
	private GroupMemberControl memberControl;
	private Group group;
	private String title;
	/**
	 * From is_check_mode; sets both the control's check mode and whether the submit and cancel bar
	 * is visible.
	 */
	private boolean checkMode = false;
	/**
	 * Created on first use with that call's title and message, then reused for every later
	 * confirm.
	 */
	private Dialog confirmDialog;
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if(intent != null) {
			if(intent.hasExtra("group")) {
				group = (Group) intent.getSerializableExtra("group");
			}
			if(intent.hasExtra("title")) {
				title = intent.getStringExtra("title");
			}
			checkMode = intent.getBooleanExtra("is_check_mode", false);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (memberControl != null) {
			memberControl.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (memberControl != null) {
			memberControl.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (memberControl != null) {
			memberControl.onDestroy();
		}
	}

	@Override
	protected View getHeadView() {
		if(titledHead == null) {
			titledHead = new CampusTitledHead(this);
			titledHead.initView();
			// A missing or empty title extra falls back to group_profile_member.
			if(StringUtils.isEmpty(title)) {
				titledHead.setTitle(R.string.group_profile_member);
			} else {
				titledHead.setTitle(title);
			}
			setClickViews(titledHead.getHeadHomeView());
		}
		return titledHead;
	}

	@Override
	protected void initContent() {
		if(memberControl == null) {
			View rootView = LayoutInflater.from(this).inflate(R.layout.layout_campus_group_member_page, null);
			memberControl = (GroupMemberControl) rootView.findViewById(R.id.id_campus_group_member_control);
			memberControl.init(this);
			memberControl.setCheckMode(checkMode);
			// Without a group extra, the control never receives a group id.
			if(group != null) {
				memberControl.setGroupId(group.getId());
			}
			((Button)rootView.findViewById(R.id.id_campus_group_member_submit)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDeleteConfirm(getString(R.string.str_group_member_delete_title), getString(R.string.str_group_member_delete_message));
				}
			});
			((Button)rootView.findViewById(R.id.id_campus_group_member_cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			View bottomLayout = rootView.findViewById(R.id.id_campus_group_member_bottom);
			if(checkMode) {
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.setVisibility(View.GONE);
			}
			setBodyView(rootView);
		}
	}

	private void showDeleteConfirm(String title, String message) {
		// With nothing checked, a prompt toast is shown instead of the dialog.
		if (memberControl.getCheckItemCount() <= 0) {
			showToast(R.string.str_group_member_delete_select).show();
		} else {
			if(confirmDialog == null) {
				confirmDialog = new ConfirmDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The checked members are read when the user confirms, not when the dialog
						// opens.
						List<GMember> checkGroupMembers = memberControl.getCheckGroupMembers();
						new DeleteMembersTask(checkGroupMembers, memberControl).start(2, new Void[0]);
					}
				}).setNegativeButton(R.string.string_campus_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}).create();
			}
			confirmDialog.show();
		}
	}

	/**
	 * Creates one Toast on the application context on first use and afterwards only changes its
	 * text; callers must call show on the result.
	 */
	private Toast showToast(int id) {
		if (toast == null) {
			toast = Toast.makeText( AppContext.getInstance(), id, Toast.LENGTH_SHORT );
		}
		toast.setText(id);
		return toast;
	}
}
