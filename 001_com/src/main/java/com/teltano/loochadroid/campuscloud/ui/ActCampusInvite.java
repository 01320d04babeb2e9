/*
 * Shows the campus invite page, whose body is a CampusInviteControl that is built only once the
 * stored key_post_contacts flag is true. The title and the SMS text come from intent extras. When
 * the flag is false, a dialog asks first. Confirming stores the choice, turns contact posting on,
 * starts an async contacts sync and runs initContent again. Cancelling stores the refusal and
 * closes the page. Once the control exists, the activity's resume, pause and destroy calls are
 * passed on to it.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.ui.controls.CampusInviteControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;

public class ActCampusInvite extends ActCampusThirdParent implements CursorSelectAdapter.SelectionListener {

	private String title;
	private String inviteMessage;
	private CampusInviteControl inviteControl;
	private CustomDialog contactsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate so the fields are set before any parent setup
		// runs, because createTitleView and initContent both read them.
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			inviteMessage = getIntent().getStringExtra("invite_message");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createTitleView() {
		// Sets the text on the shared title bar and returns null, so no custom title view is
		// supplied.
		getTitleBar().setTitleText(title);
		return null;
	}

	@Override
	protected void initContent() {

		if (ApplicationUtil.getLoochaBoolean(getApplicationContext(),
				"key_post_contacts")) {
			// The null check lets initContent run more than once, as the confirm button does: the
			// control is built, wired and added only the first time, and later calls only make it
			// visible.
			if (inviteControl == null) {
				inviteControl = new CampusInviteControl(this);
				inviteControl.setSmsContent(inviteMessage);
				inviteControl.init(this);
				inviteControl.getLoadContentAdapter().setSelectionListener(this);
				// Resumed by hand here, since the activity's onResume only forwards to a control
				// that already exists.
				inviteControl.onResume();
				setBodyContent(inviteControl);
			}
			inviteControl.setVisibility(View.VISIBLE);
		} else {
			// 未允许上传通讯录时先询问用户
			buildContactsDialog().show();
		}
	}

	@Override
	protected void onDestroy() {
		if (inviteControl != null) {
			inviteControl.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (inviteControl != null) {
			inviteControl.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (inviteControl != null) {
			inviteControl.onPause();
		}
	}

	@Override
	public void onSelectionChanged(boolean selectAll, int selectItemCount) {
		// Redraws the rows and passes the select-all state back to the control, which keeps it in
		// step with the adapter.
		inviteControl.getLoadContentAdapter().notifyDataSetChanged();
		inviteControl.setSelectAllMode(selectAll);
	}

	/**
	 * Built lazily and cached, so every call to initContent with the flag off shows the same
	 * dialog instance.
	 */
	private CustomDialog buildContactsDialog() {
		if (contactsDialog == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTextContent((CharSequence) getString(R.string.str_enable_upload_contactes));
			builder.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Both buttons record that the choice was shown on this page; they
							// differ only in the value stored for key_post_contacts and in
							// LoochaCookie.postContacts.
							ApplicationUtil.setLoochaBoolean(getApplicationContext(),
									"key_post_contacts_choice_show_in_contacts_invite_page",
									true);
							ApplicationUtil.setLoochaBoolean(getApplicationContext(),
									"key_post_contacts", true);
							LoochaCookie.postContacts = true;
							InviteProcessor.getInstance().syncContactsAsync();
							// initContent now finds the flag true, so it builds and shows the
							// invite control.
							initContent();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ApplicationUtil.setLoochaBoolean(getApplicationContext(),
									"key_post_contacts_choice_show_in_contacts_invite_page",
									true);
							ApplicationUtil.setLoochaBoolean(getApplicationContext(),
									"key_post_contacts", false);
							LoochaCookie.postContacts = false;
							// Without permission the page has nothing to show, so it closes.
							finish();
						}
					});

			contactsDialog = builder.build();
		}
		return contactsDialog;
	}
}
