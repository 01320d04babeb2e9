/*
 * Shows one campus group's profile inside a CampusGroupControl, with a four-button header whose
 * layout depends on how the viewer relates to the group. The screen starts in one of two ways:
 * from a serialized Group, or from an invitation made of a notice, a group id and a verify code.
 * With neither, it closes at once. initContent builds the control, and bindProfileState reads the
 * owner, member, invite and class-group flags from the control's profile part to pick a button
 * set. Each button carries its string resource id as a tag, and onClick switches on that tag.
 * While editing, back, home and header-back save the edit instead of leaving, and friend invites
 * returned with request code 19 are sent by a background task.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.ui.controls.CampusGroupControl;
import com.teltano.loochadroid.ui.controls.CampusGroupProfileControl;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.NotificationUtils;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusGroup extends BaseCampusActivity {

	private String tag =ActCampusGroup.class.getSimpleName();
	private Group group;
	/**
	 * Snapshot taken when group_edit is pressed; saveEditedGroup sends it to editGroup after
	 * copying the max member count from the control's current group.
	 */
	private Group editedGroup;
	/**
	 * Comes either from the Group extra or from the invite's group_Id extra; used for chat,
	 * notifications, the space owner id and the release in finish.
	 */
	private String groupId;
	private CampusGroupControl profileControl;
	/**
	 * False until initContent has run, so onResume only re-registers the group with
	 * NotificationUtils once the content exists.
	 */
	private boolean joinOnResume = false;
	/**
	 * Set from the intent in the invite path, then overwritten by bindProfileState; decides
	 * whether group_enter accepts an invite or runs the normal action.
	 */
	private boolean invitePending = false;
	private boolean isGroupOwner = false;
	private boolean isMember = false;
	private boolean ownerInvite = false;
	private boolean isLeague = false;
	/**
	 * True only between showEditButtons and showOwnerButtons; while true, back, home and
	 * header-back save instead of navigating.
	 */
	private boolean editing = false;
	/**
	 * Holds isClassGroup() from the profile control; a joined member of such a group gets the
	 * guest set instead of the member set.
	 */
	private boolean pendingApproval = false;
	private Notice notice;
	private ConfirmDialog publishDialog;
	private View headView, homeView;
	/**
	 * The buttons and dividers are assigned only in getHeadView, so every show* method needs that
	 * to have run first.
	 */
	private TextView firstButton;
	private View firstDivider;
	private TextView secondButton;
	private View secondDivider;
	private TextView thirdButton;
	private View thirdDivider;
	private TextView fourthButton;
	/**
	 * Passed to setPreGroupVerify only when a notice was supplied.
	 */
	private String verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A Group extra wins over the invite extras. The invite branch runs whenever
		// is_owner_invate is present, even if it is false, and leaves notice, groupId or
		// verifyCode null when their extras are missing.
		Intent intent = getIntent();
		if (intent.hasExtra("group")) {
			group = (Group) intent.getSerializableExtra("group");
			groupId = group.getId();
		} else if(intent.hasExtra("is_owner_invate")){
			invitePending = true;
			ownerInvite = intent.getBooleanExtra("is_owner_invate", false);
			if(intent.hasExtra("notice")) {
				notice = (Notice) intent.getSerializableExtra("notice");
			}
			if(intent.hasExtra("group_Id")) {
				groupId = intent.getStringExtra("group_Id");
			}
			if(intent.hasExtra("league_verify_code")) {
				verifyCode = intent.getStringExtra("league_verify_code");
			}
		}else{
			Logger.log(tag, "Has no group parameter");
			// With no usable extra, the base is created with no content and the screen finishes;
			// the return keeps super.onCreate and bindProfileState from running.
			super.createWithoutContent(savedInstanceState);
			finish();
			return;
		}
		super.onCreate(savedInstanceState);
		// Returns early without touching the buttons if the control or its profile part does not
		// exist yet.
		bindProfileState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(profileControl != null) {
			profileControl.onResume();
		}
		if(joinOnResume) {
			NotificationUtils.getInstance().setGroupId(groupId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(profileControl != null) {
			profileControl.onPause();
		}
		// Clears the active group while the screen is hidden. onResume sets it again.
		NotificationUtils.getInstance().setGroupId(null);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the early one in onCreate, where groupId is still null.
		GroupProcessor.getInstance().releaseGroup(groupId);
	}

	@Override
	protected void onDestroy() {
		if(profileControl != null) {
			profileControl.onDestroy();
		}
		NotificationUtils.getInstance().setGroupId(null);
		super.onDestroy();
	}

	@Override
	protected View getHeadView() {
		// Inflated once and cached; later calls return the same header.
		if(headView == null) {
			headView = LayoutInflater.from(this).inflate(R.layout.layout_campus_group_head, null);
			homeView = headView.findViewById(R.id.id_campus_head_home);
			firstButton = (TextView) headView.findViewById(R.id.id_campus_group_head_0);
			secondButton = (TextView) headView.findViewById(R.id.id_campus_group_head_1);
			thirdButton = (TextView) headView.findViewById(R.id.id_campus_group_head_2);
			fourthButton = (TextView) headView.findViewById(R.id.id_campus_group_head_3);
			firstDivider = headView.findViewById(R.id.id_campus_group_head_d_0);
			secondDivider = headView.findViewById(R.id.id_campus_group_head_d_1);
			thirdDivider = headView.findViewById(R.id.id_campus_group_head_d_2);
			// onClick ignores any registered view that has no R.id.object tag.
			setClickViews(firstButton, secondButton, thirdButton, fourthButton);
			setClickViews(homeView);
		}
		return headView;
	}

	/**
	 * Copies the profile flags into fields, then picks exactly one button set, tested in this
	 * order: can edit, joined, invite mode, class group, otherwise Enter. For example, a joined
	 * member of a class group gets the guest set, while a non-member of a class group sees every
	 * button hidden.
	 */
	private void bindProfileState() {
		if(profileControl == null || profileControl.getCampusGroupProfileControl() == null) {
			return;
		}
		CampusGroupProfileControl campusGroupProfileControl = profileControl.getCampusGroupProfileControl();
		isGroupOwner = campusGroupProfileControl.canEdit();
		isMember = campusGroupProfileControl.isJoined();
		isLeague = profileControl.isLeague();
		invitePending = campusGroupProfileControl.isInviteMode();
		pendingApproval = campusGroupProfileControl.isClassGroup();
		profileControl.setIsGroupOwner(isGroupOwner);
		if(campusGroupProfileControl.canEdit()) {
			showOwnerButtons();
		} else if (campusGroupProfileControl.isJoined()) {
			if (pendingApproval) {
				showGuestButtons();
			} else {
				showMemberButtons();
			}
		} else if (campusGroupProfileControl.isInviteMode()) {
			showInviteButtons();
		} else if (campusGroupProfileControl.isClassGroup()) {
			hideAllButtons();
		} else {
			showEnterButton();
		}
	}

	/**
	 * Owner set with all four slots shown; it also ends edit mode, which makes it the exit path
	 * after a save.
	 */
	private void showOwnerButtons() {
		editing = false;
		firstButton.setVisibility(View.VISIBLE);
		secondButton.setVisibility(View.VISIBLE);
		thirdButton.setVisibility(View.VISIBLE);
		fourthButton.setVisibility(View.VISIBLE);
		firstDivider.setVisibility(View.VISIBLE);
		secondDivider.setVisibility(View.VISIBLE);
		thirdDivider.setVisibility(View.VISIBLE);
		firstButton.setText(R.string.publish);
		secondButton.setText(R.string.group_invite);
		thirdButton.setText(R.string.group_edit);
		fourthButton.setText(R.string.group_pms);
		// Each tag repeats the label's string id; onClick switches on the tag, not on the visible
		// text.
		firstButton.setTag(R.id.object, R.string.publish);
		secondButton.setTag(R.id.object, R.string.group_invite);
		thirdButton.setTag(R.id.object, R.string.group_edit);
		fourthButton.setTag(R.id.object, R.string.group_pms);
	}

	/**
	 * Keeps only the last two slots: dismiss, and a save label chosen by isLeague. Both save ids
	 * fall into the same onClick branch.
	 */
	private void showEditButtons() {
		editing = true;
		firstButton.setVisibility(View.GONE);
		secondButton.setVisibility(View.GONE);
		thirdButton.setVisibility(View.VISIBLE);
		fourthButton.setVisibility(View.VISIBLE);
		firstDivider.setVisibility(View.GONE);
		secondDivider.setVisibility(View.GONE);
		thirdDivider.setVisibility(View.VISIBLE);
		thirdButton.setText(R.string.group_dismiss);
		thirdButton.setTag(R.id.object, R.string.group_dismiss);
		if(isLeague) {
			fourthButton.setText(R.string.league_profile_edit_save);
			fourthButton.setTag(R.id.object, R.string.league_profile_edit_save);
		} else {
			fourthButton.setText(R.string.group_profile_edit_save);
			fourthButton.setTag(R.id.object, R.string.group_profile_edit_save);
		}
	}

	/**
	 * Same layout as the owner set, with group_quit in place of group_edit; it leaves editing
	 * unchanged.
	 */
	private void showMemberButtons() {
		firstButton.setVisibility(View.VISIBLE);
		secondButton.setVisibility(View.VISIBLE);
		thirdButton.setVisibility(View.VISIBLE);
		fourthButton.setVisibility(View.VISIBLE);
		firstDivider.setVisibility(View.VISIBLE);
		secondDivider.setVisibility(View.VISIBLE);
		thirdDivider.setVisibility(View.VISIBLE);
		firstButton.setText(R.string.publish);
		secondButton.setText(R.string.group_invite);
		thirdButton.setText(R.string.group_quit);
		fourthButton.setText(R.string.group_pms);
		firstButton.setTag(R.id.object, R.string.publish);
		secondButton.setTag(R.id.object, R.string.group_invite);
		thirdButton.setTag(R.id.object, R.string.group_quit);
		fourthButton.setTag(R.id.object, R.string.group_pms);
	}

	/**
	 * Hides the first slot and moves publish to the second; the hidden first button keeps whatever
	 * tag it had.
	 */
	private void showGuestButtons() {
		firstButton.setVisibility(View.GONE);
		secondButton.setVisibility(View.VISIBLE);
		thirdButton.setVisibility(View.VISIBLE);
		fourthButton.setVisibility(View.VISIBLE);
		firstDivider.setVisibility(View.GONE);
		secondDivider.setVisibility(View.VISIBLE);
		thirdDivider.setVisibility(View.VISIBLE);
		secondButton.setText(R.string.publish);
		thirdButton.setText(R.string.group_quit);
		fourthButton.setText(R.string.group_pms);
		secondButton.setTag(R.id.object, R.string.publish);
		thirdButton.setTag(R.id.object, R.string.group_quit);
		fourthButton.setTag(R.id.object, R.string.group_pms);
	}

	private void hideAllButtons() {
		// INVISIBLE keeps the header's spacing, unlike the GONE used by the other sets; tags are
		// left as they were.
		firstButton.setVisibility(View.INVISIBLE);
		secondButton.setVisibility(View.INVISIBLE);
		thirdButton.setVisibility(View.INVISIBLE);
		fourthButton.setVisibility(View.INVISIBLE);
		firstDivider.setVisibility(View.INVISIBLE);
		secondDivider.setVisibility(View.INVISIBLE);
		thirdDivider.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only the fourth slot stays, labelled group_enter.
	 */
	private void showEnterButton() {
		firstButton.setVisibility(View.GONE);
		secondButton.setVisibility(View.GONE);
		thirdButton.setVisibility(View.GONE);
		fourthButton.setVisibility(View.VISIBLE);
		firstDivider.setVisibility(View.GONE);
		secondDivider.setVisibility(View.GONE);
		thirdDivider.setVisibility(View.GONE);
		fourthButton.setText(R.string.group_enter);
		fourthButton.setTag(R.id.object, R.string.group_enter);
	}

	private void showInviteButtons() {
		firstButton.setVisibility(View.GONE);
		secondButton.setVisibility(View.GONE);
		thirdButton.setVisibility(View.VISIBLE);
		fourthButton.setVisibility(View.VISIBLE);
		firstDivider.setVisibility(View.GONE);
		secondDivider.setVisibility(View.GONE);
		thirdDivider.setVisibility(View.VISIBLE);
		thirdButton.setText(R.string.group_accept_invite);
		fourthButton.setText(R.string.group_ignore_invite);
		thirdButton.setTag(R.id.object, R.string.group_accept_invite);
		fourthButton.setTag(R.id.object, R.string.group_ignore_invite);
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored before the control exists, and on any view without an R.id.object
		// tag.
		if(profileControl == null || view.getTag(R.id.object) == null) {
			return;
		}
		Intent intent;
		switch ((Integer) view.getTag(R.id.object)) {
			case R.string.publish:
				// Owners get a menu with activity and space options; everyone else publishes to
				// the space directly.
				if(isGroupOwner ) {
					showPublishMenu();
				} else {
					startPublish();
				}
				break;
			case R.string.group_invite:
				profileControl.getCampusGroupProfileControl().inviteFriends();
				break;
			case R.string.group_edit:
				// Wraps the result of prepareUpdateGroup in a new Group before entering edit mode.
				editedGroup = new Group(profileControl.getCampusGroupProfileControl().prepareUpdateGroup());
				showEditButtons();
				break;
			case R.string.group_quit:
				// Quit, from the member and guest sets, and dismiss, from the edit set, make the
				// same onActionClick call.
				profileControl.getCampusGroupProfileControl().onActionClick();
				break;
			case R.string.group_dismiss:
				profileControl.getCampusGroupProfileControl().onActionClick();
				break;
			case R.string.group_enter:
				// Enter accepts the invitation while an invite is pending and otherwise runs the
				// normal action.
				if (invitePending) {
					profileControl.getCampusGroupProfileControl().onAcceptClick();
				} else {
					profileControl.getCampusGroupProfileControl().onActionClick();
				}
				break;
			case R.string.group_accept_invite:
				profileControl.getCampusGroupProfileControl().onAcceptClick();
				break;
			case R.string.group_ignore_invite:
				profileControl.getCampusGroupProfileControl().onRejectClick();
				break;
			case R.string.league_profile_edit_save:
			case R.string.group_profile_edit_save:
				// Confirms, then calls editGroup with null rather than the snapshot that
				// saveEditedGroup passes, and leaves edit mode.
				profileControl.getCampusGroupProfileControl().onEditConfirmed();
				profileControl.getCampusGroupProfileControl().editGroup(null);
				showOwnerButtons();
				break;
			case R.string.group_pms:
				// ActCampusGroupChat finishes at once unless group_Id is non-empty.
				intent = new Intent(this, ActCampusGroupChat.class);
				intent.putExtra("group_Id", groupId);
				CampusActivityManager.launchIntent(ActCampusGroup.this, intent);
				break;
		}
	}

	private void showPublishMenu() {
		// Built once and reused. Item 0 opens activity creation for result with request code 36;
		// since that code is not 19, its result is forwarded to the profile control. Item 1
		// publishes to the space.
		if(publishDialog == null) {
			publishDialog = new ConfirmDialog.Builder(this)
					.setTitleRes(R.string.publish)
					.setItems(new String[]{getString(R.string.news_publish_activity), getString(R.string.publish_space)}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
								case 0:
									Intent intent = new Intent(ActCampusGroup.this, ActCampusActivitiesCreate.class);
									intent.putExtra("group_Id", groupId);
									CampusActivityManager.launchIntentForResult(ActCampusGroup.this, intent, 36);
									break;
								case 1:
									startPublish();
									break;
							}
						}
					}).create();
		}
		publishDialog.show();
	}

	private void startPublish() {
		if (profileControl != null) {
			profileControl.publishToSpace();
		}
	}

	@Override
	protected boolean useDefaultBehavior() {
		return false;
	}

	@Override
	protected void initContent() {
		ensureProfileControl();
	}

	/**
	 * Builds the control once. With a notice, it is set up in invite mode from the notice,
	 * groupId, ownerInvite and verifyCode; otherwise it uses the Group extra.
	 */
	private void ensureProfileControl() {
		if (profileControl == null) {
			profileControl = new CampusGroupControl(this, getResources().getString(R.string.str_group_title));
			if(notice != null) {
				profileControl.setPreGroupVerify(verifyCode);
				profileControl.getCampusGroupProfileControl().setGroupInvite(true);
				profileControl.getCampusGroupProfileControl().setNoticeInfo(notice, groupId, ownerInvite);
			} else {
				profileControl.setGroup(group);
			}
			profileControl.getCampusGroupProfileControl().setOnJoinInGroupListener(new CampusGroupProfileControl.OnJoinInGroupListener() {
				@Override
				public void onJoinResult(boolean joinSuccess) {
					// In the invite path group starts null. After a join result it is taken from
					// the profile control, so later code such as the invite sender has a Group.
					if (group == null) {
						group = profileControl.getCampusGroupProfileControl().getGroup();
						profileControl.setGroup(group);
					}
					bindProfileState();
				}
			});
			profileControl.init(this);
			// groupId doubles as the space owner id; the owner id and type are set only when a
			// Group is already known here.
			profileControl.setSpaceOwnerId(groupId);
			if (group != null) {
				profileControl.setGroupOwnerId(group.getOwner_id());
				profileControl.setGroupType(String.valueOf(group.getType()));
			}
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lps.leftMargin = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin);
			lps.rightMargin = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin);
			// Horizontal margins use the full page margin; top and bottom each get half of
			// page_vertival_margin.
			lps.bottomMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin) / 2;
			lps.topMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin) / 2;
			addBodyView(profileControl, lps);
		}
		profileControl.setVisibility(View.VISIBLE);
		// Registers the group and arms joinOnResume, so that onResume restores what onPause
		// clears.
		NotificationUtils.getInstance().setGroupId(groupId);
		joinOnResume = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result with request code 19 carries the chosen friend ids and a message, and a
		// non-empty list starts SendInvitesTask. An OK code 19 result with an empty list is
		// dropped. Code 19 results that are not OK or have no data go to the profile control, like
		// every other code.
		if (resultCode == Activity.RESULT_OK && requestCode == 19 && data != null) {
			ArrayList<String> selectedIds = data.getStringArrayListExtra("chat_friend_list");
			String inviteMsg = data.getStringExtra("invite_msg");
			if (selectedIds != null && !selectedIds.isEmpty()) {
				new SendInvitesTask(selectedIds, group.getEnterprise_id(), groupId, inviteMsg).execute();
			}
		} else if (profileControl != null) {
			profileControl.getCampusGroupProfileControl().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onHeadHomeClick() {
		// While editing, home saves and stays on this screen.
		if(editing) {
			saveEditedGroup();
		} else {
			super.onHeadHomeClick();
		}
	}

	/**
	 * The max member count is copied from the control's current group into the snapshot before
	 * editGroup. If anything throws, the stack trace is printed and showOwnerButtons is skipped,
	 * so editing stays true.
	 */
	private void saveEditedGroup() {
		try {
			if (editedGroup != null) {
				Group group = profileControl.getCampusGroupProfileControl().getGroup();
				if (group != null) {
					editedGroup.setMax_member(group.getMax_member());
				}
			}
			profileControl.getCampusGroupProfileControl().editGroup(editedGroup);
			showOwnerButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHeadBackClick() {
		// While editing, the header back button saves instead of leaving.
		if(editing) {
			saveEditedGroup();
		} else {
			super.onHeadBackClick();
		}
	}

	@Override
	public void onBackPressed() {
		// While editing, the system back key saves instead of closing the screen.
		if (editing) {
			saveEditedGroup();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Static, so it keeps only the ids and the message, not the activity; its toasts use the
	 * application context.
	 */
	private static class SendInvitesTask extends AsyncTask<Void, Void, Integer> {
		private ArrayList<String> friendIds;
		private String enterpriseId;
		private String groupId;
		private String inviteMessage;

		public SendInvitesTask(ArrayList<String> friendIds, String enterpriseId, String groupId,
				String inviteMessage) {
			this.friendIds = friendIds;
			this.enterpriseId = enterpriseId;
			this.groupId = groupId;
			this.inviteMessage = inviteMessage;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return GroupProcessor.getInstance().sendInvites(friendIds, groupId, enterpriseId, inviteMessage);
		}

		@Override
		protected void onPostExecute(Integer result) {
			AppContext appContext = AppContext.getInstance();
			// Results 0, 2 and 4 each map to their own message; any other value shows the
			// send-failure toast.
			switch (result) {
			case 0:
				Toast.makeText(appContext, R.string.group_invition_sended, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(appContext, R.string.group_not_exist, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(appContext, R.string.group_insufficient_permissions, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(appContext, R.string.toast_send_friend_request_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
