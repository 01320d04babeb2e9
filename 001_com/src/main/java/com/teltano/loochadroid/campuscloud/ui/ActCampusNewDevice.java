/*
 * Shows only a yes/no dialog about posting the user's contacts and closes the activity when the
 * dialog goes away. Yes turns contact posting on, marks InviteProcessor as changed and starts an
 * async contact sync. No clears both settings. The activity has no layout of its own, and the
 * dialog's dismiss listener ends it on any answer.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

public class ActCampusNewDevice extends ActLoochaBase {
	private CustomDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		confirmDialog = new CustomDialog.Builder(this).setTextContentRes(R.string.new_devices_contacts_toips).setPositiveButtonRes(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoochaCookie.setPostContacts(true);
				InviteProcessor.getInstance().setChangeFlag(true);
				// The sync starts only if LoochaCookie.postContacts reads true after the setter
				// call above.
				if (LoochaCookie.postContacts) {
					InviteProcessor.getInstance().syncContactsAsync();
				}
			}
		}).setNegativeButtonRes(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				InviteProcessor.getInstance().setChangeFlag(false);
				LoochaCookie.setPostContacts(false);
			}
		}).build();
		// Each way the dialog closes ends in finish(), whether by Yes, No or any other dismissal.
		confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		confirmDialog.show();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is closed before the activity goes away.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		super.onDestroy();
	}
}
